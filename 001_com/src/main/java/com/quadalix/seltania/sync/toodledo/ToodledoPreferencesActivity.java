/*
 * Preference screen for Toodledo credentials and sync options. onCreate copies the credentials
 * held by ToodledoSyncHelper into the settings behind the edit fields, and
 * onSharedPreferenceChanged writes later edits back to the helper. On resume, updateSummaries
 * refreshes the summaries and starts refreshAccountAndSync, which authenticates in the background
 * and enables the sync checkboxes only on success. refreshPreferenceState locks the credential
 * fields once a first sync has happened and wires a clear-data action that unlocks them.
 */
package com.quadalix.seltania.sync.toodledo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.LastSyncStateData;
import com.quadalix.seltania.model.entity.SyncType;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.AppTools;

public class ToodledoPreferencesActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Disabled row whose title shows the authentication status: verifying, authorized, error or
     * blank.
     */
    Preference titlePreference;
    private Preference clearDataPreference;
    /**
     * Set true in onResume. updateSummaries authenticates only after that, and
     * refreshAccountAndSync and its callbacks check the flag again.
     */
    boolean resumed;
    EditTextPreference usernamePreference;
    EditTextPreference passwordPreference;
    CheckBoxPreference autoSyncPreference;
    CheckBoxPreference syncOnResumePreference;
    ToodledoSyncHelper syncHelper = new ToodledoSyncHelper();

    /**
     * When no sync state exists or no sync has completed, removes the clear-data row and enables
     * the credential fields. Otherwise it disables them and attaches the clear action. A failed
     * state lookup also enables the fields.
     */
    final void refreshPreferenceState() {
        try {
            LastSyncStateData lss = A2DOApplication.getInstance().getLastSyncState(SyncType.TOODLEDO);
            if (lss == null || !lss.hasSyncedOnce()) {
                try {
                    ((PreferenceGroup)findPreference(getString(R.string.settings_category_toodledo))).removePreference(clearDataPreference);
                } catch (Exception e) {

                }
                usernamePreference.setEnabled(true);
                passwordPreference.setEnabled(true);
                return;
            } else {
                usernamePreference.setEnabled(false);
                passwordPreference.setEnabled(false);
            }
        } catch (Exception e) {
            usernamePreference.setEnabled(true);
            passwordPreference.setEnabled(true);
            return;
        }
        try {
        // A confirmed clear re-enables the credential fields, but the clear-data row stays until
        // the next refresh. Returning false leaves default click handling in place.
        clearDataPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppTools.showYesNoDialog(ToodledoPreferencesActivity.this, getString(R.string.alert),
                            getString(R.string.areYouSureClearAccount),
                            new AppTools.YesNoMessageDialogResult() {
                                @Override
                                public void onResetConfirmed() {
                                    A2DOApplication.getInstance().clearSyncData();
                                    usernamePreference.setEnabled(true);
                                    passwordPreference.setEnabled(true);
                                }

                                @Override
                                public void onResetCancelled() {
                                }
                            });
                    return false;
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * A failed credential read leaves null, which TextUtils.isEmpty treats as empty. Any non-empty
     * password shows as "******". Missing credentials disable both checkboxes here, but only a
     * successful authentication enables them. Once resumed, every call re-authenticates, and
     * exceptions are swallowed.
     */
    private void updateSummaries() {
        String username = null;
        String password = null;

        try {
           username = ToodledoSyncHelper.getUsername(this, A2DOApplication.getInstance());
        } catch (Exception e) {
        }
        try {
           password = ToodledoSyncHelper.getPassword(this, A2DOApplication.getInstance());
        } catch (Exception e) {
        }

        findPreference(getString(R.string.settings_toodledo_username)).setSummary(TextUtils.isEmpty(username)
                ? getString(R.string.settings_toodledo_username_not_defined) : username);
        findPreference(getString(R.string.settings_toodledo_password)).setSummary(TextUtils.isEmpty(password)
                ? getString(R.string.settings_toodledo_password_not_defined) : "******");

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            syncOnResumePreference.setEnabled(false);
            autoSyncPreference.setEnabled(false);
        }

        if (resumed)
            try {
                refreshAccountAndSync();
            } catch (Exception e) {

            }
    }

    /**
     * Both credentials must be non-null and non-empty to authenticate. Otherwise the title is
     * cleared and nothing else changes. The verifying title appears only when resumed.
     */
    private void refreshAccountAndSync() {
        final String username = ToodledoSyncHelper.getUsername(this, A2DOApplication.getInstance());
        final String password = ToodledoSyncHelper.getPassword(this, A2DOApplication.getInstance());

        boolean hasAccountDetails = true;

        if (username == null || password == null ||
                TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
            hasAccountDetails = false;

        if (resumed) {
            if (hasAccountDetails) {
                    titlePreference.setTitle(getString(R.string.settings_verifyingAuth));
            } else
                titlePreference.setTitle("");
        } else
            titlePreference.setTitle("");

        if (hasAccountDetails) {
            AppTools.runWithProgress(this, new AppTools.BackgroundUIOPeration() {
                @Override
                public String getLoadingMessage() {
                    return getString(R.string.alert);
                }

                // Enables the checkboxes only when resumed, then re-applies the credential lock
                // state.
                @Override
                public void onOperationSuccess(Object result) {
                    if (resumed) {
                            titlePreference.setTitle(getString(R.string.settings_authorized));
                        syncOnResumePreference.setEnabled(true);
                        autoSyncPreference.setEnabled(true);
                    } else {
                        titlePreference.setTitle("");
                        syncOnResumePreference.setEnabled(false);
                        autoSyncPreference.setEnabled(false);
                    }

                    refreshPreferenceState();
                }

                // Every branch disables both checkboxes. The error title appears only when resumed
                // with both credentials present; otherwise the title is blank.
                @Override
                public void onOperationError(Throwable error) {
                    if (error != null)
                        error.printStackTrace();
                    if (resumed) {
                        if (username != null && password != null &&
                                !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                                titlePreference.setTitle(getString(R.string.settings_authentication_error));
                            syncOnResumePreference.setEnabled(false);
                            autoSyncPreference.setEnabled(false);
                        } else {
                            titlePreference.setTitle("");
                            syncOnResumePreference.setEnabled(false);
                            autoSyncPreference.setEnabled(false);
                        }
                    } else {
                        titlePreference.setTitle("");
                        syncOnResumePreference.setEnabled(false);
                        autoSyncPreference.setEnabled(false);
                    }

                    refreshPreferenceState();
                }

                // Text supplied with the operation for a failed run.
                @Override
                public String getErrorMessage() {
                    return getString(R.string.pleaseTryLaterConnectionFailed);
                }

                @Override
                public Object runInBackground() throws Throwable {
                    if (resumed == false)
                        throw new Throwable();

                    String res = syncHelper.authenticate(username, password);

                    if (res != null && res.length() > 0)
                        return true;
                    else
                        throw new Throwable();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTools.applyActionBarBackground(this);
        // Preferences must be inflated before findPreference. The fields are looked up once here
        // and reused by every later method.
        addPreferencesFromResource(R.xml.preferences_toodledo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_settings);

        usernamePreference = (EditTextPreference) findPreference(getString(R.string.settings_toodledo_username));
        passwordPreference = (EditTextPreference) findPreference(getString(R.string.settings_toodledo_password));

        syncOnResumePreference = (CheckBoxPreference) findPreference(getString(R.string.settings_sync_onresume));
        autoSyncPreference = (CheckBoxPreference) findPreference(getString(R.string.settings_auto_sync));
        clearDataPreference = findPreference(getString(R.string.settings_clear_data));
        titlePreference = findPreference(getString(R.string.toodledo_account_title));

        try {
            titlePreference.setEnabled(false);
        } catch (Exception e) {

        }

        String username = null;
        String password = null;

        try {
           username = ToodledoSyncHelper.getUsername(this, A2DOApplication.getInstance());
        } catch (Exception e) {
        }
        try {
           password = ToodledoSyncHelper.getPassword(this, A2DOApplication.getInstance());
        } catch (Exception e) {
        }

        // Seeds the settings for the edit fields from the helper, with null becoming empty. The
        // listener is registered only afterwards, so these writes do not loop back through
        // onSharedPreferenceChanged.
        AppSettings.putStringSetting(this, R.string.settings_toodledo_username, username == null ? "" : username);
        AppSettings.putStringSetting(this, R.string.settings_toodledo_password, password == null ? "" : password);

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        refreshPreferenceState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed is set before updateSummaries so that call authenticates; refreshPreferenceState
        // then applies the current lock state.
        resumed = true;
        updateSummaries();
        refreshPreferenceState();
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the destroyed activity gets no further preference callbacks.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Checkbox keys are ignored. Any other key, not just the credentials, copies both stored
        // credentials into the helper (empty when unset) and then calls updateSummaries, which
        // re-authenticates once resumed.
        if (syncOnResumePreference.getKey().equals(key) || autoSyncPreference.getKey().equals(key))
            return;
        ToodledoSyncHelper.setUsername(this,  AppSettings.getStringSetting(this, R.string.settings_toodledo_username, ""), A2DOApplication.getInstance());
        ToodledoSyncHelper.setPassword(this,  AppSettings.getStringSetting(this, R.string.settings_toodledo_password, ""), A2DOApplication.getInstance());

        updateSummaries();
    }
}
