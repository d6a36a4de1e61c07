/*
 * Connects a RightPanelFrameLayout's views to its fields and click handlers, and later undoes that
 * connection. The constructor looks up each view by id under the source view and assigns it
 * straight into the target's fields; a view that is missing, or of the wrong type, stops the
 * binding. Four summary containers also get click listeners that call the matching target method.
 * They are kept in this object so that their listeners can be cleared later. unbind nulls every
 * field and listener that the constructor set, and it may run only once for each binding.
 */
package com.quadalix.seltania.v2.screens.rightpanel;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltania.vcalendar.DragSelectionCalendarView;
import com.quadalix.seltania.R;

public class RightPanelFrameLayout_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value is how a second unbind is detected.
   */
  private RightPanelFrameLayout target;

  /**
   * This and the three container fields below are held only so that unbind can remove their click
   * listeners.
   */
  private View overdueContainer;

  private View dueTodayContainer;

  private View doneTodayContainer;

  private View dueTomorrowContainer;

  @UiThread
  public RightPanelFrameLayout_ViewBinding(RightPanelFrameLayout target) {
    // Uses the target itself as the root view to search.
    this(target, target);
  }

  @UiThread
  public RightPanelFrameLayout_ViewBinding(final RightPanelFrameLayout target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the error that is raised when the view cannot be
    // found.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.v2_right_panel_toolbar, "field 'toolbar'", Toolbar.class);
    target.calendarFirst = Utils.findRequiredViewAsType(source, R.id.v2_right_panel_calendar_first, "field 'calendarFirst'", DragSelectionCalendarView.class);
    target.calendarSecond = Utils.findRequiredViewAsType(source, R.id.v2_right_panel_calendar_next, "field 'calendarSecond'", DragSelectionCalendarView.class);
    // Plain View fields need no type check, so findRequiredView is used instead of the typed
    // lookup.
    target.firstCalendarContainer = Utils.findRequiredView(source, R.id.v2_right_panel_first_cal_container, "field 'firstCalendarContainer'");
    target.secondCalendarContainer = Utils.findRequiredView(source, R.id.v2_right_panel_second_cal_container, "field 'secondCalendarContainer'");
    target.taskEditorContainer = Utils.findRequiredViewAsType(source, R.id.v2_right_panel_task_editor_container, "field 'taskEditorContainer'", FrameLayout.class);
    target.summaryContainer = Utils.findRequiredView(source, R.id.v2_right_panel_summary_main_container, "field 'summaryContainer'");
    target.summaryDueTodayIconDay = Utils.findRequiredViewAsType(source, R.id.v2_right_panel_summary_due_today_icon_day, "field 'summaryDueTodayIconDay'", TextView.class);
    target.summaryDueTomorrowIconDay = Utils.findRequiredViewAsType(source, R.id.v2_right_panel_summary_due_tomorrow_icon_day, "field 'summaryDueTomorrowIconDay'", TextView.class);
    target.overdueText = Utils.findRequiredViewAsType(source, R.id.v2_right_panel_summary_overdue_text, "field 'overdueText'", TextView.class);
    target.dueTodayText = Utils.findRequiredViewAsType(source, R.id.v2_right_panel_summary_due_today_text, "field 'dueTodayText'", TextView.class);
    target.doneTodayText = Utils.findRequiredViewAsType(source, R.id.v2_right_panel_summary_done_today_text, "field 'doneTodayText'", TextView.class);
    target.dueTomorrowText = Utils.findRequiredViewAsType(source, R.id.v2_right_panel_summary_due_tomorrow_text, "field 'dueTomorrowText'", TextView.class);
    target.overdueCounterText = Utils.findRequiredViewAsType(source, R.id.v2_right_panel_summary_overdue_counter, "field 'overdueCounterText'", TextView.class);
    target.dueTodayCounterText = Utils.findRequiredViewAsType(source, R.id.v2_right_panel_summary_due_today_counter, "field 'dueTodayCounterText'", TextView.class);
    target.doneTodayCounterText = Utils.findRequiredViewAsType(source, R.id.v2_right_panel_summary_done_today_counter, "field 'doneTodayCounterText'", TextView.class);
    target.dueTomorrowCounterText = Utils.findRequiredViewAsType(source, R.id.v2_right_panel_summary_due_tomorrow_counter, "field 'dueTomorrowCounterText'", TextView.class);
    // The description names the handler method, because this view is stored in no target field and
    // is found only to attach its click.
    view = Utils.findRequiredView(source, R.id.v2_right_panel_summary_overdue_container, "method 'onSummaryOverdueClick'");
    overdueContainer = view;
    // The debouncing listener ignores a second click that comes before the main thread re-enables
    // clicks, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSummaryOverdueClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.v2_right_panel_summary_due_today_container, "method 'onSummaryDueTodayClick'");
    dueTodayContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSummaryDueTodayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.v2_right_panel_summary_done_today_container, "method 'onSummaryDoneTodayClick'");
    doneTodayContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSummaryDoneTodayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.v2_right_panel_summary_due_tomorrow_container, "method 'onSummaryDueTomorrowClick'");
    dueTomorrowContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSummaryDueTomorrowClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RightPanelFrameLayout target = this.target;
    // A second unbind on the same binding throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The view fields are cleared so the target no longer points at views that may be going away.
    target.toolbar = null;
    target.calendarFirst = null;
    target.calendarSecond = null;
    target.firstCalendarContainer = null;
    target.secondCalendarContainer = null;
    target.taskEditorContainer = null;
    target.summaryContainer = null;
    target.summaryDueTodayIconDay = null;
    target.summaryDueTomorrowIconDay = null;
    target.overdueText = null;
    target.dueTodayText = null;
    target.doneTodayText = null;
    target.dueTomorrowText = null;
    target.overdueCounterText = null;
    target.dueTodayCounterText = null;
    target.doneTodayCounterText = null;
    target.dueTomorrowCounterText = null;

    // Removing the listener drops the container's reference to the anonymous listener, which holds
    // the target.
    overdueContainer.setOnClickListener(null);
    overdueContainer = null;
    dueTodayContainer.setOnClickListener(null);
    dueTodayContainer = null;
    doneTodayContainer.setOnClickListener(null);
    doneTodayContainer = null;
    dueTomorrowContainer.setOnClickListener(null);
    dueTomorrowContainer = null;
  }
}
