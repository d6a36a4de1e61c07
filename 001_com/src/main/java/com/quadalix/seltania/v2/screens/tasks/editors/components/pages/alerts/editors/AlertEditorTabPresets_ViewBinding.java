/*
 * Finds the presets RecyclerView by id under a root view and stores it in the presets tab's field,
 * throwing with the field named if the id is missing. unbind clears that field and may run only
 * once; a second call throws IllegalStateException.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class AlertEditorTabPresets_ViewBinding implements Unbinder {
  private AlertEditorTabPresets target;

  @UiThread
  public AlertEditorTabPresets_ViewBinding(AlertEditorTabPresets target) {
    this(target, target);
  }

  @UiThread
  public AlertEditorTabPresets_ViewBinding(AlertEditorTabPresets target, View source) {
    this.target = target;

    target.presetsList = Utils.findRequiredViewAsType(source, R.id.presetsList, "field 'presetsList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlertEditorTabPresets target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.presetsList = null;
  }
}
