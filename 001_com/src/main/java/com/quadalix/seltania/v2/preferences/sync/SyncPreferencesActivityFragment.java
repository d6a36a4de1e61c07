/*
 * Runs the sync settings screen for the Dropbox, Toodledo and CalDAV back ends.
 * onCreatePreferences picks a preference layout from the current sync type and caches whichever
 * preferences that layout defines. onResume copies stored credentials into shared preferences,
 * finishes any pending Dropbox OAuth link and fills the fields. Edits come back through
 * onSharedPreferenceChanged, which writes them to the matching sync helper and re-runs
 * populateFields; that in turn calls updateCredentialsUi and updateSyncSummary to set button
 * states, visibility and the account summary. Sign-in, unlink and account removal do their remote
 * or database work through AppTools.runInBackground and post UI refreshes to a main-looper
 * handler, and onPause unregisters the listener and blanks the username and password keys.
 */
package com.quadalix.seltania.v2.preferences.sync;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.dropbox.core.android.Auth;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.LastSyncStateData;
import com.quadalix.seltania.model.types.SyncType;
import com.quadalix.seltania.services.AutoSyncSchedulingJobService;
import com.quadalix.seltania.sync.NextSyncAction;
import com.quadalix.seltania.sync.SyncFactory;
import com.quadalix.seltania.sync.SyncHelper;
import com.quadalix.seltania.sync.SyncUtils;
import com.quadalix.seltania.sync.caldav.CalDAVSyncHelper;
import com.quadalix.seltania.sync.dropbox.DropboxSyncHelper;
import com.quadalix.seltania.sync.dropbox.WebDAVConnect.WebDAVConnectDropbox;
import com.quadalix.seltania.sync.toodledo.AutoSyncInterval;
import com.quadalix.seltania.sync.toodledo.ToodledoSyncHelper;
import com.quadalix.seltania.v2.components.preferences.ButtonPreference;
import com.quadalix.seltania.v2.components.preferences.CaldavInfo;
import com.quadalix.seltania.v2.components.preferences.PurchaseCaldavViewModel;
import com.quadalix.seltania.v2.components.preferences.TwoButtonsPreference;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import hugo.weaving.DebugLog;

import in.workarounds.bundler.Bundler;

/**
 * Preference fragment that also listens to the default shared preferences. The listener is
 * registered in onResume and removed in onPause, so edits reach the sync helpers only while the
 * screen is in front. Most cached preferences are looked up by key and are null when the chosen
 * layout omits them, which is why nearly every use is null-checked.
 */
public class SyncPreferencesActivityFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private PreferenceCategory credentialsCategory;
    private PreferenceCategory syncOptionsCategory;
    private EditTextPreference usernamePref;
    private EditTextPreference passwordPref;
    private Preference statusPref;
    private ButtonPreference signInButton;
    private ButtonPreference dropboxLinkPref;
    private Preference excludeListsScreen;
    /**
     * Row whose title becomes the linked username and whose summary carries the sync method and
     * last-sync info, set by updateSyncSummary.
     */
    private PreferenceScreen accountScreen;
    private PreferenceScreen autoSyncScreen;
    private PreferenceScreen nextActionScreen;
    /**
     * While true, onSharedPreferenceChanged skips copying credential and CalDAV server keys into
     * the sync helpers. clearStoredCredentials raises it around its own writes so that blanking
     * the keys is not saved as a credential change.
     */
    private boolean ignorePrefChanges;
    /**
     * Dropbox client built lazily by initDropboxConnection and reset to null and rebuilt after
     * linking or unlinking. The linking check, the username fetch and the link button state all
     * treat null as not connected.
     */
    private WebDAVConnectDropbox dropboxConnection = null;
    private A2DOApplication app;
    private PreferenceCategory syncOptionsDivider;
    private Preference accountTipPref;
    private Preference syncTipPref;
    /**
     * Both helpers are created on the first sign-in attempt of their type and reused by later
     * attempts.
     */
    private CalDAVSyncHelper caldavHelper;
    private ToodledoSyncHelper toodledoHelper;

    private EditTextPreference serverUrlPref;
    private EditTextPreference principalPathPref;
    private EditTextPreference serverPortPref;
    private SwitchPreference useSslPref;
    private SwitchPreference syncCalOrderPref;
    private PreferenceCategory caldavTrialCategory;
    private Preference caldavPurchaseExplainPref;
    /**
     * Obtained in onCreatePreferences; its observed CaldavInfo drives updateCaldavPurchaseUi, and
     * it also opens the trial dialog.
     */
    private PurchaseCaldavViewModel purchaseViewModel;
    private TwoButtonsPreference caldavPurchaseButtons;
    private Preference passwordTipPref;
    private Preference icloudPasswordErrorPref;

    /**
     * Set in onCreatePreferences for Dropbox, for Toodledo and for preset CalDAV servers with
     * access. onCreateOptionsMenu applies it to decide whether the sign-up menu shows.
     */
    private boolean optionsMenuEnabled;

    /**
     * Main-looper handler created in onCreatePreferences; background callbacks post their UI
     * refreshes through it.
     */
    private Handler handler;

    private Preference syncProPref;

    /**
     * Finishes a Dropbox OAuth round trip started by startDropboxLink. It returns true when
     * Dropbox is the current type (or no type is set), a connection object exists and the pending
     * flag is set, even if no token came back. Only a non-empty token marks the account linked,
     * stores the access token and force-rebuilds the connection. onResume clears the pending flag
     * right after, so each result is consumed once.
     */
    private boolean checkDropboxLinking() {
        Log.info("DROPBOX", "checkIfDropboxFinishedLinking");

        SyncType currentType = SyncUtils.getCurrentSyncType();
        // A missing sync type is treated as Dropbox here, and the other handlers below repeat the
        // same default.
        if (currentType == null) {
            currentType = SyncType.DROPBOX;
        }

        if (currentType == SyncType.DROPBOX) {
            if (dropboxConnection != null) {
                if (SyncSetupSateSaver.instance.getPendingSync()) {
                    String token = Auth.getOAuth2Token();
                    Log.info("DROPBOX", "linking with token");
                    if ((token != null) && (!token.isEmpty())) {
                        DropboxSyncHelper.setLinked(app, true);
                        A2DOApplication.getSettings().setDropboxAccessToken(token);
                        // complete initialization
                        initDropboxConnection(true);
                        if (Log.debugEnabled) Log.debug("DROPBOX", "Authneticated...");
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Fills in the Dropbox account name when the stored sync state has none. This requires Dropbox
     * as the current type, a connection with a REST client and an existing LastSyncStateData row.
     * The lookup runs in the background behind a please-wait message. Any exception from the setup
     * checks is swallowed, so a failure leaves the screen unchanged.
     */
    private void fetchDropboxUsername() {
        SyncType currentType = SyncUtils.getCurrentSyncType();
        if (currentType == null) {
            currentType = SyncType.DROPBOX;
        }

        try {
            if (currentType == SyncType.DROPBOX) {
                if (dropboxConnection != null) {
                    if (dropboxConnection.getRestClient() != null) {
                        LastSyncStateData stateData = A2DOApplication.getTodoDAO().getLastSyncState(currentType);
                        if (stateData != null) {
                            if (TextUtils.isEmpty(stateData.getUsername())) {
                                if (getActivity() != null) {
                                    AppTools.runInBackground(getActivity(), new AppTools.BackgroundUIOPeration() {
                                        @Override
                                        public String getMessage() {
                                            return getString(R.string.please_wait_dots);
                                        }

                                        @Override
                                        public String getTitle() {
                                            return getString(R.string.app_name);
                                        }

                                        @Override
                                        public Object run() throws Throwable {
                                            // The connection is checked again inside the task
                                            // because initDropboxConnection may clear or replace
                                            // it between scheduling and running.
                                            if (dropboxConnection != null) {
                                                if (dropboxConnection.getRestClient() != null) {
                                                    Log.debug("DROPBOX", "Fetching username...");
                                                    Throwable error = null;
                                                    String email = null;
                                                    try {
                                                        email = dropboxConnection.getAccountUsername();
                                                    } catch (Exception ex) {
                                                        error = ex;
                                                        Log.error("SYNC", "Failed fetching username: " + error.toString());
                                                    }
                                                    // Only a non-empty address is written, so a failed
                                                    // call keeps the username empty. The fetch is then
                                                    // tried again on the next resume that did not just
                                                    // finish a link.
                                                    if (!TextUtils.isEmpty(email)) {
                                                        stateData.setUsername(email);
                                                        stateData.update();
                                                    }
                                                }
                                            }

                                            return null;
                                        }

                                        @Override
                                        public void onSuccess(Object result) {
                                            // The refresh is posted to the main looper and skipped
                                            // if the fragment was detached or removed in the
                                            // meantime, since both update methods touch
                                            // preferences and the activity.
                                            if (handler != null) {
                                                handler.post(() -> {
                                                    if (!isDetached() && isAdded()) {
                                                        updateCredentialsUi();
                                                        updateSyncSummary();
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            if (t != null) {
                                                Log.error("ERROR", "Failed fetching username: " + t.toString());
                                            }
                                        }
                                    });
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Copies stored credentials from the active sync helper into the pref_username and
     * pref_password keys so the EditTextPreferences show them; for a custom CalDAV server it also
     * copies the URL, path, port and SSL keys. Each read is wrapped on its own, so one failing
     * lookup blanks only that field. In onResume this runs before the listener is registered, so
     * these writes do not loop back into the helpers.
     */
    private void loadSyncCredentials() {
        SyncType currentType = SyncUtils.getCurrentSyncType();
        if (currentType == null) {
            currentType = SyncType.DROPBOX;
        }

        String username;
        String password;
        switch (currentType) {
            case DROPBOX:
                // Dropbox keeps no username or password in preferences; this branch only makes
                // sure a connection object exists.
                initDropboxConnection(false);
                break;
            case TOODLEDO:
                username = null;
                try {
                    username = ToodledoSyncHelper.getUsername(getActivity(), A2DOApplication.getTodoDAO());
                } catch (Exception ex)  {
                    Log.infoToFile(true, "SYNC SETUP", "error while getting ToodleDo user email from db: " + ex.toString());
                }
                password = null;
                try {
                    password = ToodledoSyncHelper.getPassword(getActivity(), A2DOApplication.getTodoDAO());
                } catch (Exception ex) {
                    Log.infoToFile(true, "SYNC SETUP", "error while getting ToodleDo user pass from db: " + ex.toString());
                }
                // Nulls are written as empty strings, so the preference always holds a string
                // value.
                AppSettings.setStringByKey(getActivity(), "pref_username", username == null ? "" : username);
                AppSettings.setStringByKey(getActivity(), "pref_password", password == null ? "" : password);
                break;
            case CALDAV:
                username = null;
                try {
                    username = CalDAVSyncHelper.getUsername();
                } catch (Exception ex) {
                    Log.infoToFile(true, "SYNC SETUP", "error while getting CalDAV user email from db: " + ex.toString());
                }
                password = null;
                try {
                    password = CalDAVSyncHelper.getPassword();
                } catch (Exception ex) {
                    Log.infoToFile(true, "SYNC SETUP", "error while getting CalDAV user pass from db: " + ex.toString());
                }
                AppSettings.setStringByKey(getActivity(), "pref_username", username == null ? "" : username);
                AppSettings.setStringByKey(getActivity(), "pref_password", password == null ? "" : password);

                // Server URL, path, port and SSL are copied only for the custom server type; for
                // the other CalDAV types those keys keep whatever they held.
                if (CalDAVSyncHelper.getServerType().equals("CUSTOM_CALDAV_SERVER")) {
                    String url = "";
                    String path = "";
                    // These are the values kept when a lookup throws: empty URL and path, port 0
                    // and SSL off.
                    int port = 0;
                    boolean useSsl = false;

                    try {
                        url = CalDAVSyncHelper.getServerUrl();
                    } catch (Exception ex) {
                        Log.infoToFile(true, "SYNC SETUP", "error while getting CalDAV server url from db: " + ex.toString());
                    }
                    try {
                        path = CalDAVSyncHelper.getPrincipalPath();
                    } catch (Exception ex) {
                        Log.infoToFile(true, "SYNC SETUP", "error while getting CalDAV principal path from db: " + ex.toString());
                    }
                    try {
                        port = CalDAVSyncHelper.getServerPort();
                    } catch (Exception ex) {
                        Log.infoToFile(true, "SYNC SETUP", "error while getting CalDAV server port from db: " + ex.toString());
                    }

                    try {
                        useSsl = CalDAVSyncHelper.isUseSsl();
                    } catch (Exception ex) {
                        Log.infoToFile(true, "SYNC SETUP", "error while getting CalDAV server url from db: " + ex.toString());
                    }

                    AppSettings.setStringByKey(getActivity(), getString(R.string.CALDAV_SERVER_URL), url);
                    AppSettings.setStringByKey(getActivity(), getString(R.string.CALDAV_PRINCIPAL_PATH), path);
                    // The port is stored as text, so 8443 becomes "8443" and a failed read becomes
                    // "0".
                    AppSettings.setStringByKey(getActivity(), getString(R.string.CALDAV_SERVER_PORT), String.valueOf(port));
                    AppSettings.setBooleanByKey(getActivity(), getString(R.string.CALDAV_SERVER_USE_SSL), useSsl);
                }

                break;
        }
        // Leaves edits enabled, so later user changes to these keys are saved to the helpers.
        ignorePrefChanges = false;
    }

    /**
     * Starts the Dropbox OAuth flow in another activity and sets the pending flag that
     * checkDropboxLinking reads when the fragment resumes. The analytics event is sent only in
     * non-debuggable builds.
     */
    private void startDropboxLink() {
        if (!AppTools.isAppDebuggable()) Answers.getInstance().logCustom(new CustomEvent("Dropbox Linking").putCustomAttribute("Action", "Linked"));
        if (getActivity() != null)
            Auth.startOAuth2Authentication(getActivity(), WebDAVConnectDropbox.APP_KEY);
        // The flag is set even when there was no activity to launch from; onResume clears it on
        // the next resume either way.
        SyncSetupSateSaver.instance.setPendingSync(true);
    }

    /**
     * Opens the current service's sign-in page in a browser from the sign-up menu item. The CalDAV
     * server type string is first mapped to an index from 0 to 4, and the index is then mapped to
     * a page. The custom type (4) and unlisted types map to no page, so nothing happens for them.
     * Nothing happens either when no sync type is set.
     */
    private void openSignUpPage() {
        SyncType currentType = SyncUtils.getCurrentSyncType();

        String url = "";
        if (currentType != null) {
            if (currentType == SyncType.DROPBOX) {
                url = "https://www.dropbox.com/login";
            } else if (currentType == SyncType.TOODLEDO) {
                url = "https://www.toodledo.com/signin.php";
            } else if (currentType == SyncType.CALDAV) {
                Log.debug("SYNC", "LOAD CALDAV");
                String serverUrl = CalDAVSyncHelper.getServerType();
                int type = -1;
                switch (serverUrl) {
                    case "https://caldav.icloud.com":
                        type = 0;
                        break;
                    case "https://dav.fruux.com:443":
                        type = 1;
                        break;
                    case "https://yahoo.com":
                        type = 2;
                        break;
                    case "https://caldav.fastmail.com":
                        type = 3;
                        break;
                    case "CUSTOM_CALDAV_SERVER":
                        type = 4;
                        break;
                }

                if (type == 0) {
                    url = "https://www.icloud.com";
                } else if (type == 1) {
                    url = "https://www.fruux.com";
                } else if (type == 2) {
                    url = "https://calendar.yahoo.com";
                } else if (type == 3) {
                    url = "https://fastmail.com";
                }
            }
        }

        // An empty URL skips launching entirely. When no app resolves the VIEW intent or the
        // activity is gone, a toast shows the address instead.
        if (!TextUtils.isEmpty(url)) {
            Uri uriUrl = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            if ((getActivity() != null) && (launchBrowser.resolveActivity(getActivity().getPackageManager()) != null)) {
                startActivity(launchBrowser);
            } else {
                Toast.makeText(getActivity(), "Could not open link in browser, please visit" + uriUrl.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * After confirmation, resets all sync data through the DAO and restores the CalDAV server keys
     * to an empty URL and path, port "0" and SSL on. While the listener is registered, these
     * writes also pass through onSharedPreferenceChanged, which copies them into the CalDAV helper
     * when CalDAV is current. populateFields then redraws the fields and buttons from the cleared
     * state.
     */
    @DebugLog
    private void removeAccount() {
        Log.info("DROPBOX", "Removing account credentials, requesting");
        AppTools.showYesNoDialog(getActivity(), getString(R.string.app_name), getString(R.string.reset_sync_data), new AppTools.YesNoMessageDialogResult() {
            @Override
            public void onYes() {
                A2DOApplication.getTodoDAO().resetSyncData(true, true, true);
                AppSettings.setStringSetting(getActivity(), R.string.CALDAV_SERVER_URL, "");
                AppSettings.setStringSetting(getActivity(), R.string.CALDAV_PRINCIPAL_PATH, "");
                AppSettings.setStringSetting(getActivity(), R.string.CALDAV_SERVER_PORT, "0");
                AppSettings.setBooleanSetting(getActivity(), R.string.CALDAV_SERVER_USE_SSL, true);
                if (statusPref != null) {
                    statusPref.setTitle("");
                }
                populateFields();
            }

            @Override
            public void onNo() {

            }
        });
    }

    /**
     * Blanks the username and password keys with ignorePrefChanges raised, so a still-registered
     * listener does not overwrite the helpers' stored credentials with empty strings. onPause
     * calls this, and loadSyncCredentials refills the keys on resume, so the keys hold values only
     * while the screen is resumed.
     */
    private void clearStoredCredentials() {
        ignorePrefChanges = true;
        AppSettings.setStringByKey(getActivity(), "pref_username", "");
        AppSettings.setStringByKey(getActivity(), "pref_password", "");
        ignorePrefChanges = false;
    }

    /**
     * Checks an account before syncing, with gates in this order: an activity and a network, then
     * a full version or unexpired trial, then CalDAV access when CalDAV is current. Toodledo and
     * CalDAV credentials are validated remotely in the background, and the result is stored in
     * LastSyncStateData. Dropbox only re-initialises its connection, because linking goes through
     * startDropboxLink.
     */
    @DebugLog
    private void signIn() {
        if (getActivity() != null && AppTools.isNetworkAvailable(app)) {

            SyncType currentType = SyncUtils.getCurrentSyncType();
            if (currentType == null) {
                currentType = SyncType.DROPBOX;
            }

            // A full version passes regardless of trial state; a non-full version passes only
            // while the trial has not expired.
            if (!app.isFullVersion() && app.isTrialExpired()) {
                Toast.makeText(getActivity(), "Sync is a Pro feature. Consider upgrading before signing in", Toast.LENGTH_LONG).show();
                return;
            }

            // Without CalDAV access the call returns without any message.
            if (currentType == SyncType.CALDAV && !app.hasCaldavAccess()) {
                return;
            }

            // Toodledo is checked only when the status preference exists in the loaded layout.
            if ((currentType == SyncType.TOODLEDO) && (statusPref != null)) {
                String username = ToodledoSyncHelper.getUsername(getActivity(), A2DOApplication.getTodoDAO()).trim();
                String password = ToodledoSyncHelper.getPassword(getActivity(), A2DOApplication.getTodoDAO()).trim();
                // Both values are trimmed first, so whitespace-only input counts as missing and
                // gets the missing-credentials toast.
                boolean valid = (!TextUtils.isEmpty(username)) && (!TextUtils.isEmpty(password));

                if (valid) {
                    statusPref.setTitle(getString(R.string.connecting_to_service));
                } else {
                    statusPref.setTitle("");
                }

                if (valid) {

                    if (toodledoHelper == null)
                        toodledoHelper = new ToodledoSyncHelper();

                    AppTools.runInBackground(getActivity(), new AppTools.BackgroundUIOPeration() {
                        @Override
                        public String getMessage() {
                            return getString(R.string.checking_account);
                        }

                        @Override
                        public String getTitle() {
                            return getString(R.string.app_name);
                        }

                        @Override
                        public Object run() throws Throwable {
                            // A null or empty token is turned into a thrown Throwable so the
                            // failure takes the onError path. That Throwable has no message, so
                            // showSyncError falls back to the invalid-account text.
                            String token = toodledoHelper.lookupUserId(username, password);
                            if (token != null && token.length() > 0) {
                                return true;
                            } else {
                                throw new Throwable();
                            }
                        }

                        @Override
                        public void onSuccess(Object result) {
                            // The Toodledo state is marked valid and its error cleared before the
                            // UI refresh, so updateCredentialsUi then sees isAccountValid() and
                            // switches the button to remove account.
                            A2DOApplication.getTodoDAO().getLastSyncState(SyncType.TOODLEDO).setAccountValid(true).setLastSyncError("").update();
                            try {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.account_valid), Toast.LENGTH_SHORT).show();
                                }
                                if (statusPref != null) {
                                    statusPref.setTitle(getString(R.string.account_valid));
                                }

                                // Posted to the main looper like the other refreshes, so it runs
                                // after this callback returns.
                                handler.post(() ->  {
                                    updateCredentialsUi();
                                    updateSyncSummary();
                                });
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            showSyncError(t, SyncType.TOODLEDO);
                            handler.post(() -> updateCredentialsUi());
                        }
                    });
                } else {
                    try {
                        Toast.makeText(getActivity(), "Missing username or password", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                    }
                }
            } else if ((currentType == SyncType.DROPBOX) && (dropboxLinkPref != null)) {
                initDropboxConnection(false);
            } else if ((currentType == SyncType.CALDAV) && (statusPref != null)) {
                // CalDAV also needs a server URL. All three values must be non-empty, and username
                // and password are trimmed before the check.
                String username = CalDAVSyncHelper.getUsername().trim();
                String password = CalDAVSyncHelper.getPassword().trim();
                String serverUrl = CalDAVSyncHelper.getServerUrl();

                boolean valid = (!TextUtils.isEmpty(username)) && (!TextUtils.isEmpty(password)) && (!TextUtils.isEmpty(serverUrl));

                if (valid) {

                    if (caldavHelper == null)
                        caldavHelper = new CalDAVSyncHelper();

                    AppTools.runInBackground(getActivity(), new AppTools.BackgroundUIOPeration() {
                        @Override
                        public String getMessage() {
                            return getString(R.string.checking_account);
                        }

                        @Override
                        public String getTitle() {
                            return getString(R.string.app_name);
                        }

                        @Override
                        public Object run() throws Throwable {
                            // login's result is the CalDAV home set, which onSuccess casts to
                            // String and stores.
                            return caldavHelper.login(false);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            // Account validity, the returned home set and a cleared error are
                            // saved in one update chain, before updateCredentialsUi reads them.
                            A2DOApplication.getTodoDAO().getLastSyncState(SyncType.CALDAV).setAccountValid(true).setCaldavHomeset((String) result).setLastSyncError("").update();
                            try {
                                if (getActivity() != null)
                                    if (statusPref != null) {
                                        Toast.makeText(getActivity(), getString(R.string.account_valid), Toast.LENGTH_SHORT).show();
                                        statusPref.setTitle(getString(R.string.account_valid));
                                    }

                                handler.post(() ->  {
                                    updateCredentialsUi();
                                    updateSyncSummary();
                                });
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // The failure is also written to the log file before showSyncError
                            // updates the stored state and the status row.
                            Log.infoToFile(true, "CalDAV", "Failed to connect: " + ((t != null) ? t.toString() : "-"));
                            showSyncError(t, SyncType.CALDAV);
                            handler.post(() -> updateCredentialsUi());
                        }
                    });
                } else {
                    // The toast is posted with runOnUiThread and wrapped in a try, so an exception
                    // from showing it is ignored.
                    getActivity().runOnUiThread(() -> {
                        try {
                            Toast.makeText(getActivity(), "Wrong login or server credentials", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                    });


                }
            }
        } else {
            // The offline message is the same for every sync type.
            Toast.makeText(getActivity(), "Please connect to the internet before signing in", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * After confirmation, revokes the Dropbox token in the background and marks the helper
     * unlinked whether or not revocation succeeds. On success it logs the unlink (non-debuggable
     * builds only), rebuilds the connection from the now-unlinked state, resets sync data and
     * refreshes the UI if the fragment is still added.
     */
    @DebugLog
    private void unlinkDropbox() {
        Log.info("DROPBOX", "Requested unlinking from Dropbox");

        AppTools.showYesNoDialog(getActivity(), getString(R.string.app_name), getString(R.string.dropbox_unlink_notice),
                new AppTools.YesNoMessageDialogResult() {
                    @Override
                    public void onYes() {
                        AppTools.runInBackground(getActivity(), new AppTools.BackgroundUIOPeration() {
                            @Override
                            public String getMessage() {
                                return getString(R.string.dropbox_unlinking_device);
                            }

                            @Override
                            public String getTitle() {
                                return getString(R.string.app_name);
                            }

                            @Override
                            public Object run() throws Throwable {
                                // A null connection skips revocation but still marks the account
                                // unlinked.
                                if (dropboxConnection != null) {
                                    try {
                                        Log.info("DROPBOX", "Revoking token");
                                        dropboxConnection.getRestClient().auth().tokenRevoke();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DropboxSyncHelper.setLinked(getActivity(), false);
                                        return null;
                                    }
                                }
                                DropboxSyncHelper.setLinked(getActivity(), false);
                                return null;
                            }

                            @Override
                            public void onSuccess(Object result) {
                                if (!AppTools.isAppDebuggable()) Answers.getInstance().logCustom(new CustomEvent("Dropbox Linking").putCustomAttribute("Action", "Unlinked"));
                                // forceCreate discards the old client and also resets the current
                                // Dropbox helper before sync data is cleared.
                                initDropboxConnection(true);
                                A2DOApplication.getTodoDAO().resetSyncData(true, true, true);
                                if (handler != null) {
                                    handler.post(() ->  {
                                        if (!isDetached() && isAdded()) {
                                            updateCredentialsUi();
                                            updateSyncSummary();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                if (t != null)
                                    t.printStackTrace();
                                handler.post(() -> updateCredentialsUi());
                            }
                        });
                    }

                    @Override
                    public void onNo() {

                    }

                }
        );
    }

    /**
     * Switches buttons and section visibility between signed-out and signed-in states for the
     * current type. For Dropbox, signed in means a stored access token or a stored key; for
     * Toodledo and CalDAV, it means a state row that has synced once or is marked valid. The
     * sign-up menu shows only when signed out, and sync options and tips only when signed in. Each
     * branch catches its own exceptions, so a missing preference logs an error instead of
     * crashing.
     */
    private void updateCredentialsUi() {
        SyncType currentType = SyncUtils.getCurrentSyncType();
        if (currentType == null) {
            currentType = SyncType.DROPBOX;
        }

        switch (currentType) {
            case DROPBOX:
                try {
                    boolean linked;
                    // Either value alone counts: a non-empty access token with an empty stored key
                    // still reads as linked.
                    linked = !TextUtils.isEmpty(A2DOApplication.getSettings().getDropboxAccessToken()) || !TextUtils.isEmpty(DropboxSyncHelper.getStoredKey(getActivity()));

                    // The unlink style also requires a connection object. Without one, the link
                    // style is shown and linked is forced to false, which hides the options even
                    // when a token exists.
                    if ((dropboxConnection != null) && (linked)) {
                        dropboxLinkPref.setTintColorRes(R.color.v2_danger_text);
                        dropboxLinkPref.setTextColor(ContextCompat.getColor(A2DOApplication.getInstance(), R.color.color_solid_white));
                        dropboxLinkPref.setTitle(getString(R.string.dropbox_unlink));
                        dropboxLinkPref.setSummary(getString(R.string.dropbox_unlink_summary));
                        dropboxLinkPref.setClickListener(v -> unlinkDropbox());
                    } else if (dropboxLinkPref != null) {
                        linked = false;
                        accountScreen.setTitle(R.string.sync_method_label);
                        dropboxLinkPref.setTintColorRes(R.color.md_blue_grey_400);
                        dropboxLinkPref.setTextColor(ContextCompat.getColor(A2DOApplication.getInstance(), R.color.white));
                        dropboxLinkPref.setTitle(getString(R.string.dropbox_link));
                        dropboxLinkPref.setSummary(getString(R.string.dropbox_link_summary));
                        dropboxLinkPref.setClickListener(v -> startDropboxLink());
                    } else {
                        // Without a link button in the layout, nothing is restyled and the state
                        // counts as unlinked.
                        linked = false;
                    }

                    setHasOptionsMenu(!linked);

                    if (accountTipPref != null) {
                        accountTipPref.setVisible(linked);
                    }

                    if (syncTipPref != null) {
                        syncTipPref.setVisible(linked);
                    }

                    if (syncOptionsDivider != null) {
                        syncOptionsDivider.setVisible(linked);
                    }

                    if (syncOptionsCategory != null) {
                        syncOptionsCategory.setVisible(linked);
                    }
                } catch (Exception ex) {
                    Log.error("DROPBOX", "Error while updateCredentialsUI");
                    ex.printStackTrace();
                }

                break;
            case TOODLEDO:
                try {
                    LastSyncStateData dbTD = A2DOApplication.getTodoDAO().getLastSyncState(currentType);
                    // Either flag suffices, so an account that has synced once stays signed in
                    // even after a later failed check has cleared validity.
                    boolean tdHasToken = dbTD.hasSyncedOnce() || dbTD.isAccountValid();
                    if (tdHasToken) {
                        signInButton.setTintColorRes(R.color.v2_danger_text);
                        signInButton.setTextColor(ContextCompat.getColor(A2DOApplication.getInstance(),R.color.color_solid_white));
                        signInButton.setTitle(R.string.remove_account);
                        signInButton.setClickListener(v -> removeAccount());
                    } else {
                        signInButton.setTintColorRes(R.color.md_blue_grey_400);
                        signInButton.setTextColor(ContextCompat.getColor(A2DOApplication.getInstance(),R.color.white));
                        signInButton.setTitle(R.string.common_signin_button_text);
                        signInButton.setClickListener(v -> signIn());
                    }

                    setHasOptionsMenu(!tdHasToken);

                    credentialsCategory.setVisible(!tdHasToken);

                    if (usernamePref != null)
                        usernamePref.setVisible(!tdHasToken);

                    if (passwordPref != null)
                        passwordPref.setVisible(!tdHasToken);

                    if (accountTipPref != null)
                        accountTipPref.setVisible(tdHasToken);

                    if (syncOptionsCategory != null) {
                        syncOptionsCategory.setVisible(tdHasToken);
                    }

                    if (syncOptionsDivider != null) {
                        syncOptionsDivider.setVisible(tdHasToken);
                    }
                } catch (Exception ex) {
                    Log.error("TOODLEDO", "Error while updateCredentialsUI");
                    ex.printStackTrace();
                }
                break;
            case CALDAV:
                try {
                    boolean caldavHasToken;
                    // Without CalDAV access the account counts as signed out, and the sign-in
                    // button is not restyled at all.
                    if (!app.hasCaldavAccess()) {
                        caldavHasToken = false;
                    } else {
                        LastSyncStateData dbCaldav = A2DOApplication.getTodoDAO().getLastSyncState(currentType);
                        caldavHasToken = dbCaldav.hasSyncedOnce() || dbCaldav.isAccountValid();
                        if (caldavHasToken) {
                            signInButton.setTintColorRes(R.color.v2_danger_text);
                            signInButton.setTextColor(ContextCompat.getColor(A2DOApplication.getInstance(), R.color.color_solid_white));
                            signInButton.setTitle(R.string.remove_account);
                            signInButton.setClickListener(v -> removeAccount());
                        } else {

                            // For the iCloud server type, the password error row is refreshed now
                            // and again whenever the password preference changes.
                            if (CalDAVSyncHelper.getServerType().equals("https://caldav.icloud.com")) {
                                updateIcloudPasswordError();
                                if (passwordPref != null) {
                                    passwordPref.setOnPreferenceChangeListener((preference, newValue) -> {
                                        updateIcloudPasswordError();
                                        return true;
                                    });
                                }
                            }

                            signInButton.setTintColorRes(R.color.md_blue_grey_400);
                            signInButton.setTextColor(ContextCompat.getColor(A2DOApplication.getInstance(), R.color.white));
                            signInButton.setTitle(R.string.common_signin_button_text);
                            signInButton.setClickListener(v -> signIn());
                        }
                    }

                    setHasOptionsMenu(!caldavHasToken);

                    if (credentialsCategory != null)
                        credentialsCategory.setVisible(!caldavHasToken);

                    if (passwordTipPref != null)
                        passwordTipPref.setVisible(!caldavHasToken && !CalDAVSyncHelper.getServerType().equals("CUSTOM_CALDAV_SERVER"));

                    if (this.accountTipPref != null)
                        accountTipPref.setVisible(caldavHasToken);

                    if (syncOptionsDivider != null) {
                        syncOptionsDivider.setVisible(caldavHasToken);
                    }

                    if (syncOptionsCategory != null) {
                        syncOptionsCategory.setVisible(caldavHasToken);
                    }

                    if (caldavHasToken) {
                        // The calendar-order switch is shown only for the iCloud server type; the
                        // visibility change is deferred to the main looper.
                        handler.post(() -> syncCalOrderPref.setVisible(CalDAVSyncHelper.getServerType().equals("https://caldav.icloud.com")));
                    }

                } catch (Exception ex) {
                    Log.error("CALDAV", "Error while updateCredentialsUI");
                    ex.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Shows a red error row under the password when the iCloud server type is selected and the
     * entered password is non-empty with a length other than 19. A 12-character password shows the
     * row; an empty password or one of exactly 19 characters hides it. Other server types always
     * hide it. Nothing happens when either preference is missing from the layout.
     */
    private void updateIcloudPasswordError() {
        if ((passwordPref != null) && (icloudPasswordErrorPref != null)) {
            icloudPasswordErrorPref.setVisible(false);

            if (CalDAVSyncHelper.getServerType().equals("https://caldav.icloud.com")) {
                String pass = passwordPref.getText();
                if (!TextUtils.isEmpty(pass)) {
                    if (passwordPref.getText().length() != 19) {
                        int color = ContextCompat.getColor(A2DOApplication.getInstance(), R.color.md_red_600);
                        Spannable spannableString = new SpannableString(getString(R.string.icloud_password_error));
                        // The span colours the whole summary text red.
                        spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0);
                        icloudPasswordErrorPref.setSummary(spannableString);
                        icloudPasswordErrorPref.setVisible(true);
                        return;
                    }
                }
            }
            icloudPasswordErrorPref.setSummary("");
            icloudPasswordErrorPref.setVisible(false);
        }
    }

    /**
     * Fills the visible fields from the sync helpers and then always calls updateCredentialsUi and
     * updateSyncSummary, so it serves as the full refresh after loads, edits and resets. Usernames
     * appear as typed in summaries, passwords are masked through StringUtils.maskString, and empty
     * values show an entry prompt instead. Dropbox has no fields, so it only reaches the two
     * update calls.
     */
    private void populateFields() {
        SyncType currentType = SyncUtils.getCurrentSyncType();
        if (currentType == null) {
            currentType = SyncType.DROPBOX;
        }

        String username;
        String password;
        switch (currentType) {
            case TOODLEDO:
                username = null;
                try {
                    username = ToodledoSyncHelper.getUsername(getActivity(), A2DOApplication.getTodoDAO());
                } catch (Exception ex)  {
                    Log.infoToFile(true, "SYNC SETUP", "error while getting ToodleDo user email from db: " + ex.toString());
                }
                password = null;
                try {
                    password = ToodledoSyncHelper.getPassword(getActivity(), A2DOApplication.getTodoDAO());
                } catch (Exception ex) {
                    Log.infoToFile(true, "SYNC SETUP", "error while getting ToodleDo user pass from db: " + ex.toString());
                }

                if (usernamePref != null) {
                    usernamePref.setText(username == null ? "" : username);
                    usernamePref.setSummary(TextUtils.isEmpty(username) ? getString(R.string.enter_username) : username);
                }

                if (passwordPref != null) {
                    passwordPref.setText(password == null ? "" : password);
                    passwordPref.setSummary(TextUtils.isEmpty(password) ? getString(R.string.enter_password) : StringUtils.maskString(password));

                }
                break;
            case CALDAV:
                username = null;
                try {
                    username = CalDAVSyncHelper.getUsername();
                } catch (Exception ex)  {
                    Log.infoToFile(true, "SYNC SETUP", "error while getting CalDAV user email from db: " + ex.toString());
                }
                password = null;
                try {
                    password = CalDAVSyncHelper.getPassword();
                } catch (Exception ex) {
                    Log.infoToFile(true, "SYNC SETUP", "error while getting CalDAV user pass from db: " + ex.toString());
                }

                String url = CalDAVSyncHelper.getServerType();

                if (usernamePref != null) {
                    usernamePref.setText(username == null ? "" : username);
                    usernamePref.setSummary(TextUtils.isEmpty(username) ? getString(R.string.enter_username) : username);
                }

                if (passwordPref != null) {
                    passwordPref.setText(password == null ? "" : password);
                    // An empty password prompts for an app-specific password on the iCloud, Yahoo
                    // and Fastmail server types and for a plain password on the others.
                    passwordPref.setSummary(TextUtils.isEmpty(password) ? (url.equals("https://caldav.icloud.com") || (url.equals("https://yahoo.com") || url.equals("https://caldav.fastmail.com")) ?  getString(R.string.enter_app_specific_pass) : getString(R.string.enter_password)) : StringUtils.maskString(password));
                }

                // Server details are loaded only for the custom type, inside one try, so a failure
                // there leaves the rest of the refresh intact.
                if (url.equals("CUSTOM_CALDAV_SERVER")) {
                    try {
                        String serverUrl = CalDAVSyncHelper.getServerUrl();
                        if (serverUrlPref != null) {
                            serverUrlPref.setText(serverUrl);
                            serverUrlPref.setSummary(TextUtils.isEmpty(serverUrl) ? getString(R.string.enter_server_url) : serverUrl);
                        }

                        String principalPath = CalDAVSyncHelper.getPrincipalPath();
                        if (principalPathPref != null) {
                            principalPathPref.setText(principalPath);
                            principalPathPref.setSummary(TextUtils.isEmpty(principalPath) ? getString(R.string.enter_principal_path) : principalPath);
                        }

                        int serverPort = CalDAVSyncHelper.getServerPort();
                        if (serverPortPref != null) {
                            // Port 0 is treated as unset: the field stays empty and the summary
                            // asks for a port, while 443 shows "443" in both.
                            serverPortPref.setText(serverPort == 0 ? "" : "" + serverPort);
                            serverPortPref.setSummary(serverPort == 0 ? getString(R.string.enter_port) : "" + serverPort);
                        }

                        boolean useSsl = CalDAVSyncHelper.isUseSsl();
                        if (useSslPref != null) {
                            useSslPref.setChecked(useSsl);
                        }

                    } catch (Exception ex) {
                        Log.infoToFile(true, "SYNC SETUP", "error while getting CalDAV server credentials from db: " + ex.toString());
                    }
                }

                if (passwordTipPref != null) {
                    // The click listener is cleared first, so a help link from a previously
                    // selected server type does not remain after a switch.
                    passwordTipPref.setOnPreferenceClickListener(null);

                    // resourceId stays 0 for the custom type and any unlisted server, which hides
                    // the tip below.
                    int resourceId = 0;
                    switch (url) {
                        case "https://yahoo.com":
                        case "https://dav.fruux.com:443":
                            resourceId = R.string.caldav_password_tip_2step;
                            break;
                        case "https://caldav.fastmail.com":
                            resourceId = R.string.caldav_password_tip_fastmail;
                            // For Fastmail and iCloud, the tip also opens a help page, falling
                            // back to a toast with the address when nothing resolves the intent.
                            passwordTipPref.setOnPreferenceClickListener(preference -> {
                                Uri uriUrl = Uri.parse("https://www.fastmail.com/help/clients/apppassword.html");
                                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                                if ((getActivity() != null) && (launchBrowser.resolveActivity(getActivity().getPackageManager()) != null)) {
                                    startActivity(launchBrowser);
                                } else {
                                    Toast.makeText(getActivity(), "Could not open link in browser, please visit" + uriUrl.toString(), Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            });
                            break;
                        case "https://caldav.icloud.com":
                            resourceId = R.string.caldav_password_tip_icloud;
                            passwordTipPref.setOnPreferenceClickListener(preference -> {
                                Uri uriUrl = Uri.parse("https://support.apple.com/ht204397");
                                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                                if ((getActivity() != null) && (launchBrowser.resolveActivity(getActivity().getPackageManager()) != null)) {
                                    startActivity(launchBrowser);
                                } else {
                                    Toast.makeText(getActivity(), "Could not open link in browser, please visit" + uriUrl.toString(), Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            });
                            break;
                    }

                    if (resourceId == 0) {
                        passwordTipPref.setVisible(false);
                    } else {
                        passwordTipPref.setVisible(true);
                        passwordTipPref.setSummary(resourceId);
                    }
                }
                updateIcloudPasswordError();
                break;
        }

        updateCredentialsUi();
        updateSyncSummary();
    }

    /**
     * Builds the account row's title, icon and summary, and enables the auto-sync, excluded-lists
     * and next-action rows. It returns early when the activity is missing or destroyed or the
     * fragment is detached, since it reads resources and activity state. The helper is looked up
     * from the stored sync method class name, so an unknown name behaves like no method, showing
     * none and an empty icon.
     */
    @DebugLog
    private void updateSyncSummary() {
        if ((getActivity() == null) || (getActivity().isDestroyed())) {
            return;
        }

        if (isDetached()) {
            return;
        }

        if (TextUtils.isEmpty(A2DOApplication.getSettings().getSyncMethod())) {
            accountScreen.setTitle(R.string.sync_method_label);
            accountScreen.setIcon(R.drawable.empty);
            accountScreen.setSummary(getString(R.string.none));
        } else {
            accountScreen.setTitle(R.string.sync_method_label);

            SyncHelper syncHelper = SyncFactory.getHelperByClassName(A2DOApplication.getSettings().getSyncMethod());
            accountScreen.setSummary(syncHelper == null ? getString(R.string.none) : syncHelper.getDisplayName(getActivity()));

            // The nested checks pick one icon: Dropbox, Toodledo, or a CalDAV icon chosen from the
            // server type. An unlisted CalDAV server type leaves the icon as it was.
            if ((syncHelper == null) || (syncHelper.getSyncType() != SyncType.DROPBOX)) {
                if ((syncHelper == null) || (syncHelper.getSyncType() != SyncType.TOODLEDO)) {
                    if ((syncHelper == null) || (syncHelper.getSyncType() != SyncType.CALDAV)) {
                        if (syncHelper == null)
                            accountScreen.setIcon(R.drawable.empty);
                    } else {
                        String serverUrl = A2DOApplication.getSettings().getCaldavServerType();
                        int type = -1;
                        switch (serverUrl) {
                            case "https://caldav.icloud.com":
                                type = 0;
                                break;
                            case "https://dav.fruux.com:443":
                                type = 1;
                                break;
                            case "https://yahoo.com":
                                type = 2;
                                break;
                            case "https://caldav.fastmail.com":
                                type = 3;
                                break;
                            case "CUSTOM_CALDAV_SERVER":
                                type = 4;
                                break;
                        }

                        switch (type) {
                            case 0:
                                accountScreen.setIcon(R.drawable.vector_icloud_icon);
                                break;
                            case 1:
                                accountScreen.setIcon(R.drawable.vector_fruux_icon);
                                break;
                            case 2:
                                accountScreen.setIcon(R.drawable.vector_yahoo_icon);
                                break;
                            case 3:
                                accountScreen.setIcon(R.drawable.fastmail_logo);
                                break;
                            case 4:
                                accountScreen.setIcon(R.drawable.vector_caldav_icon);
                                break;
                        }
                    }
                } else {
                    accountScreen.setIcon(R.drawable.vector_toodledo_icon);
                }
            } else {
                accountScreen.setIcon(R.drawable.vector_dropbox_icon);
            }
            // These rows are enabled only here, once a sync method is stored.
            if (autoSyncScreen != null) {
                autoSyncScreen.setEnabled(true);
                autoSyncScreen.setSummary(AutoSyncInterval.getTitle(getActivity(), A2DOApplication.getSettings().getSyncAutomaticallyInterval()));
            }

            if (excludeListsScreen != null) {
                excludeListsScreen.setEnabled(true);

                // The summary shows the count: 3 excluded lists use the plural string with 3, and
                // 0 shows the none-excluded text.
                int excludedLists = A2DOApplication.getTodoDAO().getExcludedLists().size();
                excludeListsScreen.setSummary(excludedLists == 0 ? getString(R.string.v2_no_lists_excluded) :
                        getString(R.string.v2_lists_excluded, excludedLists));
                // Clicking opens the list manager activity through its Bundler intent builder.
                excludeListsScreen.setOnPreferenceClickListener(preference -> {
                    startActivity(
                            Bundler.privacyListsManagerActivity(4).intent(getActivity())
                    );
                    return true;
                });
            }

            if (syncHelper != null) {
                SyncType currentType = SyncUtils.getCurrentSyncType();
                if (currentType == null) {
                    currentType = SyncType.DROPBOX;
                }

                LastSyncStateData data = A2DOApplication.getTodoDAO().getLastSyncState(currentType);
                if (data != null) {
                    // The title switches to the username only when that name is longer than 3
                    // characters and the account is linked for its type. Linked means a Dropbox
                    // token or stored key, or for Toodledo and CalDAV a row that has synced once
                    // or is valid. A valid CalDAV row with a 9-character username shows that name;
                    // a 3-character name keeps the sync method label.
                    boolean hasLinkedAccount = (!TextUtils.isEmpty(data.getUsername()) && (data.getUsername().length() > 3) &&
                            ((currentType == SyncType.DROPBOX) ? ((!TextUtils.isEmpty(A2DOApplication.getSettings().getDropboxAccessToken())) || (!TextUtils.isEmpty(DropboxSyncHelper.getStoredKey(getActivity())))) :
                                    (((currentType == SyncType.TOODLEDO) || (currentType == SyncType.CALDAV)) ?
                                            (data.hasSyncedOnce() || (data.isAccountValid()))
                                            :
                                            false)));


                    if (hasLinkedAccount) {
                        accountScreen.setTitle(data.getUsername());
                    }
                }

                // Once the type has synced, the summary adds the last sync time and the
                // next-action row shows the saved choice. Otherwise the summary reads never
                // synced, and the next-action row says it will ask during sync.
                if ((data != null) && (data.hasSyncedOnce())) {
                    long lastSyncTime = A2DOApplication.getSettings().getLastSyncTime();

                    if (!TimeUtils.isUnset(lastSyncTime)) {

                        // A sync 45 seconds ago gives 45000 ms, within DateUtils.MINUTE_IN_MILLIS
                        // (60000), so the summary ends with just now; 90 seconds gives 90000 and
                        // shows the formatted date instead.
                        long millisFromLastSync = System.currentTimeMillis() - lastSyncTime;

                        // A sync within the last minute shows "just now". Older
                        // syncs show the date and time in the device's 12- or 24-hour style.
                        if (millisFromLastSync <= DateUtils.MINUTE_IN_MILLIS) {
                            accountScreen.setSummary(syncHelper.getDisplayName(getActivity())
                                    + ", " + getString(R.string.last_sync) + " " + getString(R.string.just_now));
                        } else {
                            if (DateFormat.is24HourFormat(getActivity())) {
                                accountScreen.setSummary(syncHelper.getDisplayName(getActivity()) + ", " + getString(R.string.last_sync)
                                        + " " + TimeUtils.formatDate(lastSyncTime, "dd MMM yyyy, HH:mm"));
                            } else {
                                accountScreen.setSummary(syncHelper.getDisplayName(getActivity()) + ", " + getString(R.string.last_sync)
                                        + " " + TimeUtils.formatDate(lastSyncTime, "dd MMM yyyy, hh:mm a"));
                            }
                        }
                    } else {
                        // An unset stored time still reads never synced, even though the row
                        // reports that it has synced once.
                        accountScreen.setSummary(syncHelper.getDisplayName(getActivity())
                                + ", " + getString(R.string.last_sync) + " " + getString(R.string.never_synced));

                    }
                    if (nextActionScreen != null) {
                        nextActionScreen.setEnabled(true);
                        nextActionScreen.setSummary(NextSyncAction.getLabel(getActivity(), A2DOApplication.getSettings().getNextSyncAction()));
                    }
                } else {
                    if (nextActionScreen != null) {
                        nextActionScreen.setEnabled(true);
                        nextActionScreen.setSummary(getString(R.string.will_ask_during_sync));
                    }
                    accountScreen.setSummary(syncHelper.getDisplayName(getActivity())
                            + ", " + getString(R.string.last_sync) + " " + getString(R.string.never_synced));
                }
            }
        }
    }


    /**
     * Inflates the sign-up menu, then applies optionsMenuEnabled. updateCredentialsUi later turns
     * the menu on or off again depending on sign-in state.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.v2_sign_up, menu);
        setHasOptionsMenu(optionsMenuEnabled);
    }

    /**
     * Loads the preference layout that matches the current sync type and caches its preferences;
     * keys absent from that layout leave null fields. No type gives the none layout, and CalDAV
     * chooses between the email-and-password layout for the four preset server types and the
     * custom layout. It also sets the Pro trial banner and subscribes to CalDAV purchase info for
     * the fragment's lifecycle.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The handler and app instance are set first, because the CalDAV access check and trial
        // checks below use them, as do later callbacks.
        handler = new Handler(Looper.getMainLooper());
        app = A2DOApplication.getInstance();
        int res = 0;

        SyncType syncType = SyncUtils.getCurrentSyncType();

        if (syncType == null) {
            Log.debug("SYNC", "LOAD NONE");
            res = R.xml.preferences_sync_none;
        } else if (syncType == SyncType.DROPBOX) {
            Log.debug("SYNC", "LOAD DROPBOX");
            res = R.xml.preferences_sync_dropbox;
            optionsMenuEnabled = true;
        } else if (syncType == SyncType.TOODLEDO) {
            Log.debug("SYNC", "LOAD TOODLEDO");
            res = R.xml.preferences_sync_toodledo;
            optionsMenuEnabled = true;
        } else if (syncType == SyncType.CALDAV) {
            Log.debug("SYNC", "LOAD CALDAV");
            String serverUrl = CalDAVSyncHelper.getServerType();
            int type = -1;
            switch (serverUrl) {
                case "https://caldav.icloud.com":
                    type = 0;
                    break;
                case "https://dav.fruux.com:443":
                    type = 1;
                    break;
                case "https://yahoo.com":
                    type = 2;
                    break;
                case "https://caldav.fastmail.com":
                    type = 3;
                    break;
                case "CUSTOM_CALDAV_SERVER":
                    type = 4;
                    break;
            }

            switch (type) {
                case 0:
                case 1:
                case 2:
                case 3:
                    res = R.xml.preferences_sync_caldav_emailpass;
                    // Preset CalDAV servers get the sign-up menu only with CalDAV access; the
                    // custom layout does not enable it here.
                    if (app.hasCaldavAccess()) {
                        optionsMenuEnabled = true;
                    }

                    break;
                case 4:
                    res = R.xml.preferences_sync_caldav_custom;
                    break;
            }
        }

        addPreferencesFromResource(res);

        // accountScreen is used without a null check below and in updateSyncSummary, so every
        // layout has to define pref_accountscreen.
        accountScreen = (PreferenceScreen) findPreference("pref_accountscreen");
        credentialsCategory = (PreferenceCategory) findPreference("pref_credentials");
        syncOptionsCategory = (PreferenceCategory) findPreference("pref_sync_options");
        syncOptionsDivider = (PreferenceCategory) findPreference("pref_sync_options_divider");
        usernamePref = (EditTextPreference) findPreference("pref_username");
        passwordPref = (EditTextPreference) findPreference("pref_password");
        signInButton = (ButtonPreference) findPreference("pref_signin_button");
        statusPref = findPreference("pref_status");
        accountTipPref = findPreference("account_tip");
        syncTipPref = findPreference("sync_tip");
        dropboxLinkPref = (ButtonPreference) findPreference("pref_linkunlink");

        serverUrlPref = (EditTextPreference) findPreference(getString(R.string.CALDAV_SERVER_URL));
        principalPathPref = (EditTextPreference) findPreference(getString(R.string.CALDAV_PRINCIPAL_PATH));
        serverPortPref = (EditTextPreference) findPreference(getString(R.string.CALDAV_SERVER_PORT));
        useSslPref = (SwitchPreference) findPreference(getString(R.string.CALDAV_SERVER_USE_SSL));
        syncCalOrderPref = (SwitchPreference) findPreference(getString(R.string.CALDAV_SYNC_CAL_ORDER));
        caldavTrialCategory = (PreferenceCategory) findPreference("trial_caldav_category");
        caldavPurchaseButtons = (TwoButtonsPreference) findPreference("pref_caldav_purchase_buttons");
        caldavPurchaseExplainPref = findPreference("pref_caldav_purchase_explain");
        passwordTipPref = findPreference("sync_password_tip");
        icloudPasswordErrorPref = findPreference("icloud_password_error");

        if (signInButton != null) {
            signInButton.setTitle(R.string.common_signin_button_text);
        }
        excludeListsScreen = findPreference("excludelists_prefscreen");
        nextActionScreen = (PreferenceScreen) findPreference("pref_nextactionscreen");
        autoSyncScreen = (PreferenceScreen) findPreference("pref_syncauto");


        // Returning false keeps the default click handling, which opens the account screen. The
        // setup-opened flag set here is the one onResume checks.
        accountScreen.setOnPreferenceClickListener(preference -> {
            SyncSetupSateSaver.instance.setSetupOpened(true);
            return false;
        });

        syncProPref = findPreference("sync_pro");
        if (syncProPref != null) {
            // For the trial banner, a full version hides it. Otherwise, an expired trial or fewer
            // than 1 day left shows the Pro feature title, exactly 1 day shows ends today, and 5
            // days passes 5 as both the plural quantity and the format argument.
            if (app.isFullVersion()) {
                syncProPref.setVisible(false);
            } else {
                syncProPref.setVisible(true);
                if (app.isTrialExpired()) {
                    syncProPref.setTitle(R.string.v2_sync_pro_feature);
                } else if (app.getTrialDaysRemaining() == 1) {
                    syncProPref.setTitle(R.string.v2_trial_ends_today);
                } else if (app.getTrialDaysRemaining() < 1) {
                    syncProPref.setTitle(R.string.v2_sync_pro_feature);
                } else {
                    syncProPref.setTitle(getResources().getQuantityString(R.plurals.v2_trial_sync_ends, app.getTrialDaysRemaining(), app.getTrialDaysRemaining()));
                }
            }
        }

        // _this lets the observer lambda reach the private update method on this fragment.
        SyncPreferencesActivityFragment _this = this;
        purchaseViewModel = ViewModelProviders.of(this).get(PurchaseCaldavViewModel.class);
        // The observer is tied to the fragment as lifecycle owner, so purchase updates arrive only
        // while it is active.
        purchaseViewModel.observeInfo().observe(this, info -> _this.updateCaldavPurchaseUi(info));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_sign_up) {
            openSignUpPage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops listening before blanking credentials, so the blanking writes never reach
     * onSharedPreferenceChanged.
     */
    @Override
    @DebugLog
    public void onPause() {
        super.onPause();

        if (getActivity() != null)
            PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        clearStoredCredentials();
    }

    /**
     * The order of steps matters here. Credentials are copied into preferences before the listener
     * is registered. The Dropbox link result is read and then the pending flag is cleared, so each
     * OAuth return is consumed once. A first visit forces one listener pass with a null key.
     * populateFields then redraws everything, and the Dropbox username is fetched only when no
     * link just completed.
     */
    @Override
    @DebugLog
    public void onResume() {
        super.onResume();

        loadSyncCredentials();

        boolean linkFinished = checkDropboxLinking();
        SyncSetupSateSaver.instance.setPendingSync(false);

        if (!SyncSetupSateSaver.instance.isSetupOpened())
            onSharedPreferenceChanged(null, null);

        if (getActivity() != null)
            PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

        SyncSetupSateSaver.instance.setSetupOpened(true);

        populateFields();
        if (!linkFinished)
            fetchDropboxUsername();

    }

    /**
     * Writes an edited preference back to the current sync type's store and then refreshes the
     * screen through populateFields. Credential and CalDAV server keys are trimmed before saving
     * and skipped while ignorePrefChanges is set; the auto-sync key reschedules the sync job
     * instead. Keys are matched case-insensitively, and keys that match nothing still trigger the
     * refresh. Without an activity, only removeLoadedKey runs.
     */
    @DebugLog
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        A2DOApplication.getSettings().removeLoadedKey(key);

        SyncType syncType = SyncUtils.getCurrentSyncType();

        if (getActivity() != null) {
            if (getString(R.string.pref_sync_automatically).equalsIgnoreCase(key)) {
                AutoSyncSchedulingJobService.scheduleAutoSync(-1, true);
            } else if ("pref_username".equalsIgnoreCase(key)) {
                if (!ignorePrefChanges) {
                    if (syncType == SyncType.TOODLEDO) {
                        // Each branch re-reads the value from settings with an empty default
                        // rather than using the prefs argument, which may be null on the forced
                        // pass from onResume.
                        ToodledoSyncHelper.saveUsername(getActivity(), AppSettings.getStringByKeyOrDefault(getActivity(), "pref_username", "").trim(), A2DOApplication.getTodoDAO());
                    } else if (syncType == SyncType.CALDAV) {
                        CalDAVSyncHelper.setUsername(AppSettings.getStringByKeyOrDefault(getActivity(), "pref_username", "").trim());
                    }
                }
            } else if ("pref_password".equalsIgnoreCase(key)) {
                if (!ignorePrefChanges) {
                    if (syncType == SyncType.TOODLEDO) {
                        ToodledoSyncHelper.savePassword(getActivity(), AppSettings.getStringByKeyOrDefault(getActivity(), "pref_password", "").trim(), A2DOApplication.getTodoDAO());
                    } else if (syncType == SyncType.CALDAV) {
                        CalDAVSyncHelper.setPassword(AppSettings.getStringByKeyOrDefault(getActivity(), "pref_password", "").trim());
                    }
                }
            } else if (getString(R.string.CALDAV_SERVER_URL).equalsIgnoreCase(key)) {
                if (!ignorePrefChanges) {
                    if (syncType == SyncType.CALDAV) {
                        CalDAVSyncHelper.setServerUrl(AppSettings.getStringSettingOrDefault(getActivity(), R.string.CALDAV_SERVER_URL, "").trim());
                    }
                }
            } else if (getString(R.string.CALDAV_PRINCIPAL_PATH).equalsIgnoreCase(key)) {
                if (!ignorePrefChanges) {
                    if (syncType == SyncType.CALDAV) {
                        CalDAVSyncHelper.setPrincipalPath(AppSettings.getStringSettingOrDefault(getActivity(), R.string.CALDAV_PRINCIPAL_PATH, "").trim());
                    }
                }
            } else if (getString(R.string.CALDAV_SERVER_PORT).equalsIgnoreCase(key)) {
                if (!ignorePrefChanges) {
                    if (syncType == SyncType.CALDAV) {
                        // The port is passed as text and defaults to "0" when the key is missing.
                        CalDAVSyncHelper.setServerPort(AppSettings.getStringSettingOrDefault(getActivity(), R.string.CALDAV_SERVER_PORT, "0"));
                    }
                }
            } else if (getString(R.string.CALDAV_SERVER_USE_SSL).equalsIgnoreCase(key)) {
                if (!ignorePrefChanges) {
                    if (syncType == SyncType.CALDAV) {
                        // SSL defaults to true when the key is absent.
                        CalDAVSyncHelper.setUseSsl(AppSettings.getBooleanSettingOrDefault(getActivity(), R.string.CALDAV_SERVER_USE_SSL, true));
                    }
                }
            }

            populateFields();
        }
    }

    /**
     * Whatever divider is passed in is replaced by the app's secondary separator drawable.
     */
    @Override
    public void setDivider(Drawable divider) {
        super.setDivider(getResources().getDrawable(R.drawable.v2_settings_secondary_separator, null));
    }

    /**
     * Creates the Dropbox client when none exists, or always when forceCreate is true. Nothing is
     * built unless the current sync helper is Dropbox. With a stored key and a main-looper caller,
     * initialisation runs on a new thread to keep network work off the UI thread. Without a stored
     * key, the client is initialised inline. forceCreate also resets the current Dropbox helper
     * after the rebuild.
     */
    @DebugLog
    private void initDropboxConnection(boolean forceCreate) {
        if (forceCreate) {
            dropboxConnection = null;
        }

        if (dropboxConnection == null) {
            Log.debug("DROPBOX", "Initializing Dropbox connection");
            SyncHelper syncHelper = SyncUtils.getCurrentSyncHelper();
            if (syncHelper != null && (syncHelper.getSyncType() == SyncType.DROPBOX)) {
                dropboxConnection = new WebDAVConnectDropbox();
                try {
                    if (!TextUtils.isEmpty(DropboxSyncHelper.getStoredKey(getActivity()))) {
                        Looper looper = Looper.myLooper();
                        // The connection field is assigned before the thread starts, so callers
                        // see a non-null client while its initialisation is still running.
                        if (looper != null && (looper == Looper.getMainLooper())) {
                            // connect off the main thread
                            new Thread(() -> {
                                try {
                                    dropboxConnection.initWithLoginAndPassword(getActivity(),
                                            DropboxSyncHelper.getStoredKey(getActivity()),
                                            DropboxSyncHelper.getStoredSecret(getActivity()));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }).start();
                        }
                    } else {
                        dropboxConnection.initWithLoginAndPassword(getActivity(),
                                DropboxSyncHelper.getStoredKey(getActivity()),
                                DropboxSyncHelper.getStoredSecret(getActivity()));
                        if (dropboxConnection.getRestClient() != null) {
                            Log.debug("DROPBOX", "Dropbox is linked");
                        } else {
                            Log.debug("DROPBOX", "Dropbox is NOT linked");
                        }
                    }
                } catch (Exception e) {
                    Log.error("DROPBOX", "Could not initialize: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        if (forceCreate) {
            SyncHelper syncHelper = SyncUtils.getCurrentSyncHelper();
            if (syncHelper != null && (syncHelper.getSyncType() == SyncType.DROPBOX)) {
                syncHelper.reset();
            }
        }
    }

    /**
     * Shows or hides the CalDAV purchase section from the observed info. Both a purchase and a
     * non-full version hide everything. For a full version, a lastChecked of 0 shows buy and
     * free-trial buttons with the trial category hidden, while any other value shows the category
     * with only the buy button. All three preferences must exist; otherwise nothing changes.
     */
    private void updateCaldavPurchaseUi(CaldavInfo info) {
        if ((info != null) && (caldavTrialCategory != null) && (caldavPurchaseButtons != null) && (caldavPurchaseExplainPref != null)) {
            caldavTrialCategory.setTitle(R.string.caldav);
            if (info.getPurchased()) {
                caldavTrialCategory.setVisible(false);
                caldavPurchaseButtons.setVisible(false);
                caldavPurchaseExplainPref.setVisible(false);
            } else {
                if (app.isFullVersion()) {
                    // The buy title is formatted with the price carried in the info.
                    caldavPurchaseButtons.setTitle(String.format(getString(R.string.buy_caldav_title), info.getPrice()));
                    caldavPurchaseButtons.setSecondTitleRes(R.string.free_caldav_trial);

                    if (info.getLastChecked() == 0) {
                        caldavPurchaseButtons.setClickListener(v -> app.purchaseCaldav(getActivity()));
                        caldavPurchaseButtons.setSecondClickListener(v -> purchaseViewModel.showTrialDialog(getActivity()));
                        caldavTrialCategory.setVisible(false);
                        caldavPurchaseButtons.setVisible(true);
                        caldavPurchaseExplainPref.setVisible(true);
                    } else {
                        caldavTrialCategory.setVisible(true);
                        caldavPurchaseButtons.setVisible(true);
                        caldavPurchaseExplainPref.setVisible(true);
                        caldavPurchaseButtons.hideSecondButton();
                        caldavPurchaseButtons.setClickListener(v -> app.purchaseCaldav(getActivity()));
                    }
                } else {
                    caldavTrialCategory.setVisible(false);
                    caldavPurchaseExplainPref.setVisible(false);
                    caldavPurchaseButtons.setVisible(false);
                }
            }
        }
    }

    /**
     * Records a failed account check. The message is the exception text unless that text is empty
     * or contains "401 Unauthorized", in which case the invalid-account string is used; a timeout
     * message is shown as is, while a 401 text or a bare Throwable becomes invalid account. The
     * state row is marked invalid with the message and an empty home set, and the status row and a
     * toast show the message; any exception in here is swallowed.
     */
    private void showSyncError(Throwable t, SyncType type) {
        try {
            t.printStackTrace();
            LastSyncStateData data = A2DOApplication.getTodoDAO().getLastSyncState(type);
            String message = !TextUtils.isEmpty(t.getMessage()) && !t.getMessage().contains("401 Unauthorized") ? t.getMessage() : getString(R.string.invalid_account);
            data.setLastSyncError(message).setAccountValid(false).setCaldavHomeset("").update();
            statusPref.setTitle(message);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
        }
    }
}
