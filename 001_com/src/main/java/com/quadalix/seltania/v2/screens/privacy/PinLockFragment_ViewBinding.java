/*
 * Binds PinLockFragment's keypad, indicator dots and message view by id, and clears them on
 * unbind. The constructor fails through findRequiredViewAsType when a view is missing or has the
 * wrong type. unbind sets the fields to null, so the fragment's null checks on pinLockView then
 * treat the views as unbound.
 */
package com.quadalix.seltania.v2.screens.privacy;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockView;
import com.quadalix.seltania.R;

public class PinLockFragment_ViewBinding implements Unbinder {
  private PinLockFragment target;

  @UiThread
  public PinLockFragment_ViewBinding(PinLockFragment target, View source) {
    this.target = target;

    target.pinLockView = Utils.findRequiredViewAsType(source, R.id.pinLockView, "field 'pinLockView'", PinLockView.class);
    target.mIndicatorDots = Utils.findRequiredViewAsType(source, R.id.indicator_dots, "field 'mIndicatorDots'", IndicatorDots.class);
    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PinLockFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped first so that a repeated unbind is detected and throws.
    this.target = null;

    target.pinLockView = null;
    target.mIndicatorDots = null;
    target.txtMessage = null;
  }
}
