/*
 * Binds views by ID onto the fields of a ListAddEditActivity and later clears them. The
 * constructor looks up each view once in a root view and assigns it to the matching field. unbind
 * sets the same fields to null and can run only once per binding.
 */
package com.quadalix.seltania.v2.screens.lists.editors.lists;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.afollestad.materialdialogs.color.CircleView;
import com.google.android.material.textfield.TextInputLayout;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.components.ColoredFrameLayout;

public class ListAddEditActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity so unbind can clear its fields; it becomes null after unbind, which
   * marks the binding as used up.
   */
  private ListAddEditActivity target;

  @UiThread
  public ListAddEditActivity_ViewBinding(ListAddEditActivity target) {
    // Searches under the window's decor view, so the activity's layout must already be set, or the
    // required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ListAddEditActivity_ViewBinding(ListAddEditActivity target, View source) {
    this.target = target;

    // Each lookup needs the view to exist with the given type, and the quoted field name goes into
    // the error raised if it is missing. One absent ID therefore fails the whole binding.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", ViewGroup.class);
    target.topContainer = Utils.findRequiredViewAsType(source, R.id.topContainer, "field 'topContainer'", ColoredFrameLayout.class);
    target.inputNewList = Utils.findRequiredViewAsType(source, R.id.inputNewList, "field 'inputNewList'", TextInputLayout.class);
    target.txtAddEditNewList = Utils.findRequiredViewAsType(source, R.id.txtAddEditNewList, "field 'txtAddEditNewList'", AppCompatEditText.class);
    target.txtGListGroup = Utils.findRequiredViewAsType(source, R.id.txtGListGroup, "field 'txtGListGroup'", AppCompatTextView.class);
    target.toolbarAddEditList = Utils.findRequiredViewAsType(source, R.id.toolbarAddEditList, "field 'toolbarAddEditList'", Toolbar.class);
    target.scrollViewOptions = Utils.findRequiredViewAsType(source, R.id.scrollViewOptions, "field 'scrollViewOptions'", ScrollView.class);
    target.editOptions = Utils.findRequiredViewAsType(source, R.id.editOptions, "field 'editOptions'", ViewGroup.class);
    target.btnArchive = Utils.findRequiredViewAsType(source, R.id.btnArchive, "field 'btnArchive'", AppCompatButton.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'btnDelete'", AppCompatButton.class);
    target.colorCircle = Utils.findRequiredViewAsType(source, R.id.colorCircle, "field 'colorCircle'", CircleView.class);
    // The field rowColorCircle is bound to the ID rowColor; the field name and the ID differ.
    target.rowColorCircle = Utils.findRequiredViewAsType(source, R.id.rowColor, "field 'rowColorCircle'", ViewGroup.class);
    target.allSwitch = Utils.findRequiredViewAsType(source, R.id.allSwitch, "field 'allSwitch'", Switch.class);
    target.todaySwitch = Utils.findRequiredViewAsType(source, R.id.todaySwitch, "field 'todaySwitch'", Switch.class);
    target.doneSwitch = Utils.findRequiredViewAsType(source, R.id.doneSwitch, "field 'doneSwitch'", Switch.class);
    target.syncSwitch = Utils.findRequiredViewAsType(source, R.id.syncSwitch, "field 'syncSwitch'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target to a local and nulls the member before clearing, so a second unbind throws
    // instead of silently doing nothing.
    ListAddEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting every bound field to null leaves the activity holding no references to these views
    // once unbinding is done.
    target.rootView = null;
    target.topContainer = null;
    target.inputNewList = null;
    target.txtAddEditNewList = null;
    target.txtGListGroup = null;
    target.toolbarAddEditList = null;
    target.scrollViewOptions = null;
    target.editOptions = null;
    target.btnArchive = null;
    target.btnDelete = null;
    target.colorCircle = null;
    target.rowColorCircle = null;
    target.allSwitch = null;
    target.todaySwitch = null;
    target.doneSwitch = null;
    target.syncSwitch = null;
  }
}
