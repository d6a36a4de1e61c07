/*
 * Provides an inline, editable tag field for a task, with tags shown as tokens in a TagsEditText.
 * Editing is tracked through focus. Gaining focus on an enabled view sets editingFocus and
 * prepares the autocomplete adapter. Losing focus completes pending input and, if editing had
 * started on an editable task, calls saveTags. saveTags resolves the tokens against stored tags,
 * writes them to the task, and saves and broadcasts a TAGS update for non-temporary changed tasks.
 * onTaskUpdated rebuilds the tokens from the task's serialized tags and turns editing on or off
 * from isEditable(). Hiding the row or switching tasks clears focus, which runs that same save
 * path.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.previews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.components.text.TagsEditText;
import com.quadalix.seltania.v2.components.text.tokenautocomplete.TokenCompleteTextView;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import hugo.weaving.DebugLog;

import java.util.Collections;
import java.util.List;

public class TagsViewer extends RelativeLayout implements ITaskEditorDataViewer {

    private TagsEditText tagsPreview;
    private TagsViewerListener listener;
    /**
     * Task that saveTags writes to; the focus listener checks it for null before saving.
     */
    private Task task;
    private AppCompatImageView tagsIcon;
    /**
     * True from a focus gain on an enabled view until the next focus loss. Only a focus loss while
     * it is true can save.
     */
    private boolean editingFocus;
    /**
     * True only while onTaskUpdated is rebuilding the tokens.
     */
    private boolean updatingTags;

    public TagsViewer(@NonNull Context context) {
        this(context, null);
    }

    public TagsViewer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagsViewer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public TagsViewerListener getTagsViewerListener() {
        return listener;
    }

    public void setTagsViewerListener(TagsViewerListener listener) {
        this.listener = listener;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.v2_view_task_properties_viewer_tags, this, true);

        tagsIcon = findViewById(R.id.tagsIcon);
        // Taps on the icon, not the text, are what reach the listener.
        tagsIcon.setOnClickListener(view -> {
            if (listener != null)
                listener.onClicked();
        });

        // Below API 23 the icon is tinted in code on a mutated copy, so the shared drawable keeps
        // its own colour.
        if (Build.VERSION.SDK_INT < 23) {
            Drawable dIcon = getContext().getResources().getDrawable(R.drawable.vector_taskaddedittagiconsmall, null).mutate();
            DrawableCompat.setTint(dIcon, getContext().getResources().getColor(R.color.v2_editor_icon_color));
            tagsIcon.setImageDrawable(dIcon);
        }

        tagsPreview = findViewById(R.id.taskTagsPreview);
        // Editing starts enabled; every onTaskUpdated then sets it from the task's isEditable().
        tagsPreview.setEnableEditing(true);
        tagsPreview.setOnFocusChangeListener((v, hasFocus) -> {
            if (v == tagsPreview && !hasFocus) {
                // completeInput runs before saveTags, which reads the token list from
                // getObjects().
                tagsPreview.completeInput();
                if (editingFocus) {
                    if (task != null && task.isEditable()) {
                        saveTags();
                    }
                }
                // Reset even when nothing was saved, so a later focus loss without a new focus
                // gain won't save again.
                editingFocus = false;
            } else if (v == tagsPreview && hasFocus) {
                // A disabled field never starts an edit, so its focus loss won't save.
                if (isEnabled()) {
                    editingFocus = true;
                    tagsPreview.setCursorVisible(true);
                    // saveTags casts getAdapter() to TagsAutoCompletionAdapter, so this setup on
                    // focus gain must come before any save.
                    tagsPreview.setupAdapter();
                }
            }
        });

        tagsPreview.setTokenListener(new TokenCompleteTextView.TokenListener<Tag>() {

            @Override
            public void onTokenSelectionChanged(Tag token, boolean updated) {
                // Hide the cursor while a token is selected, else make it follow the focus.
                if (updated) {
                    tagsPreview.setCursorVisible(false);
                }
                else {
                    tagsPreview.setCursorVisible(tagsPreview.hasFocus());
                }
            }

            @DebugLog
            @Override
            public void onTokenRemoved(Tag token) {
            }

            @DebugLog
            @Override
            public void onTokenAdded(Tag token) {
                // Keep the cursor visible and at the end of the text.
                if (tagsPreview.hasFocus()) {
                    tagsPreview.setCursorVisible(true);
                    Editable editable = tagsPreview.getText();
                    if (editable != null)
                        tagsPreview.setSelection(editable.length());
                }
            }

        });
    }

    @Override
    public void setTask(Task t, boolean isReadOnly) {
        this.task = t;
        // EMPTY makes onTaskUpdated rebuild the tokens from scratch.
        onTaskUpdated(t, Collections.singletonList(TaskPropertyType.EMPTY), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);
    }

    @Override
    public void onTaskChanged(Task task) {
        // Clearing focus here fires the focus listener, which may save pending edits into the task
        // this view still holds.
        closeRevealIfOpen(false);
    }

    @Override
    public void onTaskUpdated(@Nullable Task t, @NonNull List<Integer> modifiedTypes, AbstractEventTaskType.EventTaskUpdateScope scope) {
        // The task is stored even when the modified types are ignored, so a later save targets the
        // latest task.
        this.task = t;
        if (modifiedTypes.contains(TaskPropertyType.EMPTY)
                ||
                modifiedTypes.contains(TaskPropertyType.TAGS)) {

            updatingTags = true;
            // A null task or one with a tag count of zero just empties the field.
            if ((t != null) && (t.getTagsCount() > 0)) {
                tagsPreview.clearTokens();
                List<Tag> tags = TagsUtil.parseTags(t.getTags());
                if ((A2DOApplication.getSettings() != null) && (A2DOApplication.getSettings().isTagsUsingAlphaSort())) {
                    // The parsed list is sorted in place, ignoring case, when the setting is on;
                    // "work", "Home", "errand" become "errand", "Home", "work".
                    Collections.sort(tags, (o1, o2) -> o1.getTitle().compareToIgnoreCase(o2.getTitle()));
                }
                for (Tag tag : tags) {
                    tagsPreview.addToken(tag);
                }
            } else {
                tagsPreview.clearTokens();
            }
            updatingTags = false;
        }

        // Editing and enabled state follow isEditable() on every update. A disabled field also
        // blocks the focus-gain branch above.
        if (task != null) {
            tagsPreview.setEnableEditing(task.isEditable());
            tagsPreview.setEnabled(task.isEditable());
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
        // Passing true here also hides the soft keyboard when the field had focus.
        closeRevealIfOpen(true);
    }

    @Override
    public boolean closeRevealIfOpen(boolean keepFocus) {
        // Always reports false, whether or not focus was released.
        releaseFocus(keepFocus);
        return false;
    }

    /**
     * Clears the focus of the tags field unless focus is to be kept; the cursor is left visible.
     *
     * @param keepFocus
     * @return true if focus is kept.
     */
    public boolean updateFocus(boolean keepFocus) {
        // With keepFocus false, focus is dropped; with true, the method only reports whether the
        // field already has focus and never requests it.
        if (!keepFocus) {
            tagsPreview.clearFocus();
            tagsPreview.setCursorVisible(true);
            return false;
        } else if (tagsPreview.hasFocus()) {
            tagsPreview.setCursorVisible(true);
            return true;
        }
        return false;
    }

    /**
     * Invoked to release any focused text fields within the native Views that are a part of this editor container.
     *
     * @param hideKeyboard - if is to also hide the keyboard.
     */
    private void releaseFocus(boolean hideKeyboard) {
        // Acts only when the field has focus. Clearing it triggers the focus listener, which may
        // save.
        if (tagsPreview.hasFocus()) {
            tagsPreview.clearFocus();
            tagsPreview.setCursorVisible(false);
            if (hideKeyboard)
                ViewUtils.hideSoftKeyboard(getContext(), tagsPreview);
        }
    }

    /**
     * Reached only from the focus listener, after it has checked that task is non-null and
     * editable.
     */
    private void saveTags() {
        List<Tag> objects = tagsPreview.getObjects();
        // The tokens become a display string and are resolved against stored tags. The adapter's
        // loaded list is used if present; otherwise all tags come from the DAO.
        if ((objects != null) && (objects.size() > 0)) {
            List<Tag> dbTags = ((TagsEditText.TagsAutoCompletionAdapter) tagsPreview.getAdapter()).getLoadedTags();
            if (dbTags == null)
                dbTags = A2DOApplication.getTodoDAO().getAllTags(false, null);
            List<Tag> resolved = TagsUtil.resolveTags(TagsUtil.toDisplayString(objects, false), dbTags, ",");

            // addMissingTags gets the resolved list before it is serialized into the task's tags.
            A2DOApplication.getTodoDAO().addMissingTags(resolved, false, true);
            task.setTags(TagsUtil.serializeTags(resolved));
        } else task.setTags("");
        // Only a non-temporary task whose isDirty() is true is saved and announced as a TAGS
        // update.
        if ((!task.isTemporary()) && task.isDirty()) {
            task.save(A2DOApplication.getTodoDAO().getEntityManager());
            BroadcastManager.notifyTaskUpdated(task, TaskPropertyType.TAGS, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);
        }
    }

    public interface TagsViewerListener {
        void onClicked();
    }
}
