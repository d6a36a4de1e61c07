/*
 * Screen for entering or editing a single URL string, which it returns to the calling activity as
 * a result. The text arrives and leaves under the EXTRA_TIME key. onCreateView first marks the
 * result as cancelled, and onViewCreated wires the views and fills them from the intent. Only the
 * Done and Remove menu items replace the result with RESULT_OK before finishing. Whether the edit
 * or the new-entry menu is shown depends on whether that extra held non-empty text.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.view.Abstract2DoFragment;

public class URLEditorFragment extends Abstract2DoFragment implements View.OnClickListener {

    /**
     * Keys read from the launching intent; EXTRA_TIME also carries the URL text back in the
     * result.
     */
    public static final String EXTRA_TYPE = "urle.TYPE";
    public static final String EXTRA_TITLE = "urle.TITLE";
    public static final String EXTRA_TIME = "urle.TIME";
    public static final int REQUEST_CODE = 920;

    private EditText    urlField;
    private View        rootView;
    private View        pasteButton;
    private long        createdAt;
    private boolean     urlPopulated;

    public URLEditorFragment() {
        super();
        createdAt = System.currentTimeMillis();
    }

    private void populateFromIntent() {
        TaskType type = TaskType.TODO;
        if (getSherlockActivity().getIntent().hasExtra(EXTRA_TYPE)) {
            type = (TaskType) getSherlockActivity().getIntent().getSerializableExtra(EXTRA_TYPE);
        }

        // The title comes from EXTRA_TITLE when present, otherwise from the default string
        // resource.
        if (getSherlockActivity().getIntent().hasExtra(EXTRA_TITLE))
            getSherlockActivity().getSupportActionBar().setTitle(getSherlockActivity().getIntent().getStringExtra(EXTRA_TITLE));
        else {
            getSherlockActivity().getSupportActionBar().setTitle(R.string.title_urle_default);
        }

        // Prefills the field with the passed URL once per view; without the extra, or on later
        // calls, the field keeps its current text.
        if (!urlPopulated && getSherlockActivity().getIntent().hasExtra(EXTRA_TIME)) {
            urlField.setText(getSherlockActivity().getIntent().getStringExtra(EXTRA_TIME));
        }
        urlPopulated = true;
    }

    /**
     * Needs rootView from onCreateView, which is why it is called from onViewCreated.
     */
    private void setupViews() {
        pasteButton = rootView.findViewById(R.id.urle_paste_button);
        urlField = (EditText) rootView.findViewById(R.id.urle_url_field);

        pasteButton.setOnClickListener(this);

        urlPopulated = false;
        populateFromIntent();

        showKeyboard(urlField);
    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void onTodoServiceConnected(TodoService todoService) {
        populateFromIntent();
    }

    @Override
    public void onMessageReceived(String action, Intent data) {

    }

    /**
     * Back is always allowed; leaving this way keeps the RESULT_CANCELED set in onCreateView.
     */
    public boolean allowsBack() {
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Replaces the field's content with the clipboard text. This uses the deprecated
        // android.text clipboard API, hence the suppression.
        if (pasteButton == v) {
            ClipboardManager clipboard = (ClipboardManager) getSherlockActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            urlField.setText(clipboard.getText());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A missing or empty extra means a new URL and gets the new-entry menu resource; any
        // non-empty value gets the edit menu resource.
        if (getSherlockActivity().getIntent().hasExtra(EXTRA_TIME) && !TextUtils.isEmpty(
                getSherlockActivity().getIntent().getStringExtra(EXTRA_TIME))) {
            inflater.inflate(R.menu.menu_urle_edit, menu);
        } else {
            inflater.inflate(R.menu.menu_urle_new, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_urle, container, false);

        AppTools.setupFragment(this);

        // Sets the default result, so any exit other than Done or Remove reports cancellation to
        // the caller.
        getSherlockActivity().setResult(Activity.RESULT_CANCELED);

        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Every item, handled or not, returns true from this method.
        switch (item.getItemId()) {
            // Home finishes without touching the result, so the caller sees RESULT_CANCELED.
            case android.R.id.home:
                getSherlockActivity().finish();
                break;
            case R.id.menu_urle_clear:
                urlField.setText("");
                break;
            // Remove returns RESULT_OK with an empty string, which lets the caller tell a removal
            // apart from a cancel.
            case R.id.menu_urle_remove: {
                getSherlockActivity().setResult(
                        Activity.RESULT_OK,
                        new Intent()
                                .putExtra(EXTRA_TIME, ""));

                getSherlockActivity().finish();
                break;
            }
            // Done returns the field text as typed, with no trimming or checks; an empty field
            // gives the same result as Remove.
            case R.id.menu_urle_done: {
                getSherlockActivity().setResult(
                        Activity.RESULT_OK,
                        new Intent()
                                .putExtra(EXTRA_TIME, urlField.getText().toString()));

                getSherlockActivity().finish();
                break;
            }
        }

        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.debug("DEBUG", "onViewCreated URL");
        // The views exist at this point, so the lookups in setupViews can succeed.
        setupViews();
    }
}
