/*
 * Binds the row's five views by id and hooks two debounced click handlers: the delete action calls
 * onDelete and the open wrapper calls onClick. The wrapper has no field, only the handler. Every
 * lookup is required, so a layout missing one of these ids fails at bind time, naming the field or
 * method. unbind clears the fields and listeners once, and a second call throws.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.location;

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

public class LocationsPageListItem_ViewBinding implements Unbinder {
  private LocationsPageListItem target;

  /**
   * Kept, like viewOpenClickWrapper, only so unbind can remove listeners from the same views.
   */
  private View viewDeleteAction;

  private View viewOpenClickWrapper;

  @UiThread
  public LocationsPageListItem_ViewBinding(final LocationsPageListItem target, View source) {
    this.target = target;

    View view;
    target.swiper = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swiper'", SwipeLayout.class);
    target.locationName = Utils.findRequiredViewAsType(source, R.id.locationsListItemName, "field 'locationName'", TextView.class);
    // One lookup serves both as the btnDelete field and as the view that triggers onDelete.
    view = Utils.findRequiredView(source, R.id.swipeOutDeleteAction, "field 'btnDelete' and method 'onDelete'");
    target.btnDelete = Utils.castView(view, R.id.swipeOutDeleteAction, "field 'btnDelete'", TextView.class);
    viewDeleteAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelete();
      }
    });
    target.locationIcon = Utils.findRequiredViewAsType(source, R.id.locationsListItemIcon, "field 'locationIcon'", ImageView.class);
    target.locationCheckbox = Utils.findRequiredViewAsType(source, R.id.locationsListItemCheckbox, "field 'locationCheckbox'", ImageView.class);
    // The wrapper is looked up only to attach the click handler; no field holds it.
    view = Utils.findRequiredView(source, R.id.locationsListItemOpenClickWrapper, "method 'onClick'");
    viewOpenClickWrapper = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationsPageListItem target = this.target;
    // The target doubles as the bound flag; null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swiper = null;
    target.locationName = null;
    target.btnDelete = null;
    target.locationIcon = null;
    target.locationCheckbox = null;

    // Removing the listeners stops the views from calling into the holder after unbind.
    viewDeleteAction.setOnClickListener(null);
    viewDeleteAction = null;
    viewOpenClickWrapper.setOnClickListener(null);
    viewOpenClickWrapper = null;
  }
}
