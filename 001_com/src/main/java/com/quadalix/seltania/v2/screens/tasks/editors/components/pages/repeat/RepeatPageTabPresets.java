/*
 * Shows the fixed list of repeat presets for a task and reports a picked preset as a recurrence
 * type and interval. Construction inflates the layout into this FrameLayout, finds the
 * RecyclerView and attaches a RepeatPresetsAdapter that calls back into onPresetSelected. showTask
 * only moves the check mark. A click goes from the row to the adapter, which marks the row and
 * calls this view, which passes the pair on to the tab listener.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.repeat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.v2.components.TaskListItemDivider;

import hugo.weaving.DebugLog;

public class RepeatPageTabPresets extends FrameLayout implements RepeatPresetsAdapter.Callback {

    private RecyclerView presetsList;

    private RepeatPresetsAdapter presetsAdapter;
    private RepeatPresetsTabListener tabListener;

    public interface RepeatPresetsTabListener {
        void onRecurrenceChanged(int recurrrenceType, int recurrenceValue);
    }

    public RepeatPageTabPresets(@NonNull Context context) {
        // The shorter constructors pass null and zero down, so every constructor ends in the same
        // initView call.
        this(context, null);
    }

    public RepeatPageTabPresets(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepeatPageTabPresets(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RepeatPageTabPresets(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void setupRecyclerView() {
        // The adapter is built with this view as its callback and fills its rows in its own
        // constructor.
        this.presetsAdapter = new RepeatPresetsAdapter(this);
        presetsList.setLayoutManager(new LinearLayoutManager(getContext()));
        presetsList.setItemAnimator(new DefaultItemAnimator());
        presetsList.setAdapter(presetsAdapter);
        TaskListItemDivider divider = new TaskListItemDivider(getContext(), null, null, true, -1);
        divider.setLeftInset(0f);
        presetsList.addItemDecoration(divider);
    }

    @DebugLog
    protected void initView() {
        // The layout is inflated and attached to this view first, so that findViewById can find
        // the list.
        LayoutInflater.from(getContext()).inflate(R.layout.v2_view_task_propertypage_repeat_page_presets, this, true);
        presetsList = findViewById(R.id.repeatPresetsList);
        setupRecyclerView();
    }

    public void setPresetsTabListener(RepeatPresetsTabListener listener) {
        this.tabListener = listener;
    }

    public void showTask(Task task) {
        // A null task leaves the current selection unchanged.
        if (task != null) {
            // A recurrence that matches no listed preset maps to Custom, which has no row, so
            // every row ends up unchecked.
            presetsAdapter.setSelectedPreset(RepeatPresetType.fromRecurrence(task.getRecurrenceType(), task.getRecurrenceValue()));
        }
    }

    @Override
    public void onPresetSelected(RepeatPresetType presetType) {
        // With no listener set, a pick only updates the check marks in the adapter.
        if (tabListener != null) {
            tabListener.onRecurrenceChanged(presetType.getRecurrenceType(), presetType.getInterval());
        }
    }
}
