/*
 * Shows a short preview of a task's notes in a TextView and reports taps to an optional listener.
 * setTask stores the task and calls onTaskUpdated. onTaskUpdated ignores the modified types and
 * scope and rebuilds the text on every call. The preview text comes from the task. It is rendered
 * through a lazily created MarkdownManager when the markdown editor setting is on and pro features
 * are unlocked; otherwise null is passed instead. The view is never hidden here, and a null task
 * shows empty text.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.previews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes.MarkdownManager;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;

import hugo.weaving.DebugLog;

import java.util.Arrays;
import java.util.List;

public class NotesViewer extends FrameLayout implements View.OnClickListener, ITaskEditorDataViewer {

    TextView previewView;
    NotesViewerListener listener;
    /**
     * Last task passed to setTask or onTaskUpdated; may be null.
     */
    Task task;

    public NotesViewer(@NonNull Context context) {
        this(context, null);
    }

    public NotesViewer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotesViewer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Created on the first onTaskUpdated call and reused for every later preview.
     */
    private MarkdownManager markdownManager;

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.v2_view_task_properties_viewer_notes, this, true);

        previewView = findViewById(R.id.taskNotePreview);
        previewView.setOnClickListener(this);

        // Tint the notes icon and the arrow
        if (Build.VERSION.SDK_INT < 23) {
            // Below API 23 the drawables are tinted in code. mutate() gives each drawable its own
            // state, so the tint doesn't carry over to other users of the same resource.
            Drawable dIcon = getContext().getDrawable(R.drawable.vector_taskaddeditnotesiconsmall).mutate();
            DrawableCompat.setTint(dIcon, getContext().getResources().getColor(R.color.v2_editor_icon_color));
            Drawable dArrow = getContext().getDrawable(R.drawable.vector_ic_right).mutate();
            DrawableCompat.setTint(dArrow, getContext().getResources().getColor(R.color.v2_editor_icon_color));
            // Left and right are absolute positions in this call, so they are swapped by hand for
            // right-to-left layouts. This keeps the icon at the start edge and the arrow at the
            // end edge.
            if (getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                previewView.setCompoundDrawablesWithIntrinsicBounds(dArrow, null, dIcon, null);
            } else
                previewView.setCompoundDrawablesWithIntrinsicBounds(dIcon, null, dArrow, null);
        }
    }

    @Override
    public void setTask(Task t, boolean isReadOnly) {
        this.task = t;
        // The modified list doesn't matter here, because onTaskUpdated redraws unconditionally.
        onTaskUpdated(t, Arrays.asList(TaskPropertyType.EMPTY), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);
    }

    @Override
    public void onTaskChanged(Task task) {}

    public NotesViewerListener getNotesViewerListener() {
        return listener;
    }

    @Override
    @DebugLog
    public void onClick(View v) {
        // Taps are dropped while no listener is set.
        if (listener != null)
            listener.onClicked();
    }

    public void setNotesViewerListener(NotesViewerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTaskUpdated(@Nullable Task task, @NonNull List<Integer> modifiedTypes, AbstractEventTaskType.EventTaskUpdateScope scope) {
        this.task = task;
        if (markdownManager == null)
            markdownManager = new MarkdownManager();

        CharSequence textToShow = "";
        if (task != null)
            textToShow = task.getDynNotesPreview(A2DOApplication.getSettings().isMarkdownEditor() && !A2DOApplication.getInstance().isProFeatureLocked() ? markdownManager : null);

        // When the preview length reaches the note_preview_size resource value, "..." is appended;
        // with a size of 100, a 100-character preview becomes 103 characters. The toString()
        // concatenation produces a plain String, so any spans on the preview are dropped.
        if (textToShow.length() >= getResources().getInteger(R.integer.note_preview_size)) {
            textToShow = textToShow.toString() + "...";
        }

        previewView.setText(textToShow);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public boolean closeRevealIfOpen(boolean keepFocus) {
        // There is no reveal to close, so it always reports false.
        return false;
    }

    public interface NotesViewerListener {
        void onClicked();
    }
}
