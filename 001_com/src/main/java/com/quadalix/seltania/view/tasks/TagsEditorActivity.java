/*
 * Lets the user pick, create and reorder text or contact tags in a list backed by a TagsAdapter,
 * and hands the chosen tags back to the caller as a formatted string under TAGS_RAW_EXTRA.
 * onCreate runs initViews to wire the views and create the adapter, then readIntentExtras to seed
 * the selection and the search and batch modes, then updateControls to sync the buttons. Every
 * click, text edit or type switch ends in updateControls again. Text typed into tagInput both
 * filters the list and, on Enter or the add button, becomes a new tag. Contact tags come from the
 * system contact picker: onActivityResult only stores the result, and the next onResume applies
 * it.
 */
package com.quadalix.seltania.view.tasks;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.TagsAdapter;
import com.quadalix.seltania.dnd.DragListener;
import com.quadalix.seltania.dnd.DragNDropListView;
import com.quadalix.seltania.dnd.DropListener;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagType;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.util.TagsUtil;
import com.quadalix.seltania.view.Abstract2DoActivity;

import java.util.Collection;

public class TagsEditorActivity extends Abstract2DoActivity implements TextWatcher, View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener, DropListener {
    public static final int REQUEST_CODE_TAGS_EDIT  = 907;
    public static final int REQUEST_CODE_TAGS_SELECT  = 908;

    /**
     * Intent extra keys. TAGS_RAW_EXTRA works both ways: callers pass the current tag string in,
     * and the result Intent carries a string back.
     */
    public static final String TITLE_EXTRA         = "tge.TITLE";
    public static final String TYPE_EXTRA          = "tge.TYPE";
    public static final String TAGS_RAW_EXTRA      = "tge.TGRAW";
    public static final String SEARCH_MODE_EXTRA   = "tga.SEARCHMODE";
    public static final String BATCH_MODE_EXTRA    = "tga.BATCHMODE";
    public static final String REMOVE_ALL_EXTRA    = "tga.REMALL";

    /**
     * Request code for the contact picker started by startContactPicker.
     */
    private static final int REQUEST_CODE_PICK_CONTACT = 1234;

    /**
     * Copies of the last onActivityResult arguments, kept until onResume uses them;
     * hasPendingResult marks that one is waiting.
     */
    private int requestCode;
    private int resultCode;
    private Intent resultData;
    private boolean hasPendingResult;

    EditText tagInput;
    private View addTagView;
    private View dragOnView;
    private View dragOffView;
    private View addContactView;
    private View textTypeView;
    private View contactTypeView;

    private Button doneButton, cancelButton;
    private LinearLayout searchModeBar;
    private Button batchModeButton;

    private DragNDropListView tagsList;
    private TagsAdapter tagsAdapter;
    /**
     * Tag string in the TagsUtil format. It is read from the intent on start and rebuilt by
     * collectTagsRaw before returning.
     */
    private String tagsRaw;
    private boolean searchMode, batchMode;


    @Override
    public void afterTextChanged(Editable editable) {
        // Each edit re-filters the list by the trimmed text, so leading or trailing spaces never
        // change the match. It then refreshes whether the add button is enabled.
        tagsAdapter.setFilter(tagInput.getText().toString().trim());
        updateControls();
    }

    private void addContactTag(String uri, String contactName) {
        // The contact's URI string goes to the adapter together with the display name.
        tagsAdapter.getOrCreateTag(TagType.CONTACT, contactName, uri);
    }

    private void handleContactPickResult() {
        Log.debug("METHOD", "handleResultFromActivity");
        // Cleared first so the stored result is handled once, even when an error toast follows.
        hasPendingResult = false;
        // A cancelled pick or a null Intent returns silently, with no toast.
        if (resultCode == RESULT_OK && resultData != null) {
            Uri uri = resultData.getData();
            if (uri != null) {
                Cursor c =  getContentResolver().query(uri, null, null, null, null);
                // A cursor with no rows adds nothing and shows nothing; only a null cursor gets
                // the error toast.
                if (c != null && c.moveToFirst()) {
                    // Reads the display name column from the first row of the picked contact
                    // record.
                    String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    if (name != null) {
                        addContactTag(uri.toString(), name);
                    } else {
                        Toast.makeText(this, "Contact name could not be retrieved", Toast.LENGTH_SHORT).show();
                    }
                } else if (c == null) {
                    Toast.makeText(this, "Unable to get Person details", Toast.LENGTH_SHORT).show();
                }
                if (c != null) c.close();
            } else {
                Toast.makeText(this, "Unable to get Person details", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void updateControls() {
        // Every control's state is derived from adapter state and input text, so this must run
        // after any change to tag type, selection mode or input.
        TagType type = tagsAdapter.getTagType();

        textTypeView.setSelected(type == TagType.TEXT);
        contactTypeView.setSelected(type == TagType.CONTACT);
        addTagView.setVisibility(type == TagType.TEXT ? View.VISIBLE : View.GONE);
        // dragOn and dragOff are mutually exclusive: exactly one is visible, depending on whether
        // the adapter is in selection mode.
        dragOnView.setVisibility(!tagsAdapter.isSelectionMode()?View.VISIBLE:View.GONE);
        dragOffView.setVisibility(tagsAdapter.isSelectionMode()?View.VISIBLE:View.GONE);
        addContactView.setVisibility(type == TagType.CONTACT ? View.VISIBLE : View.GONE);
        // Enabled only when the trimmed input is non-empty, matching the check in addTagFromInput.
        addTagView.setEnabled(!TextUtils.isEmpty(tagInput.getText().toString().trim()));
    }

    private void readIntentExtras() {
        TaskType type = TaskType.TODO;
        if (getIntent().hasExtra(TITLE_EXTRA)) {
            getSupportActionBar().setTitle(getIntent().getStringExtra(TITLE_EXTRA));
        }
        else
            getSupportActionBar().setTitle(R.string.activity_tag_editor);

        // Without this extra no tags start selected, and tagsRaw stays null until collectTagsRaw
        // runs.
        if (getIntent().hasExtra(TAGS_RAW_EXTRA)) {
            tagsRaw = getIntent().getStringExtra(TAGS_RAW_EXTRA);
            tagsAdapter.setSelectedTags(TagsUtil.parseTags(tagsRaw));
        }

        searchMode = false;
        batchMode = false;

        // The bar's visibility follows whether the extra is present, not its value. Passing false
        // still shows the bar while searchMode stays false; the batch button below works the same
        // way.
        if (getIntent().hasExtra(SEARCH_MODE_EXTRA)) {
            searchMode = getIntent().getBooleanExtra(SEARCH_MODE_EXTRA, false);

            searchModeBar.setVisibility(View.VISIBLE);
        } else {
            searchModeBar.setVisibility(View.GONE);
        }
        if (getIntent().hasExtra(BATCH_MODE_EXTRA)) {
            batchMode = getIntent().getBooleanExtra(BATCH_MODE_EXTRA, false);

            batchModeButton.setVisibility(View.VISIBLE);
        } else {
            batchModeButton.setVisibility(View.GONE);
        }

        // In search mode the keyboard is hidden only after a 500 ms delay posted to the list.
        if (searchMode)
            tagsList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard(tagInput);
                }
            }, 500);

    }

    private void initViews() {
        addTagView = findViewById(R.id.tgAddTag);
        batchModeButton = (Button) findViewById(R.id.tgBatchModeButton);
        searchModeBar = (LinearLayout) findViewById(R.id.tgSearchModeBar);
        doneButton = (Button) findViewById(R.id.tgDoneButton);
        cancelButton = (Button) findViewById(R.id.tgCancelButton);
        addContactView = findViewById(R.id.tgAddContact);

        dragOnView = findViewById(R.id.tgDragOn);
        dragOffView = findViewById(R.id.tgDragOff);

        textTypeView = findViewById(R.id.tgTextType);
        contactTypeView = findViewById(R.id.tgContactType);

        tagInput = (EditText) findViewById(R.id.tgInput);
        tagsList = (DragNDropListView) findViewById(R.id.tgList);

        // The adapter must exist before readIntentExtras, which uses it to apply the initial
        // selection.
        tagsAdapter = new TagsAdapter(this, A2DOApplication.getDataStore());
        tagsList.setAdapter(tagsAdapter);
        // Dragging starts disabled and is enabled only while dragOn has the adapter in selection
        // mode.
        tagsList.setCanDrag(false);

        batchModeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        addTagView.setOnClickListener(this);
        addContactView.setOnClickListener(this);
        dragOnView.setOnClickListener(this);
        dragOffView.setOnClickListener(this);
        textTypeView.setOnClickListener(this);
        contactTypeView.setOnClickListener(this);
        tagsList.setOnItemClickListener(this);

        tagInput.addTextChangedListener(this);
        tagInput.setOnKeyListener(this);

        tagsList.setDropListener(this);
        // During a drag the row is hidden, tinted and has its grip handle hidden; onStopDrag
        // restores visibility and the background saved at drag start.
        tagsList.setDragListener(new DragListener() {
            int backgroundColor = -535810032;
            Drawable defaultBackground;

            @Override
            public void onDrag(int x, int y, ListView listview) {
            }

            @Override
            public void onStartDrag(View itemView) {
                itemView.setVisibility(View.INVISIBLE);
                // Saved on each drag start so onStopDrag can restore it, since one listener
                // instance serves every row.
                defaultBackground = itemView.getBackground();
                itemView.setBackgroundDrawable(new ColorDrawable(backgroundColor));
                ImageView iv = (ImageView) itemView.findViewById(R.id.grip_handle);
                if (iv != null) iv.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean canDrag(View iv) {
                return true;
            }

            @Override
            public void onStopDrag(View itemView) {
                itemView.setVisibility(View.VISIBLE);
                itemView.setBackgroundDrawable(defaultBackground);
                ImageView iv = (ImageView) itemView.findViewById(R.id.grip_handle);
                if (iv != null) iv.setVisibility(View.VISIBLE);
            }

        });
    }

    private boolean addTagFromInput() {
        boolean result = false;
        String text = tagInput.getText().toString().trim();

        if (!TextUtils.isEmpty(text)) {
            // Duplicates are ignored: when the adapter already has this text, the input is left
            // unchanged and false is returned.
            if (!tagsAdapter.hasTag(text)) {
                // The new tag takes the adapter's current tag type.
                tagsAdapter.getOrCreateTag(tagsAdapter.getTagType(), text);
                tagInput.setText("");
                updateControls();
                // Clearing the text also fires afterTextChanged, which resets the filter. Focus
                // then returns to the input for the next entry.
                tagInput.requestFocus();
                result = true;
            }
        }

        return result;
    }

    private void collectTagsRaw() {
        // Only selected tags are formatted. With none selected, tagsRaw becomes an empty string
        // rather than null.
        Collection<Tag> tags = tagsAdapter.getSelectedTags();
        int size = tags.size();

        if (size > 0) {
            tagsRaw = TagsUtil.formatTags(tags);
        }
        else
        {
            tagsRaw = "";
        }
    }

    private void startContactPicker() {
        // Opens the system contact list; the chosen contact's URI arrives through
        // onActivityResult.
        Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(pick, REQUEST_CODE_PICK_CONTACT);
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public void onDrop(int from, int to) {
        // Reorders by removing the tag found at from and inserting it at to, then redraws the
        // visible rows.
        Tag item = (Tag) tagsAdapter.getItem(from);

        tagsAdapter.removeFromList(item);
        tagsAdapter.insertIntoList(item, to);
        tagsList.invalidateViews();
    }

    @Override
    public void onTodoServiceConnected(TodoService todoService) {
    }

    @Override
    public void onMessageReceived(String action, Intent intent) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Nothing is handled here. The result is stored and applied in onResume once the activity
        // is running again.
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.resultData = resultData;

        hasPendingResult = true;

    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves selection mode and turns dragging off; a second press
        // leaves the screen.
        if (tagsAdapter.isSelectionMode()) {
            tagsList.setCanDrag(false);
            tagsAdapter.setSelectionMode(false);
            updateControls();
        } else {
            super.onBackPressed();
            if (searchMode)
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
        }
    }

    @Override
    public void onClick(View overView) {
        // The batch button returns only after the user confirms, with RESULT_OK and an Intent that
        // carries no tag extra.
        if (batchModeButton == overView) {
            // Confirm batch edit before returning.
            AppTools.showYesNoDialogRes(this, R.string.set_tasks_batch_edit_confirmation, R.string.set_tasks_batch_edit_confirmation_message, new AppTools.YesNoMessageDialogResult() {
                @Override
                public void onResetConfirmed() {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
                }

                @Override
                public void onResetCancelled() {
                }
            });
        }

        // Done and Cancel both return RESULT_OK with a fixed one-character marker in
        // TAGS_RAW_EXTRA instead of the selected tags. The two different markers are the only way
        // the result tells the buttons apart.
        if (overView == doneButton) {
            tagsRaw = "?";

            Intent intent = new Intent();
            intent.putExtra(TAGS_RAW_EXTRA, tagsRaw);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
        } else if (overView == cancelButton) {
            tagsRaw = "~";

            Intent intent = new Intent();
            intent.putExtra(TAGS_RAW_EXTRA, tagsRaw);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
        } else {
            // Each remaining view is checked on its own, and the controls are refreshed afterwards
            // whichever one matched.
            if (addTagView == overView) {
                addTagFromInput();
            }
            if (addContactView == overView) {
                startContactPicker();
            }

            // Selection mode and list dragging are always switched together.
            if (dragOnView == overView) {
                tagsList.setCanDrag(true);
                tagsAdapter.setSelectionMode(true);
            }
            if (dragOffView == overView) {
                tagsList.setCanDrag(false);
                tagsAdapter.setSelectionMode(false);
            }
            if (textTypeView == overView) {
                tagsAdapter.setTagType(TagType.TEXT);
            }
            if (contactTypeView == overView) {
                tagsAdapter.setTagType(TagType.CONTACT);
            }
            updateControls();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On any portrait or landscape change, the action bar styling is reapplied and the bar is
        // shown before the superclass runs.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppTools.applyActionBarBackground(this);
            getSupportActionBar().show();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_editor);
        AppTools.applyActionBarBackground(this);
        // The default result is cancelled, so leaving by back without choosing returns
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // Order matters: views and the adapter must exist before the extras are applied, and the
        // controls are synced last.
        initViews();
        readIntentExtras();
        updateControls();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.tagedit_menu, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        Tag item = (Tag) tagsAdapter.getItem(pos);
        // A tap toggles the tag in or out of the selection without closing the screen.
        tagsAdapter.toggleSelection(item);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the key-down of Enter on the input is consumed. Enter is consumed even when
        // addTagFromInput adds nothing because the text is empty or already present.
        if ((view == tagInput) && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            addTagFromInput();
            result = true;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                if (searchMode)
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
                break;
            case R.id.tgResetTags:
                // Passing null to the adapter clears the selection, and the screen stays open.
                tagsAdapter.setSelectedTags(null);
                break;
            case R.id.tgNavDone:
            case R.id.tgAction:
                // Builds the tag string from the current selection. The extra is attached only
                // when at least one tag is selected, so an empty selection returns RESULT_OK (-1)
                // with no TAGS_RAW_EXTRA.
                collectTagsRaw();
                Intent i = new Intent();
                if (!TextUtils.isEmpty(tagsRaw)) {
                    collectTagsRaw();
                    i.putExtra(TAGS_RAW_EXTRA, tagsRaw);
                }
                setResult(-1, i);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);

                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Items are hidden by position, so this depends on the item order in tagedit_menu. Outside
        // search mode the first two are hidden; in search mode the third is hidden.
        if (!getIntent().hasExtra(SEARCH_MODE_EXTRA)) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        } else {
            menu.getItem(2).setVisible(false);
        }
        return true;
    }

    @Override
    protected void onResume() {
        Log.debug("METHOD", "OnResume Tag Screen");
        super.onResume();
        // Applies a contact pick stored by onActivityResult, after the superclass has resumed.
        if (hasPendingResult)
            handleContactPickResult();
    }

    @Override
    public void onTextChanged(CharSequence filter, int arg1, int arg2, int arg3) {
    }
}
