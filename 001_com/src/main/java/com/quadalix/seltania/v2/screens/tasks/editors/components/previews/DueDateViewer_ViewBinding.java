/*
 * Binds DueDateViewer's views and resources by id and releases the view references again. The
 * constructor looks up each required view in source, checks its type and writes it into the
 * viewer's package-private fields. It then resolves two colours and the icon drawable from
 * source's context. unbind clears the view fields and the stored viewer, so it can succeed once;
 * the colours and the drawable stay set.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.previews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class DueDateViewer_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null state is what marks the bindings as cleared.
   */
  private DueDateViewer viewer;

  @UiThread
  public DueDateViewer_ViewBinding(DueDateViewer viewer) {
    // The viewer is its own search root for the id lookups.
    this(viewer, viewer);
  }

  @UiThread
  public DueDateViewer_ViewBinding(DueDateViewer viewer, View source) {
    this.viewer = viewer;

    // findRequiredViewAsType throws if an id is missing or has the wrong type; each string names
    // the field in that error.
    viewer.newTaskQuickPresetDatesRoot = Utils.findRequiredViewAsType(source, R.id.newTaskQuickPresetDatesRoot, "field 'newTaskQuickPresetDatesRoot'", ViewGroup.class);
    viewer.dueDateShortcutToday = Utils.findRequiredViewAsType(source, R.id.newTaskQuickPresetDateToday, "field 'dueDateShortcutToday'", AppCompatButton.class);
    viewer.dueDateShortcutTomorrow = Utils.findRequiredViewAsType(source, R.id.newTaskQuickPresetDateTomorrow, "field 'dueDateShortcutTomorrow'", AppCompatButton.class);
    viewer.dueDateShortcutDayAfterTomorrow = Utils.findRequiredViewAsType(source, R.id.newTaskQuickPresetDateDayAfterTomorrow, "field 'dueDateShortcutDayAfterTomorrow'", AppCompatButton.class);
    viewer.dueDateShortcutPick = Utils.findRequiredViewAsType(source, R.id.newTaskQuickPresetDatePick, "field 'dueDateShortcutPick'", AppCompatButton.class);
    viewer.newTaskQuickPresetTimesRoot = Utils.findRequiredViewAsType(source, R.id.newTaskQuickPresetTimesRoot, "field 'newTaskQuickPresetTimesRoot'", ViewGroup.class);
    viewer.dueTimeShortcut1 = Utils.findRequiredViewAsType(source, R.id.newTaskQuickPresetTime1, "field 'dueTimeShortcut1'", TextView.class);
    viewer.dueTimeShortcut2 = Utils.findRequiredViewAsType(source, R.id.newTaskQuickPresetTime2, "field 'dueTimeShortcut2'", TextView.class);
    viewer.dueTimeShortcut3 = Utils.findRequiredViewAsType(source, R.id.newTaskQuickPresetTime3, "field 'dueTimeShortcut3'", TextView.class);
    viewer.dueTimeShortcut4 = Utils.findRequiredViewAsType(source, R.id.newTaskQuickPresetTime4, "field 'dueTimeShortcut4'", TextView.class);
    viewer.dueTimeShortcut5 = Utils.findRequiredViewAsType(source, R.id.newTaskQuickPresetTime5, "field 'dueTimeShortcut5'", TextView.class);

    // Colours and the drawable are resolved through ContextCompat from the context of source.
    Context context = source.getContext();
    viewer.editorIconColor = ContextCompat.getColor(context, R.color.v2_editor_icon_color);
    viewer.shortcutButtonBgColor = ContextCompat.getColor(context, R.color.v2_editor_shortcut_button_bg);
    viewer.editorIconDrawable = ContextCompat.getDrawable(context, R.drawable.vector_taskaddeditdueiconsmall);
  }

  @Override
  @CallSuper
  public void unbind() {
    DueDateViewer viewer = this.viewer;
    // A second unbind throws instead of silently doing nothing.
    if (viewer == null) throw new IllegalStateException("Bindings already cleared.");

    // Cleared before the fields, so the guard above rejects any later call.
    this.viewer = null;

    // Only views are nulled; the viewer must not touch them again until it is bound anew.
    viewer.newTaskQuickPresetDatesRoot = null;
    viewer.dueDateShortcutToday = null;
    viewer.dueDateShortcutTomorrow = null;
    viewer.dueDateShortcutDayAfterTomorrow = null;
    viewer.dueDateShortcutPick = null;
    viewer.newTaskQuickPresetTimesRoot = null;
    viewer.dueTimeShortcut1 = null;
    viewer.dueTimeShortcut2 = null;
    viewer.dueTimeShortcut3 = null;
    viewer.dueTimeShortcut4 = null;
    viewer.dueTimeShortcut5 = null;
  }
}
