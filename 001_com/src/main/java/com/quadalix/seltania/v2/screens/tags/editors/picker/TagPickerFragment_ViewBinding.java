/*
 * Wires a TagPickerFragment's view fields to views found by id in its inflated layout, and clears
 * them again on unbind so the fragment holds no view references afterwards.
 */
package com.quadalix.seltania.v2.screens.tags.editors.picker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class TagPickerFragment_ViewBinding<T extends TagPickerFragment> implements Unbinder {
  protected T target;

  @UiThread
  public TagPickerFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: if an id is missing from the layout, the Butter Knife helper throws
    // with the field name in the message instead of leaving the field null.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.pickerToolbar = Utils.findRequiredViewAsType(source, R.id.pickerToolbar, "field 'pickerToolbar'", Toolbar.class);
    target.txtFilter = Utils.findRequiredViewAsType(source, R.id.txtFilter, "field 'txtFilter'", AppCompatEditText.class);
    target.tagResultsRecyclerView = Utils.findRequiredViewAsType(source, R.id.tagResultsRecyclerView, "field 'tagResultsRecyclerView'", RecyclerView.class);
    target.txtLoading = Utils.findRequiredViewAsType(source, R.id.txtLoading, "field 'txtLoading'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails fast, because target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.pickerToolbar = null;
    target.txtFilter = null;
    target.tagResultsRecyclerView = null;
    target.txtLoading = null;

    this.target = null;
  }
}
