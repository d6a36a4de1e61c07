/*
 * Drives the notification settings screen: it inflates the notification preference XML, looks up
 * its preferences by key, shows or hides the ones that depend on the API level or on launcher
 * badge support, and keeps titles and summaries in step with the stored settings. While the
 * fragment is resumed it listens to the default SharedPreferences, and it routes each changed key
 * to the follow-up work that key needs: rebuilding notification channels and re-registering
 * alarms, refreshing widgets, posting a list-counter refresh event, or redrawing one summary. The
 * update helpers read values through A2DOApplication.getSettings() and do nothing when their
 * preference was not found.
 */
package com.quadalix.seltania.v2.preferences.notifications;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.alarm.AlertNotificationsHandler;
import com.quadalix.seltania.services.WidgetRefreshingJobService;
import com.quadalix.seltania.svc.AlertsManager;
import com.quadalix.seltania.svc.broadcastevents.uievents.lists.EventListCountersShouldRefresh;
import com.quadalix.seltania.v2.utils.RxBus;

import java.util.Arrays;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationsPreferencesActivityFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Filled in by onCreatePreferences. findPreference returns null for a key that is absent from
     * the XML, which is why the update helpers check these fields for null.
     */
    private SwitchPreference preciseAlertsPreference;
    private ListPreference alarmSoundPreference;
    private ListPreference listCountsPreference;
    private ListPreference snoozeTypePreference;
    private ListPreference nagMeAlertsPreference;
    private Preference dueTimePreference;
    private Preference dueDatePreference;
    private Preference appBadgePreference;
    private Preference appBadgeCategoryPreference;
    private Preference appBadgeDividerPreference;

    /**
     * Sets the badge row's title, not its summary, to the label for the stored badge option code.
     * Codes 0 through 11 each map to one label; for example 3 shows the today string and 7 the
     * next-three-days string. Any other code leaves the current title in place.
     */
    private void updateAppBadgeSummary() {
        if (appBadgePreference != null) {
            int appBadgeOption = Integer.valueOf(A2DOApplication.getSettings().getAppBadge());
            if (appBadgeOption == 0) {
                appBadgePreference.setTitle(getString(R.string.none));
            } else if (appBadgeOption == 1) {
                appBadgePreference.setTitle(getString(R.string.v2_all_tasks_and_subtasks));
            } else if (appBadgeOption == 2) {
                appBadgePreference.setTitle(getString(R.string.overdue));
            } else if (appBadgeOption == 3) {
                appBadgePreference.setTitle(getString(R.string.today));
            } else if (appBadgeOption == 4) {
                appBadgePreference.setTitle(getString(R.string.today_and_tomorrow));
            } else if (appBadgeOption == 5) {
                appBadgePreference.setTitle(getString(R.string.hipriority));
            } else if (appBadgeOption == 6) {
                appBadgePreference.setTitle(getString(R.string.starred));
            } else if (appBadgeOption == 7) {
                appBadgePreference.setTitle(getString(R.string.next_three_days));
            } else if (appBadgeOption == 8) {
                appBadgePreference.setTitle(getString(R.string.next_week));
            } else if (appBadgeOption == 9) {
                appBadgePreference.setTitle(getString(R.string.next_month));
            } else if (appBadgeOption == 10) {
                appBadgePreference.setTitle(getString(R.string.next_six_months));
            } else if (appBadgeOption == 11) {
                appBadgePreference.setTitle(getString(R.string.next_year));
            }
        }
    }

    /**
     * Follows the same pattern for list counts: code 0 shows none, 1 overdue only, and 2 overdue
     * plus undone. Other codes leave the title unchanged.
     */
    private void updateListCountsSummary() {
        if (listCountsPreference != null) {
            int listCountsOption = Integer.valueOf(A2DOApplication.getSettings().getListCounts());
            if (listCountsOption == 0) {
                listCountsPreference.setTitle(getString(R.string.none));
            } else if (listCountsOption == 1) {
                listCountsPreference.setTitle(getString(R.string.v2_list_count_overdue_only));
            } else if (listCountsOption == 2) {
                listCountsPreference.setTitle(getString(R.string.v2_list_count_overdue_undone));
            }
        }
    }

    /**
     * Finds the stored sound value among the list's entry values and shows the entry label at the
     * same index. For example, a value at index 2 of getEntryValues() shows getEntries()[2]. A
     * value not in the list, or a missing activity, leaves the summary as it was.
     */
    private void updateAlarmSoundSummary() {
        if (alarmSoundPreference != null && getActivity() != null) {
            String alarmSound = AlertNotificationsHandler.getAlarmSoundPref();
            List<CharSequence> entryValues = Arrays.asList(alarmSoundPreference.getEntryValues());
            if (entryValues.contains(alarmSound)) {
                alarmSoundPreference.setSummary(alarmSoundPreference.getEntries()[entryValues.indexOf(alarmSound)]);
            }
        }
    }

    /**
     * Maps snooze codes 0 to 8 onto titles that run from 5 minutes up to 1 day; for example, code
     * 4 is 1 hour and code 8 is 1 day. Unknown codes keep the old title.
     */
    private void updateSnoozeTypeSummary() {
        if (snoozeTypePreference != null) {
            int snoozeOption = Integer.valueOf(A2DOApplication.getSettings().getSnoozeType());
            if (snoozeOption == 0) {
                snoozeTypePreference.setTitle(getString(R.string.min_5));
            } else if (snoozeOption == 1) {
                snoozeTypePreference.setTitle(getString(R.string.min_10));
            } else if (snoozeOption == 2) {
                snoozeTypePreference.setTitle(getString(R.string.min_15));
            } else if (snoozeOption == 3) {
                snoozeTypePreference.setTitle(getString(R.string.min_30));
            } else if (snoozeOption == 4) {
                snoozeTypePreference.setTitle(getString(R.string.hour_1));
            } else if (snoozeOption == 5) {
                snoozeTypePreference.setTitle(getString(R.string.hour_2));
            } else if (snoozeOption == 6) {
                snoozeTypePreference.setTitle(getString(R.string.hour_6));
            } else if (snoozeOption == 7) {
                snoozeTypePreference.setTitle(getString(R.string.hour_12));
            } else if (snoozeOption == 8) {
                snoozeTypePreference.setTitle(getString(R.string.day_1));
            }
        }
    }

    /** The nag delay's summary is the label of its stored value. */
    private void updateNagMeAlertsSummary() {
        if (nagMeAlertsPreference != null)
            nagMeAlertsPreference.setSummary(nagMeAlertsPreference.getEntry());
    }

    /**
     * Refreshes every summary from the stored settings. onResume calls it so that values changed
     * while the listener was unregistered are shown.
     */
    private void updateAllSummaries() {
        updateAlarmSoundSummary();
        updateListCountsSummary();
        updateSnoozeTypeSummary();
        updateNagMeAlertsSummary();
        updateAppBadgeSummary();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML must be inflated before any findPreference call, because the lookups search the
        // hierarchy it creates.
        addPreferencesFromResource(R.xml.preferences_notifications);

        preciseAlertsPreference = (SwitchPreference)findPreference(getString(R.string.prefs_use_precise_alerts));
        alarmSoundPreference = (ListPreference)findPreference(getString(R.string.prefs_alarm_sound));
        listCountsPreference = (ListPreference) findPreference(getString(R.string.v2_prefs_list_counts));
        snoozeTypePreference = (ListPreference) findPreference(getString(R.string.v2_prefs_snooze_type));
        nagMeAlertsPreference = (ListPreference) findPreference(getString(R.string.v2_prefs_nagme_alerts));
        dueTimePreference = findPreference("duetime_prefscreen");
        dueDatePreference = findPreference("duedate_prefscreen");
        appBadgePreference = findPreference(getString(R.string.v2_prefs_app_badge));
        appBadgeCategoryPreference = findPreference(getString(R.string.v2_prefs_app_badge_category));
        appBadgeDividerPreference = findPreference(getString(R.string.v2_prefs_app_badge_divider));

        // The precise-alert toggle is shown only on API 23 (M) and up. The XML must define this
        // key, since the switch is used here directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            preciseAlertsPreference.setVisible(true);
        else
            preciseAlertsPreference.setVisible(false);

        // The three badge preferences are hidden together, and only below API 26 when
        // ShortcutBadger.isBadgeCounterSupported returns false. From API 26 on they are always shown.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) && (!ShortcutBadger.isBadgeCounterSupported(getActivity()))) {
            appBadgePreference.setVisible(false);
            appBadgeCategoryPreference.setVisible(false);
            appBadgeDividerPreference.setVisible(false);
        } else {
            appBadgePreference.setVisible(true);
            appBadgeCategoryPreference.setVisible(true);
            appBadgeDividerPreference.setVisible(true);
        }

        // Choosing the sound that is already stored replays it here, and the value "mm" opens the
        // sound picker. Returning true lets the list store the new value.
        alarmSoundPreference.setOnPreferenceChangeListener(
                (preference, newValue) -> {
                    if (AlertNotificationsHandler.getAlarmSoundPref().equals(newValue)) {
                        AlertNotificationsHandler.loadAndPlayAlarmSound();
                    }
                    if (newValue.equals("mm")) {
                        AlertNotificationsHandler.pickAlarmSound(getActivity());
                    }
                    return true;
                });
        // Runs the change handler once with a null key. Only removeLoadedKey(null) happens,
        // because every branch below needs a non-null key.
        onSharedPreferenceChanged(null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is attached only between onResume and onPause, so this fragment does not
        // handle changes made while it is paused. onResume redraws the summaries to catch up on
        // them.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAllSummaries();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for every key, including null, before the key-specific branches. The branches form
        // one else-if chain, so at most one of them runs per change.
        A2DOApplication.getSettings().removeLoadedKey(key);
        // Both ongoing-notification keys schedule the widget refresh job with the same argument,
        // 191919.
        if (key != null && getString(R.string.prefs_show_ongoing_notification).equals(key)) {
            WidgetRefreshingJobService.scheduleWidgetRefreshJob(191919);
        } else if (key != null && getString(R.string.prefs_ongoing_is_secret).equals(key)) {
            WidgetRefreshingJobService.scheduleWidgetRefreshJob(191919);
        } else if (key != null && (getString(R.string.prefs_alarm_sound)).equals(key)) {
            // The sound plays on every change of this key. Channels and alarms are refreshed only
            // when the stored value is not "mm", the value that opens the picker in the list's
            // change listener.
            AlertNotificationsHandler.loadAndPlayAlarmSound();
            if (!"mm".equals(AlertNotificationsHandler.getAlarmSoundPref())) {
                AlertNotificationsHandler.updateNotificationChannels(A2DOApplication.getContext(), true);
                AlertsManager.registerAlarms();
            }
            updateAlarmSoundSummary();
        } else if (key != null && getString(R.string.v2_prefs_vibrate_notify).equals(key)) {
            AlertNotificationsHandler.updateNotificationChannels(A2DOApplication.getContext(), true);
            AlertsManager.registerAlarms();
        }
        else if (key != null && getString(R.string.v2_prefs_led_notify).equals(key)) {
            AlertNotificationsHandler.updateNotificationChannels(A2DOApplication.getContext(), true);
            AlertsManager.registerAlarms();
        }
        else if (key != null && (getString(R.string.v2_prefs_override_mute)).equals(key)) {
            AlertNotificationsHandler.updateNotificationChannels(A2DOApplication.getContext(), true);
            AlertsManager.registerAlarms();
        } else if (key != null && (getString(R.string.v2_prefs_list_counts)).equals(key)) {
            RxBus.instance.postAsync(new EventListCountersShouldRefresh());
            updateListCountsSummary();
        } else if (key != null && (getString(R.string.v2_prefs_list_counts_undone_inclusive)).equals(key)) {
            RxBus.instance.postAsync(new EventListCountersShouldRefresh());
        } else if (key != null && (getString(R.string.v2_prefs_smart_list_counts)).equals(key)) {
            RxBus.instance.postAsync(new EventListCountersShouldRefresh());
        } else if (key != null && (getString(R.string.v2_prefs_snooze_type)).equals(key)) {
            updateSnoozeTypeSummary();
        } else if (key != null && (getString(R.string.v2_prefs_nagme_alerts)).equals(key)) {
            updateNagMeAlertsSummary();
        } else if (key != null && (getString(R.string.v2_prefs_app_badge)).equals(key)) {
            updateAppBadgeSummary();
        } else if (key != null && (getString(R.string.prefs_use_precise_alerts)).equals(key)) {
            AlertsManager.registerAlarms();
        }
    }

    /**
     * Ignores the drawable it is given and always installs the secondary separator, so every call
     * gives the same divider.
     */
    @Override
    public void setDivider(Drawable divider) {
        super.setDivider(getResources().getDrawable(R.drawable.v2_settings_secondary_separator, null));
    }
}
