/*
 * Wires the AlertsPageListItem row's views and click handlers. The constructor finds each view by
 * id in the inflated row, stores it in the holder's fields, and attaches debounced click listeners
 * that call onDelete and onClick on the holder. unbind() reverses this exactly once: it clears the
 * holder's view fields and detaches both listeners, and a second call throws
 * IllegalStateException.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.quadalix.seltania.R;

public class AlertsPageListItem_ViewBinding implements Unbinder {
  private AlertsPageListItem target;

  /**
   * Kept so unbind() can detach the click listener from the view that received it.
   */
  private View viewSwipeOutDeleteAction;

  private View viewOpenClickWrapper;

  @UiThread
  public AlertsPageListItem_ViewBinding(final AlertsPageListItem target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails if the id is missing from the inflated layout; the quoted text
    // names the field in that error.
    target.swiper = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swiper'", SwipeLayout.class);
    target.alertDay = Utils.findRequiredViewAsType(source, R.id.alertListItemDay, "field 'alertDay'", TextView.class);
    target.alertTime = Utils.findRequiredViewAsType(source, R.id.alertListItemTime, "field 'alertTime'", TextView.class);
    target.alertSubtitle = Utils.findRequiredViewAsType(source, R.id.alertListItemSubTitle, "field 'alertSubtitle'", TextView.class);
    // The delete view is both a field and a click target, so it is found once, kept for unbinding,
    // and then cast to TextView.
    view = Utils.findRequiredView(source, R.id.swipeOutDeleteAction, "field 'btnDelete' and method 'onDelete'");
    target.btnDelete = Utils.castView(view, R.id.swipeOutDeleteAction, "field 'btnDelete'", TextView.class);
    viewSwipeOutDeleteAction = view;
    // The debouncing listener drops rapid repeat clicks, so one tap cannot trigger onDelete twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDelete();
      }
    });
    target.alertIcon = Utils.findRequiredViewAsType(source, R.id.alertListItemIcon, "field 'alertIcon'", ImageView.class);
    // The open wrapper has no field on the holder; it is looked up only to carry the onClick
    // handler.
    view = Utils.findRequiredView(source, R.id.alertListItemOpenClickWrapper, "method 'onClick'");
    viewOpenClickWrapper = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlertsPageListItem target = this.target;
    // Guards against a second unbind, since target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swiper = null;
    target.alertDay = null;
    target.alertTime = null;
    target.alertSubtitle = null;
    target.btnDelete = null;
    target.alertIcon = null;

    // Listeners are removed before the references are dropped so the views no longer call into the
    // holder.
    viewSwipeOutDeleteAction.setOnClickListener(null);
    viewSwipeOutDeleteAction = null;
    viewOpenClickWrapper.setOnClickListener(null);
    viewOpenClickWrapper = null;
  }
}
