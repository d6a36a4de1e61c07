/*
 * Shows the main settings screen and keeps its summaries and enabled states in step with the
 * stored settings. onCreate inflates the preference XML, caches four preferences in fields, fills
 * the sync-service list from SyncFactory and registers the activity as a shared-preference
 * listener. From then on every settings write, and every onResume, runs onSharedPreferenceChanged,
 * which refreshes the summaries through updateSummaries. The sync-type setting holds either a
 * helper's canonical class name or an empty string for no sync, and startSync and updateSummaries
 * both resolve the helper from that string. Switching provider after a completed sync goes through
 * a confirmation dialog that resets sync state before the new value is stored.
 */
package com.quadalix.seltania.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.alarm.AlarmHelperInstaller;
import com.quadalix.seltania.alarm.AlarmVisualizer;
import com.quadalix.seltania.model.entity.LastSyncStateData;
import com.quadalix.seltania.model.entity.SyncType;
import com.quadalix.seltania.sync.SyncFactory;
import com.quadalix.seltania.sync.SyncHelper;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.ExternalStorageUtils;
import com.quadalix.seltania.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MainPreferencesActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * These four fields are found once in onCreate and then used without null checks by every
	 * method and listener below.
	 */
	private ListPreference syncPreference;
	private ListPreference displayPreference;
	private Preference syncNowPreference;
	private CheckBoxPreference autoSyncPreference;
	
	/**
	 * Resolves the helper from the stored sync-type string and starts a sync with it. Returns
	 * false when SyncFactory yields no helper for that string; the click listener passes this back
	 * as its handled flag.
	 */
	final boolean startSync() {
		SyncHelper syncHelper = SyncFactory.getSyncHelper(AppSettings.getStringSetting(this,
				R.string.preference_main_sync_type_key, ""));

		if (syncHelper != null) {
			syncHelper.sync(this);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Rebuilds the sync summary and the enabled states of the sync-dependent preferences. An empty
	 * sync type means no sync, so sync-now, auto-sync and the display preference are disabled.
	 * Otherwise the summary starts as the helper title. Once this provider has synced at least
	 * once and a last-sync date is stored, the summary becomes title, prefix and date, formatted
	 * as "dd MMM yyyy, HH:mm" under the device's 24-hour setting and "dd MMM yyyy, hh:mm a"
	 * otherwise.
	 */
	final void updateSummaries() {
		if (TextUtils.isEmpty(AppSettings.getStringSetting(
				MainPreferencesActivity.this,
				R.string.preference_main_sync_type_key, ""))) {
			syncPreference.setSummary(getString(R.string.no_sync));
			syncNowPreference.setEnabled(false);
			autoSyncPreference.setEnabled(false);
			displayPreference.setEnabled(false);
			syncNowPreference.setSummary(R.string.syncNowSummary2);
		} else {
			SyncHelper syncHelper = SyncFactory.getSyncHelper(AppSettings
					.getStringSetting(
							MainPreferencesActivity.this,
							R.string.preference_main_sync_type_key, ""));
			// A non-empty value that matches no helper still enables the preferences, but its
			// summary falls back to the no-sync title.
			syncPreference
					.setSummary(syncHelper == null ? getString(R.string.no_sync)
							: syncHelper.getTitle(MainPreferencesActivity.this));
			syncNowPreference.setEnabled(true);
			autoSyncPreference.setEnabled(true);
			displayPreference.setEnabled(true);
			syncNowPreference.setSummary(R.string.syncNowSummary);
			
			if (syncHelper != null) {
				SyncType type = SyncFactory.getSyncType(AppSettings.getStringSetting(
						MainPreferencesActivity.this,
						R.string.preference_main_sync_type_key, ""));
				
				// An unrecognised type falls back to TOODLEDO, so the last-sync lookup always has
				// a type to query.
				if (type == null)
					type = SyncType.TOODLEDO;
				
				LastSyncStateData lastSyncState = A2DOApplication.getDataStore().getLastSyncState(type);
				
				// Without stored sync state, the summary stays as the bare helper title.
				if (lastSyncState == null) {
					return; 
				}
				
				if (lastSyncState.hasSyncedOnce()) {
					long dateMillis = AppSettings.getLongSetting(
							MainPreferencesActivity.this,
							R.string.preference_main_last_sync_date_key,
							0L);
					// The stored date defaults to 0 when missing, and TimeUtils.isEmptyDate
					// decides whether any date is shown at all.
					if (!TimeUtils.isEmptyDate(dateMillis)) {
						if (DateFormat
								.is24HourFormat(MainPreferencesActivity.this))
							syncPreference
									.setSummary(syncHelper
											.getTitle(MainPreferencesActivity.this)
											+ ", "
											+ getString(R.string.lastSyncPrefix)
											+ " "
											+ TimeUtils.formatDate(dateMillis,
													"dd MMM yyyy, HH:mm"));
						else
							syncPreference
									.setSummary(syncHelper
											.getTitle(MainPreferencesActivity.this)
											+ ", "
											+ getString(R.string.lastSyncPrefix)
											+ " "
											+ TimeUtils.formatDate(dateMillis,
													"dd MMM yyyy, hh:mm a"));
					}
				}
			}
		}
	}
	
	/**
	 * Fills the sync-type list. Position 0 is the no-sync title paired with an empty value. Each
	 * helper then adds its title paired with its canonical class name, the same string that
	 * startSync and updateSummaries hand back to SyncFactory.
	 */
	private void populateSyncServices() {
		Collection<SyncHelper> syncTypes = SyncFactory.getSyncHelpers();

		List<CharSequence> titles = new ArrayList<CharSequence>();
		List<CharSequence> values = new ArrayList<CharSequence>();
		
		titles.add(getString(R.string.no_sync));
		values.add("");
		for (SyncHelper helper : syncTypes) {
			titles.add(helper.getTitle(this));
			values.add(helper.getClass().getCanonicalName());
		}
		
		syncPreference.setEntries(titles.toArray(new String[titles.size()]));
		syncPreference.setEntryValues(values.toArray(new String[values.size()]));
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppTools.applyActionBarBackground(MainPreferencesActivity.this);
		addPreferencesFromResource(R.xml.preferences_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		syncPreference = (ListPreference) findPreference(getString(R.string.preference_main_sync_type_key));
		displayPreference = (ListPreference) findPreference(getString(R.string.preference_main_alarm_display_key));
		syncNowPreference = (Preference) findPreference(getString(R.string.preference_main_sync_now_key));
		autoSyncPreference = (CheckBoxPreference) findPreference(getString(R.string.preference_automatic_background_sync_key));

		// The lookup throws when the stored value is not among the entries, because
		// findIndexOfValue returns -1 and that index is out of range. In that case the summary
		// falls back to a fixed label.
		try {
			displayPreference.setSummary(displayPreference.getEntries()[displayPreference.findIndexOfValue(displayPreference.getValue())]);
		} catch (Throwable t) {
			displayPreference.setSummary("Off");
		}
		
		// The type is read from storage before the new value is saved, so it names the current
		// provider. If that provider has synced at least once, the listener returns false, which
		// keeps the old value. Only a confirmed dialog then resets sync state, stores the new
		// value itself and refreshes the summaries. With no stored sync state, the change is
		// accepted at once.
		syncPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, final Object newValue) {
					SyncType type = SyncFactory.getSyncType(AppSettings.getStringSetting(MainPreferencesActivity.this,
							R.string.preference_main_sync_type_key, ""));
					
					if (type == null)
						type = SyncType.TOODLEDO;
					
					LastSyncStateData lastSyncState = A2DOApplication.getDataStore().getLastSyncState(type);
					
					if (lastSyncState == null) {
						return true;
					}

				
				if (lastSyncState.hasSyncedOnce()) {
					AppTools.showYesNoDialog(MainPreferencesActivity.this,
						getString(R.string.warning),
						getString(R.string.sync_provider_change_warning_message),
						new AppTools.YesNoMessageDialogResult() {
							@Override
							public void onResetConfirmed() {
								A2DOApplication.getDataStore().resetSyncState();
								// The original change was rejected, so the value is written to
								// settings here and copied into the ListPreference so the shown
								// selection matches storage.
								AppSettings.putStringSetting(MainPreferencesActivity.this,
										R.string.preference_main_sync_type_key, newValue.toString());
								syncPreference
										.setValue(AppSettings
												.getStringSetting(
														MainPreferencesActivity.this,
														R.string.preference_main_sync_type_key,
														""));
								updateSummaries();
							}
							
							@Override
							public void onResetCancelled() {
								// Do nothing
							}
						}
					);
					return false;
				}
				return true;
			}
		});
		
		syncNowPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {				
				return startSync();				
			}
		});
		
		// This must run after syncPreference has been found, since it writes the entries into it.
		populateSyncServices();
		
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled; only the up button finishes the screen.
        switch (item.getItemId()) {
           case android.R.id.home:
              finish();
              break;
        }
        return true;
     }
	
	@Override
	protected void onResume() {
		super.onResume();
		// A null key refreshes every summary but matches no key check, so the alarm-sound reload
		// and the action-bar restyle do not fire.
		onSharedPreferenceChanged(null, null);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Refreshes all dependent UI on any settings change; the key only selects the extra work done
	 * for the display, tone and theme settings.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
			String key) {
		if (getString(R.string.preference_main_alarm_display_key).equalsIgnoreCase(key)) {
			displayPreference.setSummary(displayPreference.getEntries()[displayPreference.findIndexOfValue(displayPreference.getValue())]);
		}
		
		updateSummaries();

		// The alarm tone and theme summaries always show the currently selected entry.
		ListPreference listPreference = (ListPreference) findPreference(getString(R.string.preference_alarm_tone_key));
		listPreference.setSummary(listPreference.getEntry());
		ListPreference themePreference = (ListPreference) findPreference(getString(R.string.preference_app_theme_key));
		themePreference.setSummary(themePreference.getEntry());
		
		if (getString(R.string.preference_alarm_tone_key).equals(key))
			AlarmVisualizer.loadSound();
		else if (getString(R.string.preference_app_theme_key).equals(key)) {
			getSupportActionBar().hide();
			AppTools.applyActionBarBackground(MainPreferencesActivity.this);
			getSupportActionBar().show();
		}
		
		Preference preference = findPreference(getString(R.string.preference_install_alarm_plugin_key));
		
		// The alarm-plugin option is enabled only when the app is installed on external storage
		// and the plugin is not yet installed. Otherwise it is disabled, and its summary explains
		// which case applies.
		if (ExternalStorageUtils.isInstalledOnExternalStorage(this)) {
			boolean installed = AlarmHelperInstaller.isInstalled(this);
			preference.setEnabled(!installed);
			preference.setSummary(installed ? R.string.install_alarm_plugin_installed_summary : R.string.install_alarm_plugin_not_installed_summary );
		}  else {
			preference.setEnabled(false);
			preference.setSummary(R.string.install_alarm_plugin_disabled_summary );
		}
	}
}
