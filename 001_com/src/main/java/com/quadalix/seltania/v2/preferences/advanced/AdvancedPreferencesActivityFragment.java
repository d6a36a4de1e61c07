/*
 * Builds the advanced settings screen from an XML resource and wires each entry to an action. The
 * time zone and default time entries open other activities, and the diagnostics entry shares the
 * log file as a FileProvider URI through an email chooser. The reset entry clears the database
 * after a confirmation dialog, and the test-data switch stores its new value and then exits the
 * process. While resumed, the fragment listens for shared preference changes and records which
 * keys changed, so that onPause posts at most one task-list refresh event on RxBus.
 * refreshPreferenceState re-syncs summaries and enabled state from AppSettings on resume, after
 * the reset dialog closes and after the floating time zone switch changes.
 */
package com.quadalix.seltania.v2.preferences.advanced;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.receivers.BootReceiver;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventTaskListShouldRefresh;
import com.quadalix.seltania.v2.preferences.AppSettings;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.TimeUtils;

import in.workarounds.bundler.Bundler;

import java.io.File;

public class AdvancedPreferencesActivityFragment extends PreferenceFragmentCompat implements  SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Assigned in onCreatePreferences; refreshPreferenceState and the change callback dereference
     * them, so neither may run before that.
     */
    private Preference timezonePreference;
    private SwitchPreference testDataPreference;
    private ListPreference startOfWeekPreference;

    /**
     * Set by onSharedPreferenceChanged and read by onPause to choose which refresh event to post.
     */
    private boolean dueTimeOverdueChanged = false;
    private boolean testDataChanged = false;

    private AppSettings appSettings;

    /**
     * The test-data switch is shown only in debuggable builds, and the time zone entry is disabled
     * while the floating time zone setting is on.
     */
    private void refreshPreferenceState() {
        testDataPreference.setVisible(AppTools.isAppDebuggable());
        // A ListPreference entry is the visible label for the stored value, so the summary shows
        // what the user picked.
        startOfWeekPreference.setSummary(startOfWeekPreference.getEntry());
        timezonePreference.setSummary(TimeUtils.timeZoneDisplayName());
        timezonePreference.setEnabled(!appSettings.isUseFloatingTimezone());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML must be loaded first; findPreference returns null for keys that are not in the
        // inflated hierarchy.
        addPreferencesFromResource(R.xml.preferences_advanced);

        startOfWeekPreference = (ListPreference) findPreference(getString(R.string.v2_prefs_start_of_week));
        timezonePreference = findPreference(getString(R.string.v2_prefs_timezone));
        SwitchPreference useFloatingTimezonePreference = (SwitchPreference) findPreference(getString(R.string.v2_prefs_use_floating_timezone));

        Preference emailPref = this.findPreference("adv_email_pref");
        Preference resetPref = this.findPreference("adv_reset_pref");
        Preference defaultTimePreference = findPreference("defduetime_prefscreen");
        Preference defaultStartTimePreference = findPreference("defstarttime_prefscreen");

        testDataPreference = (SwitchPreference) findPreference(getString(R.string.v2_prefs_use_test_data));

        // The listeners below and refreshPreferenceState read appSettings, so it must be set
        // before they can run.
        appSettings = A2DOApplication.getSettings();

        timezonePreference.setSummary(TimeUtils.timeZoneDisplayName());
        timezonePreference.setEnabled(!appSettings.isUseFloatingTimezone());
        timezonePreference.setOnPreferenceClickListener(preference -> {
            startActivity(Bundler.timeZonePickerActivity().setAppLevel(true).intent(getActivity()));
            return true;
        });

        // false opens the default time screen for the due time; the start-time entry below passes
        // true.
        defaultTimePreference.setOnPreferenceClickListener(preference -> {
            startActivity(Bundler.defaultTimePreferenceActivity(false).toIntent(getActivity()));
            return true;
        });

        defaultStartTimePreference.setOnPreferenceClickListener(preference -> {
            startActivity(Bundler.defaultTimePreferenceActivity(true).toIntent(getActivity()));
            return true;
        });

        // Preference for sending diagnostic logs
        emailPref.setOnPreferenceClickListener(preference -> {
            // getActivity is null once the fragment is detached. Both paths return true, so the
            // click counts as handled either way.
            if (getActivity() != null) {
                // Adds a version line to the log just before it is shared.
                Log.info("About", "2Do version: 2.15, build: 6629");
                final File file = Log.getLogFile();
                // A missing, absent or unreadable log file ends with a toast and no dialog.
                if (file == null || !file.exists() || !file.canRead()) {
                    Toast.makeText(getActivity(), "Sorry, there are no diagnostics on this device to report!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Closes the file log before the file is handed to another app.
                    Log.closeFileLog();

                    new MaterialDialog.Builder(getActivity())
                        .title(R.string.please_note)
                        .content(R.string.logs_explain_message)
                        .positiveText(R.string.ok)
                        .onPositive((dialog, which) -> {
                            // The authority string must match the FileProvider declared for the
                            // app, or getUriForFile throws. The log file is looked up again here.
                            Uri contentUri = FileProvider.getUriForFile(getActivity(),
                                    "com.quadalix.seltania.fileprovider", Log.getLogFile());

                            // The resolved MIME type is only logged; the share intent below sets
                            // text/plain itself.
                            String type = getActivity().getContentResolver().getType(contentUri);

                            android.util.Log.i("2Do", "LOG CONTENT: " + contentUri + "   Type: " + type);

                            // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content
                            // URI, which it could not open otherwise.
                            Intent sendIntent = ShareCompat.IntentBuilder.from(getActivity())
                                    .setType("text/plain")
                                    .setSubject("Android Diagnostic Logs: " + AppTools.getVersionName() + "(" + AppTools.getBuildNumber() + ")")
                                    .setEmailTo(new String[] {"logs@vendor.example"})
                                    .setText("Please briefly explain why you're sending these logs:\n\n")
                                    .setStream(contentUri)
                                    .createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // If no activity can handle the chooser, a toast is shown instead of
                            // starting it.
                            if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null)
                                startActivity(sendIntent);
                            else {
                                Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();
                }
                return true;
            }
            Log.error("DIAGNOSTICS", "Failed to send diagnostics: Activity is null");
            return true;
        });

        // Preference for data reset
        resetPref.setOnPreferenceClickListener(preference -> {

            // Without a context no dialog is shown, but the click is still reported as handled.
            if (getContext() != null) {
                new MaterialDialog.Builder(getContext())
                    .content(R.string.reset_app_data_warning)
                    .title(R.string.warning_warning)
                    .positiveText(R.string.yes_reset_all)
                    .negativeText(R.string.cancel)
                    .onAny((dialog, which) -> {
                        if (which == DialogAction.POSITIVE) {
                            // Only the positive button resets the database.
                            A2DOApplication.getInstance().getEntityManager().resetDatabase(true);
                        }
                        refreshPreferenceState();
                    }).show();
            }

            return true;
        });

        testDataPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // The stored value is still the old one while this listener runs, so true here means
            // the switch is being turned off. Only a database file whose path contains "demodb" is
            // deleted.
            if (appSettings.isUseTestData()) {
                // from true to false: Remove Test database...
                File db = A2DOApplication.getInstance().getEntityManager().getDbPath();
                if (db != null && db.exists() && db.getAbsolutePath().contains("demodb")) {
                    db.delete();
                }
            }

            // The new value is stored before the process exits so that the next launch reads it.
            appSettings.setUseTestData(((Boolean) newValue).booleanValue());

            // Force restart
            System.exit(0);
            return true;
        });

        useFloatingTimezonePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // The setting is stored before refreshPreferenceState, which reads it to enable or
            // disable the time zone entry.
            appSettings.setUseFloatingTimezone(((Boolean) newValue).booleanValue());
            refreshPreferenceState();

            // An explicit intent targets BootReceiver directly with a custom action for the app
            // time zone change.
            Intent i = new Intent(A2DOApplication.getContext(), BootReceiver.class);
            i.setAction("com.quadalix.seltania.ACTION_APP_TIMEZONE_CHANGED");
            A2DOApplication.getContext().sendBroadcast(i);
            return true;
        });

        // With a null key none of the key branches match; the only effect is removeLoadedKey being
        // called with null.
        onSharedPreferenceChanged(null, null);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so changes made while paused are not recorded.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);

        // A test-data change takes precedence: only one event is posted, carrying false, and true
        // is sent only when just the overdue key changed.
        if (testDataChanged)
            RxBus.instance.postAsync(new EventTaskListShouldRefresh(false, ""));
        else if (dueTimeOverdueChanged)
            RxBus.instance.postAsync(new EventTaskListShouldRefresh(true, ""));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing here picks up a time zone chosen in the picker activity when the user
        // returns.
        refreshPreferenceState();

        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs before the key checks, so AppSettings is told about every changed key, including
        // null.
        appSettings.removeLoadedKey(key);
        if (key != null && getString(R.string.v2_prefs_due_time_can_overdue).equals(key)) {
            dueTimeOverdueChanged = true;
        } else if (key != null && getString(R.string.v2_prefs_use_test_data).equals(key)) {
            testDataChanged = true;
        } else if (key != null && getString(R.string.v2_prefs_start_of_week).equals(key)) {
            startOfWeekPreference.setSummary(startOfWeekPreference.getEntry());
        }
    }

    @Override
    public void setDivider(Drawable divider) {
        // Ignores the divider passed in and always uses the secondary separator drawable.
        super.setDivider(getResources().getDrawable(R.drawable.v2_settings_secondary_separator, null));    }
}
