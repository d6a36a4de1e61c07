/*
 * Looks up the fragment's alert editor and toolbar by id in the inflated view, assigns them to its
 * fields, and clears them again in unbind. findRequiredViewAsType fails if either view is missing
 * or has another type.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class AlarmEditorFragment_ViewBinding<T extends AlarmEditorFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AlarmEditorFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.alertEditor = Utils.findRequiredViewAsType(source, R.id.alertEditor, "field 'alertEditor'", AlertEditorFrameLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.alertEditor = null;
    target.toolbar = null;

    this.target = null;
  }
}
