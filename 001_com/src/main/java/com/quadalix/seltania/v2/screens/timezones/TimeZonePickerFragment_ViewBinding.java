/*
 * Binds the time zone picker fragment's view fields to views in an inflated layout and clears them
 * again. The constructor looks up each view by id with ButterKnife's Utils, which throws when a
 * required view is missing or has the wrong type. unbind nulls the same five fields and may run
 * only once per binding.
 */
package com.quadalix.seltania.v2.screens.timezones;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class TimeZonePickerFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null afterwards marks the bindings as already cleared.
   */
  private TimeZonePickerFragment target;

  @UiThread
  public TimeZonePickerFragment_ViewBinding(TimeZonePickerFragment target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.pickerToolbar = (Toolbar) Utils.findRequiredViewAsType(source, R.id.pickerToolbar, "field 'pickerToolbar'", Toolbar.class);
    target.txtFilter = (AppCompatEditText) Utils.findRequiredViewAsType(source, R.id.txtFilter, "field 'txtFilter'", AppCompatEditText.class);
    target.txtLoading = (TextView) Utils.findRequiredViewAsType(source, R.id.txtLoading, "field 'txtLoading'", TextView.class);
    target.timeZonePickerRecyclerView = (RecyclerView) Utils.findRequiredViewAsType(source, R.id.timeZonePickerRecyclerView, "field 'timeZonePickerRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeZonePickerFragment target = this.target;
    // A second unbind fails loudly instead of silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are cleared so this binding no longer keeps the fragment
    // reachable.
    this.target = null;

    target.pickerToolbar = null;
    target.txtFilter = null;
    target.txtLoading = null;
    target.timeZonePickerRecyclerView = null;
    target.rootView = null;
  }
}
