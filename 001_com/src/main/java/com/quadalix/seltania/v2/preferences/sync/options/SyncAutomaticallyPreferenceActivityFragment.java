/*
 * Presents six checkboxes as a single-choice list of automatic sync intervals and keeps that
 * choice in the application settings as a string code from "0" to "5". Each click listener writes
 * its code straight to the settings, forces its own box checked and clears the other five through
 * uncheckOthers, so the setting changes as soon as an option is tapped. restoreSelection then
 * rebuilds the checked state from the stored code, so the settings, not the checkboxes, decide
 * what is shown.
 */
package com.quadalix.seltania.v2.preferences.sync.options;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;

public class SyncAutomaticallyPreferenceActivityFragment extends PreferenceFragmentCompat {
	/**
	 * Bound by key in onCreatePreferences; every method below dereferences all six without a null
	 * check.
	 */
	CheckBoxPreference neverCheckBox;
	CheckBoxPreference twentyMinuteCheckBox;
	CheckBoxPreference thirtyMinuteCheckBox;
	CheckBoxPreference hourCheckBox;
	CheckBoxPreference twoHourCheckBox;
	CheckBoxPreference dayCheckBox;
	
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

		addPreferencesFromResource(R.xml.preferences_sync_automatically);
		
		neverCheckBox = (CheckBoxPreference) findPreference("chck_never");
		twentyMinuteCheckBox = (CheckBoxPreference) findPreference("chck_20m");
		thirtyMinuteCheckBox = (CheckBoxPreference) findPreference("chck_30m");
		hourCheckBox = (CheckBoxPreference) findPreference("chck_hour");
		twoHourCheckBox = (CheckBoxPreference) findPreference("chck_2hour");
		dayCheckBox = (CheckBoxPreference) findPreference("chck_day");

		// A click toggles a checkbox before this listener runs, so setChecked(true) keeps an
		// already-selected option checked instead of clearing it; returning true marks the click
		// as handled.
		neverCheckBox.setOnPreferenceClickListener(preference -> {
				// Codes rise with the interval: "0" never, "1" twenty minutes, "2" thirty, "3" an
				// hour, "4" two hours, "5" a day; restoreSelection must use the same mapping.
				A2DOApplication.getSettings().setSyncAutomaticallyInterval("0");
				neverCheckBox.setChecked(true);
				uncheckOthers(neverCheckBox);

			return true;
		});

		twentyMinuteCheckBox.setOnPreferenceClickListener(preference -> {
				A2DOApplication.getSettings().setSyncAutomaticallyInterval("1");
				twentyMinuteCheckBox.setChecked(true);
			uncheckOthers(twentyMinuteCheckBox);


			return true;
		});


		thirtyMinuteCheckBox.setOnPreferenceClickListener(preference -> {
				A2DOApplication.getSettings().setSyncAutomaticallyInterval("2");
				thirtyMinuteCheckBox.setChecked(true);
			uncheckOthers(thirtyMinuteCheckBox);

			return true;
		});


		hourCheckBox.setOnPreferenceClickListener(preference -> {
				A2DOApplication.getSettings().setSyncAutomaticallyInterval("3");
				hourCheckBox.setChecked(true);
			uncheckOthers(hourCheckBox);

			return true;
		});


		twoHourCheckBox.setOnPreferenceClickListener(preference -> {
				A2DOApplication.getSettings().setSyncAutomaticallyInterval("4");
				twoHourCheckBox.setChecked(true);
			uncheckOthers(twoHourCheckBox);

			return true;
		});


		dayCheckBox.setOnPreferenceClickListener(preference -> {
				A2DOApplication.getSettings().setSyncAutomaticallyInterval("5");
				dayCheckBox.setChecked(true);
			uncheckOthers(dayCheckBox);

			return true;
		});


		// Runs last so the stored interval overrides whatever state the boxes were loaded with.
		restoreSelection();
	}

	@Override
	public void setDivider(Drawable divider) {
		// Ignores the divider passed in and installs the secondary separator drawable instead.
		super.setDivider(getResources().getDrawable(
				R.drawable.v2_settings_secondary_separator, null));
	}

	/**
	 * Clears all six boxes, then checks the one matching the stored code, so at most one stays
	 * checked; an unrecognised code such as "7" maps to -1, matches no case and leaves every box
	 * unchecked.
	 */
	private void restoreSelection() {
		neverCheckBox.setChecked(false);
		twoHourCheckBox.setChecked(false);
		twentyMinuteCheckBox.setChecked(false);
		thirtyMinuteCheckBox.setChecked(false);
		hourCheckBox.setChecked(false);
		dayCheckBox.setChecked(false);

		// Restore interface selection.
		String syncInterval = A2DOApplication.getSettings().getSyncAutomaticallyInterval();
		int i;
		switch (syncInterval) {
			case "0":
				i = 0;
				break;
			case "1":
				i = 1;
				break;
			case "2":
				i = 2;
				break;
			case "3":
				i = 3;
				break;
			case "4":
				i = 4;
				break;
			case "5":
				i = 5;
				break;
			default:
				i = -1;
				break;
		}
		switch (i) {
			case 0:
				neverCheckBox.setChecked(true);
				break;
			case 1:
				twentyMinuteCheckBox.setChecked(true);
				break;
			case 2:
				thirtyMinuteCheckBox.setChecked(true);
				break;
			case 3:
				hourCheckBox.setChecked(true);
				break;
			case 4:
				twoHourCheckBox.setChecked(true);
				break;
			case 5:
				dayCheckBox.setChecked(true);
				break;
		}

	}


	/**
	 * Compares by reference against the six fields; a preference that is none of them changes
	 * nothing.
	 */
	private void uncheckOthers(CheckBoxPreference checkedPreference) {
		if (checkedPreference == neverCheckBox) {
			twoHourCheckBox.setChecked(false);
			twentyMinuteCheckBox.setChecked(false);
			thirtyMinuteCheckBox.setChecked(false);
			hourCheckBox.setChecked(false);
			dayCheckBox.setChecked(false);
		} else
			if (checkedPreference == twoHourCheckBox) {
				neverCheckBox.setChecked(false);
				twentyMinuteCheckBox.setChecked(false);
				thirtyMinuteCheckBox.setChecked(false);
				hourCheckBox.setChecked(false);
				dayCheckBox.setChecked(false);
			} else
				if (checkedPreference == twentyMinuteCheckBox) {
					neverCheckBox.setChecked(false);
					twoHourCheckBox.setChecked(false);
					thirtyMinuteCheckBox.setChecked(false);
					hourCheckBox.setChecked(false);
					dayCheckBox.setChecked(false);
				} else
					if (checkedPreference == thirtyMinuteCheckBox) {
						neverCheckBox.setChecked(false);
						twoHourCheckBox.setChecked(false);
						twentyMinuteCheckBox.setChecked(false);
						hourCheckBox.setChecked(false);
						dayCheckBox.setChecked(false);
					} else
						if (checkedPreference == hourCheckBox) {
							neverCheckBox.setChecked(false);
							twoHourCheckBox.setChecked(false);
							twentyMinuteCheckBox.setChecked(false);
							thirtyMinuteCheckBox.setChecked(false);
							dayCheckBox.setChecked(false);
						} else
							if (checkedPreference == dayCheckBox) {
								neverCheckBox.setChecked(false);
								twoHourCheckBox.setChecked(false);
								twentyMinuteCheckBox.setChecked(false);
								thirtyMinuteCheckBox.setChecked(false);
								hourCheckBox.setChecked(false);
							}
	}


}
