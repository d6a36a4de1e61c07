/*
 * Shows a material dialog that creates a tag group or renames the group passed to the constructor,
 * and a null group means create mode. buildDialog registers one onAny callback for both buttons.
 * The positive branch rejects a title already used by another group and otherwise saves, and the
 * negative branch only closes. Because auto-dismiss is off, a rejected name leaves the dialog open
 * with its warning visible.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.editors;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

public class NewTagGroupDialog {
  private Context context;
  private MaterialDialog dialog;
  private TextView alreadyExistsView;
  private EditText nameInput;
  private MDButton positiveButton;
  private String existingTitle;
  /**
   * Group being renamed; null selects create mode, which also picks the title and button labels.
   */
  private TagGroup tagGroup;

  public NewTagGroupDialog(Context context) {
    this.context = context;

    buildDialog();
  }

  public NewTagGroupDialog(Context context, TagGroup tagGroup) {
    this.context = context;
    this.tagGroup = tagGroup;

    buildDialog();
  }

  private void buildDialog() {
    dialog = new MaterialDialog.Builder(context)
        .title(tagGroup != null ? R.string.edit_tag_group : R.string.new_tag_group)
        .customView(R.layout.v2_new_tag_group, true)
        .autoDismiss(false)
        .positiveText(tagGroup != null ? R.string.save : R.string.create)
        .negativeText(android.R.string.cancel)
        .onAny(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
            if (which == DialogAction.POSITIVE) {
              // Trimmed and cleaned before the lookup, so the comparison and the saved value use
              // the same form.
              String newTitle = TagsUtil.cleanTitle(nameInput.getText().toString().trim());
              TagGroup existingTagGroup = A2DOApplication.getTodoDAO().findTagGroupByTitle(newTitle);
              // A match on the group being edited is allowed, so saving an unchanged name goes
              // through.
              boolean sameTagGroup = existingTagGroup != null && tagGroup != null && tagGroup.getId()
                  .equals(existingTagGroup.getId());

              // Any existing group with that title blocks the name, with no check for deletion,
              // unlike the tag dialog.
              if ((existingTagGroup != null) && !sameTagGroup) {
                existingTitle = existingTagGroup.getTitle();
                alreadyExistsView.setVisibility(View.VISIBLE);
              } else {
                if (tagGroup != null) {
                  String originalTitle = tagGroup.getTitle();
                  tagGroup.setTitle(newTitle);

                  // Only when setTitle marks the entity dirty is it stored, both through the
                  // entity manager and through saveTagGroup.
                  if (tagGroup.isDirty()) {
                    tagGroup.save(A2DOApplication.getTodoDAO().getEntityManager());
                    A2DOApplication.getTodoDAO().saveTagGroup(tagGroup, true);
                  }
                }
                else {
                  TagGroup newTagGroup = new TagGroup();
                  // Title and sync status are set inside the initializing bracket before the group
                  // is saved and broadcast as added.
                  newTagGroup.setInitializing(true);
                  newTagGroup.setTitle(newTitle);
                  newTagGroup.setSyncStatus(1);
                  newTagGroup.setInitializing(false);
                  newTagGroup.save(A2DOApplication.getTodoDAO().getEntityManager());
                  BroadcastManager.notifyTagGroupAdded(newTagGroup);
                }
                alreadyExistsView.setVisibility(View.GONE);
                ViewUtils.hideSoftKeyboard(dialog.getContext(), nameInput);
                dialog.dismiss();
              }
            } else if (which == DialogAction.NEGATIVE) {
              ViewUtils.hideSoftKeyboard(dialog.getContext(), nameInput);
              dialog.dismiss();
            }
          }
        })
        .build();

    if (dialog.getCustomView() != null) {
      // build() inflates v2_new_tag_group as the custom view, so the field and the warning are
      // looked up from it afterwards.
      alreadyExistsView = dialog.getCustomView().findViewById(R.id.tag_group_already_exists);
      nameInput = dialog.getCustomView().findViewById(R.id.txtTagGroupName);
    }

    positiveButton = dialog.getActionButton(DialogAction.POSITIVE);

    if (tagGroup != null) {
      nameInput.setText(tagGroup.getTitle());
      positiveButton.setEnabled(true);
    } else {
      positiveButton.setEnabled(false);
    }

    nameInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
          // Any text that is not blank enables the button; the conflict warning is not hidden here
          // and stays until a later save succeeds.
          positiveButton.setEnabled((charSequence.toString().trim().length() > 0));
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });

    positiveButton.setEnabled(false);
    alreadyExistsView.setVisibility(View.GONE);
  }

  public void show() {
    // Focus setup is applied to the dialog before it is shown.
    ViewUtils.focusInputForDialog(dialog, nameInput);
    dialog.show();
  }

  public MaterialDialog getDialog() {
    return dialog;
  }
}
