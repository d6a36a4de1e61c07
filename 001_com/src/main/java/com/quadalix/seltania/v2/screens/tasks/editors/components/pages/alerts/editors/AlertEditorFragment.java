/*
 * Edits one alarm inside an AlertEditorFrameLayout under a toolbar with close and save actions.
 * Its values come from the arguments Bundle and, after recreation, from saved state; once the view
 * exists, the toolbar and editor are set up from them. The editor layout sends date and time
 * requests here, which open picker dialogs whose results go back into the editor. Close and save
 * go up to the Callback set by the host activity, and saving hands over the editor's current alarm
 * together with isNew.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalvoto.android.commontools.app.design.RTMaterialDesignHelper;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.v2.base.fragment.AbstractBase2DoDialogFragment;
import com.quadalix.seltania.v2.dialogs.DatePickerDialog;
import com.quadalix.seltania.v2.dialogs.TimePickerDialog;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;
import in.workarounds.bundler.annotations.State;
import in.workarounds.bundler.parceler.ParcelerSerializer;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

@RequireBundler
public class AlertEditorFragment extends AbstractBase2DoDialogFragment implements AlertEditorFrameLayout.Callback {
    @BindView(R.id.alertEditor)
    AlertEditorFrameLayout alertEditor;

    /**
     * Set by the host; while it is null, the close and save actions do nothing.
     */
    private Callback callback;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @Arg(serializer = ParcelerSerializer.class)
    @Required(false)
    @State
    Alarm alarm;
    @Arg
    @Required(false)
    @State
    boolean isNew;
    @Arg
    @Required(false)
    @State
    boolean isTaskSubtaskOfChecklist;
    @Arg
    @Required(false)
    @State
    boolean needCustomAlert;

    private Unbinder unbinder;

    /**
     * Depends on onCreateView having injected the fields and bound alertEditor, which is why it
     * runs from onViewCreated.
     */
    private void bindEditor() {
        alertEditor.setAlert(alarm, isNew, isTaskSubtaskOfChecklist, needCustomAlert);
        alertEditor.setCallback(this);
    }

    private void setUpToolbar() {
        toolbar.inflateMenu(R.menu.v2_alerteditor);
        toolbar.setTitle(isNew ? R.string.v2_new_alarm : R.string.v2_edit_alarm);
        RTMaterialDesignHelper.tintToolbarIcons(toolbar, R.color.v2_appbar_editor_main_actionstint);
        RTMaterialDesignHelper.setTintedNavigationIcon(toolbar, R.drawable.vector_ic_close, R.color.v2_appbar_editor_main_actionstint);

        toolbar.setNavigationOnClickListener(v -> {
            if (callback != null)
                callback.onCloseRequested();
        });

        // Only the save item is handled; returning false for any other item leaves it to other
        // handlers.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.v2_action_save) {
                saveAlarm();
                return true;
            }

            return false;
        });
    }

    private void saveAlarm() {
        // Saves the alarm that the editor returns now, not the alarm field, so the changes made in
        // the layout are what the host receives.
        if (callback != null) callback.onAlarmSaved(alertEditor.getAlert(), isNew);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_alarmeditor, container, false);
        // ButterKnife looks up AlertEditorFragment_ViewBinding for this class, which fills
        // alertEditor and toolbar and is returned as the Unbinder.
        unbinder = ButterKnife.bind(this, view);

        // The arguments are applied first and saved state second, so values kept across recreation
        // win over the original arguments; a null savedInstanceState leaves the arguments in
        // place.
        Bundler.inject(this, getArguments());
        Bundler.restoreState(this, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding throws once its bindings are already cleared; any exception from unbinding
        // is ignored here.
        try { unbinder.unbind(); } catch (Exception e) {}
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundler.saveState(this, outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so both views are bound and the fields hold their final values.
        setUpToolbar();
        bindEditor();
    }

    @Override
    public void onAlertUpdated() {}

    public void onEditorClosed() {}

    @Override
    public void onDatePicked(LocalDate date) {
        if (canShowDialog()) {
            DatePickerDialog dp = new DatePickerDialog();
            // The picker opens on the requested date, and the date the user chooses is written
            // back with setCustomDate.
            dp.show(this, date, pickedDate -> {
                alertEditor.setCustomDate(pickedDate);
            });
        }
    }

    @Override
    public void onTimePicked(LocalTime time, boolean allDay) {
        if (canShowDialog()) {
            TimePickerDialog dp = new TimePickerDialog();
            // allDay is taken from the request and passed back unchanged with the chosen time.
            dp.show((AppCompatActivity) getActivity(),
                    time,
                    A2DOApplication.is24HourFormat(),
                    "",
                    pickedTime -> alertEditor.setCustomTime(pickedTime, allDay));
        }
    }

    @Override
    public void onPresetSelected(int preset) {}

    /**
     * Implemented by AlertEditorActivity, which finishes on close and returns the saved alarm as
     * its result.
     */
    interface Callback {
        void onCloseRequested();
        void onAlarmSaved(Alarm alarm, boolean isNew);
    }
}
