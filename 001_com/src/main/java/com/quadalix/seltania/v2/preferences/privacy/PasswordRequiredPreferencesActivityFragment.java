/*
 * Shows the auto-lock delay as five checkboxes that act as a single-choice group. Each box's click
 * listener writes its code through setAutoLock, keeps itself checked and clears the other four
 * through selectExclusively; the codes "0" to "4" stand for immediately, 1, 3, 5 and 10 minutes.
 * On creation, updateCheckedInterval clears every box and checks the one that matches the stored
 * code, so the screen opens with at most one box ticked.
 */
package com.quadalix.seltania.v2.preferences.privacy;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;

public class PasswordRequiredPreferencesActivityFragment extends PreferenceFragmentCompat {
    /**
     * These are looked up by literal keys in onCreatePreferences and read by the anonymous
     * listeners and both helpers.
     */
    CheckBoxPreference immediatePreference;
    CheckBoxPreference oneMinutePreference;
    CheckBoxPreference threeMinutePreference;
    CheckBoxPreference fiveMinutePreference;
    CheckBoxPreference tenMinutePreference;

    /**
     * Clears every box first so that a stored code outside "0" to "4" leaves no box checked
     * instead of a leftover tick.
     */
    private void updateCheckedInterval() {
        immediatePreference.setChecked(false);
        oneMinutePreference.setChecked(false);
        threeMinutePreference.setChecked(false);
        fiveMinutePreference.setChecked(false);
        tenMinutePreference.setChecked(false);

        if (A2DOApplication.getSettings().getAutoLock().equals("0")) {
            immediatePreference.setChecked(true);
        } else
        if (A2DOApplication.getSettings().getAutoLock().equals("1")) {
            oneMinutePreference.setChecked(true);
        }  else
        if (A2DOApplication.getSettings().getAutoLock().equals("2")) {
            threeMinutePreference.setChecked(true);
        } else
        if (A2DOApplication.getSettings().getAutoLock().equals("3")) {
            fiveMinutePreference.setChecked(true);
        } else
        if (A2DOApplication.getSettings().getAutoLock().equals("4")) {
            tenMinutePreference.setChecked(true);
        }
    }
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_require_pass);
        // The five literal keys must match preferences_require_pass, because the fields are used
        // below without null checks.
        immediatePreference = (CheckBoxPreference)findPreference("chck_immediate");
        oneMinutePreference = (CheckBoxPreference)findPreference("chck_1m");
        threeMinutePreference = (CheckBoxPreference)findPreference("chck_3m");
        fiveMinutePreference = (CheckBoxPreference)findPreference("chck_5m");
        tenMinutePreference = (CheckBoxPreference)findPreference("chck_10m");

        immediatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The checkbox toggles itself before this listener runs, so a click on the box
                // that is already selected would uncheck it; setChecked(true) restores the tick.
                // The password screen's interval summary shows the code "0" as immediately.
                A2DOApplication.getSettings().setAutoLock("0");
                immediatePreference.setChecked(true);
                selectExclusively(immediatePreference);
                return true;
            }
        });

        oneMinutePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Repeats the same steps for the 1-minute code "1"; the remaining listeners use
                // "2", "3" and "4".
                A2DOApplication.getSettings().setAutoLock("1");
                oneMinutePreference.setChecked(true);
                selectExclusively(oneMinutePreference);
                return true;
            }
        });

        threeMinutePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                A2DOApplication.getSettings().setAutoLock("2");
                threeMinutePreference.setChecked(true);
                selectExclusively(threeMinutePreference);
                return true;
            }
        });

        fiveMinutePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                A2DOApplication.getSettings().setAutoLock("3");
                fiveMinutePreference.setChecked(true);
                selectExclusively(fiveMinutePreference);
                return true;
            }
        });

        tenMinutePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                A2DOApplication.getSettings().setAutoLock("4");
                tenMinutePreference.setChecked(true);
                selectExclusively(tenMinutePreference);
                return true;
            }
        });

        // Syncs the ticks with the stored code once all listeners are in place.
        updateCheckedInterval();
    }

    @Override
    public void setDivider(Drawable divider) {
        super.setDivider(getResources().getDrawable(R.drawable.v2_settings_secondary_separator, null));
    }

    /**
     * Compares the argument by reference against the five fields and unchecks the other four. A
     * preference that matches none of them changes nothing.
     */
    private void selectExclusively(CheckBoxPreference selectedPreference) {
        if (selectedPreference == immediatePreference) {
            oneMinutePreference.setChecked(false);
            threeMinutePreference.setChecked(false);
            fiveMinutePreference.setChecked(false);
            tenMinutePreference.setChecked(false);
        } else
        if (selectedPreference == oneMinutePreference) {
            immediatePreference.setChecked(false);
            threeMinutePreference.setChecked(false);
            fiveMinutePreference.setChecked(false);
            tenMinutePreference.setChecked(false);
        } else
        if (selectedPreference == threeMinutePreference) {
            immediatePreference.setChecked(false);
            oneMinutePreference.setChecked(false);
            fiveMinutePreference.setChecked(false);
            tenMinutePreference.setChecked(false);
        } else
        if (selectedPreference == fiveMinutePreference) {
            immediatePreference.setChecked(false);
            oneMinutePreference.setChecked(false);
            threeMinutePreference.setChecked(false);
            tenMinutePreference.setChecked(false);
        } else
        if (selectedPreference == tenMinutePreference) {
            immediatePreference.setChecked(false);
            oneMinutePreference.setChecked(false);
            threeMinutePreference.setChecked(false);
            fiveMinutePreference.setChecked(false);
        }
    }
}
