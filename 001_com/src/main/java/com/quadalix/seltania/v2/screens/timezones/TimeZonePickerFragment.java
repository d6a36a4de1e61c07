/*
 * Shows the searchable time-zone list and reports the outcome to an ITimeZonePickerListener. Once
 * the view exists, initViews builds the adapter, wraps it for expandable groups and wires up the
 * toolbar and filter field. Text typed in the filter is debounced and passed to the adapter's
 * filter. Picks come back from the adapter through onTimeZoneChanged, and cancels come through the
 * navigation button or notifyCancelled. onDestroyView tears down the subscriptions, the recycler
 * wiring and the view bindings.
 */
package com.quadalix.seltania.v2.screens.timezones;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalvoto.android.commontools.app.design.RTMaterialDesignHelper;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.jakewharton.rxbinding3.widget.RxTextView;
import com.jakewharton.rxbinding3.widget.TextViewAfterTextChangeEvent;
import com.jakewharton.rxbinding3.widget.TextViewEditorActionEvent;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

@RequireBundler
public class TimeZonePickerFragment extends DialogFragment implements TimeZonePickerAdapter.TimeZoneChangeListener, TimeZonePickerAdapter.TimeZonesLoadingListener {

  public interface ITimeZonePickerListener {
    void onTimeZonePicked(String timeZoneID);
    void onPickerCancelled();
  }

  @BindView(R.id.pickerToolbar)
  Toolbar pickerToolbar;
  @BindView(R.id.timeZonePickerRecyclerView)
  RecyclerView timeZonePickerRecyclerView;
  @BindView(R.id.txtLoading)
  TextView txtLoading;
  @BindView(R.id.txtFilter) AppCompatEditText txtFilter;
  @BindView(R.id.rootView) View rootView;

  private Unbinder unbinder;

  private RecyclerViewExpandableItemManager expandableManager;
  private RecyclerView.Adapter wrappedAdapter;
  /**
   * Set by the host before display. It may be null, so each call through it is guarded.
   */
  private ITimeZonePickerListener pickerListener;
  /**
   * Created in setupToolbar and disposed in onDestroyView, so initViews has to run before the view
   * is destroyed.
   */
  private CompositeDisposable disposables;

  private void filterTimeZones(String filterText) {
    adapter.filter(filterText);
  }

  /**
   * Read from the arguments by Bundler.inject and passed to the adapter as hasDefaultItem, so the
   * default entry appears only in app-level mode.
   */
  @Arg
  @Required(false)
  boolean appLevel;

  /**
   * When true, closing calls dismiss instead of finishing the activity, and onCreateView sets up
   * the dialog window.
   */
  boolean isDialog;

  public TimeZonePickerFragment() {}

  /**
   * Sets the field directly and also stores it in the arguments, so the value survives re-creation
   * when onCreateView injects it back.
   */
  public static TimeZonePickerFragment newInstance(boolean isAppDefault) {
    TimeZonePickerFragment fragment = new TimeZonePickerFragment();
    fragment.appLevel = isAppDefault;
    fragment.setArguments(Bundler.timeZonePickerFragment().setAppLevel(isAppDefault).build());
    return fragment;
  }

  private void setupToolbar() {
    RTMaterialDesignHelper.tintToolbarIcons(pickerToolbar, R.color.v2_appbar_editor_main_actionstint);
    // Tablets get a close icon and phones a back arrow.
    RTMaterialDesignHelper.setTintedNavigationIcon(pickerToolbar, getResources().getBoolean(R.bool.isTabletVersion) ? R.drawable.ic_close : R.drawable.vector_arrow_back,R.color.v2_appbar_editor_main_actionstint);
    pickerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With an empty filter the button closes the picker and reports a cancel. With text it
        // only clears the filter, so a first press clears a search and a second press leaves.
        if (txtFilter.getText().toString().trim().length() == 0) {
          ViewUtils.hideSoftKeyboard(getActivity(), txtFilter);
          if (pickerListener != null)
            pickerListener.onPickerCancelled();
          if (isDialog) {
            dismiss();
          } else {
            getActivity().finish();
          }
        } else {
          txtFilter.setText("");
          // Filtering right away shows the full list without waiting for the debounced text event.
          filterTimeZones("");
        }
      }
    });

    disposables = new CompositeDisposable();

    // Filtering waits until typing pauses for 200 ms. Debounce emits on a background scheduler, so
    // the text is moved to the main thread before it touches the adapter.
    disposables.add(RxTextView.afterTextChangeEvents(txtFilter)
            .debounce(200, TimeUnit.MILLISECONDS)
            .map(new Function<TextViewAfterTextChangeEvent, String>() {
              @Override
              public String apply(TextViewAfterTextChangeEvent t) throws Exception {
                return t.getEditable() == null ? "" : t.getEditable().toString().trim();
              }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<String>() {
              @Override
              public void accept(String s) throws Exception {
                filterTimeZones(s);
              }
            }));

    // hides the keyboard on "done"/"next" and on the enter key, without consuming the action
    disposables.add(RxTextView.editorActionEvents(txtFilter, (TextViewEditorActionEvent textViewEditorActionEvent) -> {
        KeyEvent keyEvent = textViewEditorActionEvent.getKeyEvent();
        int actionId = textViewEditorActionEvent.getActionId();

        if (keyEvent == null) {
          // Without a key event only the IME actions Done and Next hide the keyboard; the others pass
          // through.
          if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT) {
            return false;
          }
        } else if (actionId == EditorInfo.IME_NULL) {
          // For a key event with IME_NULL only the down event hides the keyboard; any other event
          // is reported as handled.
          if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
          }

        } else {
          // Key events carrying any other action id pass through untouched.
          return false;
        }

        // Every path that reaches here returns false after hiding the keyboard, so the editor
        // still handles the action itself.
        ViewUtils.hideSoftKeyboard(getActivity(), textViewEditorActionEvent.getView());

        return false;
    }).observeOn(AndroidSchedulers.mainThread()).subscribe());
  }

  @Override
  public void onLoadingFinished() {
    // The null checks cover callbacks that arrive after onDestroyView has unbound the views.
    if (txtLoading != null)
      txtLoading.animate().alpha(0f).setDuration(250l).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          if(txtLoading != null)
          txtLoading.setVisibility(View.GONE);
        }
      });
  }

  public void notifyCancelled() {
    if (pickerListener != null) {
      pickerListener.onPickerCancelled();
    }
  }

  public void hideKeyboard() {
    // Does nothing when the field or the host activity is absent, for example when finish runs
    // after the view is gone.
    if(txtFilter != null)
      if(getActivity() != null)
        ViewUtils.hideSoftKeyboard(getActivity(), txtFilter);
  }

  private Handler mainHandler;
  private TimeZonePickerAdapter adapter;

  public void initViews() {
    mainHandler = new Handler(Looper.getMainLooper());

    // Creating the adapter starts loading at once. The listeners are attached after that, so this
    // fragment does not receive the first onLoadingStarted.
    adapter = new TimeZonePickerAdapter(getActivity(), appLevel);

    adapter.setLoadingListener(this);
    adapter.setChangeListener(this);

    // With null saved state no expansion state is restored, and every group starts expanded.
    expandableManager = new RecyclerViewExpandableItemManager(null);
    expandableManager.setDefaultGroupsExpandedState(true);


    timeZonePickerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
    RefactoredDefaultItemAnimator itemAnimator = new RefactoredDefaultItemAnimator();
    itemAnimator.setAddDuration(150);
    itemAnimator.setChangeDuration(150);
    itemAnimator.setRemoveDuration(150);
    itemAnimator.setMoveDuration(150);

    timeZonePickerRecyclerView.setItemAnimator(itemAnimator);
    // The recycler gets the manager's wrapper, not the adapter itself. The wrapper chain is
    // released in onDestroyView.
    wrappedAdapter = expandableManager.createWrappedAdapter(adapter);
    timeZonePickerRecyclerView.setAdapter(wrappedAdapter);

    setupToolbar();
    // Sets the adapter's filter text before loading completes, so deliverResult reapplies it and
    // fills the displayed list.
    filterTimeZones(txtFilter.getText().toString().trim());

    updateTitle();
  }

  public void updateTitle() {
    // Guarded because onDestroyView clears this field.
    if (timeZonePickerRecyclerView != null) {
      timeZonePickerRecyclerView.setVisibility(View.VISIBLE);
      pickerToolbar.setTitle(R.string.select_timezone);
      txtFilter.setHint(R.string.select_timezone);
    }

    pickerToolbar.setTitleTextColor(getResources().getColor(R.color.color_solid_white));
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.v2_fragment_timezone_picker, container, false);
    unbinder = ButterKnife.bind(this, rootView);
    // Arguments are injected here, before onViewCreated, so appLevel is already set when initViews
    // builds the adapter.
    Bundler.inject(this, getArguments());

    Bundler.restoreState(this, savedInstanceState);

    if (isDialog) {
      // The no-title feature is requested on the dialog window before content is set;
      // requestFeature fails once content exists.
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Subscriptions go first so no filter reaches a torn-down adapter. The manager, the recycler
    // references and the wrapper chain follow.
    disposables.dispose();

    if (expandableManager != null) {
      expandableManager.release();
      expandableManager = null;
    }

    if (timeZonePickerRecyclerView != null) {
      timeZonePickerRecyclerView.setItemAnimator(null);
      timeZonePickerRecyclerView.setAdapter(null);
      timeZonePickerRecyclerView.setLayoutManager(null);
      timeZonePickerRecyclerView = null;
    }

    if (wrappedAdapter != null) {
      WrapperAdapterUtils.releaseAll(wrappedAdapter);
      wrappedAdapter = null;
    }

    adapter = null;

    // Exceptions from unbind are swallowed so the rest of teardown is unaffected.
    try {
      unbinder.unbind();
    } catch (Exception e) {
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    Bundler.saveState(this, outState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The views are bound by this point, so initViews can use the bound fields.
    initViews();
  }

  @Override
  public void onLoadingStarted() {
    // The label starts fully transparent and fades in over 250 ms. onLoadingFinished fades it out
    // and then sets it to GONE.
    txtLoading.setVisibility(View.VISIBLE);
    txtLoading.setAlpha(0f);

    txtLoading.animate().alpha(1f).setDuration(250l).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {

      }
    });

  }

  public void setPickerListener(ITimeZonePickerListener timeZonePickerListener) {
    this.pickerListener = timeZonePickerListener;
  }

  @Override
  public void onTimeZoneChanged(String timeZoneID) {
    // Clearing the filter fires a debounced text event, which later resets the list to unfiltered.
    txtFilter.setText("");
    if (pickerListener != null) {
      pickerListener.onTimeZonePicked(timeZoneID);
    }
  }
}
