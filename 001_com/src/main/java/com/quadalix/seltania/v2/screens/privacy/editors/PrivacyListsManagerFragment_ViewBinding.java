/*
 * Fills the fragment's view fields from an inflated layout and later clears them. The constructor
 * looks up seven ids under source and fails on any id that is missing or whose view has the wrong
 * class. unbind sets the same fields back to null and may run only once for each binding.
 */
package com.quadalix.seltania.v2.screens.privacy.editors;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

/**
 * Copies the bound views of the privacy lists layout into the fragment's fields; each lookup is
 * required, so a layout without one of the ids fails at bind time.
 */
public class PrivacyListsManagerFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbound; this is how a second unbind is caught and rejected.
   */
  private PrivacyListsManagerFragment target;

  @UiThread
  public PrivacyListsManagerFragment_ViewBinding(PrivacyListsManagerFragment target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the id is missing or of another
    // class.
    target.listsResultsRecyclerView = Utils.findRequiredViewAsType(source, R.id.listsResultsRecyclerView, "field 'listsResultsRecyclerView'", RecyclerView.class);
    target.lockEverythingSwitch = Utils.findRequiredViewAsType(source, R.id.lockEverythingSwitch, "field 'lockEverythingSwitch'", SwitchCompat.class);
    target.pickerToolbar = Utils.findRequiredViewAsType(source, R.id.pickerToolbar, "field 'pickerToolbar'", Toolbar.class);
    // Kept as a plain View, so no class check is made.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.txtLoading = Utils.findRequiredViewAsType(source, R.id.txtLoading, "field 'txtLoading'", TextView.class);
    target.txtTopNotice = Utils.findRequiredViewAsType(source, R.id.txtTopNotice, "field 'txtTopNotice'", TextView.class);
    // The field and the id differ here: txtUpgrade is filled from lblTrial.
    target.txtUpgrade = Utils.findRequiredViewAsType(source, R.id.lblTrial, "field 'txtUpgrade'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivacyListsManagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding counts as released; the nulling below leaves the fragment
    // holding no views after unbinding.
    this.target = null;

    target.listsResultsRecyclerView = null;
    target.lockEverythingSwitch = null;
    target.pickerToolbar = null;
    target.rootView = null;
    target.txtLoading = null;
    target.txtTopNotice = null;
    target.txtUpgrade = null;
  }
}
