/*
 * Binds AlertEditorFragment's two view fields to the views with matching ids in the fragment's
 * layout and sets them back to null on unbind. ButterKnife.bind in the fragment creates an
 * instance and returns it as the Unbinder.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class AlertEditorFragment_ViewBinding implements Unbinder {
  private AlertEditorFragment target;

  @UiThread
  public AlertEditorFragment_ViewBinding(AlertEditorFragment target, View source) {
    this.target = target;

    // Throws if a view is missing or of the wrong type; the quoted field name goes into that error
    // message.
    target.alertEditor = Utils.findRequiredViewAsType(source, R.id.alertEditor, "field 'alertEditor'", AlertEditorFrameLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlertEditorFragment target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.alertEditor = null;
    target.toolbar = null;
  }
}
