/*
 * Connects a MainAppActivity to the views of its window. The constructor finds each required view
 * by id, stores it in the activity's fields, and wires seven views to the activity's handlers: six
 * by click only, and the floating add button by both click and long click. Views that carry
 * listeners are also kept in this object's own fields. unbind first nulls the activity's fields
 * and then still needs those views to detach their listeners. unbind may run only once; a second
 * call throws.
 */
package com.quadalix.seltania.v2.screens;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.components.layout.GWPinchToZoomCoordinatorLayout;
import com.quadalix.seltania.v2.components.slidingpanels.MainSliderFrameLayout;
import com.quadalix.seltania.v2.components.slidingpanels.toolbars.SlidingPanelToolbar;
import com.quadalix.seltania.v2.screens.tasks.batchedit.BatchOptionsSheetFrameLayout;
import com.quadalix.seltania.v2.screens.tasks.calendar.CalendarSheetFrameLayout;

public class MainAppActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind.
   */
  private MainAppActivity target;

  /**
   * Holds a view that has a listener so unbind can detach it later; each View field below serves
   * the same purpose for its own view.
   */
  private View discountContainerView;

  private View discountRemoveView;

  private View searchScopeAddUpdateView;

  private View searchScopeDynamicDateView;

  private View searchScopeScopeView;

  private View searchScopePresetsView;

  private View addNewTaskView;

  @UiThread
  public MainAppActivity_ViewBinding(MainAppActivity target) {
    // Binds against the window's decor view, so ids are looked up across the whole activity
    // layout. The content view must already be set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainAppActivity_ViewBinding(final MainAppActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException, naming the quoted field, if the id is absent or
    // the view is not of the requested type, so every view bound here must exist in the layout.
    target.pinchZooomCoordinateLayout = Utils.findRequiredViewAsType(source, R.id.pinchZoomCoordinatorLayout, "field 'pinchZooomCoordinateLayout'", GWPinchToZoomCoordinatorLayout.class);
    // Several field names differ from their ids (tasksTopBar from v2_main_toolbar, imgDial from
    // proDial, taskListContainer from sliderPanelCenter), so trace a field to the layout by its
    // id.
    target.tasksTopBar = Utils.findRequiredViewAsType(source, R.id.v2_main_toolbar, "field 'tasksTopBar'", Toolbar.class);
    target.topNavContainerPanel = Utils.findRequiredViewAsType(source, R.id.v2_main_top_nav_container, "field 'topNavContainerPanel'", SlidingPanelToolbar.class);
    target.syncProgressBar = Utils.findRequiredViewAsType(source, R.id.syncProgressBar, "field 'syncProgressBar'", RoundCornerProgressBar.class);
    target.toolbarTextSwitcher = Utils.findRequiredViewAsType(source, R.id.toolbarTextSwitcher, "field 'toolbarTextSwitcher'", TextSwitcher.class);
    target.searchScopeBar = Utils.findRequiredViewAsType(source, R.id.searchScopeBar, "field 'searchScopeBar'", SlidingPanelToolbar.class);
    // Fetched untyped because one view serves both the field and the click handler; castView then
    // checks it against ViewGroup.
    view = Utils.findRequiredView(source, R.id.discountContainer, "field 'discountContainer' and method 'onDiscountBarPressed'");
    target.discountContainer = Utils.castView(view, R.id.discountContainer, "field 'discountContainer'", ViewGroup.class);
    discountContainerView = view;
    // After one click passes, the debouncing listener ignores further clicks until it re-enables
    // on a later main-thread pass, so a quick double tap runs onDiscountBarPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to the handler's parameter type and throws, naming
        // onDiscountBarPressed, if the cast fails.
        target.onDiscountBarPressed(Utils.castParam(p0, "doClick", 0, "onDiscountBarPressed", 0, ViewGroup.class));
      }
    });
    target.discountVoucher = Utils.findRequiredViewAsType(source, R.id.discountVoucher, "field 'discountVoucher'", SlidingPanelToolbar.class);
    view = Utils.findRequiredView(source, R.id.discountRemove, "field 'discountRemove' and method 'onDiscountBarRemovePressed'");
    target.discountRemove = Utils.castView(view, R.id.discountRemove, "field 'discountRemove'", AppCompatImageView.class);
    discountRemoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The field is typed AppCompatImageView while the handler takes ImageView; the cast
        // succeeds because AppCompatImageView extends ImageView.
        target.onDiscountBarRemovePressed(Utils.castParam(p0, "doClick", 0, "onDiscountBarRemovePressed", 0, ImageView.class));
      }
    });
    target.ribbonImage = Utils.findRequiredViewAsType(source, R.id.ribbonImage, "field 'ribbonImage'", AppCompatImageView.class);
    target.ribbonWave = Utils.findRequiredViewAsType(source, R.id.ribbonWave, "field 'ribbonWave'", AppCompatImageView.class);
    target.imgDial = Utils.findRequiredViewAsType(source, R.id.proDial, "field 'imgDial'", ImageView.class);
    target.imgNeedle = Utils.findRequiredViewAsType(source, R.id.proNeedle, "field 'imgNeedle'", ImageView.class);
    target.discountPercentage = Utils.findRequiredViewAsType(source, R.id.discountPercentage, "field 'discountPercentage'", TextView.class);
    target.discountConfetti = Utils.findRequiredViewAsType(source, R.id.discountConfetti, "field 'discountConfetti'", FrameLayout.class);
    // Bound as a plain View with no type check, unlike the typed lookups around it.
    target.searchScopeBarContent = Utils.findRequiredView(source, R.id.searchScopeBarContent, "field 'searchScopeBarContent'");
    view = Utils.findRequiredView(source, R.id.searchScopeAddUpdate, "field 'btnSearchScopeAddUpdate' and method 'onSearchScopeAddOrUpdatePressed'");
    target.btnSearchScopeAddUpdate = Utils.castView(view, R.id.searchScopeAddUpdate, "field 'btnSearchScopeAddUpdate'", AppCompatImageView.class);
    searchScopeAddUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchScopeAddOrUpdatePressed(Utils.castParam(p0, "doClick", 0, "onSearchScopeAddOrUpdatePressed", 0, ImageView.class));
      }
    });
    // R.id.searchScopeDyanmicDate is used as spelled in both the lookup and the cast, and must
    // match the layout id exactly.
    view = Utils.findRequiredView(source, R.id.searchScopeDyanmicDate, "field 'btnSearchScopeDynamicDate' and method 'onSearchScopeDynamicDatePressed'");
    target.btnSearchScopeDynamicDate = Utils.castView(view, R.id.searchScopeDyanmicDate, "field 'btnSearchScopeDynamicDate'", AppCompatImageView.class);
    searchScopeDynamicDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchScopeDynamicDatePressed(Utils.castParam(p0, "doClick", 0, "onSearchScopeDynamicDatePressed", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.searchScopeScope, "field 'btnSearchScopeScope' and method 'onSearchScopeScopePressed'");
    target.btnSearchScopeScope = Utils.castView(view, R.id.searchScopeScope, "field 'btnSearchScopeScope'", AppCompatImageView.class);
    searchScopeScopeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchScopeScopePressed(Utils.castParam(p0, "doClick", 0, "onSearchScopeScopePressed", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.searchScopePresets, "field 'btnSearchScopePresets' and method 'onSearchScopePresetsPressed'");
    target.btnSearchScopePresets = Utils.castView(view, R.id.searchScopePresets, "field 'btnSearchScopePresets'", AppCompatImageView.class);
    searchScopePresetsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchScopePresetsPressed(Utils.castParam(p0, "doClick", 0, "onSearchScopePresetsPressed", 0, ImageView.class));
      }
    });
    target.mainSlider = Utils.findRequiredViewAsType(source, R.id.v2_main_slider, "field 'mainSlider'", MainSliderFrameLayout.class);
    // The description names one field and two methods because this view gets both a click handler
    // and a long-click handler.
    view = Utils.findRequiredView(source, R.id.v2_action_new_task, "field 'btnAddNewTask', method 'onCreateNewTask', and method 'onQuickAddNewTask'");
    target.btnAddNewTask = Utils.castView(view, R.id.v2_action_new_task, "field 'btnAddNewTask'", FloatingActionButton.class);
    addNewTaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateNewTask(Utils.castParam(p0, "doClick", 0, "onCreateNewTask", 0, FloatingActionButton.class));
      }
    });
    // Unlike the click listeners, this long-click listener is not debounced. The boolean from
    // onQuickAddNewTask goes back to Android: true consumes the long press so no click follows,
    // while false lets the click, and so onCreateNewTask, fire on release.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onQuickAddNewTask(Utils.castParam(p0, "onLongClick", 0, "onQuickAddNewTask", 0, FloatingActionButton.class));
      }
    });
    target.taskBatchOptionsSheetFrameLayout = Utils.findRequiredViewAsType(source, R.id.taskBatchEditSheet, "field 'taskBatchOptionsSheetFrameLayout'", BatchOptionsSheetFrameLayout.class);
    target.calendarSheetFrameLayout = Utils.findRequiredViewAsType(source, R.id.v2_calendar_sheet, "field 'calendarSheetFrameLayout'", CalendarSheetFrameLayout.class);
    // Bound as an untyped View, like searchScopeBarContent.
    target.taskListContainer = Utils.findRequiredView(source, R.id.sliderPanelCenter, "field 'taskListContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainAppActivity target = this.target;
    // A second call throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // From here on, the activity's view fields are nulled, so activity code that reads them after
    // unbind gets null.
    this.target = null;

    target.pinchZooomCoordinateLayout = null;
    target.tasksTopBar = null;
    target.topNavContainerPanel = null;
    target.syncProgressBar = null;
    target.toolbarTextSwitcher = null;
    target.searchScopeBar = null;
    target.discountContainer = null;
    target.discountVoucher = null;
    target.discountRemove = null;
    target.ribbonImage = null;
    target.ribbonWave = null;
    target.imgDial = null;
    target.imgNeedle = null;
    target.discountPercentage = null;
    target.discountConfetti = null;
    target.searchScopeBarContent = null;
    target.btnSearchScopeAddUpdate = null;
    target.btnSearchScopeDynamicDate = null;
    target.btnSearchScopeScope = null;
    target.btnSearchScopePresets = null;
    target.mainSlider = null;
    target.btnAddNewTask = null;
    target.taskBatchOptionsSheetFrameLayout = null;
    target.calendarSheetFrameLayout = null;
    target.taskListContainer = null;

    // Detaching each listener drops the view's reference to the activity, which every anonymous
    // listener holds through the captured target parameter.
    discountContainerView.setOnClickListener(null);
    discountContainerView = null;
    discountRemoveView.setOnClickListener(null);
    discountRemoveView = null;
    searchScopeAddUpdateView.setOnClickListener(null);
    searchScopeAddUpdateView = null;
    searchScopeDynamicDateView.setOnClickListener(null);
    searchScopeDynamicDateView = null;
    searchScopeScopeView.setOnClickListener(null);
    searchScopeScopeView = null;
    searchScopePresetsView.setOnClickListener(null);
    searchScopePresetsView = null;
    addNewTaskView.setOnClickListener(null);
    // The add button is the only view given a long-click listener, so it is the only one that
    // needs both listeners cleared.
    addNewTaskView.setOnLongClickListener(null);
    addNewTaskView = null;
  }
}
