/*
 * Runs the tag picker either as a dialog or as a full-screen fragment. The filter box drives
 * TagsPickerAdapter's filtering, and the adapter reports loading and selection changes back
 * through the two interfaces implemented here. The latest selection is kept in currentFilter and
 * handed to the ITagPickerListener on Save, and in dialog mode each change is also reported at
 * once. Setup order matters: views are bound and arguments read in onCreateView, then the adapter
 * and list are built in onViewCreated before the first filter pass.
 */
package com.quadalix.seltania.v2.screens.tags.editors.picker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalvoto.android.commontools.app.design.RTMaterialDesignHelper;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.base.fragment.AbstractBase2DoDialogFragment;
import com.quadalix.seltania.v2.screens.tags.adapters.TagsPickerAdapter;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;

/**
 * Screen for picking tags: a filter box above an expandable list of tag groups.
 */


@RequireBundler
public class TagPickerFragment extends AbstractBase2DoDialogFragment implements TagsPickerAdapter.ITagsPickerLoadingListener, TagsPickerAdapter.ITagsPickerSelectionChanged {
    /**
     * Starting selection string; it seeds both the adapter and currentFilter.
     */
    @Arg
    @Required(false)
    String                          initialFilter;

    @BindView(R.id.pickerToolbar)
    Toolbar                         pickerToolbar;

    @BindView(R.id.txtFilter)
    AppCompatEditText               txtFilter;

    @BindView(R.id.tagResultsRecyclerView)
    RecyclerView                    tagResultsRecyclerView;

    @BindView(R.id.txtLoading)
    TextView                        txtLoading;

    @BindView(R.id.rootView)
    View rootView;


    private Unbinder unbinder;
    /**
     * Holds an empty string rather than null until onCreateView sets it.
     */
    private String currentFilter = "";

    private TagsPickerAdapter adapter;

    private RecyclerViewExpandableItemManager expandableItemManager;
    private RecyclerView.Adapter wrappedAdapter;
    private Handler mainHandler;

    ITagPickerListener listener;

    /**
     * True only for instances made by newInstance; it makes closing use dismiss() instead of
     * close() and turns on per-change selection reports.
     */
    boolean isDialog;

    private static final String ARG_PICKER_INITIAL_FILTER = "tagPicker.initialFilter";
    private static final String ARG_PICKER_IS_DIALOG = "tagPicker.isDialog";

    /**
     * Sets the fields directly and also stores them as arguments, so the values come back if the
     * fragment is recreated from its arguments.
     */
    public static TagPickerFragment newInstance(String filter) {
        TagPickerFragment tagPickerDialogFragment = new TagPickerFragment();
        tagPickerDialogFragment.initialFilter = filter;

        tagPickerDialogFragment.isDialog = true;
        Bundle args = new Bundle();
        args.putString(ARG_PICKER_INITIAL_FILTER, filter);
        args.putBoolean(ARG_PICKER_IS_DIALOG, true);
        tagPickerDialogFragment.setArguments(args);

        return tagPickerDialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.v2_fragment_tag_picker, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        // Injection and restoreState run first, then any newInstance arguments overwrite isDialog
        // and initialFilter.
        Bundler.inject(this);

        Bundler.restoreState(this, savedInstanceState);
        Bundle pickerArgs = getArguments();
        if (pickerArgs != null && pickerArgs.containsKey(ARG_PICKER_IS_DIALOG)) {
            isDialog = pickerArgs.getBoolean(ARG_PICKER_IS_DIALOG);
            initialFilter = pickerArgs.getString(ARG_PICKER_INITIAL_FILTER);
        }
        // Falls back to empty, so Save never passes null before any selection is reported.
        currentFilter = initialFilter != null ? initialFilter : "";

        if (isDialog) {
            // getDialog() is only used in dialog mode; requestFeature has to run before the
            // dialog's content is shown.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainHandler = new Handler(Looper.getMainLooper());

        // The fragment serves as both the loading listener and the selection listener of the
        // adapter, which also receives the initial selection.
        adapter = new TagsPickerAdapter(this,  this, initialFilter);

        expandableItemManager = new RecyclerViewExpandableItemManager(null);
        // Every group starts expanded; the RecyclerView shows the wrapped adapter made from this
        // manager, not the raw one.
        expandableItemManager.setDefaultGroupsExpandedState(true);

        tagResultsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();
        tagResultsRecyclerView.setItemAnimator(animator);

        wrappedAdapter = expandableItemManager.createWrappedAdapter(adapter);

        tagResultsRecyclerView.setAdapter(wrappedAdapter);

        setupToolbar();

        // First filter pass, using whatever text the box holds at this point.
        applyFilter();
    }

    private void setupToolbar() {
        pickerToolbar.setNavigationIcon(R.drawable.vector_arrow_back);

        // Cleared before inflating so a repeated call does not duplicate the menu items.
        pickerToolbar.getMenu().clear();
        pickerToolbar.inflateMenu(R.menu.v2_listeditor);

        RTMaterialDesignHelper.colorizeToolbarActions(pickerToolbar, R.color.v2_appbar_editor_main_actionstint);

        pickerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideKeyboard(getActivity(), txtFilter);
                // Cancellation is reported before closing.
                if (listener != null) listener.onCancelled();
                if (isDialog) dismiss();
                else close();
            }
        });

        pickerToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.v2_action_save:
                        // Save passes the last selection reported by the adapter, or the initial
                        // tags if it never changed, not the text in the filter box.
                        if (listener != null) listener.onTagsSelected(currentFilter, true);
                        if (isDialog) dismiss();
                        else close();
                        return true;
                    default:
                        return false;
                }
            }
        });

        // Every edit refilters the list.
        txtFilter.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                applyFilter();
            }
        });

        txtFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // A null event means a soft keyboard action, where only Done and Next go on to
                // create. A non-null event must be IME_NULL, such as a hardware Enter; its key-up
                // is consumed without acting, so creation happens once, on key-down.
                if (event == null) {
                    if (actionId != EditorInfo.IME_ACTION_DONE &&
                            actionId != EditorInfo.IME_ACTION_NEXT) {
                        return handled;
                    }
                } else {
                    if (actionId != EditorInfo.IME_NULL) {
                        return handled;
                    }
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                }
                // The adapter carries out the creation, and only then is the keyboard hidden.
                adapter.onCreateNewTag();
                ViewUtils.hideKeyboard(getActivity(), v);
                return handled;
            }
        });
    }

    private void applyFilter() {
        // Trimmed, so e.g. "work " filters the same as "work".
        adapter.applyFilter(txtFilter.getText().toString().trim());
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves Bundler-managed state so restoreState in onCreateView can bring it back.
        Bundler.saveState(this, outState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The expandable manager is released, then the RecyclerView is detached from its animator,
        // adapter and layout manager, then the wrapped adapter chain is released. Each field is
        // nulled so a second pass skips it.
        if (expandableItemManager != null) {
            expandableItemManager.release();
            expandableItemManager = null;
        }

        if (tagResultsRecyclerView != null) {
            tagResultsRecyclerView.setItemAnimator(null);
            tagResultsRecyclerView.setAdapter(null);
            tagResultsRecyclerView.setLayoutManager(null);
            tagResultsRecyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        adapter = null;

        // Unbinding clears the bound view fields, so callbacks running after this find them null.
        unbinder.unbind();
    }

    public ITagPickerListener getListener() {
        return listener;
    }

    public void setListener(ITagPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectionChanged(String newFilter, boolean clearFilter) {
        // Clearing the box runs afterTextChanged and an empty-filter pass before the new selection
        // is stored.
        if (clearFilter) txtFilter.setText("");
        currentFilter = newFilter;
        // Only dialogs report each change; full-screen use reports once, on Save.
        if (isDialog && (listener != null)) listener.onTagsSelected(newFilter, false);
    }

    @Override
    public void onLoadingStarted() {
        // Made visible at zero alpha and then faded in over 250 ms.
        txtLoading.setVisibility(View.VISIBLE);

        txtLoading.setAlpha(0f);
        if (txtLoading != null) {
            ViewPropertyAnimator animator = txtLoading.animate();
            animator.alpha(1f).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
        }
    }

    @Override
    public void onLoadingFinished() {
        // Fades out over 250 ms and only hides the view once the fade ends.
        if (txtLoading != null) {
            ViewPropertyAnimator animator = txtLoading.animate();
            animator.alpha(0f).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    txtLoading.setVisibility(View.GONE);
                }
            });
        }
    }

    public void notifyCancelled() {
        // Called by the hosting activity on back press so the listener hears of the cancellation.
        if (listener != null) listener.onCancelled();
    }

    public void hideKeyboard() {
        ViewUtils.hideKeyboard(getActivity(), txtFilter);
    }

    /**
     * closeFragment is true from Save and false for per-change reports in dialog mode.
     */
    public interface ITagPickerListener {
        void onTagsSelected(String newTags, boolean closeFragment);
        void onCancelled();
    }
}
