/*
 * Runs the password settings screen: a switch turns the PIN lock on or off, and other rows change
 * the PIN, open the locked-lists manager, choose the auto-lock interval and gate widget access.
 * Each sensitive action launches PinLockActivity with a request code. onActivityResult applies the
 * result for that code, records the time of the successful authentication in lastAuthTime, and
 * then re-syncs every row from AuthManager and the stored settings through
 * updatePasswordPreferences. The locked-lists and widget-access rows reuse a successful
 * authentication for 10 seconds. While resumed, the fragment listens to the default
 * SharedPreferences and redraws the interval summary on any change.
 */
package com.quadalix.seltania.v2.preferences.privacy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.screens.privacy.PasswordManipulationPhase;
import com.quadalix.seltania.v2.screens.privacy.PinLockActivity;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.WidgetTools;

import in.workarounds.bundler.Bundler;

public class PasswordPreferencesActivityFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * These are the request codes passed to startActivityForResult. onActivityResult switches on
     * them and hands unknown codes to the superclass.
     */
    private static final int REQUEST_SETUP_PASSWORD = 0;
    private static final int REQUEST_REMOVE_PASSWORD = 1;
    private static final int REQUEST_CHANGE_PASSWORD = 2;
    private static final int REQUEST_AUTHENTICATE_LOCKED_LISTS = 3;
    private static final int REQUEST_AUTHENTICATE_WIDGET_ACCESS = 4;

    private SwitchPreference passwordSwitch;
    private SwitchPreference widgetAccessSwitch;
    private Preference changePasswordPreference;
    private Preference lockedListsPreference;
    private Preference intervalPreference;

    /**
     * Holds the time in milliseconds of the last RESULT_OK from the PIN screen. The starting value
     * 0 makes both 10-second checks ask for the PIN.
     */
    private long lastAuthTime = 0;
    /**
     * Rebuilds the rows from stored state rather than from their own toggled state. The lock
     * switch mirrors AuthManager.isLockEnabled(), and the change-PIN, locked-lists, interval and
     * widget-access rows are enabled only while it is on.
     */
    private void updatePasswordPreferences() {
        passwordSwitch.setChecked(AuthManager.isLockEnabled());
        changePasswordPreference.setEnabled(passwordSwitch.isChecked());
        lockedListsPreference.setEnabled(passwordSwitch.isChecked());
        intervalPreference.setEnabled(passwordSwitch.isChecked());
        widgetAccessSwitch.setEnabled(passwordSwitch.isChecked());
        widgetAccessSwitch.setChecked(isWidgetAccessEnabled());
        updateIntervalSummary();
    }

    /**
     * Auto-lock codes "0" to "4" map to immediately, 1, 3, 5 and 10 minutes; for example, "2"
     * shows the 3-minute text. Any other code leaves the summary unchanged.
     */
    private void updateIntervalSummary() {
        if (A2DOApplication.getSettings().getAutoLock().equals("0")) {
            intervalPreference.setSummary(getResources().getString(R.string.immediately));
        } else
        if (A2DOApplication.getSettings().getAutoLock().equals("1")) {
            intervalPreference.setSummary(getResources().getString(R.string.after_1_min));
        }  else
        if (A2DOApplication.getSettings().getAutoLock().equals("2")) {
            intervalPreference.setSummary(getResources().getString(R.string.after_3_mins));
        } else
        if (A2DOApplication.getSettings().getAutoLock().equals("3")) {
            intervalPreference.setSummary(getResources().getString(R.string.after_5_mins));
        } else
        if (A2DOApplication.getSettings().getAutoLock().equals("4")) {
            intervalPreference.setSummary(getResources().getString(R.string.after_10_mins));
        }
    }

    public boolean isWidgetAccessEnabled() {
        return AppSettings.getBooleanSetting(A2DOApplication.getContext(), R.string.pref_widget_access);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results do nothing here; the rows are re-synced on the next onResume
        // instead.
        if (resultCode == Activity.RESULT_OK) {
            String pinData = PinLockActivity.getDataExtra(data);
            // Every successful result restarts the 10-second window, including setting up or
            // changing the PIN.
            lastAuthTime = System.currentTimeMillis();
            switch (requestCode) {
                case REQUEST_SETUP_PASSWORD:
                    A2DOApplication.getSettings().setPin(pinData);
                    AuthManager.INSTANCE.setAuthDone(true);
                    break;
                case REQUEST_CHANGE_PASSWORD:
                    A2DOApplication.getSettings().setPin(pinData);
                    AuthManager.INSTANCE.setAuthDone(true);
                    break;
                // Removal stores whatever PIN data the screen returned, turns the lock off and
                // clears the authenticated state.
                case REQUEST_REMOVE_PASSWORD:
                    A2DOApplication.getSettings().setPin(pinData);
                    AuthManager.setLockEnabled(false);
                    AuthManager.INSTANCE.setAuthDone(false);
                    break;
                case REQUEST_AUTHENTICATE_LOCKED_LISTS:
                    // Opens the manager only after a successful PIN entry, passing the same
                    // argument 1 as the direct path in the click listener.
                    startActivity(Bundler.privacyListsManagerActivity(1).intent(getActivity()));
                    break;
                case REQUEST_AUTHENTICATE_WIDGET_ACCESS:
                    // Flips the stored widget-access flag instead of reading the switch, then
                    // refreshes all widgets so they reflect the new setting.
                    AppSettings.putBooleanSetting(A2DOApplication.getContext(), R.string.pref_widget_access, !isWidgetAccessEnabled(), true);
                    WidgetTools.refreshAllWidgets();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
            updatePasswordPreferences();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_password);
        passwordSwitch = (SwitchPreference)findPreference(getString(R.string.dummy_use_pass_key));
        widgetAccessSwitch = (SwitchPreference)findPreference(getString(R.string.pref_widget_access));
        changePasswordPreference = findPreference(getString(R.string.changepass_prefscreen));
        lockedListsPreference = findPreference(getString(R.string.lockedlists_prefscreen));
        intervalPreference = findPreference(getString(R.string.pref_interval));

        // Both the phase and the request code follow the current lock state: an enabled lock means
        // removal, and a disabled lock means setup.
        passwordSwitch.setOnPreferenceClickListener(preference -> {
            startActivityForResult(Bundler
                                    .pinLockActivity(AuthManager.isLockEnabled() ? PasswordManipulationPhase.REMOVE_PASSWORD : PasswordManipulationPhase.SETUP_PASSWORD)
                                    .toIntent(getActivity()),
                            AuthManager.isLockEnabled() ? REQUEST_REMOVE_PASSWORD : REQUEST_SETUP_PASSWORD);
            return true;
        });

        changePasswordPreference.setOnPreferenceClickListener(preference -> {
            startActivityForResult(Bundler.pinLockActivity(PasswordManipulationPhase.CHANGE_PASSWORD).toIntent(getActivity()), REQUEST_CHANGE_PASSWORD);
            return true;
        });

        // Authentication within the last 10 seconds is reused without asking again
        lockedListsPreference.setOnPreferenceClickListener(preference -> {
            if (System.currentTimeMillis() - lastAuthTime > 10000) {
                startActivityForResult(Bundler.pinLockActivity(PasswordManipulationPhase.AUTHENTICATION_ANIMATE).toIntent(getActivity()), REQUEST_AUTHENTICATE_LOCKED_LISTS);
            } else {
                startActivity(Bundler.privacyListsManagerActivity(1).intent(getActivity()));
            }
            return true;
        });

        // Outside the 10-second window, the stored flag is toggled only after authentication, in
        // onActivityResult. Inside the window, no PIN is asked.
        widgetAccessSwitch.setOnPreferenceClickListener(preference -> {
            if (System.currentTimeMillis() - lastAuthTime > 10000) {
                startActivityForResult(Bundler.pinLockActivity(PasswordManipulationPhase.AUTHENTICATION_ANIMATE)
                                .toIntent(getActivity()),
                        REQUEST_AUTHENTICATE_WIDGET_ACCESS);
                return false;
            }
            return true;
        });
        updateIntervalSummary();
    }

    @Override
    public void setDivider(Drawable divider) {
        super.setDivider(getResources().getDrawable(R.drawable.v2_settings_secondary_separator, null));
    }

    @Override
    public void onPause() {
        super.onPause();
        // getActivity() can be null when the fragment is detached, which is why both register and
        // unregister are guarded.
        if (getActivity() != null)
            PreferenceManager
                .getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncing on resume also corrects the lock switch after the PIN screen is cancelled,
        // because its checked state comes from AuthManager.
        updatePasswordPreferences();
        if (getActivity() != null)
            PreferenceManager
                .getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key change, even one unrelated to locking, redraws the interval summary.
        A2DOApplication.getSettings().removeLoadedKey(key);
        updateIntervalSummary();
    }
}
