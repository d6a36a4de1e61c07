/*
 * Hosts the alert editor fragment over the whole window and turns its outcome into an activity
 * result. The four arguments arrive through Bundler.inject and are passed to a new
 * AlertEditorFragment as its arguments. The fragment reports back through the Callback methods: a
 * close request finishes with RESULT_CANCELED, and a save finishes with RESULT_OK and the alarm
 * wrapped with Parceler under EXTRA_DATA, plus the isNew flag. Callers read that result with the
 * two static helpers.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;
import in.workarounds.bundler.annotations.State;
import in.workarounds.bundler.parceler.ParcelerSerializer;

import org.parceler.Parcels;

@RequireBundler
public class AlertEditorActivity extends AppCompatActivity implements AlertEditorFragment.Callback {
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_IS_NEW = "isnew";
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
    AlertEditorFragment fragment;

    /**
     * Returns null for a null intent or one without EXTRA_DATA; otherwise it unwraps the Parceler
     * wrapper that onAlarmSaved put there.
     */
    public static Alarm getAlarmFromIntent(Intent data) {
        if (data != null)
            if (data.hasExtra(EXTRA_DATA)) {
                return Parcels.unwrap(data.getParcelableExtra(EXTRA_DATA));
            }

        return null;
    }

    /**
     * A null intent or a missing extra both read as false.
     */
    public static boolean isNewFromIntent(Intent data) {
        if (data != null)
            return data.getBooleanExtra(EXTRA_IS_NEW, false);

        return false;
    }

    @Override
    public void finish() {
        // The fragment is created in onCreate, so finish relies on onCreate having run; the
        // fragment is told before the activity goes away.
        fragment.onEditorClosed();
        super.finish();
        // Called after finish so that these animations replace the default closing transition.
        overridePendingTransition(R.anim.hold, R.anim.activity_close_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that it applies to the views created
        // from then on.
        if (!ViewUtils.isTabletVersion(this))
            setTheme(R.style.A2DOV2_Theme);

        super.onCreate(savedInstanceState);

        // Fills the @Arg fields from the launching intent before they are handed to the fragment
        // below.
        Bundler.inject(this);

        setFinishOnTouchOutside(false);

        fragment = new AlertEditorFragment();
        fragment.setArguments(Bundler.alertEditorFragment()
                .setAlarm(alarm)
                .setIsNew(isNew)
                .setTaskSubtaskOfChecklist(isTaskSubtaskOfChecklist)
                .setNeedCustomAlert(needCustomAlert)
                .build());

        fragment.setCallback(this);
        // commitNow attaches the fragment at once, so its view and toolbar exist by the time
        // onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        // Cancelled is the default, so leaving by back or close gives RESULT_CANCELED; only
        // onAlarmSaved replaces it.
        setResult(RESULT_CANCELED);
        overridePendingTransition(R.anim.activity_open_enter, R.anim.hold);
    }

    @Override
    public void onBackPressed() {
        // Only a new alarm that already has a time, either relative to the due time or a nonzero
        // next alarm time, needs confirmation before it is dropped. Delete closes the editor with
        // the cancelled result, and Cancel leaves the editor open.
        if (isNew && alarm != null && (alarm.isRelativeToDueTime() || alarm.getNextAlarmTime() != 0)) {
            new MaterialDialog.Builder(this)
                    .content(R.string.v2_delete_alert)
                    .positiveText(R.string.delete)
                    .negativeText(R.string.cancel)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (which == DialogAction.POSITIVE) {
                        onCloseRequested();
                    } else if (which == DialogAction.NEGATIVE) {
                    }
                }
            }).show();

            // Skips super so that back does not finish the activity while the dialog is showing.
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    @Override
    public void onAlarmSaved(Alarm alarm, boolean isNew) {
        setResult(RESULT_OK,
                new Intent()
                        .putExtra(EXTRA_DATA, Parcels.wrap(alarm))
                        .putExtra(EXTRA_IS_NEW, isNew));
        finish();
    }
}
