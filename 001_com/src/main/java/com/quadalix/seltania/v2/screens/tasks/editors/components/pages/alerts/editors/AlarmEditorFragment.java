/*
 * Shows the alarm editing form under a toolbar and passes save or cancel to a Callback owner.
 * onCreateView binds the views, injects the arguments and then lets saved state override them.
 * onViewCreated configures the toolbar and hands the alarm, isNew and checklist flag to the
 * AlertEditorFrameLayout. The form asks this fragment for date and time pickers and receives the
 * picked values through setDate and setTime. Saving reads the edited alarm from the form and sends
 * it with the fragment's isNew flag.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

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

import java.util.Calendar;

@RequireBundler
public class AlarmEditorFragment extends AbstractBase2DoDialogFragment implements AlertEditorFrameLayout.Callback {

    @BindView(R.id.alertEditor)
    AlertEditorFrameLayout alertEditor;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Unbinder unbinder;

    @Arg(serializer = ParcelerSerializer.class)
    @Required(false)
    @State
    Alarm alarm;

    @Arg
    @State
    @Required(false)
    boolean isNew;

    @Arg
    @State
    @Required(false)
    boolean isTaskSubtaskOfChecklist;


    Callback callback;

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_alarmeditor, container, false);

        // Binding must come first because setupToolbar and bindAlertEditor, run later in
        // onViewCreated, use toolbar and alertEditor.
        unbinder = ButterKnife.bind(this, view);

        // Arguments are injected before restoreState so that values saved in instance state win
        // over the launch arguments.
        Bundler.inject(this);

        Bundler.restoreState(this, savedInstanceState);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        bindAlertEditor();
    }

    private void setupToolbar() {
        toolbar.inflateMenu(R.menu.v2_alerteditor);
        // Picks the title from isNew: the new-alarm title when true, the edit title otherwise.
        toolbar.setTitle(!isNew ? R.string.v2_edit_alarm : R.string.v2_new_alarm);

        RTMaterialDesignHelper.colorizeToolbarActions(toolbar, R.color.v2_appbar_editor_main_actionstint);
        RTMaterialDesignHelper.setNavigationItemTinted(toolbar, R.drawable.vector_ic_close, R.color.v2_appbar_editor_main_actionstint);

        // The navigation icon is the tinted close drawable set above, so tapping it cancels the
        // edit.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (callback != null)
                    callback.onCancel();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // Returns true only for the save item, so any other menu item is reported as
                // unhandled.
                boolean b = false;

                switch (item.getItemId()) {
                    case R.id.v2_action_save:
                        saveAlarm();
                        b = true;
                        break;
                }

                return b;
            }
        });
    }

    private void bindAlertEditor() {
        // Also registers this fragment as the form's callback so picker requests come back here.
        alertEditor.setup(alarm, isNew, isTaskSubtaskOfChecklist);
        alertEditor.setCallback(this);
    }

    private void saveAlarm() {
        if (callback != null)
            callback.onSave(alertEditor.getAlert(), isNew);
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the three @State fields so that restoreState in onCreateView can bring them back
        // after recreation.
        Bundler.saveState(this, outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields, after which alertEditor and toolbar are null until the view is
        // created again.
        unbinder.unbind();
    }

    @Override
    public void onRemindBeforeChanged(final int remindBeforeTime) {

    }

    @Override
    public void onDateRequested(final Calendar date) {
        // The picked date is pushed straight into the form; nothing is kept in this fragment.
        new DatePickerDialog().show(AlarmEditorFragment.this, date, new DatePickerDialog.Callback() {
            @Override
            public void onDateSelected(final Calendar date) {
                alertEditor.setDate(date);
            }
        });
    }

    @Override
    public void onAlertCleared() {

    }

    @Override
    public void onTimeRequested(final Calendar dateTime, final boolean includeDateAsWell) {
        // Casts the host to AppCompatActivity, so the fragment must live in one. The time format
        // comes from the application.
        new TimePickerDialog().show((AppCompatActivity) getActivity(), dateTime, A2DOApplication.getTimePickerFormat(), "", new TimePickerDialog.Callback() {
            @Override
            public void onTimeSelected(final Calendar dateTime) {
                // includeDateAsWell from the form's request is passed back unchanged with the
                // picked time.
                alertEditor.setTime(dateTime, includeDateAsWell);
            }
        });
    }

    /**
     * Called from AlarmEditorActivity.finish before the activity closes.
     */
    public void onEditorClosed() {

    }

    /**
     * Implemented by AlarmEditorActivity, which turns onSave into a RESULT_OK result and onCancel
     * into a plain finish.
     */
    interface Callback {
        void onSave(Alarm alarm, boolean isNew);

        void onCancel();
    }
}
