/*
 * Shows a styled dialog that creates a tag or renames an existing one, and a null tag means create
 * mode. buildDialog wires the name field, the duplicate warning, the positive button and the group
 * spinner, then populateGroups fills the spinner and preselects the current group. The text
 * watcher, the spinner listener and the positive callback share existingTitle and tagGroup. A name
 * conflict found on save therefore keeps the button off until the text changes, and the last
 * spinner choice decides the group of a newly created tag.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.editors;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewTagDialog {
  private Context context;
  private MaterialStyledDialog dialog;
  private EditText nameInput;
  private MDButton positiveButton;
  private TextView alreadyExistsView;
  private String existingTitle;
  private Spinner groupSpinner;
  /**
   * Groups shown in the spinner, with the synthetic no-group entry at index 0; spinner positions
   * map one to one onto this list.
   */
  private List<TagGroup> tagGroups;
  private List<String> groupTitles;
  /**
   * Tag being edited, or null in create mode; this choice sets the button text, the hint and the
   * save path.
   */
  private Tag tag;
  /**
   * Group given to a new tag: it starts as the constructor argument or the edited tag's group, and
   * each spinner selection replaces it.
   */
  private TagGroup tagGroup;

  public NewTagDialog(Context context, TagGroup tagGroup) {
    this.context = context;
    this.tagGroup = tagGroup;

    buildDialog();
  }

  public NewTagDialog(Context context, Tag tag) {
    this.context = context;
    this.tag = tag;
    // Resolves the tag's current group so populateGroups can preselect it in the spinner.
    this.tagGroup = A2DOApplication.getTodoDAO().findTagGroupById(this.tag.getTagGroupID());

    buildDialog();
  }

  private void buildDialog() {
    dialog = new MaterialStyledDialog(context)
        .setIcon(R.drawable.vector_dialog_tag)
        .setHeaderColor(R.color.new_tag_dialog_header)
        .withDialogAnimation(true, Duration.DEFAULT)
        .withDarkerOverlay(false)
        .setCustomView(R.layout.v2_new_tag, 16, 16, 16, 0)
        .setPositiveButton(this.tag == null ? context.getString(R.string.create) : context.getString(R.string.save), new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            // The text is trimmed and then passed through TagsUtil.cleanTitle, so the lookup and
            // the stored title use the same form.
            String newTitle = TagsUtil.cleanTitle(nameInput.getText().toString().trim());
            Tag existingTag = A2DOApplication.getTodoDAO().findTagByTitle(newTitle);
            // Finding the edited tag itself by this title is not a conflict, so saving without
            // changing the name does not show the warning.
            boolean sameTag = existingTag != null && tag != null && tag.getId().equals(existingTag.getId());

            // Deleted tags with the same title do not block the name. On a conflict the dialog
            // stays open, because auto-dismiss is off and only the success path dismisses.
            if ((existingTag != null) && !existingTag.isDeleted() && !sameTag) {
              // Remembered so the text watcher keeps the button disabled while the field holds
              // exactly this title.
              existingTitle = existingTag.getTitle();
              alreadyExistsView.setVisibility(View.VISIBLE);
            } else {
              if (tag != null) {
                // Captured before setTitle so onTagRenamed receives both the old and the new
                // title.
                String originalTitle = tag.getTitle();
                tag.setTitle(newTitle);

                // Saving, rename propagation and the update broadcast run only when the entity
                // reports a change.
                if (tag.isDirty()) {
                  tag.save(A2DOApplication.getTodoDAO().getEntityManager());
                  A2DOApplication.getTodoDAO().onTagRenamed(originalTitle, tag.getTitle());
                  BroadcastManager.notifyTagUpdated(Arrays.asList(tag));
                }
              }
              else {
                Tag newTag = new Tag();
                newTag.setTitle(newTitle);
                // After a spinner selection this holds the chosen group; the first entry is the
                // synthetic one from populateGroups, so choosing it stores the id
                // TAGS_WITHOUT_A_GROUP on the tag.
                if (tagGroup != null) {
                  newTag.setTagGroupID(tagGroup.getId());
                  newTag.setTagGroupName(tagGroup.getTitle());
                }
                newTag.setSyncStatus(1);
                newTag.save(A2DOApplication.getTodoDAO().getEntityManager());
                BroadcastManager.notifyTagAdded(newTag);
              }
              alreadyExistsView.setVisibility(View.GONE);
              ViewUtils.hideSoftKeyboard(dialog.getContext(), nameInput);
              dialog.dismiss();
            }
          }
        })
        .setNegativeButton(context.getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            // Hides the keyboard first, because with auto-dismiss off the buttons close the dialog
            // only through these explicit dismiss calls.
            ViewUtils.hideSoftKeyboard(dialog.getContext(), nameInput);
            dialog.dismiss();
          }
        })
        .setCancelable(true)
        .setAutoDismiss(false)
        .build();

    // The custom view's children exist only after build(), so these lookups must follow it.
    alreadyExistsView = dialog.getCustomView().findViewById(R.id.tag_already_exists);
    nameInput = dialog.getCustomView().findViewById(R.id.txtTagName);
    groupSpinner = dialog.getCustomView().findViewById(R.id.spinnerTagGroups);
    nameInput.setHint(this.tag != null ? R.string.edit_tag : R.string.new_tag);
    positiveButton = dialog.getActionButton(DialogAction.POSITIVE);

    // Edit mode starts with the current title and an enabled button; create mode starts empty and
    // disabled until text is typed.
    if (tag != null) {
      nameInput.setText(tag.getTitle());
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
        // Example: after a save is rejected because of the existing title Work, typing back to
        // exactly Work keeps the button off, while any other text hides the warning and enables
        // the button when it is not blank. The comparison uses the raw text, not the trimmed and
        // cleaned title.
        if ((existingTitle != null) && charSequence.toString().equals(existingTitle)) {
          positiveButton.setEnabled(false);
        } else {
          alreadyExistsView.setVisibility(View.GONE);
          positiveButton.setEnabled((charSequence.toString().trim().length() > 0));
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });

    groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes tagGroups directly, because the adapter titles were built from that
        // list in the same order.
        tagGroup = tagGroups.get(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    alreadyExistsView.setVisibility(View.GONE);
    // Runs last, so the spinner listener is already attached when the adapter and the selection
    // are set.
    populateGroups();
  }

  private void populateGroups() {
    // The returned list is changed in place by the add below, so it must be modifiable.
    tagGroups = A2DOApplication.getTodoDAO().getTagGroups(false);

    TagGroup withoutGroup = new TagGroup(true);
    // The setters run between setInitializing(true) and setInitializing(false), with delta
    // tracking skipped; this entry is built only in memory and is not saved here.
    withoutGroup.setInitializing(true);
    withoutGroup.setSkipTrackingDeltaChanges(true);
    withoutGroup.setId("TAGS_WITHOUT_A_GROUP");
    withoutGroup.setTitle("TAGS");
    withoutGroup.setDefaultGroup(true);
    withoutGroup.setCollapsed(A2DOApplication.getSettings().isTagsDefaultGroupCollapsed());
    withoutGroup.setInitializing(false);

    tagGroups.add(0, withoutGroup);

    groupTitles = new ArrayList<>();

    for (TagGroup tagGroup : tagGroups)
      groupTitles.add(tagGroup.getTitle().toUpperCase());

    ArrayAdapter<String> dataAdapter =
        new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, groupTitles);

    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    groupSpinner.setAdapter(dataAdapter);

    // indexOf relies on TagGroup equality; if no element matches, the spinner keeps its default
    // selection.
    if ((tagGroup != null) && (tagGroups.indexOf(tagGroup) >= 0)) {
      groupSpinner.setSelection(tagGroups.indexOf(tagGroup));
    }

  }

  public void show() {
    // Focus setup is applied to the inner MaterialDialog before it is shown.
    ViewUtils.focusInputForDialog(getDialog(), nameInput);
    dialog.show();
  }

  public MaterialDialog getDialog() {
    return dialog.getDialog();
  }
}
