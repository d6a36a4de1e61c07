/*
 * Connects the page's @BindView fields to views found by id and releases them again. The
 * one-argument constructor, reached from ButterKnife.bind(this) in initViews, searches the page
 * itself as the root view. Each lookup is required and fails with an exception naming the field
 * when its view is absent or of another type.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.action;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class ActionPageRelativeLayout_ViewBinding implements Unbinder {
  private ActionPageRelativeLayout target;

  @UiThread
  public ActionPageRelativeLayout_ViewBinding(ActionPageRelativeLayout target) {
    this(target, target);
  }

  @UiThread
  public ActionPageRelativeLayout_ViewBinding(ActionPageRelativeLayout target, View source) {
    this.target = target;

    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", FrameLayout.class);
    target.btnActionCall = Utils.findRequiredViewAsType(source, R.id.btnActionCall, "field 'btnActionCall'", TextView.class);
    target.btnActionMessage = Utils.findRequiredViewAsType(source, R.id.btnActionMessage, "field 'btnActionMessage'", TextView.class);
    target.btnActionMail = Utils.findRequiredViewAsType(source, R.id.btnActionMail, "field 'btnActionMail'", TextView.class);
    target.btnActionUrl = Utils.findRequiredViewAsType(source, R.id.btnActionUrl, "field 'btnActionUrl'", TextView.class);
    target.btnActionVisit = Utils.findRequiredViewAsType(source, R.id.btnActionVisit, "field 'btnActionVisit'", TextView.class);
    target.btnActionGoogle = Utils.findRequiredViewAsType(source, R.id.btnActionGoogle, "field 'btnActionGoogle'", TextView.class);
    target.currentActionIndicator = Utils.findRequiredViewAsType(source, R.id.currentActionIndicator, "field 'currentActionIndicator'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionPageRelativeLayout target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the page's view fields are null, so a later updateActionViews or click setup
    // would fail.
    target.topLayout = null;
    target.btnActionCall = null;
    target.btnActionMessage = null;
    target.btnActionMail = null;
    target.btnActionUrl = null;
    target.btnActionVisit = null;
    target.btnActionGoogle = null;
    target.currentActionIndicator = null;
  }
}
