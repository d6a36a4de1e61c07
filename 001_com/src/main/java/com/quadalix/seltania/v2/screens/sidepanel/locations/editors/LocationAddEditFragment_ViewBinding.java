/*
 * Binds the location editor fragment's views. The constructor looks up five required views into
 * the fragment's fields and wires two clickable views to the fragment's contacts and search
 * handlers. It keeps those two views so unbind can detach their listeners. unbind nulls every
 * bound field and may run only once; a second call throws.
 */
package com.quadalix.seltania.v2.screens.sidepanel.locations.editors;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.android.airmapview.AirMapView;
import com.quadalix.seltania.R;

/**
 * Finds the location editor's views by id and connects the contacts and search buttons to the
 * fragment's handlers.
 */
public class LocationAddEditFragment_ViewBinding implements Unbinder {
  private LocationAddEditFragment target;

  /**
   * Kept only so unbind can remove the click listener set on this view.
   */
  private View viewFromContacts;

  private View viewFromSearch;

  @UiThread
  public LocationAddEditFragment_ViewBinding(final LocationAddEditFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or the view has another type; the quoted
    // text names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.location_dialog_toolbar, "field 'toolbar'", Toolbar.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.location_map_view, "field 'mapView'", AirMapView.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.location_dialog_btn_save, "field 'saveButton'", Button.class);
    target.textFieldCard = Utils.findRequiredViewAsType(source, R.id.location_text_field_card, "field 'textFieldCard'", LinearLayout.class);
    target.txtLocationName = Utils.findRequiredViewAsType(source, R.id.location_name, "field 'txtLocationName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.location_address_from_contacts, "method 'onLocationFromContacts'");
    viewFromContacts = view;
    // A debouncing listener ignores a click that follows another too closely, so a double tap
    // calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationFromContacts();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_address_from_search, "method 'onLocationSearch'");
    viewFromSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationSearch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationAddEditFragment target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mapView = null;
    target.saveButton = null;
    target.textFieldCard = null;
    target.txtLocationName = null;

    viewFromContacts.setOnClickListener(null);
    viewFromContacts = null;
    viewFromSearch.setOnClickListener(null);
    viewFromSearch = null;
  }
}
