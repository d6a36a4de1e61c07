/*
 * Wires the notes editor fragment's view fields to the views of its layout and releases them
 * again. The constructor looks up each field's view in the given root view by resource id and
 * stores it into the fragment. unbind later clears the fragment's fields and drops this object's
 * reference to the fragment, so it can run only once.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

/**
 * Holds the fragment only between construction and unbind; a null target means the bindings are
 * already cleared.
 */
public class NotesEditorFragment_ViewBinding implements Unbinder {
  private NotesEditorFragment target;

  /**
   * Each lookup must find a view of the stated type under source, or it fails with an exception
   * whose message names the field; assignment stops at the first failure.
   */
  @UiThread
  public NotesEditorFragment_ViewBinding(NotesEditorFragment target, View source) {
    this.target = target;

    target.rootNotesLayout = Utils.findRequiredViewAsType(source, R.id.rootNotesLayout, "field 'rootNotesLayout'", ViewGroup.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.editorToolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarText = Utils.findRequiredViewAsType(source, R.id.toolbarText, "field 'toolbarText'", AppCompatTextView.class);
    target.scrollViewEditable = Utils.findRequiredViewAsType(source, R.id.scrollViewEditable, "field 'scrollViewEditable'", ScrollView.class);
    // The editable notes field is bound as the custom BackPressEditText, so the layout must use
    // that class for this id.
    target.txtEditableNotes = Utils.findRequiredViewAsType(source, R.id.editableEditText, "field 'txtEditableNotes'", BackPressEditText.class);
    target.scrollViewNotEditable = Utils.findRequiredViewAsType(source, R.id.scrollViewNotEditable, "field 'scrollViewNotEditable'", ScrollView.class);
    target.txtNonEditableNotes = Utils.findRequiredViewAsType(source, R.id.nonEditableEditText, "field 'txtNonEditableNotes'", EditText.class);
    target.scrollViewPreview = Utils.findRequiredViewAsType(source, R.id.scrollViewPreview, "field 'scrollViewPreview'", ScrollView.class);
    target.previewTextView = Utils.findRequiredViewAsType(source, R.id.previewEditText, "field 'previewTextView'", TextView.class);
    target.loadingProgressView = Utils.findRequiredViewAsType(source, R.id.loadingProgressView, "field 'loadingProgressView'", ProgressBar.class);
    target.lblTrial = Utils.findRequiredViewAsType(source, R.id.lblTrial, "field 'lblTrial'", TextView.class);
    target.shortcutsView = Utils.findRequiredViewAsType(source, R.id.shortcutsView, "field 'shortcutsView'", MarkdownShortcutsView.class);
  }

  /**
   * Subclasses overriding unbind must call this method, because it is the one that nulls the
   * fragment's view fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    NotesEditorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so that a second unbind call hits the exception
    // above.
    this.target = null;

    // After unbinding, the fragment no longer holds references to these views.
    target.rootNotesLayout = null;
    target.toolbar = null;
    target.toolbarText = null;
    target.scrollViewEditable = null;
    target.txtEditableNotes = null;
    target.scrollViewNotEditable = null;
    target.txtNonEditableNotes = null;
    target.scrollViewPreview = null;
    target.previewTextView = null;
    target.loadingProgressView = null;
    target.lblTrial = null;
    target.shortcutsView = null;
  }
}
