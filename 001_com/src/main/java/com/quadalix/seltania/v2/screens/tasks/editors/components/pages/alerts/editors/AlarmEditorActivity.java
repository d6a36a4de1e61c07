/*
 * Hosts the alarm editor fragment as a full-screen activity and hands the edited alarm back to the
 * caller as an activity result. onCreate fills the alarm, isNew and checklist-subtask fields from
 * the launching intent and passes them to a new fragment. The fragment answers through onSave or
 * onCancel, and both paths end in finish, which tells the fragment before the activity closes.
 * Callers read the result with getAlarmExtra and isNewExtra.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;
import in.workarounds.bundler.annotations.State;
import in.workarounds.bundler.parceler.ParcelerSerializer;

import org.parceler.Parcels;

@RequireBundler
public class AlarmEditorActivity extends AppCompatActivity implements AlarmEditorFragment.Callback {

    /**
     * Result extra key for the Parcels-wrapped alarm written by onSave; getAlarmExtra reads it
     * back.
     */
    static final String DATA_KEY = "data";
    static final String IS_NEW_KEY = "isnew";

    @Arg(serializer = ParcelerSerializer.class)
    @State
    @Required(false)
    Alarm alarm;

    @Arg
    @State
    @Required(false)
    boolean isNew;

    @Arg
    @State
    @Required(false)
    boolean isTaskSubtaskOfChecklist;

    AlarmEditorFragment fragment;

    /**
     * Returns null when the result intent is null or lacks the extra, as with a cancelled result
     * that carries no data.
     */
    public static Alarm getAlarmExtra(Intent data) {
        return data != null && data.hasExtra(DATA_KEY)
                ? Parcels.<Alarm>unwrap(data.getParcelableExtra(DATA_KEY))
                : null;
    }

    public static boolean isNewExtra(Intent data) {
        return data != null ? data.getBooleanExtra(IS_NEW_KEY, false) : false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the fragment is built so the three fields hold the launch values instead
        // of their defaults.
        Bundler.inject(this);


        fragment = Bundler.alarmEditorFragment()
                .setAlarm(alarm)
                .setIsNew(isNew)
                .setIsTaskSubtaskOfChecklist(isTaskSubtaskOfChecklist)
                .build();

        fragment.setCallback(this);

        // Replacing into android.R.id.content lets the fragment fill the window without a layout
        // of the activity's own.
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();

        // The default result is a cancel, so any exit other than onSave, such as back, reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        overridePendingTransition(R.anim.activity_open_enter, R.anim.hold);
    }

    @Override
    public void onSave(Alarm alarm, boolean isNew) {
        setResult(RESULT_OK, new Intent().putExtra(DATA_KEY, Parcels.wrap(alarm)).putExtra(IS_NEW_KEY, isNew));
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void finish() {
        // fragment is assigned in onCreate, and finish relies on that having run.
        fragment.onEditorClosed();
        super.finish();
        // Called after super.finish so the close animation replaces the default exit transition.
        overridePendingTransition(R.anim.hold, R.anim.activity_close_exit);
    }
}
