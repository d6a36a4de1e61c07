/*
 * Assigns the fragment's four view fields from views looked up by id in the inflated layout, and
 * sets them back to null on unbind so the fragment holds no views once they are destroyed.
 */
package com.quadalix.seltania.v2.preferences.giftcode;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class GiftCodeActivityFragment_ViewBinding implements Unbinder {
  private GiftCodeActivityFragment target;

  @UiThread
  public GiftCodeActivityFragment_ViewBinding(GiftCodeActivityFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, and the message
    // names the affected field.
    target.lblTopTitle = Utils.findRequiredViewAsType(source, R.id.lblTopTitle, "field 'lblTopTitle'", TextView.class);
    target.lblTopExplain = Utils.findRequiredViewAsType(source, R.id.lblTopExplain, "field 'lblTopExplain'", TextView.class);
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btnShare, "field 'btnShare'", AppCompatButton.class);
    target.lblPromoCode = Utils.findRequiredViewAsType(source, R.id.lblPromoCode, "field 'lblPromoCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftCodeActivityFragment target = this.target;
    // A repeat unbind fails here. GiftCodeActivityFragment.onDestroyView catches that exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later call is detected as a repeat.
    this.target = null;

    target.lblTopTitle = null;
    target.lblTopExplain = null;
    target.btnShare = null;
    target.lblPromoCode = null;
  }
}
