/*
 * Connects a WalkthroughActivityFragment to its inflated layout. The constructor finds each
 * required view under the given source view, stores it in the fragment's fields, and routes taps
 * on the done button to doneClicked. unbind may run once after construction: it nulls those fields
 * and removes the click listener, so the button no longer keeps the fragment reachable.
 */
package com.quadalix.seltania.v2.preferences.walkthrough;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.components.zoom.ScaleImageView;

import me.relex.circleindicator.CircleIndicator;

public class WalkthroughActivityFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind reads null here as a sign that it
   * already ran.
   */
  private WalkthroughActivityFragment target;

  /**
   * Kept apart from target.btnDone so unbind can still detach the listener after it has nulled the
   * fragment's field.
   */
  private View btnDoneView;

  @UiThread
  public WalkthroughActivityFragment_ViewBinding(final WalkthroughActivityFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException, naming the quoted field, if the id is
    // missing or the view has the wrong type. A layout change therefore fails at bind time rather
    // than later through a null field.
    target.viewRoot = Utils.findRequiredViewAsType(source, R.id.viewRoot, "field 'viewRoot'", ViewGroup.class);
    target.topLabelsContainer = Utils.findRequiredViewAsType(source, R.id.topLabelsContainer, "field 'topLabelsContainer'", ViewGroup.class);
    target.topNameContainer = Utils.findRequiredViewAsType(source, R.id.topNameContainer, "field 'topNameContainer'", ViewGroup.class);
    target.lbl2DoName = Utils.findRequiredViewAsType(source, R.id.lbl2DoName, "field 'lbl2DoName'", TextView.class);
    target.lbl2DoVersion = Utils.findRequiredViewAsType(source, R.id.lbl2DoVersion, "field 'lbl2DoVersion'", TextView.class);
    target.lblWelcomeTitle = Utils.findRequiredViewAsType(source, R.id.lblWelcomeTitle, "field 'lblWelcomeTitle'", TextView.class);
    target.lblWatchVideo = Utils.findRequiredViewAsType(source, R.id.lblWatchVideo, "field 'lblWatchVideo'", TextView.class);
    target.phoneContainer = Utils.findRequiredViewAsType(source, R.id.phoneContainer, "field 'phoneContainer'", ViewGroup.class);
    target.imgPhoneFrame = Utils.findRequiredViewAsType(source, R.id.imgPhoneFrame, "field 'imgPhoneFrame'", AppCompatImageView.class);
    target.imgPhoneShot = Utils.findRequiredViewAsType(source, R.id.imgPhoneShot, "field 'imgPhoneShot'", ScaleImageView.class);
    target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.bottomContainer, "field 'bottomContainer'", ViewGroup.class);
    target.tutorialPager = Utils.findRequiredViewAsType(source, R.id.tutorialPager, "field 'tutorialPager'", ViewPager.class);
    // The field and id names differ here: circularIndicator is bound to R.id.indicator.
    target.circularIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'circularIndicator'", CircleIndicator.class);
    // Fetched untyped first because this one view serves both the btnDone field and the click
    // handler; castView then checks that it is an AppCompatButton.
    view = Utils.findRequiredView(source, R.id.btnDone, "field 'btnDone' and method 'doneClicked'");
    target.btnDone = Utils.castView(view, R.id.btnDone, "field 'btnDone'", AppCompatButton.class);
    btnDoneView = view;
    // The debouncing listener lets one click through and ignores later clicks until it re-enables
    // itself on a later main-thread pass, so a quick double tap calls doneClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Uses the captured final target parameter, not the field, so this listener would keep
        // reaching the fragment after unbind unless it is removed there.
        target.doneClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WalkthroughActivityFragment target = this.target;
    // A second unbind is treated as an error rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewRoot = null;
    target.topLabelsContainer = null;
    target.topNameContainer = null;
    target.lbl2DoName = null;
    target.lbl2DoVersion = null;
    target.lblWelcomeTitle = null;
    target.lblWatchVideo = null;
    target.phoneContainer = null;
    target.imgPhoneFrame = null;
    target.imgPhoneShot = null;
    target.bottomContainer = null;
    target.tutorialPager = null;
    target.circularIndicator = null;
    target.btnDone = null;

    // Removing the listener drops the button's reference to the fragment, which the anonymous
    // listener holds.
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
