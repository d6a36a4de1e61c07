/*
 * Lets the user pick one of three task list display modes through check boxes that act like radio
 * buttons. updateChecks sets the boxes from the stored setting when the screen is built. Each
 * click listener saves the chosen mode, forces its own box on, clears the other two through
 * selectCheckBox, and posts an asynchronous task-list refresh tagged with the display mode key.
 */
package com.quadalix.seltania.v2.preferences.appearance;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventTaskListShouldRefresh;
import com.quadalix.seltania.v2.screens.tasks.displaymode.TasksListDisplayMode;
import com.quadalix.seltania.v2.utils.RxBus;

public class DisplayModePreferencesActivityFragment extends PreferenceFragmentCompat {

    CheckBoxPreference compressedCheck;
    CheckBoxPreference normalCheck;
    CheckBoxPreference extendedCheck;

    /**
     * Clearing all three first leaves exactly one box checked when the stored mode is one of the
     * three, and none otherwise.
     */
    private void updateChecks() {
        compressedCheck.setChecked(false);
        extendedCheck.setChecked(false);
        normalCheck.setChecked(false);
        if (A2DOApplication.getSettings().getDisplayMode()
                == TasksListDisplayMode.Compressed)
            compressedCheck.setChecked(true);
        else if (A2DOApplication.getSettings().getDisplayMode()
                == TasksListDisplayMode.Normal)
            normalCheck.setChecked(true);
        else if (A2DOApplication.getSettings().getDisplayMode()
                == TasksListDisplayMode.Extended)
            extendedCheck.setChecked(true);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        addPreferencesFromResource(R.xml.preferences_display_modes);

        // Each key must exist in preferences_display_modes, because the listeners below are
        // attached without null checks.
        compressedCheck = (CheckBoxPreference) findPreference("chck_compress");
        normalCheck = (CheckBoxPreference) findPreference("chck_normal");
        extendedCheck = (CheckBoxPreference) findPreference("chck_extended");

        compressedCheck.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                A2DOApplication.getSettings().setDisplayMode(TasksListDisplayMode.Compressed);
                // A CheckBoxPreference toggles itself before its click listener runs, so a click
                // on the box that is already on would turn it off. Checking it again keeps the
                // selected mode shown.
                compressedCheck.setChecked(true);
                selectCheckBox(compressedCheck);
                // Posted with true and the display mode key, whereas the appearance screen posts
                // with an empty string.
                RxBus.instance.postAsync(new EventTaskListShouldRefresh(true, getString(R.string.v2_prefs_display_mode)));
                return true;
            }
        });
        normalCheck.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                A2DOApplication.getSettings().setDisplayMode(TasksListDisplayMode.Normal);
                normalCheck.setChecked(true);
                selectCheckBox(normalCheck);
                RxBus.instance.postAsync(new EventTaskListShouldRefresh(true, getString(R.string.v2_prefs_display_mode)));
                return true;
            }
        });
        extendedCheck.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                A2DOApplication.getSettings().setDisplayMode(TasksListDisplayMode.Extended);
                extendedCheck.setChecked(true);
                selectCheckBox(extendedCheck);
                RxBus.instance.postAsync(new EventTaskListShouldRefresh(true, getString(R.string.v2_prefs_display_mode)));
                return true;
            }
        });

        updateChecks();
    }

    @Override
    public void setDivider(Drawable divider) {
        // Ignores the divider passed in and installs the settings separator drawable.
        super.setDivider(getResources().getDrawable(R.drawable.v2_settings_secondary_separator, null));
    }

    /**
     * Compares by reference against the three cached fields, so any other preference changes
     * nothing. Together with the caller checking the chosen box, this leaves exactly one box
     * checked.
     */
    private void selectCheckBox(CheckBoxPreference selectedCheckBox) {

        if (selectedCheckBox == compressedCheck) {
            extendedCheck.setChecked(false);
            normalCheck.setChecked(false);
        } else if (selectedCheckBox == normalCheck) {
            extendedCheck.setChecked(false);
            compressedCheck.setChecked(false);
        } else if (selectedCheckBox == extendedCheck) {
            normalCheck.setChecked(false);
            compressedCheck.setChecked(false);
        }
    }
}
