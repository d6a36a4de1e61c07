/*
 * Butter Knife view binding for AlertEditorFrameLayout. The constructor finds four required views
 * by id under the source view and assigns them to the layout's package-private fields.
 * findRequiredViewAsType fails if a view is missing or has the wrong type. unbind clears those
 * fields and can succeed only once.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.components.pagers.NonSwipeableViewPager;

public class AlertEditorFrameLayout_ViewBinding implements Unbinder {
  private AlertEditorFrameLayout target;

  @UiThread
  public AlertEditorFrameLayout_ViewBinding(AlertEditorFrameLayout target) {
    // Uses the target view itself as the root to search, which is how a custom view binds its own
    // inflated children.
    this(target, target);
  }

  @UiThread
  public AlertEditorFrameLayout_ViewBinding(AlertEditorFrameLayout target, View source) {
    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.alertModesTabSelector, "field 'tabs'", TabLayout.class);
    target.soundSwitch = Utils.findRequiredViewAsType(source, R.id.alertPlaySoundSwitch, "field 'soundSwitch'", Switch.class);
    target.taskAlertExplain = Utils.findRequiredViewAsType(source, R.id.taskAlertExplain, "field 'taskAlertExplain'", TextView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'pager'", NonSwipeableViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlertEditorFrameLayout target = this.target;
    // Clearing target first makes a second unbind call throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.soundSwitch = null;
    target.taskAlertExplain = null;
    target.pager = null;
  }
}
