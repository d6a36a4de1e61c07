/*
 * Links the fragment's five view fields to views found by id in the inflated layout, and clears
 * those fields again when unbound.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.editors.picker;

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

public class TagPickerFragment_ViewBinding implements Unbinder {
  private TagPickerFragment target;

  @UiThread
  public TagPickerFragment_ViewBinding(TagPickerFragment target, View source) {
    this.target = target;

    // Each lookup is required; a missing id fails with a message naming the field.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.pickerToolbar = Utils.findRequiredViewAsType(source, R.id.pickerToolbar, "field 'pickerToolbar'", Toolbar.class);
    target.txtFilter = Utils.findRequiredViewAsType(source, R.id.txtFilter, "field 'txtFilter'", AppCompatEditText.class);
    target.tagResultsRecyclerView = Utils.findRequiredViewAsType(source, R.id.tagResultsRecyclerView, "field 'tagResultsRecyclerView'", RecyclerView.class);
    target.txtLoading = Utils.findRequiredViewAsType(source, R.id.txtLoading, "field 'txtLoading'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagPickerFragment target = this.target;
    // A second unbind throws, which TagPickerFragment.onDestroyView catches and ignores.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are cleared, so any later call is detected as a
    // repeat.
    this.target = null;

    target.rootView = null;
    target.pickerToolbar = null;
    target.txtFilter = null;
    target.tagResultsRecyclerView = null;
    target.txtLoading = null;
  }
}
