/*
 * Shows a fixed list of alert offsets relative to a task's due time, ticks the one that matches
 * the current alarm and applies a tapped offset to that alarm. Setup inflates the layout and
 * attaches a PresetsAdapter. The adapter calls back into this view through isPresetActive to
 * decide which row is ticked, and through onPresetSelected when a row is tapped. The alarm starts
 * null, so setAlarm must come before any tap, and refresh or updateSelection re-reads the ticks
 * afterwards.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.v2.components.TaskListItemDivider;

public class AlertEditorTabPresets extends FrameLayout implements PresetListItem.Callback, PresetsAdapter.Callback {
    private Alarm alarm;
    private Callback callback;

    public AlertEditorTabPresets(Context context) {
        super(context);
        setup();
    }

    public AlertEditorTabPresets(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlertEditorTabPresets(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AlertEditorTabPresets(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    @BindView(R.id.presetsList)
    RecyclerView presetsList;

    /**
     * This initializer runs after the super constructor and before setup(), so it does not
     * overwrite the adapter that setup creates.
     */
    private PresetsAdapter adapter = null;

    private void setup() {
        // The layout is inflated into this FrameLayout before binding, because presetsList exists
        // only after inflation.
        inflate(getContext(), R.layout.v2_view_task_propertypage_alerts_editor_presets, this);
        ButterKnife.bind(this);

        // The adapter calls isPresetActive while it is being constructed. alarm is still null at
        // that point, so no row is ticked yet.
        adapter = new PresetsAdapter(this);
        presetsList.setLayoutManager(new LinearLayoutManager(getContext()));
        presetsList.setItemAnimator(new DefaultItemAnimator());
        presetsList.setAdapter(adapter);

        TaskListItemDivider taskListItemDivider = new TaskListItemDivider(getContext(), null, null, true, -1);
        taskListItemDivider.setLeftInset(0f);
        presetsList.addItemDecoration(taskListItemDivider);
    }

    @Override
    public void onPresetClick(PresetListItem preset) {
        onPresetSelected(preset.getOffset());
    }

    @Override
    public void onPresetSelected(int preset) {
        // alarm is used without a null check, so setAlarm must already have been called when a row
        // is tapped. By the time this runs, the adapter has already moved the tick.
        alarm.updateFromPreset(preset);
        if (callback != null)
            callback.onPresetChanged();
    }

    public void updateSelection() {
        if (adapter != null) {
            adapter.refreshSelection();
        }
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Reads the ticked row from the adapter, not from the alarm. It gives 0 both for the 0 preset
     * and when no row is ticked.
     */
    public int getSelectedPreset() {
        return adapter.getSelectedOffset();
    }

    // presets are minutes relative to the due time; the alarm stores the offset in milliseconds
    @Override
    public boolean isPresetActive(int preset) {
        // Only alarms relative to the due time can match. A preset matches when the stored offset
        // equals its minutes times 60000; for example, -15 gives -900000 ms. Any offset outside
        // the eleven listed gives false.
        if ((alarm == null) || (!alarm.isRelativeToDueTime()))
            return false;

        if (preset == 0) {
            return (alarm.getNextAlarmTime() == 0);
        }

        if (preset == -5) {
            return (alarm.getNextAlarmTime() == -300000L);
        }

        if (preset == -10) {
            return (alarm.getNextAlarmTime() == -600000L);
        }

        if (preset == -15) {
            return (alarm.getNextAlarmTime() == -900000L);
        }

        if (preset == -30) {
            return (alarm.getNextAlarmTime() == -1800000L);
        }

        if (preset == -60) {
            return (alarm.getNextAlarmTime() == -3600000L);
        }

        if (preset == -120) {
            return (alarm.getNextAlarmTime() == -7200000L);
        }

        if (preset == -360) {
            return (alarm.getNextAlarmTime() == -21600000L);
        }

        if (preset == -720) {
            return (alarm.getNextAlarmTime() == -43200000L);
        }

        if (preset == -1440) {
            return (alarm.getNextAlarmTime() == -86400000L);
        }

        if (preset == -2880) {
            return (alarm.getNextAlarmTime() == -172800000L);
        }

        return false;
    }

    /**
     * Does not update the ticks; call refresh or updateSelection afterwards.
     */
    public void setAlarm(Alarm alarm) {
        this.alarm = alarm;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void refresh() {
        adapter.refreshSelection();
    }

    public boolean hasMatchingPreset() {
        // True when the alarm's offset equals any of the eleven offsets the adapter lists. This
        // guard repeats the one in isPresetActive, so a null alarm or one not relative to the due
        // time gives false.
        if ((alarm == null) || (!alarm.isRelativeToDueTime())) {
            return false;
        } else {
            if (isPresetActive(0))
                return true;
            else if (isPresetActive(-5))
                return true;
            else if (isPresetActive(-10))
                return true;
            else if (isPresetActive(-15))
                return true;
            else if (isPresetActive(-30))
                return true;
            else if (isPresetActive(-60))
                return true;
            else if (isPresetActive(-120))
                return true;
            else if (isPresetActive(-360))
                return true;
            else if (isPresetActive(-720))
                return true;
            else if (isPresetActive(-1440))
                return true;
            else if (isPresetActive(-2880))
                return true;
        }

        return false;
    }

    public interface Callback {
        public void onPresetChanged();
    }

}
