/*
 * Builds and runs a styled dialog that either creates a new tag or renames an existing one,
 * depending on which constructor is used. Each constructor sets the fields that buildDialog reads,
 * so the tag (edit mode) or the starting group must be assigned before buildDialog runs. On the
 * positive button, the typed title is cleaned and looked up through the data manager. The tag is
 * then saved and broadcast, or the already-exists notice is shown. A text watcher keeps that
 * button disabled for an empty title or for the title last reported as a duplicate. loadTagGroups
 * fills the group spinner, with a synthetic default group at position 0, and the spinner's
 * listener writes the chosen group back into tagGroup.
 */
package com.quadalix.seltania.v2.screens.tags.editors;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.model.types.SyncStatus;
import com.quadalix.seltania.model.types.TagType;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewTagDialog {
    private Context context;
    private MaterialStyledDialog dialog;
    private MDButton positiveButton;

    /**
     * Non-null only in edit mode; it chooses the button label, the hint, the prefilled text and
     * whether the positive click renames or creates.
     */
    Tag tag;
    /**
     * Starts as the caller's group, or the edited tag's parent, and is replaced by each spinner
     * selection; a created tag takes its parent from here.
     */
    TagGroup tagGroup;
    EditText tagNameInput;
    Spinner tagGroupSpinner;
    TextView tagAlreadyExistsView;

    /**
     * Index 0 is the synthetic default group, followed by the data manager's groups, so spinner
     * positions map directly onto indexes of this list.
     */
    List<TagGroup> tagGroups;
    List<String> groupNames;
    /**
     * Title of the tag that last blocked a save; it stays set after the notice is hidden, so
     * typing exactly that text again keeps the button disabled.
     */
    String existingTitle;

    public NewTagDialog(Context context, TagGroup tagGroup) {
        this.context = context;
        this.tagGroup = tagGroup;
        buildDialog();
    }

    public NewTagDialog(Context context, Tag tag) {
        this.context = context;
        this.tag = tag;
        // Resolves the parent group so the spinner can preselect it; requires a non-null tag.
        this.tagGroup = A2DOApplication.getDataManager().getTagGroupById(this.tag.getParentGroupID());
        buildDialog();
    }

    private void buildDialog() {
        dialog = new MaterialStyledDialog(context)
                .setIcon(R.drawable.vector_dialog_tag)
                .setHeaderColor(R.color.new_tag_dialog_header)
                .withDialogAnimation(true, Duration.DEFAULT)
                .withIconAnimation(false)
                .setCustomView(R.layout.v2_new_tag, 16, 16, 16, 0)
                .setPositive(tag != null ? context.getString(R.string.save) : context.getString(R.string.create), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The title is trimmed and then cleaned before the lookup, so the
                        // duplicate check and the saved title use the same form.
                        String editedTitle = TagsUtil.cleanTagTitle(tagNameInput.getText().toString().trim());
                        Tag existingTag = A2DOApplication.getDataManager().getTagByTitle(editedTitle);

                        // True when the match is the tag being edited, e.g. saving an unchanged
                        // title, which is allowed through; always false when creating.
                        boolean sameTag = existingTag != null && tag != null ? tag.getId().equals(existingTag.getId()) : false;

                        if (existingTag == null || sameTag) {
                            if (tag != null) {
                                String oldTitle = tag.getTitle();
                                tag.setTitle(editedTitle);

                                // An unchanged title is not saved, renamed or broadcast, but the
                                // dialog still closes below.
                                if (tag.isDirty()) {
                                    tag.save(A2DOApplication.getDataManager().getDatabase());

                                    // Uses the title captured before setTitle, so the data manager
                                    // gets both the old and the new title.
                                    A2DOApplication.getDataManager().renameTag(oldTitle, tag.getTitle());

                                    BroadcastManager.broadcastTagsUpdated(Arrays.asList(tag));
                                }
                            } else {
                                Tag newTag = new Tag();
                                newTag.setTitle(editedTitle);

                                // With no group the parent setters are skipped entirely.
                                if (tagGroup != null) {
                                    newTag.setParentGroupID(tagGroup.getId());
                                    newTag.setParentGroupName(tagGroup.getGroupName());
                                }

                                newTag.setType(TagType.TEXT);
                                newTag.setSyncStatus(SyncStatus.ADDED);
                                newTag.save(A2DOApplication.getDataManager().getDatabase());

                                BroadcastManager.broadcastTagAdded(newTag);
                            }

                            tagAlreadyExistsView.setVisibility(View.GONE);

                            // autoDismiss(false) means the dialog only closes here or in the
                            // cancel callback, which is what lets a duplicate keep it open.
                            ViewUtils.hideKeyboard(dialog.getContext(), tagNameInput);
                            dialog.dismiss();
                        } else {
                            // Remembered so the text watcher can keep the button off until the
                            // text differs from the conflicting title.
                            existingTitle = existingTag.getTitle();
                            tagAlreadyExistsView.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .setNegative(context.getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ViewUtils.hideKeyboard(dialog.getContext(), tagNameInput);
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .autoDismiss(false)
                .build();
        // Looked up after build(), because the custom view only exists once the dialog is built.
        tagAlreadyExistsView = (TextView) dialog.getCustomView().findViewById(R.id.tag_already_exists);
        tagNameInput = (EditText) dialog.getCustomView().findViewById(R.id.txtTagName);
        tagGroupSpinner = (Spinner) dialog.getCustomView().findViewById(R.id.spinnerTagGroups);
        tagNameInput.setHint(tag != null ? R.string.edit_tag : R.string.new_tag);
        positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
        // Edit mode starts enabled because the title is prefilled; create mode waits for typing.
        // The watcher is added later, so this setText does not run it.
        if (tag != null) {
            tagNameInput.setText(tag.getTitle());
            positiveButton.setEnabled(true);
        } else {
            positiveButton.setEnabled(false);
        }

        // Listen for changes in the edittext to disable the Save button if It's empty.
        tagNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares the raw text, not the trimmed and cleaned one, so e.g. adding a
                // trailing space to the duplicate title re-enables the button.
                if (existingTitle != null && s.toString().equals(existingTitle))  {
                    positiveButton.setEnabled(false);
                } else {
                    tagAlreadyExistsView.setVisibility(View.GONE);
                    // Whitespace-only input counts as empty.
                    positiveButton.setEnabled(s.toString().trim().length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Remember the group chosen in the spinner.
        tagGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with tagGroups, so position 0 selects the synthetic default
                // group.
                tagGroup = tagGroups.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Hidden until a save finds a duplicate.
        tagAlreadyExistsView.setVisibility(View.GONE);

        // Setup the groupNames spinner
        loadTagGroups();
    }

    private void loadTagGroups() {
        // The returned list is changed in place by the insert below, so it must support add.
        tagGroups = A2DOApplication.getDataManager().getTagGroups(false);

        // Synthetic entry for tags without a group; its setters run between
        // setIsInitializing(true) and setIsInitializing(false).
        TagGroup defaultGroup = new TagGroup(true);
        defaultGroup.setIsInitializing(true);
        defaultGroup.setSkipTrackingDeltaChanges(true);
        defaultGroup.setId("TAGS_WITHOUT_A_GROUP");
        defaultGroup.setGroupName("TAGS");
        defaultGroup.setIsDefaultGroup(true);
        defaultGroup.setIsCollapsed(A2DOApplication.getSettings().isTagsGroupCollapsed());
        defaultGroup.setIsInitializing(false);

        tagGroups.add(0, defaultGroup);

        groupNames = new ArrayList<>();
        for (TagGroup groupItem : tagGroups) {
            // Only the displayed names are uppercased; the group objects keep their own names.
            groupNames.add(groupItem.getGroupName().toUpperCase());
        }

        ArrayAdapter<String> groupsAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, groupNames);
        groupsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tagGroupSpinner.setAdapter(groupsAdapter);
        // indexOf depends on TagGroup equality; with a null group or no match the spinner stays on
        // its first entry, the default group.
        if (tagGroup != null && tagGroups.indexOf(tagGroup) >= 0)
            tagGroupSpinner.setSelection(tagGroups.indexOf(tagGroup));
    }

    public MaterialDialog getMaterialDialog() {
        // Hands out the inner MaterialDialog built by the styled wrapper.
        return dialog.getMaterialDialog();
    }

    public MaterialStyledDialog show() {
        // Returns the wrapper rather than the inner dialog.
        dialog.show();
        return dialog;
    }
}
