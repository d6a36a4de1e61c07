/*
 * Shows a switch plus seven check boxes that act as a single-choice list for the default due date.
 * Each box maps to a code from "0" to "6" in preferenceValues. A click stores that code through
 * AppSettings, and selectExclusivePreference then unchecks the other boxes. On creation,
 * updateCheckedPreference reads the stored code to pick the checked box and enables the boxes only
 * while the switch is on, and the switch listener keeps AppSettings and the enabled state in step.
 */
package com.quadalix.seltania.v2.preferences.advanced;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DefaultDueDatePreferenceFragment extends PreferenceFragmentCompat {

    SwitchPreference useDefaultDueDatePreference;
    CheckBoxPreference sameDayPreference, dayAfterPreference, twoDaysAfterPreference, threeDaysAfterPreference, oneWeekPreference, twoWeeksPreference, nextMonthPreference;

    /**
     * Holds the seven boxes in code order; enabling and exclusive checking both walk this list.
     */
    ArrayList<CheckBoxPreference> dueDatePreferences = new ArrayList<>();

    /**
     * Maps each box to the code stored for it; the codes must match those compared in
     * updateCheckedPreference.
     */
    HashMap<CheckBoxPreference, String> preferenceValues = new HashMap<>();

    private void setDueDatePreferencesEnabled(boolean enabled) {
        for (CheckBoxPreference pref : dueDatePreferences) pref.setEnabled(enabled);
    }

    private void updateCheckedPreference() {
        // If the stored code is none of "0" to "6", no box is touched and the boxes keep their XML
        // or persisted state. For example, "4" checks oneWeekPreference.
        if (A2DOApplication.getSettings().getDefaultDueDate().equals("0")) {
            selectExclusivePreference(sameDayPreference);
        } else if (A2DOApplication.getSettings().getDefaultDueDate().equals("1")) {
            selectExclusivePreference(dayAfterPreference);
        } else if (A2DOApplication.getSettings().getDefaultDueDate().equals("2")) {
            selectExclusivePreference(twoDaysAfterPreference);
        } else if (A2DOApplication.getSettings().getDefaultDueDate().equals("3")) {
            selectExclusivePreference(threeDaysAfterPreference);
        } else if (A2DOApplication.getSettings().getDefaultDueDate().equals("4")) {
            selectExclusivePreference(oneWeekPreference);
        } else if (A2DOApplication.getSettings().getDefaultDueDate().equals("5")) {
            selectExclusivePreference(twoWeeksPreference);
        } else if (A2DOApplication.getSettings().getDefaultDueDate().equals("6")) {
            selectExclusivePreference(nextMonthPreference);
        }

        // Enabled state follows the switch's current checked state, not the stored AppSettings
        // value.
        setDueDatePreferencesEnabled(useDefaultDueDatePreference.isChecked());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_default_due_date);

        useDefaultDueDatePreference = (SwitchPreference) findPreference(this.getString(R.string.v2_prefs_use_default_duedate));
        sameDayPreference = (CheckBoxPreference) findPreference("chck_sameday");
        dayAfterPreference = (CheckBoxPreference) findPreference("chck_dayafter");
        twoDaysAfterPreference = (CheckBoxPreference) findPreference("chck_2daysafter");
        threeDaysAfterPreference = (CheckBoxPreference) findPreference("chck_3daysafter");
        oneWeekPreference = (CheckBoxPreference) findPreference("chck_1week");
        twoWeeksPreference = (CheckBoxPreference) findPreference("chck_2week");
        nextMonthPreference = (CheckBoxPreference) findPreference("chck_nextmonth");

        preferenceValues.put(sameDayPreference, "0");
        preferenceValues.put(dayAfterPreference, "1");
        preferenceValues.put(twoDaysAfterPreference, "2");
        preferenceValues.put(threeDaysAfterPreference, "3");
        preferenceValues.put(oneWeekPreference, "4");
        preferenceValues.put(twoWeeksPreference, "5");
        preferenceValues.put(nextMonthPreference, "6");

        dueDatePreferences.add(sameDayPreference);
        dueDatePreferences.add(dayAfterPreference);
        dueDatePreferences.add(twoDaysAfterPreference);
        dueDatePreferences.add(threeDaysAfterPreference);
        dueDatePreferences.add(oneWeekPreference);
        dueDatePreferences.add(twoWeeksPreference);
        dueDatePreferences.add(nextMonthPreference);

        for (CheckBoxPreference pref : dueDatePreferences)
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The code is stored before the check marks change.
                    A2DOApplication.getSettings().setDefaultDueDate(preferenceValues.get(preference));
                    // If the box was already checked, the click has just cleared it; checking it
                    // again here keeps exactly one box checked.
                    selectExclusivePreference((CheckBoxPreference) preference);
                    return true;
                }
            });

        useDefaultDueDatePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Uses newValue because the switch state has not been saved yet when this listener
                // runs. The settings object is told too: it caches what it read before.
                A2DOApplication.getSettings().setUseDefaultDueDate((Boolean) newValue);
                setDueDatePreferencesEnabled((Boolean) newValue);
                return true;
            }
        });

        // Runs last, after the maps, list and listeners exist, because it uses all of them.
        updateCheckedPreference();
    }

    @Override
    public void setDivider(Drawable divider) {
        // Ignores the divider passed in and always uses the secondary separator drawable.
        super.setDivider(getResources().getDrawable(R.drawable.v2_settings_secondary_separator, null));    }

    /**
     * Unchecks every other box and then checks the given one, which is checked even if it is not
     * in the list.
     */
    private void selectExclusivePreference(CheckBoxPreference preference) {
        for (CheckBoxPreference pref : dueDatePreferences) {
            if (pref != preference) pref.setChecked(false);
        }

        preference.setChecked(true);
    }
}
