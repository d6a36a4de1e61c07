/*
 * Binds the fragment's four annotated view fields to views looked up by id in the inflated layout,
 * failing with an exception that names the field when a view is missing or of the wrong type.
 * unbind nulls those fields again and may run only once per binding.
 */
package com.quadalix.seltania.v2.screens.sidepanel;

import android.view.View;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class SidePanelFragment_ViewBinding implements Unbinder {
  private SidePanelFragment fragment;

  @UiThread
  public SidePanelFragment_ViewBinding(SidePanelFragment fragment, View source) {
    this.fragment = fragment;

    fragment.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    fragment.topBar = Utils.findRequiredViewAsType(source, R.id.v2_sidepanel_toolbar, "field 'topBar'", Toolbar.class);
    fragment.spinner = Utils.findRequiredViewAsType(source, R.id.v2_sidepanel_spinner, "field 'spinner'", Spinner.class);
    fragment.viewPager = Utils.findRequiredViewAsType(source, R.id.v2_sidepanel_view_pager, "field 'viewPager'", SidePanelViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SidePanelFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before nulling the fields makes any later unbind call fail the check
    // above with IllegalStateException.
    this.fragment = null;

    fragment.rootView = null;
    fragment.topBar = null;
    fragment.spinner = null;
    fragment.viewPager = null;
  }
}
