/*
 * Looks up each view of a RepeatPageRelativeLayout by id inside a source view and stores it in the
 * matching field of that layout, then sets those fields back to null on unbind. The one-argument
 * constructor searches the layout's own view tree. unbind can succeed only once, because it drops
 * its reference to the target and throws on any later call.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.repeat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.components.JustFitSpinner;
import com.quadalix.seltania.v2.components.pagers.NonSwipeableViewPager;

public class RepeatPageRelativeLayout_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, so null here marks the bindings as already cleared.
   */
  private RepeatPageRelativeLayout target;

  @UiThread
  public RepeatPageRelativeLayout_ViewBinding(RepeatPageRelativeLayout target) {
    // The layout is both the object whose fields are filled and the view tree that is searched.
    this(target, target);
  }

  @UiThread
  public RepeatPageRelativeLayout_ViewBinding(RepeatPageRelativeLayout target, View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the field when the id is absent or the
    // view has another type. A layout that loses one of these ids therefore fails at construction.
    target.topTabLayout = Utils.findRequiredViewAsType(source, R.id.topTabSelector, "field 'topTabLayout'", TabLayout.class);
    target.taskRepeatExplain = Utils.findRequiredViewAsType(source, R.id.taskRepeatExplain, "field 'taskRepeatExplain'", TextView.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", ViewGroup.class);
    target.taskRepeatAfterCompletionSwitch = Utils.findRequiredViewAsType(source, R.id.taskRepeatAfterCompletionSwitch, "field 'taskRepeatAfterCompletionSwitch'", Switch.class);
    target.taskRepeatEndOptionsContainer = Utils.findRequiredViewAsType(source, R.id.taskRepeatEndOptionsContainer, "field 'taskRepeatEndOptionsContainer'", ViewGroup.class);
    target.repeatEndTypeSpinner = Utils.findRequiredViewAsType(source, R.id.repeatEndTypeSpinner, "field 'repeatEndTypeSpinner'", JustFitSpinner.class);
    target.repeatEndAfterSpinner = Utils.findRequiredViewAsType(source, R.id.repeatEndAfterSpinner, "field 'repeatEndAfterSpinner'", JustFitSpinner.class);
    target.repeatEndDate = Utils.findRequiredViewAsType(source, R.id.repeatEndDate, "field 'repeatEndDate'", TextView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'pager'", NonSwipeableViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RepeatPageRelativeLayout target = this.target;
    // Reading and nulling target before clearing the fields makes a second call throw instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topTabLayout = null;
    target.taskRepeatExplain = null;
    target.bottomBar = null;
    target.taskRepeatAfterCompletionSwitch = null;
    target.taskRepeatEndOptionsContainer = null;
    target.repeatEndTypeSpinner = null;
    target.repeatEndAfterSpinner = null;
    target.repeatEndDate = null;
    target.pager = null;
  }
}
