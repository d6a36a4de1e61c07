/*
 * Shows a searchable tag list, either as a dialog or as an embedded screen, and reports the chosen
 * tags to an ITagPickerListener. onCreateView reads the arguments and seeds tagsText.
 * onViewCreated builds the TagsPickerAdapter inside an expandable wrapper and then wires the
 * toolbar and filter box, and onDestroyView tears these down in reverse. Edits in the filter box
 * push the trimmed text to the adapter, which calls back onSelectionChanged and the loading hooks.
 * In dialog mode every selection change reaches the listener at once; otherwise the selection
 * reaches it only on Save.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.editors.picker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalvoto.android.commontools.app.design.RTMaterialDesignHelper;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.base.fragment.AbstractBase2DoDialogFragment;
import com.quadalix.seltania.v2.screens.sidepanel.tags.adapters.TagsPickerAdapter;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;

/**
 * Acts as both callbacks the adapter needs: one for selection changes and one for starting and
 * finishing a load.
 */
@RequireBundler
public class TagPickerFragment extends AbstractBase2DoDialogFragment implements TagsPickerAdapter.ITagsPickerSelectionChanged, TagsPickerAdapter.ITagsPickerLoadingListener {
    @BindView(R.id.rootView)
    View rootView;
    @BindView(R.id.pickerToolbar)
    Toolbar pickerToolbar;
    @BindView(R.id.txtFilter)
    AppCompatEditText txtFilter;
    @BindView(R.id.tagResultsRecyclerView)
    RecyclerView tagResultsRecyclerView;
    @BindView(R.id.txtLoading)
    TextView txtLoading;

    /**
     * Optional starting selection, so it may be null; onCreateView maps null to an empty tagsText.
     */
    @Arg @Required(false)
    String selectedTags;

    private Unbinder unbinder;
    private Handler handler;
    private RecyclerViewExpandableItemManager expandableManager;
    private RecyclerView.Adapter wrappedAdapter;
    private TagsPickerAdapter adapter;
    /**
     * Stays false unless set by newInstance or by the ARG_PICKER_SHOW_AS_DIALOG argument, and
     * chooses between dismiss() and closeFragment() when the picker closes.
     */
    boolean showAsDialog;
    ITagPickerListener listener;
    /**
     * Last selection string seen, which Save reports; it starts as the initial tags so an
     * unchanged Save returns them.
     */
    private String tagsText = "";

    private static final String ARG_PICKER_SELECTED_TAGS = "tagPicker.selectedTags";
    private static final String ARG_PICKER_SHOW_AS_DIALOG = "tagPicker.showAsDialog";

    public TagPickerFragment() {
    }

    /**
     * Sets the fields directly and also stores them as arguments, so a fragment the framework
     * recreates from its arguments is again in dialog mode with the same tags.
     */
    public static TagPickerFragment newInstance(String selectedTags) {
        TagPickerFragment fragment = new TagPickerFragment();
        fragment.selectedTags = selectedTags;
        fragment.showAsDialog = true;
        Bundle args = new Bundle();
        args.putString(ARG_PICKER_SELECTED_TAGS, selectedTags);
        args.putBoolean(ARG_PICKER_SHOW_AS_DIALOG, true);
        fragment.setArguments(args);

        return fragment;
    }

    private void setupToolbar() {
        pickerToolbar.getMenu().clear();
        pickerToolbar.inflateMenu(R.menu.v2_listeditor);

        RTMaterialDesignHelper.tintToolbarIcons(pickerToolbar, R.color.v2_appbar_editor_main_actionstint);
        // Tablets get a close icon and other devices a back arrow; both act as cancel.
        RTMaterialDesignHelper.setTintedNavigationIcon(pickerToolbar, getResources().getBoolean(R.bool.isTabletVersion) ? R.drawable.vector_ic_close : R.drawable.vector_arrow_back, R.color.v2_appbar_editor_main_actionstint);
        pickerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel hides the keyboard, tells the listener, then closes the picker the same
                // way Save does.
                ViewUtils.hideSoftKeyboard(getActivity(), txtFilter);
                if (TagPickerFragment.this.listener != null)
                    TagPickerFragment.this.listener.onCancel();
                if (showAsDialog)
                    dismiss();
                else
                    closeFragment();
            }
        });

        pickerToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Save reports the last text from onSelectionChanged, or the initial tags if the
                // selection never changed. notifyDismissal is true because the picker closes right after.
                if (item.getItemId() == R.id.v2_action_save) {
                    if (TagPickerFragment.this.listener != null)
                        TagPickerFragment.this.listener.onSave(tagsText, true);
                    if (showAsDialog)
                        dismiss();
                    else
                        closeFragment();
                    return true;
                }
                return false;
            }
        });
        txtFilter.requestFocus();
        txtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters the list, including the programmatic clear in
                // onSelectionChanged.
                applyFilter();
            }
        });

        txtFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from the soft keyboard, and only Done or Next create a tag. A
                // non-null event with IME_NULL comes from a hardware Enter: key-up is consumed
                // with no action, so one press creates one tag. Any other event is ignored.
                if (event == null) {
                    if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT)
                        return false;
                } else if (actionId == EditorInfo.IME_NULL) {
                    // hardware enter key: only handle the key-down event
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;
                }
                else {
                    return false;
                }

                adapter.onCreateNewTag();

                ViewUtils.hideSoftKeyboard(getActivity(), v);

                // Returning false lets the editor still run its default handling for the action
                // after the tag is created.
                return false;
            }
        });

    }

    private void applyFilter() {
        // Surrounding spaces are dropped, so "  work " filters as "work" and a blank box filters
        // as "".
        adapter.applyFilter(txtFilter.getText().toString().trim());
    }

    @Override
    public void onLoadingFinished() {
        if (txtLoading != null) {
            txtLoading.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The fade can end after onDestroyView has unbound the views, so the field is
                    // checked again.
                    if (txtLoading != null)
                        txtLoading.setVisibility(View.GONE);
                }
            });
        }
    }

    public ITagPickerListener getListener() {
        return listener;
    }

    @Override
    public void onLoadingStarted() {
        txtLoading.setVisibility(View.VISIBLE);
        txtLoading.setAlpha(0);
        if (txtLoading != null) {
            txtLoading.animate().alpha(1).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
        }
    }

    /**
     * isEnterKey is true when the user created a new tag rather than toggling an existing one.
     */
    @Override
    public void onSelectionChanged(String newTagSelection, boolean isEnterKey) {
        // Creating a tag (enter key or the create row) clears the typed filter. Through the text
        // watcher this re-runs applyFilter with an empty filter.
        if (isEnterKey)
            txtFilter.setText("");
        this.tagsText = newTagSelection;
        // In dialog mode each change is sent with notifyDismissal false, because the picker stays
        // open; the embedded mode waits for Save.
        if (showAsDialog) {
            if (listener != null)
                listener.onSave(newTagSelection, false);
        }
    }

    /**
     * Lets the host report a cancel on closes that do not go through the toolbar's navigation
     * button.
     */
    public void notifyCancelled() {
        if (listener != null)
            listener.onCancel();
    }

    public interface ITagPickerListener {
        /**
         * notifyDismissal is true only when the picker closes right after the call (Save), and
         * false for live updates.
         */
        void onSave(String tags, boolean notifyDismissal);
        void onCancel();
    }

    public void hideKeyboard() {
        ViewUtils.hideSoftKeyboard(getActivity(), txtFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_tag_picker, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The explicit reads below override what the library injected whenever the dialog-mode key
        // is present, and newInstance always sets that key.
        Bundler.inject(this, getArguments());
        Bundler.restoreState(this, savedInstanceState);
        Bundle pickerArgs = getArguments();
        if (pickerArgs != null && pickerArgs.containsKey(ARG_PICKER_SHOW_AS_DIALOG)) {
            showAsDialog = pickerArgs.getBoolean(ARG_PICKER_SHOW_AS_DIALOG);
            selectedTags = pickerArgs.getString(ARG_PICKER_SELECTED_TAGS);
        }
        tagsText = selectedTags != null ? selectedTags : "";

        // Only in dialog mode is the window's title removed and its soft-input mode set to resize,
        // so the list shrinks above the keyboard; the title feature has to be requested before the
        // dialog's content is set.
        if (showAsDialog) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The expandable manager is released first, then the RecyclerView is detached from its
        // animator, adapter and layout manager, and only then is the wrapper chain released.
        if (expandableManager != null) {
            expandableManager.release();
            expandableManager = null;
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

        // unbind throws if the bindings were already cleared, and that exception is ignored here.
        try {
            unbinder.unbind();
        } catch (Exception e) {}
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundler.saveState(this, outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler(Looper.getMainLooper());

        // Built with the starting selection and with this fragment as both callbacks, so the
        // adapter can report back through onSelectionChanged and the loading hooks.
        adapter = new TagsPickerAdapter(this, this, selectedTags);

        expandableManager = new RecyclerViewExpandableItemManager(null);
        // Every group starts expanded.
        expandableManager.setDefaultGroupsExpandedState(true);

        tagResultsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        RecyclerView.ItemAnimator animator = new RefactoredDefaultItemAnimator();

        animator.setAddDuration(150);
        animator.setChangeDuration(150);
        animator.setRemoveDuration(150);
        animator.setMoveDuration(150);

        tagResultsRecyclerView.setItemAnimator(animator);

        // The RecyclerView gets the manager's wrapper, not the raw adapter, so the manager can
        // handle group expansion.
        wrappedAdapter = expandableManager.createWrappedAdapter(adapter);
        tagResultsRecyclerView.setAdapter(wrappedAdapter);

        // The toolbar and text watcher are wired only after the adapter exists, because their
        // handlers call it. The final applyFilter call fills the list using the current box text.
        setupToolbar();
        applyFilter();
    }

    public void setListener(ITagPickerListener listener) {
        this.listener = listener;
    }
}
