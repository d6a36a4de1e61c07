/*
 * Lists calendars so the user can choose which ones are PIN-protected, with a checkbox for
 * protecting new calendars. The checkbox and the per-calendar toggles in
 * CalendarsProtectListAdapter pull against each other. Ticking the checkbox calls
 * adapter.unsecureAll, and any per-calendar change reported through onProtectionChanged clears
 * both the checkbox and its stored setting. While a PIN exists, each resume shows a pin pad that
 * checks entries with AppSettings.checkPin.
 */
package com.quadalix.seltania.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.CalendarsProtectListAdapter;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.view.Abstract2DoActivity;
import com.quadalix.seltania.widgets.main.PinPadOverlay;

public class PasswordProtectSelectionPreferencesActivity extends
		Abstract2DoActivity implements View.OnClickListener, CalendarsProtectListAdapter.ProtectionStateListener {
	private CheckBox protectCheckBox;
	private ListView calendarList;
	private CalendarsProtectListAdapter adapter;
	private PinPadOverlay pinPadOverlay;
	
	/**
	 * The adapter is loaded before the listeners are attached. The checkbox is then set from the
	 * stored setting, which defaults to false. setChecked does not fire onClick, so restoring the
	 * value here writes nothing back.
	 */
	private void setupViews() {
		protectCheckBox = (CheckBox) findViewById(R.id.protectNewCalendars);
		calendarList = (ListView) findViewById(R.id.tasksLst);
		calendarList.setDividerHeight(3);
		calendarList.setDivider(getResources().getDrawable(R.drawable.line));

		adapter = new CalendarsProtectListAdapter(this);
		calendarList.setAdapter(adapter);
		adapter.reload();
		protectCheckBox.setOnClickListener(this);
		adapter.setProtectionStateListener(this);
		protectCheckBox.setChecked(AppSettings.getBooleanSetting(
				PasswordProtectSelectionPreferencesActivity.this,
				R.string.preference_protect_new_calendars_key, false));
	}
	
	@Override
	public void refreshUi() {

	}
	
	@Override
	public void onProtectionChanged(Calendar calendar) {
		protectCheckBox.setChecked(false);
		AppSettings.putBooleanSetting(
				PasswordProtectSelectionPreferencesActivity.this,
				R.string.preference_protect_new_calendars_key, false);
	}

	@Override
	public void onTodoServiceConnected(TodoService todoService) {

	}

	@Override
	public void onMessageReceived(String action, Intent intent) {

	}

	@Override
	public void onClick(View view) {
		AppSettings.putBooleanSetting(
				PasswordProtectSelectionPreferencesActivity.this,
				R.string.preference_protect_new_calendars_key,
				protectCheckBox.isChecked());
		if (protectCheckBox.isChecked())
			adapter.unsecureAll();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppTools.applyActionBarBackground(PasswordProtectSelectionPreferencesActivity.this);
		setContentView(R.layout.preferences_protect);
		pinPadOverlay = new PinPadOverlay(this);
		setupViews();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.settings_title_protected_calendars);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only on first creation, so coming back to the screen asks
		// for the PIN again. Any throw from checkPin counts as a wrong PIN.
		if (AppSettings.hasPin(this)) {
			pinPadOverlay.show(getString(R.string.tasks_are_protected),
					new PinPadOverlay.PinPadResultsListener() {
						@Override
						public boolean verifyPin(String pin) {
							try {
								AppSettings
										.checkPin(
												PasswordProtectSelectionPreferencesActivity.this,
												pin);
								return true;
							} catch (Throwable e) {
								return false;
							}
						}

						@Override
						public void onPinDialogClosed(boolean success) {

						}
					}, false);
		}
	}
}
