/*
 * Binds a preset row's holder: it stores the row's name text and tick icon views and sends clicks
 * on the row's click wrapper to the holder's onClick. unbind clears both fields and the listener,
 * and it may run only once.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class PresetListItem$ViewHolder_ViewBinding implements Unbinder {
  private PresetListItem.ViewHolder target;

  /**
   * The wrapper is bound only for its click, so it is kept here rather than in a target field,
   * which lets unbind remove the listener.
   */
  private View clickWrapper;

  @UiThread
  public PresetListItem$ViewHolder_ViewBinding(final PresetListItem.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.presetName = Utils.findRequiredViewAsType(source, R.id.presetListItemName, "field 'presetName'", TextView.class);
    target.presetIcon = Utils.findRequiredViewAsType(source, R.id.presetListItemCheckbox, "field 'presetIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.presetListItemOpenClickWrapper, "method 'onClick'");
    clickWrapper = view;
    // Debouncing ignores taps until the main thread enables clicks again, so a rapid double tap
    // selects only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PresetListItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.presetName = null;
    target.presetIcon = null;

    clickWrapper.setOnClickListener(null);
    clickWrapper = null;
  }
}
