/*
 * Lets the user set, change or remove the PIN through a PinPadOverlay, driven by a small state
 * machine held in phase. A preference click picks the starting phase, and showPinPad opens the
 * overlay with the prompt for that phase. Each entered PIN comes back through verifyPin, which
 * checks it, moves phase forward and reopens the pad for the next step. Changing a PIN runs AUTH
 * for the old PIN, then SETUP for the new PIN, then CONFIRM for the repeat; removal needs only
 * REMOVE_PASS_AUTH, and when no PIN exists the flow starts at SETUP. The enabled states and title
 * of the preferences follow AppSettings.hasPin through the shared-preference listener.
 */
package com.quadalix.seltania.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.widgets.main.PinPadOverlay;

public class PasswordPreferencesActivity extends SherlockPreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener,
		PinPadOverlay.PinPadResultsListener {

	private Preference deactivatePreference;
	private Preference setOrChangePreference;
	private Preference protectPreference;

	/**
	 * Null means no flow is in progress; showPinPad then shows nothing and verifyPin rejects every
	 * entry.
	 */
	private PasswordManipulationPhase phase;

	private PinPadOverlay pinPadOverlay;
	/**
	 * firstPassword holds the old PIN accepted in the AUTH step, or stays null when no PIN
	 * existed. confirmPassword holds the new PIN typed in the SETUP step.
	 */
	private String firstPassword;
	private String confirmPassword;

	public enum PasswordManipulationPhase {
		REMOVE_PASS_AUTH, CHANGE_PASSWORD_AUTH, CHANGE_PASSWORD_SETUP, CHANGE_PASSWORD_CONFIRM
	}

	private void showPinPad() {

		if (phase != null) {
			switch (phase) {
			case REMOVE_PASS_AUTH:
			case CHANGE_PASSWORD_AUTH:
				pinPadOverlay.show(getString(R.string.enter_your_password), PasswordPreferencesActivity.this, true);
				break;
			case CHANGE_PASSWORD_CONFIRM:
				pinPadOverlay.show(getString(R.string.confirm_new_password), PasswordPreferencesActivity.this, true);
				break;
			case CHANGE_PASSWORD_SETUP:
				pinPadOverlay.show(getString(R.string.enter_new_password), PasswordPreferencesActivity.this, true);
				break;
			}
		}
	}

	@Override
	public void onPinDialogClosed(boolean success) {
	}

	@Override
	public boolean verifyPin(String pin) {
		if (phase != null) {
			if ((phase == PasswordManipulationPhase.REMOVE_PASS_AUTH) || phase == PasswordManipulationPhase.CHANGE_PASSWORD_AUTH) { 
				try {
					AppSettings.checkPin(PasswordPreferencesActivity.this, pin);
				} catch (Throwable t) {
					t.printStackTrace();
					return false;
				}
				
			}
			switch (phase) {
			case REMOVE_PASS_AUTH:
				// The verified PIN is passed as the old one and null as the new one, which removes
				// the password. phase is then cleared to end the flow.
				AppSettings.changePin(PasswordPreferencesActivity.this, pin, null);
				AppTools.showToast(PasswordPreferencesActivity.this, getString(R.string.password_removed_successfully), true);
				this.phase = null;
				pinPadOverlay.setCancellable(false);
				return true;
			case CHANGE_PASSWORD_AUTH:
				// The old PIN is kept for the final changePin call, and the pad reopens to ask for
				// the new PIN.
				phase = PasswordManipulationPhase.CHANGE_PASSWORD_SETUP;
				this.firstPassword = pin;
				pinPadOverlay.setCancellable(true);
				showPinPad();
				return true;				
			case CHANGE_PASSWORD_SETUP:
				phase = PasswordManipulationPhase.CHANGE_PASSWORD_CONFIRM;
				this.confirmPassword = pin;
				pinPadOverlay.setCancellable(true);
				showPinPad();
				return true;
			case CHANGE_PASSWORD_CONFIRM:
				// Only a repeat that matches the SETUP entry commits. changePin receives the old
				// PIN, which is null on a first-time set, and the new PIN, and then all flow state
				// is cleared. On a mismatch phase stays at CONFIRM and the method returns false.
				if (confirmPassword.equals(pin)) {
					AppSettings.changePin(PasswordPreferencesActivity.this, this.firstPassword, confirmPassword);
					AppTools.showToast(PasswordPreferencesActivity.this, getString(R.string.password_changed_successfully), false);
					pinPadOverlay.setCancellable(false);
					confirmPassword = null;
					firstPassword = null;
					phase = null;
					return true;
				} else {
					AppTools.showToast(PasswordPreferencesActivity.this, getString(R.string.new_password_is_not_identical), false);
					pinPadOverlay.setCancellable(false);
					return false;
				}
			}
		}

		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open pin pad first; only when no pad is showing does it leave the screen.
		if (pinPadOverlay.isVisible())
			pinPadOverlay.hide(true);
		else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppTools.applyActionBarBackground(PasswordPreferencesActivity.this);
		addPreferencesFromResource(R.xml.preferences_passwords);
		deactivatePreference = findPreference("password_deactivate");
		setOrChangePreference = findPreference("password_set_or_change");
		protectPreference = findPreference("password_protect");
		deactivatePreference.setOnPreferenceClickListener(this);
		setOrChangePreference.setOnPreferenceClickListener(this);
		protectPreference.setOnPreferenceClickListener(this);
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);
		// Called once with null arguments so the preferences reflect the current PIN state before
		// any change arrives.
		onSharedPreferenceChanged(null, null);
		pinPadOverlay = new PinPadOverlay(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Only the deactivate and set/change preferences start a flow. Any other preference,
		// protectPreference included, gets false here and is left unhandled.
		if (preference.equals(deactivatePreference)) {
			phase = PasswordManipulationPhase.REMOVE_PASS_AUTH;
			showPinPad();
			return true;
		} else if (preference.equals(setOrChangePreference)) {	
			// Clears values left over from an unfinished earlier flow.
			this.firstPassword = null;
			this.confirmPassword = null;
			if (AppSettings.hasPin(this)) {
				phase = PasswordManipulationPhase.CHANGE_PASSWORD_AUTH;
			} else {
				phase = PasswordManipulationPhase.CHANGE_PASSWORD_SETUP;				
			}
			showPinPad();
			return true;
		}
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Deactivate and protect are usable only while a PIN exists, and the title switches
		// between "set" and "change".
		deactivatePreference.setEnabled(AppSettings.hasPin(this));
		protectPreference.setEnabled(AppSettings.hasPin(this));
		this.setOrChangePreference
				.setTitle(AppSettings.hasPin(this) ? R.string.settings_title_change_set_password
						: R.string.settings_title_set_password);
	}
}
