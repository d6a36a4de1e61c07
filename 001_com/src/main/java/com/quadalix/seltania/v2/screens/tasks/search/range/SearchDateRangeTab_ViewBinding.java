/*
 * Binds the date range tab's btnFrom, btnTo and switchNoDueDate fields to views found by id in a
 * source view, failing if any is missing or has the wrong type. unbind clears those fields again.
 */
package com.quadalix.seltania.v2.screens.tasks.search.range;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class SearchDateRangeTab_ViewBinding implements Unbinder {
  private SearchDateRangeTab target;

  @UiThread
  public SearchDateRangeTab_ViewBinding(SearchDateRangeTab target) {
    // Uses the tab itself as the view to search.
    this(target, target);
  }

  @UiThread
  public SearchDateRangeTab_ViewBinding(SearchDateRangeTab target, View source) {
    this.target = target;

    target.btnFrom = Utils.findRequiredViewAsType(source, R.id.btnFrom, "field 'btnFrom'", TextView.class);
    target.btnTo = Utils.findRequiredViewAsType(source, R.id.btnTo, "field 'btnTo'", TextView.class);
    target.switchNoDueDate = Utils.findRequiredViewAsType(source, R.id.switchNoDueDate, "field 'switchNoDueDate'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchDateRangeTab target = this.target;
    // Unbinding twice throws, since the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnFrom = null;
    target.btnTo = null;
    target.switchNoDueDate = null;
  }
}
