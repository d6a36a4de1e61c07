/*
 * Shows a task's locations as tokens in a LocationsEditText and forwards taps on that field to an
 * optional listener. setTask passes the task to onTaskUpdated with the EMPTY marker. onTaskUpdated
 * clears and refills the tokens when EMPTY or LOCATIONS is among the modified types. Each parsed
 * location is looked up by title through the DAO, and the stored entity is what goes into the
 * field. Visibility is recomputed on every update, whatever the modified types.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.previews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.components.text.LocationsEditText;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;
import com.quadalix.seltania.v2.utils.LocationsUtil;

import java.util.Collections;
import java.util.List;

public class LocationsViewer extends FrameLayout implements ITaskEditorDataViewer {

    private LocationsEditText locationsPreview;
    /**
     * Package-private listener; while it is null, taps on the preview do nothing.
     */
    LocationsViewerListener listener;

    public LocationsViewer(@NonNull Context context) {
        this(context, null);
    }

    public LocationsViewer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationsViewer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setLocationsViewerListener(LocationsViewerListener listener) {
        this.listener = listener;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.v2_view_task_properties_viewer_location, this, true);

        locationsPreview = findViewById(R.id.taskLocationsPreview);
        locationsPreview.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClicked();
            }
        });
    }

    @Override
    public void setTask(Task t, boolean isReadOnly) {
        // EMPTY in the modified list sends onTaskUpdated down its full rebuild branch, as for a
        // freshly loaded task.
        onTaskUpdated(t, Collections.singletonList(TaskPropertyType.EMPTY), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);
    }

    @Override
    public void onTaskChanged(Task task) {}

    @Override
    public void onTaskUpdated(@Nullable Task t, @NonNull List<Integer> modifiedTypes, AbstractEventTaskType.EventTaskUpdateScope scope) {
        if (modifiedTypes.contains(TaskPropertyType.EMPTY)
                ||
            modifiedTypes.contains(TaskPropertyType.LOCATIONS)) {
                // Tokens are cleared before the refill so repeated updates don't stack duplicates.
                // A null task leaves the field empty.
                locationsPreview.clearTokens();
            List<Location> locations = (t != null ? LocationsUtil.parseLocations(t.getLocations()) : null);
            if (locations != null) {
                for (Location l : locations) {
                    // The token holds the DAO's record found by the parsed title, not the parsed
                    // Location itself.
                    Location dbLocation = A2DOApplication.getTodoDAO().getLocationByTitle(l.getTitle(), false);
                    locationsPreview.addToken(dbLocation);
                }
            }
        }

        // Visibility depends only on whether the task has a LOCATIONS value, so a task without
        // locations hides the whole row.
        if (t != null && t.doesHaveValueForProperty(TaskPropertyType.LOCATIONS))

            setVisibility(VISIBLE);
        else
            setVisibility(GONE);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean closeRevealIfOpen(boolean keepFocus) {
        // There is no reveal to close here, so it always reports false.
        return false;
    }

    public interface LocationsViewerListener {
        void onClicked();
    }
}
