/*
 * Binds the page's four views by id and sends debounced clicks on the new-location text to
 * onAddLocation. Every lookup is required, so a layout missing one of these ids fails at bind
 * time, naming the field in the message. unbind reverses the bindings once, and a second call
 * throws.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.location;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class LocationPageRelativeLayout_ViewBinding implements Unbinder {
  private LocationPageRelativeLayout target;

  /**
   * Kept only so unbind can remove the click listener from the same view.
   */
  private View viewNewLocationTxt;

  @UiThread
  public LocationPageRelativeLayout_ViewBinding(LocationPageRelativeLayout target) {
    // The page is itself a View, so it is the source searched for the ids.
    this(target, target);
  }

  @UiThread
  public LocationPageRelativeLayout_ViewBinding(final LocationPageRelativeLayout target,
      View source) {
    this.target = target;

    View view;
    target.locationsRecyclerView = Utils.findRequiredViewAsType(source, R.id.locationsList, "field 'locationsRecyclerView'", LocationsRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.newLocationTxt, "field 'newLocationTxt' and method 'onAddLocation'");
    target.newLocationTxt = Utils.castView(view, R.id.newLocationTxt, "field 'newLocationTxt'", TextView.class);
    viewNewLocationTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddLocation();
      }
    });
    target.noLocationsHint = Utils.findRequiredViewAsType(source, R.id.noLocationsHint, "field 'noLocationsHint'", TextView.class);
    target.lblTrial = Utils.findRequiredViewAsType(source, R.id.lblTrial, "field 'lblTrial'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationPageRelativeLayout target = this.target;
    // The target doubles as the bound flag; null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationsRecyclerView = null;
    target.newLocationTxt = null;
    target.noLocationsHint = null;
    target.lblTrial = null;

    // Removing the listener stops the view from calling back into the page after unbind.
    viewNewLocationTxt.setOnClickListener(null);
    viewNewLocationTxt = null;
  }
}
