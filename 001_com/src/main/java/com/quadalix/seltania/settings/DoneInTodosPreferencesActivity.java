/*
 * Shows the choices for when done tasks stay in lists as thirteen checkboxes that act as a
 * single-choice group. A click stores the matching ShowDoneInListType name under
 * setting_show_done_tasks_key. refreshChecks then reads the setting back and checks only the box
 * for that value. The checkbox fields are bound in onCreate from prefs_doneincompleted, so
 * onPreferenceClick and refreshChecks need onCreate to have run first.
 */
package com.quadalix.seltania.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.AppSettings.ShowDoneInListType;
import com.quadalix.seltania.util.AppTools;

public class DoneInTodosPreferencesActivity extends SherlockPreferenceActivity 
	implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * One checkbox per ShowDoneInListType value, looked up by its ctl_ key in onCreate and
	 * compared by identity in onPreferenceClick.
	 */
	private CheckBoxPreference neverPref;
	private CheckBoxPreference alwaysPref;
	private CheckBoxPreference min5Pref;
	private CheckBoxPreference min15Pref;
	private CheckBoxPreference min30Pref;
	private CheckBoxPreference hour1Pref;
	private CheckBoxPreference hour6Pref;
	private CheckBoxPreference day1Pref;
	private CheckBoxPreference day2Pref;
	private CheckBoxPreference day3Pref;
	private CheckBoxPreference week1Pref;
	private CheckBoxPreference week2Pref;
	private CheckBoxPreference month1Pref;
	
	/**
	 * Falls back to NEVER when the stored name is not a valid enum constant, because valueOf
	 * throws and the empty catch keeps the default. Each box is then set from an equality test, so
	 * only one is checked; e.g. a stored HOURS6 checks hour6Pref alone.
	 */
	public void refreshChecks() {
		
		ShowDoneInListType type=ShowDoneInListType.NEVER;
		try {
			type=ShowDoneInListType.valueOf(
				AppSettings.getStringSetting(this, R.string.setting_show_done_tasks_key, ShowDoneInListType.NEVER.name()));
		}
		catch (Throwable t) {
		}
		neverPref.setChecked(type == ShowDoneInListType.NEVER);
		alwaysPref.setChecked(type == ShowDoneInListType.ALWAYS);
		min5Pref.setChecked(type == ShowDoneInListType.MINS5);
		min15Pref.setChecked(type == ShowDoneInListType.MINS15);
		min30Pref.setChecked(type == ShowDoneInListType.MINS30);
		hour1Pref.setChecked(type == ShowDoneInListType.HOURS1);
		hour6Pref.setChecked(type == ShowDoneInListType.HOURS6);
		day1Pref.setChecked(type == ShowDoneInListType.DAYS1);
		day2Pref.setChecked(type == ShowDoneInListType.DAYS2);
		day3Pref.setChecked(type == ShowDoneInListType.DAYS3);
		week1Pref.setChecked(type == ShowDoneInListType.WEEKS1);
		week2Pref.setChecked(type == ShowDoneInListType.WEEKS2);
		month1Pref.setChecked(type == ShowDoneInListType.MONTHS1);
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppTools.getRegularTypeface(this);
		// Preferences are added before any findPreference call, otherwise the ctl_ lookups would
		// return null; layout_prefs_done is then set as the content view.
		addPreferencesFromResource(R.xml.prefs_doneincompleted);
		setContentView(R.layout.layout_prefs_done);
		
		neverPref = (CheckBoxPreference)findPreference("ctl_never");
		alwaysPref = (CheckBoxPreference)findPreference("ctl_always");
		min5Pref = (CheckBoxPreference)findPreference("ctl_5min");
		min15Pref = (CheckBoxPreference)findPreference("ctl_15min");
		min30Pref = (CheckBoxPreference)findPreference("ctl_30min");
		hour1Pref = (CheckBoxPreference)findPreference("ctl_1h");
		hour6Pref = (CheckBoxPreference)findPreference("ctl_6h");
		day1Pref = (CheckBoxPreference)findPreference("ctl_1d");
		day2Pref = (CheckBoxPreference)findPreference("ctl_2d");
		day3Pref = (CheckBoxPreference)findPreference("ctl_3d");
		week1Pref = (CheckBoxPreference)findPreference("ctl_1w");
		week2Pref = (CheckBoxPreference)findPreference("ctl_2w");
		month1Pref = (CheckBoxPreference)findPreference("ctl_1m");
		
		// Every box shares this activity as its click listener, which turns a click into a stored
		// setting.
		neverPref.setOnPreferenceClickListener(this);
		alwaysPref.setOnPreferenceClickListener(this);
		min5Pref.setOnPreferenceClickListener(this);
		min15Pref.setOnPreferenceClickListener(this);
		min30Pref.setOnPreferenceClickListener(this);
		hour1Pref.setOnPreferenceClickListener(this);
		hour6Pref.setOnPreferenceClickListener(this);
		day1Pref.setOnPreferenceClickListener(this);
		day2Pref.setOnPreferenceClickListener(this);
		day3Pref.setOnPreferenceClickListener(this);
		week1Pref.setOnPreferenceClickListener(this);
		week2Pref.setOnPreferenceClickListener(this);
		month1Pref.setOnPreferenceClickListener(this);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;

			}
		
		return true;
	}

	/**
	 * Maps the clicked box to its enum name and writes it; e.g. clicking min15Pref stores MINS15.
	 * The checkbox toggles itself before this listener runs, so refreshChecks checks again a box
	 * the click has just unchecked. Returning true marks the click as handled.
	 */
	public boolean onPreferenceClick(Preference preference) {
		if (neverPref == preference)
			AppSettings.putStringSetting(this, R.string.setting_show_done_tasks_key, ShowDoneInListType.NEVER.name());
		else if (alwaysPref == preference)
			AppSettings.putStringSetting(this, R.string.setting_show_done_tasks_key, ShowDoneInListType.ALWAYS.name());
		else if (min5Pref == preference)
			AppSettings.putStringSetting(this, R.string.setting_show_done_tasks_key, ShowDoneInListType.MINS5.name());
		else if (min15Pref == preference)
			AppSettings.putStringSetting(this, R.string.setting_show_done_tasks_key, ShowDoneInListType.MINS15.name());
		else if (min30Pref == preference)
			AppSettings.putStringSetting(this, R.string.setting_show_done_tasks_key, ShowDoneInListType.MINS30.name());
		else if (hour1Pref == preference)
			AppSettings.putStringSetting(this, R.string.setting_show_done_tasks_key, ShowDoneInListType.HOURS1.name());
		else if (hour6Pref == preference)
			AppSettings.putStringSetting(this, R.string.setting_show_done_tasks_key, ShowDoneInListType.HOURS6.name());
		// Day, week and month boxes are matched in a second chain; since a preference equals at
		// most one field, at most one value is written per click.
		if (day1Pref == preference)
			AppSettings.putStringSetting(this, R.string.setting_show_done_tasks_key, ShowDoneInListType.DAYS1.name());
		else if (day2Pref == preference)
			AppSettings.putStringSetting(this, R.string.setting_show_done_tasks_key, ShowDoneInListType.DAYS2.name());
		else if (day3Pref == preference)
			AppSettings.putStringSetting(this, R.string.setting_show_done_tasks_key, ShowDoneInListType.DAYS3.name());
		else if (week1Pref == preference)
			AppSettings.putStringSetting(this, R.string.setting_show_done_tasks_key, ShowDoneInListType.WEEKS1.name());
		else if (week2Pref == preference)
			AppSettings.putStringSetting(this, R.string.setting_show_done_tasks_key, ShowDoneInListType.WEEKS2.name());
		else if (month1Pref == preference)
			AppSettings.putStringSetting(this, R.string.setting_show_done_tasks_key, ShowDoneInListType.MONTHS1.name());

		refreshChecks();
		return true;
    }

	/**
	 * Sets the summary of the ListPreference stored under the same setting key to its current
	 * entry label; findPreference returns null when no preference has that key, so this needs that
	 * ListPreference in the hierarchy.
	 */
	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		ListPreference doneInList=(ListPreference)this.findPreference(getString(R.string.setting_show_done_tasks_key));
		doneInList.setSummary(doneInList.getEntry());
    }
	   
}
