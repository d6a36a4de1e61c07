/*
 * Fills the picker's five view fields from an inflated layout by id and clears them again on
 * unbind. The constructor stops with an exception naming the field when a required view is missing
 * or has the wrong type. unbind may be called only once: a second call throws because target is
 * already null.
 */
package com.quadalix.seltania.v2.screens.lists.editors.lists;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class MoveToListPickerFragment_ViewBinding implements Unbinder {
  private MoveToListPickerFragment target;

  @UiThread
  public MoveToListPickerFragment_ViewBinding(MoveToListPickerFragment target, View source) {
    this.target = target;

    // Lookups run in field order, so a missing id ends binding with the earlier fields set and the
    // later ones still unset.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.pickerToolbar = Utils.findRequiredViewAsType(source, R.id.pickerToolbar, "field 'pickerToolbar'", Toolbar.class);
    target.txtFilter = Utils.findRequiredViewAsType(source, R.id.txtFilter, "field 'txtFilter'", EditText.class);
    target.listsResultsRecyclerView = Utils.findRequiredViewAsType(source, R.id.listsResultsRecyclerView, "field 'listsResultsRecyclerView'", RecyclerView.class);
    target.txtLoading = Utils.findRequiredViewAsType(source, R.id.txtLoading, "field 'txtLoading'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoveToListPickerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated call fails fast instead of touching the
    // fragment again.
    this.target = null;

    target.rootView = null;
    target.pickerToolbar = null;
    target.txtFilter = null;
    target.listsResultsRecyclerView = null;
    target.txtLoading = null;
  }
}
