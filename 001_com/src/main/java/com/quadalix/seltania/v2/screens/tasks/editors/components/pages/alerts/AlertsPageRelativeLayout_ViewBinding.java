/*
 * Binds AlertsPageRelativeLayout's views by id and routes taps on the new-alert text to
 * onAddAlert. The one-argument constructor searches inside the layout itself, so the page's
 * content must already be inflated when binding happens. unbind() clears the four view fields and
 * the click listener exactly once; calling it again throws IllegalStateException.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class AlertsPageRelativeLayout_ViewBinding implements Unbinder {
  private AlertsPageRelativeLayout target;

  /**
   * Kept so unbind() can detach the click listener from the new-alert text.
   */
  private View viewNewAlertTxt;

  @UiThread
  public AlertsPageRelativeLayout_ViewBinding(AlertsPageRelativeLayout target) {
    this(target, target);
  }

  @UiThread
  public AlertsPageRelativeLayout_ViewBinding(final AlertsPageRelativeLayout target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails if the id is absent from the page's layout; the quoted text names
    // the field in that error.
    target.alertsRecyclerView = Utils.findRequiredViewAsType(source, R.id.alertsList, "field 'alertsRecyclerView'", AlertsRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.newAlertTxt, "field 'newAlertTxt' and method 'onAddAlert'");
    target.newAlertTxt = Utils.castView(view, R.id.newAlertTxt, "field 'newAlertTxt'", TextView.class);
    viewNewAlertTxt = view;
    // The debouncing listener drops rapid repeat taps, so one tap cannot start two onAddAlert
    // calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddAlert();
      }
    });
    target.noAlertsHint = Utils.findRequiredViewAsType(source, R.id.noAlertsHint, "field 'noAlertsHint'", TextView.class);
    target.lblTrial = Utils.findRequiredViewAsType(source, R.id.lblTrial, "field 'lblTrial'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlertsPageRelativeLayout target = this.target;
    // Guards against a second unbind, since target is set to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.alertsRecyclerView = null;
    target.newAlertTxt = null;
    target.noAlertsHint = null;
    target.lblTrial = null;

    viewNewAlertTxt.setOnClickListener(null);
    viewNewAlertTxt = null;
  }
}
