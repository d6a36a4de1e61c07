/*
 * Looks up the custom alert editor's child views under a root view, stores them in the editor's
 * fields and sends clicks on the relative time, fixed date and fixed time buttons to the editor's
 * handler methods. The constructor does all the binding at once. unbind then clears every field
 * and removes the three listeners, and it may run only once per binding.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

import org.angmarch.views.NiceSpinner;

public class AlertEditorTabCustom_ViewBinding implements Unbinder {
  private AlertEditorTabCustom target;

  /**
   * The clickable buttons are also kept here, apart from the target's fields, so unbind can still
   * remove their listeners after it has nulled those fields.
   */
  private View relativeTimeButton;

  private View fixedDateButton;

  private View fixedTimeButton;

  @UiThread
  public AlertEditorTabCustom_ViewBinding(AlertEditorTabCustom target) {
    // The editor is passed as its own root, so every id must be found inside the editor's own view
    // tree.
    this(target, target);
  }

  @UiThread
  public AlertEditorTabCustom_ViewBinding(final AlertEditorTabCustom target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an IllegalStateException that names the field in the quoted text
    // when the id is absent under source. The AsType and castView variants also throw when the
    // view is not of the stated class.
    target.relativeModeRoot = Utils.findRequiredView(source, R.id.relativeModeRoot, "field 'relativeModeRoot'");
    target.fixedModeRoot = Utils.findRequiredView(source, R.id.fixedModeRoot, "field 'fixedModeRoot'");
    target.relativeDaysSpinner = Utils.findRequiredViewAsType(source, R.id.relativeModeDayCounterSpinner, "field 'relativeDaysSpinner'", NiceSpinner.class);
    target.relativeDaysDirectionSpinner = Utils.findRequiredViewAsType(source, R.id.relativeModeDayDirectionSpinner, "field 'relativeDaysDirectionSpinner'", NiceSpinner.class);
    view = Utils.findRequiredView(source, R.id.relativeModeDayTimeBtn, "field 'relativeTimeSelectorBtn' and method 'onSelectRelativeTime'");
    target.relativeTimeSelectorBtn = Utils.castView(view, R.id.relativeModeDayTimeBtn, "field 'relativeTimeSelectorBtn'", Button.class);
    relativeTimeButton = view;
    // ButterKnife's debouncing listener ignores further clicks until the main thread enables them
    // again after this one, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectRelativeTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.fixedModeDayBtn, "field 'fixedDateSelectorBtn' and method 'onSelectDate'");
    target.fixedDateSelectorBtn = Utils.castView(view, R.id.fixedModeDayBtn, "field 'fixedDateSelectorBtn'", Button.class);
    fixedDateButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.fixedModeTimeBtn, "field 'fixedTimeSelectorBtn' and method 'onSelectAbsoluteTime'");
    target.fixedTimeSelectorBtn = Utils.castView(view, R.id.fixedModeTimeBtn, "field 'fixedTimeSelectorBtn'", Button.class);
    fixedTimeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAbsoluteTime();
      }
    });
    // The mode switch is only stored and gets no listener here, so any reaction to toggling must
    // be wired by the editor.
    target.modesSwitch = Utils.findRequiredViewAsType(source, R.id.relativeSwitch, "field 'modesSwitch'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlertEditorTabCustom target = this.target;
    // target also serves as the bound flag. It is cleared first, so a second unbind call fails
    // here instead of touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeModeRoot = null;
    target.fixedModeRoot = null;
    target.relativeDaysSpinner = null;
    target.relativeDaysDirectionSpinner = null;
    target.relativeTimeSelectorBtn = null;
    target.fixedDateSelectorBtn = null;
    target.fixedTimeSelectorBtn = null;
    target.modesSwitch = null;

    relativeTimeButton.setOnClickListener(null);
    relativeTimeButton = null;
    fixedDateButton.setOnClickListener(null);
    fixedDateButton = null;
    fixedTimeButton.setOnClickListener(null);
    fixedTimeButton = null;
  }
}
