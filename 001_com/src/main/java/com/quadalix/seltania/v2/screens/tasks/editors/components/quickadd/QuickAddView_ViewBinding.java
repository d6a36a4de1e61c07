/*
 * Finds each bound QuickAddView field by id in a source view, checking that the view exists and
 * has the expected type, and clears them all on unbind.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.quickadd;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.components.EditTextBackEvent;

/**
 * Holds its target until unbind; the one-argument constructor uses the target view itself as the
 * lookup source.
 */
public class QuickAddView_ViewBinding implements Unbinder {
  private QuickAddView target;

  @UiThread
  public QuickAddView_ViewBinding(QuickAddView target) {
    this(target, target);
  }

  @UiThread
  public QuickAddView_ViewBinding(QuickAddView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type, so a layout mismatch shows up at bind time.
    target.taskTitleContainer = Utils.findRequiredViewAsType(source, R.id.taskTitleContainer, "field 'taskTitleContainer'", ViewGroup.class);
    target.txtTaskTitle = Utils.findRequiredViewAsType(source, R.id.txtTaskTitle, "field 'txtTaskTitle'", EditTextBackEvent.class);
    target.txtListName = Utils.findRequiredViewAsType(source, R.id.txtListName, "field 'txtListName'", EditText.class);
    target.bottomShortcutFirst = Utils.findRequiredViewAsType(source, R.id.bottomShortcutFirst, "field 'bottomShortcutFirst'", AppCompatButton.class);
    target.bottomShortcutSecond = Utils.findRequiredViewAsType(source, R.id.bottomShortcutSecond, "field 'bottomShortcutSecond'", AppCompatButton.class);
    target.bottomShortcutThird = Utils.findRequiredViewAsType(source, R.id.bottomShortcutThird, "field 'bottomShortcutThird'", AppCompatButton.class);
    target.bottomShortcutFourth = Utils.findRequiredViewAsType(source, R.id.bottomShortcutFourth, "field 'bottomShortcutFourth'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickAddView target = this.target;
    // A second unbind throws, which is why QuickAddView wraps its call and then drops its
    // Unbinder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is what the null checks in QuickAddView's animation callbacks and
    // clearTitleFocus detect.
    target.taskTitleContainer = null;
    target.txtTaskTitle = null;
    target.txtListName = null;
    target.bottomShortcutFirst = null;
    target.bottomShortcutSecond = null;
    target.bottomShortcutThird = null;
    target.bottomShortcutFourth = null;
  }
}
