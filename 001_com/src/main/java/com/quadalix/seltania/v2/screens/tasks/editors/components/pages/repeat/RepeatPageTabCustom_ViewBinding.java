/*
 * Looks up each required child view of a RepeatPageTabCustom by resource id and stores it in the
 * matching field of that view, then clears those same fields on unbind. The constructor needs the
 * views to exist under source. unbind may run only once per binding. Both methods touch the same
 * fifteen fields.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.repeat;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.components.JustFitSpinner;
import com.quadalix.seltania.v2.components.weekday.WeekButton;

import org.angmarch.views.NiceSpinner;

public class RepeatPageTabCustom_ViewBinding implements Unbinder {
  /**
   * Holds the bound view until unbind; once it is null, the binding counts as cleared.
   */
  private RepeatPageTabCustom target;

  @UiThread
  public RepeatPageTabCustom_ViewBinding(RepeatPageTabCustom target) {
    // Uses the target itself as the view tree to search, so the target's own children must supply
    // every id below.
    this(target, target);
  }

  @UiThread
  public RepeatPageTabCustom_ViewBinding(RepeatPageTabCustom target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view is not of the given class; the quoted
    // field name is used only in that error message.
    target.repeatTypeSpinner = Utils.findRequiredViewAsType(source, R.id.repeatTypeSpinner, "field 'repeatTypeSpinner'", JustFitSpinner.class);
    target.periodContainer = Utils.findRequiredViewAsType(source, R.id.periodContainer, "field 'periodContainer'", ViewGroup.class);
    target.periodValueSpinner = Utils.findRequiredViewAsType(source, R.id.periodValueSpinner, "field 'periodValueSpinner'", NiceSpinner.class);
    target.periodTypeSpinner = Utils.findRequiredViewAsType(source, R.id.periodTypeSpinner, "field 'periodTypeSpinner'", NiceSpinner.class);
    target.weekDaysContainer = Utils.findRequiredViewAsType(source, R.id.weekDaysContainer, "field 'weekDaysContainer'", ViewGroup.class);
    // The layout ids use dayOfEachMonth while the fields use dayOfMonth, so a rename on either
    // side must keep this pairing.
    target.dayOfMonthContainer = Utils.findRequiredViewAsType(source, R.id.dayOfEachMonthContainer, "field 'dayOfMonthContainer'", ViewGroup.class);
    target.dayOfMonthValueSpinner = Utils.findRequiredViewAsType(source, R.id.dayOfEachMonthValueSpinner, "field 'dayOfMonthValueSpinner'", NiceSpinner.class);
    target.dayOfMonthTypeSpinner = Utils.findRequiredViewAsType(source, R.id.dayOfEachMonthTypeSpinner, "field 'dayOfMonthTypeSpinner'", NiceSpinner.class);
    // The seven week-day buttons are bound one field per id, from id 1 to id 7.
    target.week_day_1 = Utils.findRequiredViewAsType(source, R.id.week_day_1, "field 'week_day_1'", WeekButton.class);
    target.week_day_2 = Utils.findRequiredViewAsType(source, R.id.week_day_2, "field 'week_day_2'", WeekButton.class);
    target.week_day_3 = Utils.findRequiredViewAsType(source, R.id.week_day_3, "field 'week_day_3'", WeekButton.class);
    target.week_day_4 = Utils.findRequiredViewAsType(source, R.id.week_day_4, "field 'week_day_4'", WeekButton.class);
    target.week_day_5 = Utils.findRequiredViewAsType(source, R.id.week_day_5, "field 'week_day_5'", WeekButton.class);
    target.week_day_6 = Utils.findRequiredViewAsType(source, R.id.week_day_6, "field 'week_day_6'", WeekButton.class);
    target.week_day_7 = Utils.findRequiredViewAsType(source, R.id.week_day_7, "field 'week_day_7'", WeekButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RepeatPageTabCustom target = this.target;
    // A second unbind call fails here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference before the field resets lets the views be released and makes any later
    // unbind throw.
    this.target = null;

    target.repeatTypeSpinner = null;
    target.periodContainer = null;
    target.periodValueSpinner = null;
    target.periodTypeSpinner = null;
    target.weekDaysContainer = null;
    target.dayOfMonthContainer = null;
    target.dayOfMonthValueSpinner = null;
    target.dayOfMonthTypeSpinner = null;
    target.week_day_1 = null;
    target.week_day_2 = null;
    target.week_day_3 = null;
    target.week_day_4 = null;
    target.week_day_5 = null;
    target.week_day_6 = null;
    target.week_day_7 = null;
  }
}
