/*
 * Edits either the default due time or the default start time, chosen by forStartTime, which
 * Bundler injects from the arguments and restores from saved state. AppSettings holds each time as
 * a millisecond-of-day string. getDefaultMillis and getShortcutMillis turn the stored value into a
 * LocalTime and place it on today's date, and the result is either formatted as a title or handed
 * to TimePickerDialog. Due-time mode also shows four shortcut entries whose preference keys are
 * also their settings keys; start-time mode hides them. Every picker result ends in
 * updateSummaries, which reads all values back from AppSettings and redraws the switch and titles.
 */
package com.quadalix.seltania.v2.preferences.advanced;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.components.preferences.ButtonPreference;
import com.quadalix.seltania.v2.dialogs.TimePickerDialog;
import com.quadalix.seltania.v2.utils.TimeUtils;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.State;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

@RequireBundler
public class DefaultTimePreferenceFragment extends PreferenceFragmentCompat{

    SwitchPreference useTimePreference;
    ButtonPreference setTimePreference;
    Preference shortcutPreference1, shortcutPreference2, shortcutPreference3, shortcutPreference4;

    /**
     * false edits the default due time and its shortcuts; true edits the default start time.
     */
    @Arg @State boolean forStartTime;

    /**
     * pref is both the preference key and the AppSettings key of the shortcut; the stored duration
     * is placed on today's date so it can be formatted or shown in the picker.
     */
    private long getShortcutMillis(String pref) {
        LocalTime shortcut = TimeUtils.durationToLocalTime(A2DOApplication.getSettings().getDuetimeShortcut(pref).longValue());
        return TimeUtils.withTimeMillis(TimeUtils.todayStartMillis(), shortcut);
    }

    private long getDefaultMillis() {
        // The mode picks which stored default is read; both then go through the same conversion to
        // a time on today's date.
        LocalTime defaultTime = TimeUtils.durationToLocalTime(forStartTime ? A2DOApplication.getSettings().getDefaultStartTime() : A2DOApplication.getSettings().getDefaultDueTime().longValue());
        return TimeUtils.withTimeMillis(TimeUtils.todayStartMillis(), defaultTime);
    }

    /**
     * Hides the category as well as each entry and disables them, so the shortcuts cannot be
     * clicked in start-time mode.
     */
    private void hideTimeShortcuts() {
        findPreference("category_time_shortcuts").setVisible(false);

        shortcutPreference1.setEnabled(false);
        shortcutPreference2.setEnabled(false);
        shortcutPreference3.setEnabled(false);
        shortcutPreference4.setEnabled(false);

        shortcutPreference1.setVisible(false);
        shortcutPreference2.setVisible(false);
        shortcutPreference3.setVisible(false);
        shortcutPreference4.setVisible(false);

    }

    private void updateSummaries() {
        long defaultTimeMS = getDefaultMillis();

        // The switch state and title follow the active mode, so one layout serves both screens.
        useTimePreference.setChecked(forStartTime ? A2DOApplication.getSettings().isUseDefaultStartTime() : A2DOApplication.getSettings().isUseDefaultDueTime());
        useTimePreference.setTitle(getString(forStartTime ? R.string.pref_adv_defaul_start_time : R.string.pref_adv_defaul_due_time));

        setTimePreference.setTitle(TimeUtils.formatDate(defaultTimeMS, A2DOApplication.is24HourFormat() ? "H:mm" : "h:mm a"));

        // Shortcut titles use the "aa" marker and are upper-cased, unlike the default time title
        // above.
        shortcutPreference1.setTitle(TimeUtils.formatDate(getShortcutMillis("v2_pref_duetime_shortcut_1"), (A2DOApplication.is24HourFormat() ? "H:mm" : "h:mm aa")).toUpperCase());
        shortcutPreference2.setTitle(TimeUtils.formatDate(getShortcutMillis("v2_pref_duetime_shortcut_2"), (A2DOApplication.is24HourFormat() ? "H:mm" : "h:mm aa")).toUpperCase());
        shortcutPreference3.setTitle(TimeUtils.formatDate(getShortcutMillis("v2_pref_duetime_shortcut_3"), (A2DOApplication.is24HourFormat() ? "H:mm" : "h:mm aa")).toUpperCase());
        shortcutPreference4.setTitle(TimeUtils.formatDate(getShortcutMillis("v2_pref_duetime_shortcut_4"), (A2DOApplication.is24HourFormat() ? "H:mm" : "h:mm aa")).toUpperCase());

        // Keeps the set-time entry's enabled state in line with the stored switch value after each
        // refresh.
        updateSetTimeEnabled();
    }

    private void showTimeShortcuts() {
        findPreference("category_time_shortcuts").setVisible(true);

        shortcutPreference1.setEnabled(true);
        shortcutPreference2.setEnabled(true);
        shortcutPreference3.setEnabled(true);
        shortcutPreference4.setEnabled(true);

        shortcutPreference1.setVisible(true);
        shortcutPreference2.setVisible(true);
        shortcutPreference3.setVisible(true);
        shortcutPreference4.setVisible(true);

    }

    private void updateSetTimeEnabled() {
        if (forStartTime) setTimePreference.setEnabled(A2DOApplication.getSettings().isUseDefaultStartTime());
        else setTimePreference.setEnabled(A2DOApplication.getSettings().isUseDefaultDueTime());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_default_due_time);

        // Arguments are injected first and saved state is restored second, so a restored value
        // wins. Both must run before anything below reads forStartTime.
        Bundler.inject(this, getArguments());
        Bundler.restoreState(this, savedInstanceState);

        useTimePreference = (SwitchPreference) findPreference("switch_use_time");
        setTimePreference = (ButtonPreference) findPreference("pref_settime");

        shortcutPreference1 = findPreference("v2_pref_duetime_shortcut_1");
        shortcutPreference2 = findPreference("v2_pref_duetime_shortcut_2");
        shortcutPreference3 = findPreference("v2_pref_duetime_shortcut_3");
        shortcutPreference4 = findPreference("v2_pref_duetime_shortcut_4");

        useTimePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The setting is stored from newValue first, because updateSetTimeEnabled reads it
                // back from AppSettings.
                if (forStartTime) A2DOApplication.getSettings().setUseDefaultStartTime(((Boolean) newValue).booleanValue());
                else A2DOApplication.getSettings().setUseDefaultDueTime(((Boolean) newValue).booleanValue());

                updateSetTimeEnabled();
                return true;
            }
        });

        setTimePreference.setClickListener(view -> {
            // Converting in the user's time zone makes the picker open at the same time the title
            // shows.
            LocalTime  time =  new LocalTime(getDefaultMillis(), DateTimeZone.forTimeZone(TimeUtils.getUserTimeZone()));
            new TimePickerDialog().show(
                    (AppCompatActivity) getActivity(),
                    time,
                    DateFormat.is24HourFormat(getContext()),
                    getContext().getString(R.string.set_default_time),
                    t -> {
                        // The picked time is stored as milliseconds of the day, for example 9:30
                        // gives "34200000"; a null result stores "0".
                        if (t != null) {
                            long millis = t.getMillisOfDay();
                            if (forStartTime) A2DOApplication.getSettings().setDefaultStartTime(millis + "");
                            else A2DOApplication.getSettings().setDefaultDueTime(millis + "");
                        } else {
                            if (forStartTime) A2DOApplication.getSettings().setDefaultStartTime("0");
                            else A2DOApplication.getSettings().setDefaultDueTime("0");
                        }
                        updateSummaries();
                    });
        });

        // Shortcut clicks are bound only in due-time mode; start-time mode hides them instead.
        if (!forStartTime) {
            showTimeShortcuts();
            bindShortcutClicks(shortcutPreference1, shortcutPreference2, shortcutPreference3, shortcutPreference4);
        } else {
            hideTimeShortcuts();
        }
        // Runs after the mode is settled so the titles and switch reflect the right setting.
        updateSummaries();
    }

    @Override
    public void setDivider(Drawable divider) {
        super.setDivider(getResources().getDrawable(R.drawable.v2_settings_secondary_separator, null));
    }

    /**
     * Each entry's key serves to read the current shortcut and to write the new one.
     */
    private void bindShortcutClicks(Preference... preferences) {
        for (Preference pref : preferences)
            pref.setOnPreferenceClickListener(preference -> {
                LocalTime time =  new LocalTime(getShortcutMillis(preference.getKey()), DateTimeZone.forTimeZone(TimeUtils.getUserTimeZone()));
                new TimePickerDialog().show(
                        (AppCompatActivity) getActivity(),
                        time, DateFormat.is24HourFormat(getContext()),
                        getContext().getString(R.string.set_time_shortcut), t -> {
                    // A null picker result leaves millis at 0, so the shortcut is stored as "0".
                    long millis = 0;
                    if (t != null)
                        millis = t.getMillisOfDay();

                    // Shortcuts are saved only in due-time mode, matching the only mode in which
                    // they are bound.
                    if (!forStartTime) A2DOApplication.getSettings().setDuetimeShortcut(preference.getKey(), millis + "");
                    updateSummaries();
                });
                return true;
            });
    }


}
