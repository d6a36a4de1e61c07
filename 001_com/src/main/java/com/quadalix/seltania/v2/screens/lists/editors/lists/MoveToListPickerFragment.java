/*
 * Shows a filterable, expandable list of lists and projects, either in a dialog or as a screen of
 * its own, and passes the user's pick or cancel to an IListPickerListener. onCreateView binds the
 * views and reads the arguments. onViewCreated then calls initView, which builds the adapter,
 * wraps it for expandable groups and wires the toolbar and the filter box. Typed text reaches the
 * adapter through a debounced subscription, and the adapter calls back through showLoading,
 * hideLoading and onSelectionChanged. onDestroyView disposes the subscriptions and detaches the
 * list before the view bindings are cleared.
 */
package com.quadalix.seltania.v2.screens.lists.editors.lists;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalvoto.android.commontools.app.design.RTMaterialDesignHelper;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.screens.lists.adapters.MoveToListPickerAdapter;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.jakewharton.rxbinding3.widget.RxTextView;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

/**
 * Dialog picker for moving a task to a list or project; it also serves as a default-list or
 * display-list chooser depending on listPickingMode. Selections and cancels go to the listener set
 * by setListener.
 */
@RequireBundler
public class MoveToListPickerFragment extends DialogFragment implements MoveToListPickerAdapter.IMoveToListsSelectionChanged,
    MoveToListPickerAdapter.IMoveToListsLoadingListener {

    @BindView(R.id.rootView)
    View rootView;

    @BindView(R.id.pickerToolbar)
    Toolbar pickerToolbar;

    @BindView(R.id.txtFilter)
    EditText txtFilter;
    @BindView(R.id.listsResultsRecyclerView)
    RecyclerView listsResultsRecyclerView;

    @BindView(R.id.txtLoading)
    TextView txtLoading;

    /**
     * Optional arguments, read by Bundler.inject in onCreateView and passed to the adapter's
     * constructor in initView.
     */
    @Arg @Required(false)
    public String selectedList;

    @Arg @Required(false)
    public String selectedProject;

    @Arg @Required(false)
    public String task;

    /**
     * Stays 0 when not supplied. The values 2 and 3 change the title and hint in
     * updateTitleAndFocus, and any other value gives the move-to wording.
     */
    @Arg @Required(false)
    public int listPickingMode;

    private MoveToListPickerAdapter adapter;

    private Unbinder unbinder;
    private RecyclerView.Adapter wrappedAdapter;
    private CompositeDisposable disposables;
    private RecyclerViewExpandableItemManager expandableItemManager;

    /**
     * Null until setListener is called. Every use checks for null, so picks and cancels are
     * dropped while it is unset.
     */
    private IListPickerListener listener;

    /**
     * Main-thread handler created in initView. updateTitleAndFocus posts the delayed keyboard
     * request on it, so that method must not run before initView.
     */
    private Handler handler;

    /**
     * When true, closing the picker dismisses it; when false, closing finishes the hosting
     * activity.
     */
    boolean showAsDialog;

    private static final String STATE_SHOW_AS_DIALOG = "showAsDialog";

    /**
     * Sets the fields directly rather than through arguments. listPickingMode stays 0, so the
     * picker shows the move-to wording.
     */
    public static MoveToListPickerFragment newInstance(String task, String selectedList, String selectedProject) {
        MoveToListPickerFragment fragment = new MoveToListPickerFragment();

        fragment.task = task;
        fragment.selectedList = selectedList;
        fragment.selectedProject = selectedProject;
        // Only this factory sets showAsDialog; it is kept in the saved instance state, so a
        // recreated instance still dismisses on close instead of finishing the activity.
        fragment.showAsDialog = true;

        return fragment;
    }

    /**
     * Every filtering path ends here: the debounce, the navigation button, initView and a cleared
     * filter. It needs adapter, which exists only between initView and onDestroyView.
     */
    private void applyFilter(String filter) {
        adapter.filter(filter);
    }

    private void setupToolbar() {
        RTMaterialDesignHelper.tintToolbarIcons(pickerToolbar, R.color.v2_appbar_editor_main_actionstint);
        RTMaterialDesignHelper.setTintedNavigationIcon(pickerToolbar, getResources().getBoolean(R.bool.isTabletVersion) ? R.drawable.ic_close : R.drawable.vector_arrow_back, R.color.v2_appbar_editor_main_actionstint);
        // If the filter holds text, the first press only clears it and refilters at once. A press
        // on an empty filter hides the keyboard, reports a cancel and closes. Text of spaces only
        // counts as empty, so "  " closes right away.
        pickerToolbar.setNavigationOnClickListener(view -> {
            if (txtFilter.getText().toString().trim().length() != 0) {
                txtFilter.setText("");
                applyFilter("");
                return;
            }

            ViewUtils.hideSoftKeyboard(getActivity(), txtFilter);

            if (listener != null)
                listener.onPickerCancelled();

            if (showAsDialog)
                dismiss();
            else
                getActivity().finish();
        });
        // A new container is made for each view. Disposing it in onDestroyView stops both
        // filter-box subscriptions.
        disposables = new CompositeDisposable();

        // Applies the trimmed text 200 ms after the last edit, so typing "abc" quickly filters
        // once with "abc" rather than three times. debounce emits on a background scheduler, hence
        // the switch back to the main thread before the adapter is touched.
        disposables.add(RxTextView.afterTextChangeEvents(txtFilter)
                .debounce(200, TimeUnit.MILLISECONDS)
                .map(textViewAfterTextChangeEvent -> textViewAfterTextChangeEvent.getEditable() == null ? "" : textViewAfterTextChangeEvent.getEditable().toString().trim())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyFilter));


        // Done, next or a pressed enter key confirms the current results
        disposables.add(RxTextView.editorActionEvents(txtFilter, event -> {
            // The work runs inside the handled predicate, since the subscriber does nothing. A
            // soft-keyboard action comes without a KeyEvent, while a hardware enter key comes as
            // IME_NULL with one event for the press and one for the release. The release returns
            // true, which consumes it without repeating the work. After acting, the predicate
            // returns false, leaving the action to the editor's default handling.
            if (event.getKeyEvent() == null) {
                if (event.getActionId() != EditorInfo.IME_ACTION_DONE && event.getActionId() != EditorInfo.IME_ACTION_NEXT) {
                    return false;
                }
            } else {
                if (event.getActionId() != EditorInfo.IME_NULL) {
                    return false;
                }
                if (event.getKeyEvent().getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
            }

            adapter.onCreateNewSelected();
            ViewUtils.hideSoftKeyboard(getActivity(), event.getView());
            return false;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe());
    }

    /**
     * Reports a cancel to the listener the way the navigation button does, but closes nothing.
     */
    public void notifyPickerCancelled() {
        if (listener != null)
            listener.onPickerCancelled();
    }

    /**
     * Guarded so a host may call it after the views are unbound or the fragment is detached.
     */
    public void hideKeyboard() {
        if ((txtFilter != null) && (getActivity() != null))
            ViewUtils.hideSoftKeyboard(getActivity(), txtFilter);
    }

    /**
     * Order matters here. The adapter must exist before setupToolbar subscribes to the filter
     * text, and the RecyclerView gets the wrapped adapter rather than the raw one so that groups
     * can expand.
     */
    public void initView() {
        handler = new Handler(Looper.getMainLooper());

        adapter = new MoveToListPickerAdapter(
            getActivity(),
            this,
            this,
            task,
            selectedList,
            selectedProject,
            listPickingMode);

        // No saved state is passed, so the groups start from the default set on the next line: all
        // expanded.
        expandableItemManager = new RecyclerViewExpandableItemManager(null);
        expandableItemManager.setDefaultGroupsExpandedState(true);

        listsResultsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        final RecyclerView.ItemAnimator animator = new RefactoredDefaultItemAnimator();

        animator.setAddDuration(150);
        animator.setChangeDuration(150);
        animator.setRemoveDuration(150);
        animator.setMoveDuration(150);

        listsResultsRecyclerView.setItemAnimator(animator);

        wrappedAdapter = expandableItemManager.createWrappedAdapter(adapter);
        listsResultsRecyclerView.setAdapter(wrappedAdapter);

        setupToolbar();

        // Applies whatever text the box already holds at once, without waiting for the debounced
        // subscription.
        applyFilter(txtFilter.getText().toString().trim());

        updateTitleAndFocus();
    }

    public void updateTitleAndFocus() {
        // Returns without doing anything once the views are unbound or the fragment is detached.
        if ((listsResultsRecyclerView == null) || (pickerToolbar == null) || (txtFilter == null) || (getActivity() == null))
            return;

        listsResultsRecyclerView.setVisibility(View.VISIBLE);

        pickerToolbar.setTitleTextColor(getResources().getColor(R.color.color_solid_white));

        // Mode 2 picks the default list, mode 3 the list to display
        if (listPickingMode == 2) {
            pickerToolbar.setTitle(R.string.pick_default_list);
            txtFilter.setHint(R.string.pick_default_list);
        } else if (listPickingMode == 3) {
            pickerToolbar.setTitle(R.string.pick_list_to_display);
            txtFilter.setHint(R.string.pick_list_to_display);
        } else {
            pickerToolbar.setTitle(R.string.move_to_dots);
            txtFilter.setHint(R.string.move_to_dots);
        }

        // The runnable calls getActivity() when it runs 250 ms later, not at posting time.
        handler.postDelayed(() -> ViewUtils.showSoftKeyboard(getActivity(), txtFilter), 250);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_moveto_picker, container, false);

        unbinder = ButterKnife.bind(this, view);
        // Arguments are read first, then the saved state. showAsDialog is read from its own key
        // and keeps its current value when the key is absent.
        Bundler.inject(this, getArguments());
        Bundler.restoreState(this, savedInstanceState);
        if (savedInstanceState != null)
            showAsDialog = savedInstanceState.getBoolean(STATE_SHOW_AS_DIALOG, showAsDialog);

        if (showAsDialog) {
            // requestFeature only works before the dialog gets its content, which DialogFragment
            // sets after onCreateView returns. ADJUST_RESIZE shrinks the window when the keyboard
            // opens.
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Disposing first keeps pending debounced filter calls from reaching the adapter, which is
        // nulled below.
        disposables.dispose();

        // The manager, the RecyclerView and the wrapper chain are released in turn, and then their
        // references are dropped.
        if (expandableItemManager != null) {
            expandableItemManager.release();
            expandableItemManager = null;
        }

        if (listsResultsRecyclerView != null) {
            listsResultsRecyclerView.setItemAnimator(null);
            listsResultsRecyclerView.setAdapter(null);
            listsResultsRecyclerView.setLayoutManager(null);
            listsResultsRecyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        adapter = null;
        // unbind throws IllegalStateException when the bindings were already cleared, and that
        // exception is swallowed here.
        try {
            unbinder.unbind();
        } catch (Exception e) {

        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundler.saveState(this, outState);
        // Read back in onCreateView, so a recreated picker keeps its dialog mode.
        outState.putBoolean(STATE_SHOW_AS_DIALOG, showAsDialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void hideLoading() {
        if (txtLoading != null) {
            // Fades out over 250 ms and only then removes the view from layout. The inner null
            // check covers a view that is unbound before the animation ends.
            txtLoading.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (txtLoading != null)
                        txtLoading.setVisibility(View.GONE);
                }
            });
        }
    }

    public void setListener(IListPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectionChanged(Object item, boolean collapseOnSelect) {
        // Clearing the text triggers a refilter after the debounce. The item goes to the listener
        // whether or not collapseOnSelect is set.
        if (collapseOnSelect) {
            if (txtFilter != null)
                txtFilter.setText("");
        }
        if (listener != null)
            listener.onListPicked(item);
    }

    @Override
    public void showLoading() {
        txtLoading.setVisibility(View.VISIBLE);
        txtLoading.setAlpha(0);
        // The empty listener replaces the one hideLoading set on the view's animator, which would
        // otherwise set the view to GONE when this fade-in ends.
        txtLoading.animate().alpha(1).setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
    }

    /**
     * onListPicked receives the adapter's chosen item as an Object. onPickerCancelled signals that
     * the picker closed without a pick.
     */
    public interface IListPickerListener {
        void onPickerCancelled();

        void onListPicked(Object item);
    }
}
