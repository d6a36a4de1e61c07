/*
 * Shows a plain material dialog that creates a tag group, or renames the one passed to the second
 * constructor. A single onAny callback handles both buttons. On positive, the typed name is
 * cleaned and checked against existing groups through the data manager, then saved and reported or
 * met with the already-exists notice. On negative, the keyboard is hidden and the dialog closes. A
 * text watcher ties the positive button to the input being non-blank.
 */
package com.quadalix.seltania.v2.screens.tags.editors;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.model.types.SyncStatus;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

public class NewTagGroupDialog {
    private Context context;
    private MaterialDialog dialog;
    private MDButton positiveButton;

    /**
     * Null in create mode; when set, the title, button label, prefilled text and positive branch
     * all switch to editing.
     */
    TagGroup tagGroup;
    EditText tagGroupNameInput;
    TextView tagGroupAlreadyExistsView;

    /**
     * Name of the group that last blocked a save.
     */
    String existingGroupName;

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
        // autoDismiss(false) keeps the dialog open after any button, so each branch of the
        // callback dismisses it itself and a duplicate name leaves it open.
        dialog = new MaterialDialog.Builder(context)
                .title(tagGroup != null ? R.string.edit_tag_group : R.string.new_tag_group)
                .customView(R.layout.v2_new_tag_group, true)
                .autoDismiss(false)
                .positiveText(tagGroup != null ? R.string.save : R.string.create)
                .negativeText(android.R.string.cancel)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            // Trimmed and then cleaned, so the lookup and the stored name use the
                            // same form.
                            String editedTitle = TagsUtil.cleanTagGroupName(tagGroupNameInput.getText().toString().trim());

                            TagGroup existingTagGroup = A2DOApplication.getDataManager().getTagGroupByName(editedTitle);

                            // True when the match is the group being edited, e.g. saving its
                            // unchanged name, which is allowed; always false when creating.
                            boolean sameTag = existingTagGroup != null && tagGroup != null ? tagGroup.getId().equals(existingTagGroup.getId()) : false;

                            if (existingTagGroup == null || sameTag) {
                                if (tagGroup != null) {
                                    String oldTitle = tagGroup.getGroupName();

                                    tagGroup.setGroupName(editedTitle);

                                    // An unchanged name skips the save and the data manager
                                    // update, but the dialog still closes.
                                    if (tagGroup.isDirty()) {
                                        tagGroup.save(A2DOApplication.getDataManager().getDatabase());
                                        // A rename is reported to the data manager, while a new
                                        // group is broadcast directly below.
                                        A2DOApplication.getDataManager().tagGroupUpdated(tagGroup, true);
                                    }
                                } else {
                                    TagGroup newGroup = new TagGroup();
                                    // Properties are set while the group is flagged as
                                    // initializing, and the flag is cleared before the first save.
                                    newGroup.setIsInitializing(true);
                                    newGroup.setGroupName(editedTitle);
                                    newGroup.setSyncStatus(SyncStatus.ADDED);
                                    newGroup.setIsInitializing(false);

                                    newGroup.save(A2DOApplication.getDataManager().getDatabase());

                                    BroadcastManager.broadcastTagGroupAdded(newGroup);
                                }

                                tagGroupAlreadyExistsView.setVisibility(View.GONE);

                                ViewUtils.hideKeyboard(dialog.getContext(), tagGroupNameInput);
                                dialog.dismiss();
                            } else {
                                existingGroupName = existingTagGroup.getGroupName();
                                tagGroupAlreadyExistsView.setVisibility(View.VISIBLE);
                            }
                        } else if (which == DialogAction.NEGATIVE) {
                            ViewUtils.hideKeyboard(dialog.getContext(), tagGroupNameInput);
                            dialog.dismiss();
                        }
                    }
                })
                .build();
        // Looked up only after build(), once the custom view exists.
        tagGroupAlreadyExistsView = (TextView) dialog.getCustomView().findViewById(R.id.tag_group_already_exists);
        tagGroupNameInput = (EditText) dialog.getCustomView().findViewById(R.id.txtTagGroupName);
        positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
        // The watcher is added after this block, so this setText does not run it.
        if (tagGroup != null) {
            tagGroupNameInput.setText(tagGroup.getGroupName());
            positiveButton.setEnabled(true);
        } else {
            positiveButton.setEnabled(false);
        }

        // Listen for changes in the edittext to disable the Save button if It's empty.
        tagGroupNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty; unlike the tag dialog, there is no check
                // against the last duplicate name.
                positiveButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        positiveButton.setEnabled(false);
        // Hidden until a save finds a duplicate.
        tagGroupAlreadyExistsView.setVisibility(View.GONE);
    }

    public void show() {
        dialog.show();
    }


    public MaterialDialog getMaterialDialog() {
        // Returns the built dialog itself, with no wrapper around it.
        return dialog;
    }
}
