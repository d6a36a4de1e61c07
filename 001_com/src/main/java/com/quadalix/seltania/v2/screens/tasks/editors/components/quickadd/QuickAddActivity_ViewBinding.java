/*
 * Binds QuickAddActivity's dimView and quickAddView fields to views found by id, and clears them
 * again on unbind.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.quickadd;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class QuickAddActivity_ViewBinding implements Unbinder {
  private QuickAddActivity target;

  @UiThread
  public QuickAddActivity_ViewBinding(QuickAddActivity target) {
    // The one-argument form searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuickAddActivity_ViewBinding(QuickAddActivity target, View source) {
    this.target = target;

    target.dimView = Utils.findRequiredView(source, R.id.dimView, "field 'dimView'");
    // The lookup fails if the view is missing or is not a QuickAddView.
    target.quickAddView = Utils.findRequiredViewAsType(source, R.id.quickAddView, "field 'quickAddView'", QuickAddView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickAddActivity target = this.target;
    // After the first unbind, target is null, so a second call throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dimView = null;
    target.quickAddView = null;
  }
}
