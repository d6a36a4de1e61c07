/*
 * Finds the dates page's tab bar, batch edit title, current date and time labels, bottom
 * separator, four shortcut buttons and pager in a view tree. It assigns them to a
 * DatesPageRelativeLayout's fields and clears them again on unbind. All lookups happen in the
 * constructor, so each id must exist under the source view before it runs.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.dates;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.components.pagers.NonSwipeableViewPager;

public class DatesPageRelativeLayout_ViewBinding implements Unbinder {
  /**
   * Set once in the constructor and nulled by the first unbind, which is how a repeated unbind is
   * detected.
   */
  private DatesPageRelativeLayout target;

  @UiThread
  public DatesPageRelativeLayout_ViewBinding(DatesPageRelativeLayout target) {
    // Uses the layout as its own search root.
    this(target, target);
  }

  @UiThread
  public DatesPageRelativeLayout_ViewBinding(DatesPageRelativeLayout target, View source) {
    this.target = target;

    target.tabBar = Utils.findRequiredViewAsType(source, R.id.taskDatesTabSelector, "field 'tabBar'", TabLayout.class);
    target.topBatchEditTitle = Utils.findRequiredViewAsType(source, R.id.topBatchEditTitle, "field 'topBatchEditTitle'", TextView.class);
    target.currentDateIndicator = Utils.findRequiredViewAsType(source, R.id.taskDatesCurrentDateIndicator, "field 'currentDateIndicator'", TextView.class);
    target.currentTimeIndicator = Utils.findRequiredViewAsType(source, R.id.taskDatesCurrentTimeIndicator, "field 'currentTimeIndicator'", TextView.class);
    target.bottomSeparator = Utils.findRequiredView(source, R.id.bottomSeparator, "field 'bottomSeparator'");
    // The four shortcut lookups cast to AppCompatButton, so any other class under those ids throws
    // during binding.
    target.bottomShortcutFirst = Utils.findRequiredViewAsType(source, R.id.bottomShortcutFirst, "field 'bottomShortcutFirst'", AppCompatButton.class);
    target.bottomShortcutSecond = Utils.findRequiredViewAsType(source, R.id.bottomShortcutSecond, "field 'bottomShortcutSecond'", AppCompatButton.class);
    target.bottomShortcutThird = Utils.findRequiredViewAsType(source, R.id.bottomShortcutThird, "field 'bottomShortcutThird'", AppCompatButton.class);
    target.bottomShortcutFourth = Utils.findRequiredViewAsType(source, R.id.bottomShortcutFourth, "field 'bottomShortcutFourth'", AppCompatButton.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'pager'", NonSwipeableViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DatesPageRelativeLayout target = this.target;
    // Throws on a second call, so each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the views be collected if nothing else holds them.
    target.tabBar = null;
    target.topBatchEditTitle = null;
    target.currentDateIndicator = null;
    target.currentTimeIndicator = null;
    target.bottomSeparator = null;
    target.bottomShortcutFirst = null;
    target.bottomShortcutSecond = null;
    target.bottomShortcutThird = null;
    target.bottomShortcutFourth = null;
    target.pager = null;
  }
}
