/*
 * Lets the user pick one sync method from a group of checkboxes and switches the app's stored sync
 * settings to it. onCreatePreferences inflates the screen, routes every checkbox click to
 * onPreferenceClick, marks the stored method with selectCurrentSyncMethod, and subscribes to a
 * view model whose CaldavInfo drives updateCaldavPurchaseUi. A click goes through
 * onSyncMethodClicked, which turns the checkbox into a sync helper class name plus, for the CalDAV
 * choices, a server-type string. If that differs from the settings, it may first ask for
 * confirmation and then calls switchSyncAccount, whose background job clears sync data, saves the
 * new values and finishes the activity.
 */
package com.quadalix.seltania.v2.preferences.sync.account;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.LastSyncStateData;
import com.quadalix.seltania.model.types.SyncType;
import com.quadalix.seltania.sync.SyncFactory;
import com.quadalix.seltania.sync.dropbox.DropboxSyncHelper;
import com.quadalix.seltania.sync.dropbox.WebDAVConnect.WebDAVConnectDropbox;
import com.quadalix.seltania.v2.components.preferences.CaldavInfo;
import com.quadalix.seltania.v2.components.preferences.PurchaseCaldavViewModel;
import com.quadalix.seltania.v2.components.preferences.TwoButtonsPreference;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;

public class SyncAccountPickerActivityFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    private A2DOApplication mApp;

    /**
     * One checkbox per selectable method; they behave as a single-choice group only because
     * selectExclusively and selectCurrentSyncMethod uncheck the others by hand.
     */
    private CheckBoxPreference noneCheckBox;
    private CheckBoxPreference dropboxCheckBox;
    private CheckBoxPreference toodledoCheckBox;
    private CheckBoxPreference remindersCheckBox;
    private CheckBoxPreference fruuxCheckBox;
    private CheckBoxPreference yahooCheckBox;
    private CheckBoxPreference fastmailCheckBox;
    private CheckBoxPreference caldavCheckBox;
    private PreferenceCategory caldavCategory;
    private PreferenceCategory customCaldavCategory;
    private Preference         caldavExplainPreference;
    private TwoButtonsPreference caldavPurchaseButtons;
    /**
     * Created in onCreatePreferences; besides feeding CaldavInfo to the observer, it also opens
     * the trial dialog from the second purchase button.
     */
    private PurchaseCaldavViewModel viewModel;

    /**
     * Rebuilds the checkbox state from the settings rather than from the UI: it unchecks all
     * eight, then checks the one that matches the stored method. It runs at startup and when the
     * user declines the reset dialog, undoing the toggle the click already applied.
     */
    private void selectCurrentSyncMethod() {
        noneCheckBox.setChecked(false);
        toodledoCheckBox.setChecked(false);
        dropboxCheckBox.setChecked(false);
        remindersCheckBox.setChecked(false);
        fruuxCheckBox.setChecked(false);
        yahooCheckBox.setChecked(false);
        fastmailCheckBox.setChecked(false);
        caldavCheckBox.setChecked(false);

        // A stored class name that getSyncTypeByClassName maps to no type is shown as the "none"
        // choice.
        SyncType currentType= SyncFactory.getSyncTypeByClassName(A2DOApplication.getSettings().getSyncMethod());
        if (currentType == null) {
            noneCheckBox.setChecked(true);
        }
        else if (currentType == SyncType.DROPBOX) {
            dropboxCheckBox.setChecked(true);
        }
        else if (currentType == SyncType.TOODLEDO) {
            toodledoCheckBox.setChecked(true);
        } else if (currentType == SyncType.CALDAV) {
            String url = A2DOApplication.getSettings().getCaldavServerType();
            // These strings must match, character for character, the ones onSyncMethodClicked
            // stores; any other server-type value leaves every checkbox unchecked.
            switch (url) {
                case "https://caldav.icloud.com":
                    remindersCheckBox.setChecked(true);
                    break;
                case "https://dav.fruux.com:443":
                    fruuxCheckBox.setChecked(true);
                    break;
                case "https://yahoo.com":
                    yahooCheckBox.setChecked(true);
                    break;
                case "https://caldav.fastmail.com":
                    fastmailCheckBox.setChecked(true);
                    break;
                case "CUSTOM_CALDAV_SERVER":
                    caldavCheckBox.setChecked(true);
                    break;
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run before the findPreference calls below, which look their keys up in this
        // inflated resource.
        addPreferencesFromResource(R.xml.preferences_sync_methods);

        mApp = A2DOApplication.getInstance();

        noneCheckBox = (CheckBoxPreference) findPreference("chck_none");
        dropboxCheckBox = (CheckBoxPreference) findPreference("chck_dropbox");
        toodledoCheckBox = (CheckBoxPreference) findPreference("chck_toodledo");
        remindersCheckBox = (CheckBoxPreference) findPreference("chck_reminders");
        fruuxCheckBox = (CheckBoxPreference) findPreference("chck_fruux");
        yahooCheckBox = (CheckBoxPreference) findPreference("chck_yahoo");
        fastmailCheckBox = (CheckBoxPreference) findPreference("chck_fastmail");
        caldavCheckBox = (CheckBoxPreference) findPreference("chck_caldav");
        caldavPurchaseButtons = (TwoButtonsPreference) findPreference("pref_caldav_purchase_buttons");
        caldavExplainPreference = findPreference("pref_caldav_purchase_explain");
        Preference syncPro = findPreference("sync_pro");
        Preference helpMethod = findPreference("help_method");
        caldavCategory = (PreferenceCategory) findPreference("caldav_category");
        customCaldavCategory = (PreferenceCategory) findPreference("custom_caldav_category");

        // The help row and all eight checkboxes share this fragment as listener; onPreferenceClick
        // tells them apart by key.
        helpMethod.setOnPreferenceClickListener(this);
        noneCheckBox.setOnPreferenceClickListener(this);
        dropboxCheckBox.setOnPreferenceClickListener(this);
        toodledoCheckBox.setOnPreferenceClickListener(this);
        remindersCheckBox.setOnPreferenceClickListener(this);
        fruuxCheckBox.setOnPreferenceClickListener(this);
        yahooCheckBox.setOnPreferenceClickListener(this);
        fastmailCheckBox.setOnPreferenceClickListener(this);
        caldavCheckBox.setOnPreferenceClickListener(this);

        // The trial state picks the title, with expiry checked first. Example: 3 days remaining
        // gives the plural string filled with 3, exactly 1 gives the "ends today" text, and 0 or a
        // negative count falls back to the pro-feature title.
        if (syncPro != null) {
            if ((mApp.isFullVersion()))
                syncPro.setVisible(false);
            else {
                syncPro.setVisible(true);
                if (mApp.isTrialExpired())
                    syncPro.setTitle(R.string.v2_sync_pro_feature);
                else if (mApp.getTrialDaysRemaining() == 1)
                    syncPro.setTitle(R.string.v2_trial_ends_today);
                else if (mApp.getTrialDaysRemaining() < 1)
                    syncPro.setTitle(R.string.v2_sync_pro_feature);
                else
                    syncPro.setTitle(getResources().getQuantityString(R.plurals.v2_trial_sync_ends, mApp.getTrialDaysRemaining(), mApp.getTrialDaysRemaining()));
            }
        }

        // Has to come after the checkbox fields are assigned, since it dereferences all eight.
        selectCurrentSyncMethod();

        // The provider is scoped to this fragment, and the observer is tied to the fragment's
        // lifecycle, so updateCaldavPurchaseUi runs with each CaldavInfo the view model delivers
        // while the fragment is active.
        viewModel = ViewModelProviders.of(this).get(PurchaseCaldavViewModel.class);
        viewModel.observeInfo().observe(this, caldavInfo -> updateCaldavPurchaseUi(caldavInfo));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns true for the keys handled here and false for any other key, so those are left to
        // the default preference handling.
        switch (preference.getKey()) {
            case "help_method":
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tasks-vendor.example/kb/article/which-sync-method-should-i-use.html"));
                // A null resolveActivity means no installed app can open the link; showing a toast
                // instead avoids the exception startActivity would throw. A null activity means
                // the fragment is detached.
                if (getActivity() == null || browserIntent.resolveActivity(getActivity().getPackageManager()) == null) {
                    Toast.makeText(getActivity(), "Could not open link in browser, please visit tasks-vendor.example/kb", Toast.LENGTH_SHORT).show();
                }
                else {
                    startActivity(browserIntent);
                }
                break;
            case "chck_none":
            case "chck_dropbox":
            case "chck_toodledo":
            case "chck_reminders":
            case "chck_fruux":
            case "chck_yahoo":
            case "chck_fastmail":
            case "chck_caldav":
                // The cast holds because these eight keys were looked up as CheckBoxPreference in
                // onCreatePreferences.
                onSyncMethodClicked((CheckBoxPreference) preference);
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public void setDivider(Drawable divider) {
        super.setDivider(getResources().getDrawable(R.drawable.v2_settings_separator, null));
    }

    /**
     * By the time this runs the checkbox has already toggled itself, so every path here re-sets
     * the check state explicitly. The helper class name is the stored identity of a method; the
     * five CalDAV choices share one class and differ only in the server-type string.
     */
    private void onSyncMethodClicked(final CheckBoxPreference preference) {
        // Both strings stay empty when the clicked box is noneCheckBox, so choosing "none" stores
        // empty values.
        String newSyncClass = "";
        String newCaldavServer = "";
        boolean caldav = false;

        if (preference == dropboxCheckBox) {
            newSyncClass = SyncFactory.getHelperByType(SyncType.DROPBOX).getClass().getCanonicalName();
        }
        else if (preference == toodledoCheckBox) {
            newSyncClass = SyncFactory.getHelperByType(SyncType.TOODLEDO).getClass().getCanonicalName();
        }
        else if (preference == remindersCheckBox) {
            newSyncClass = SyncFactory.getHelperByType(SyncType.CALDAV).getClass().getCanonicalName();
            newCaldavServer = "https://caldav.icloud.com";
            caldav = true;
        }
        else if (preference == fruuxCheckBox) {
            newSyncClass = SyncFactory.getHelperByType(SyncType.CALDAV).getClass().getCanonicalName();
            newCaldavServer = "https://dav.fruux.com:443";
            caldav = true;
        }
        else if (preference == yahooCheckBox) {
            newSyncClass = SyncFactory.getHelperByType(SyncType.CALDAV).getClass().getCanonicalName();
            newCaldavServer = "https://yahoo.com";
            caldav = true;
        }
        else if (preference == fastmailCheckBox) {
            newSyncClass = SyncFactory.getHelperByType(SyncType.CALDAV).getClass().getCanonicalName();
            newCaldavServer = "https://caldav.fastmail.com";
            caldav = true;
        }
        else if (preference == caldavCheckBox) {
            newSyncClass = SyncFactory.getHelperByType(SyncType.CALDAV).getClass().getCanonicalName();
            newCaldavServer = "CUSTOM_CALDAV_SERVER";
            caldav = true;
        }

        // For CalDAV the server type must match as well, because all CalDAV choices share one
        // class. Example: moving from one CalDAV server to another passes the class check, fails
        // the server check, and goes on to switch. An unchanged choice is just re-checked, since
        // the click may have unchecked it.
        if (A2DOApplication.getSettings().getSyncMethod().equals(newSyncClass) && (!caldav || A2DOApplication.getSettings().getCaldavServerType().equals(newCaldavServer))) {
            selectExclusively(preference);
            return;
        }

        // The last sync state is read for the current (old) method, not the newly chosen one.
        SyncType currentType = SyncFactory.getSyncTypeByClassName(A2DOApplication.getSettings().getSyncMethod());
        LastSyncStateData stateData = A2DOApplication.getTodoDAO().getLastSyncState(currentType);

        // Confirmation is asked only when the old method has synced at least once; otherwise the
        // switch happens at once.
        if ((stateData != null) && stateData.hasSyncedOnce()) {
            // Copies into final locals so the anonymous dialog callback can read them.
            final String finalNewSyncClass = newSyncClass;
            final String finalNewCaldavServer = newCaldavServer;
            AppTools.showYesNoDialog(getActivity(), getString(R.string.app_name),
                    getString(R.string.reset_sync_data),
                    new AppTools.YesNoMessageDialogResult() {
                        @Override
                        public void onNo() {
                            // Declining restores the checkboxes from the unchanged settings.
                            selectCurrentSyncMethod();
                        }

                        @Override
                        public void onYes() {
                            preference.setChecked(true);
                            selectExclusively(preference);
                            switchSyncAccount(finalNewSyncClass, finalNewCaldavServer);
                        }
                    });
        }
        else {
            preference.setChecked(true);
            selectExclusively(preference);
            switchSyncAccount(newSyncClass, newCaldavServer);
        }
    }

    /**
     * Two flags drive visibility. With a trial active or no full version, the purchase rows are
     * hidden and the CalDAV choices shown. Otherwise the buy title is filled in, and a lastChecked
     * of 0 shows buy and trial buttons with the CalDAV choices hidden. Any other value hides the
     * trial button and shows the purchase rows, with the CalDAV choices shown only when not
     * purchased.
     */
    private void updateCaldavPurchaseUi(CaldavInfo info) {
        boolean showPurchaseUi = false;
        boolean showCaldavPrefs = true;
        if (info.getTrialActive() || !mApp.isFullVersion()) {
            showPurchaseUi = false;
            showCaldavPrefs = true;
        } else {
            // The format string takes the price from CaldavInfo as its argument.
            caldavPurchaseButtons.setTitle(String.format(getString(R.string.buy_caldav_title), info.getPrice()));
            caldavPurchaseButtons.setSecondTitleRes(R.string.free_caldav_trial);

            if (info.getLastChecked() == 0) {
                // Both the first-time and later branches wire the same buy action; only the
                // first-time branch adds the trial button.
                caldavPurchaseButtons.setClickListener(view -> {
                    mApp.purchasePremium(getActivity());
                });
                caldavPurchaseButtons.setSecondClickListener(view -> {
                    viewModel.showTrialDialog(getActivity());
                });
                showPurchaseUi = true;
                showCaldavPrefs = false;
            } else {
                caldavPurchaseButtons.hideSecondButton();
                caldavPurchaseButtons.setClickListener(view -> {
                    mApp.purchasePremium(getActivity());
                });

                if (!info.getPurchased()) {
                    String trialDesc;

                    int trialLeft = info.getStatusCode();
                    if (trialLeft==1) {
                        trialDesc = getString(R.string.caldav_trial_ends_today);
                    } else {
                        trialDesc = String.format(getString(R.string.x_days_caldav_trial_left), trialLeft);
                    }

                    showPurchaseUi = true;
                    showCaldavPrefs = true;
                } else {
                    showPurchaseUi = true;
                    showCaldavPrefs = false;
                }
            }
        }

        // The explanation row and buttons share one flag; the five CalDAV checkboxes and the
        // custom category share the other.
        caldavExplainPreference.setVisible(showPurchaseUi);
        caldavPurchaseButtons.setVisible(showPurchaseUi);

        remindersCheckBox.setVisible(showCaldavPrefs);
        fruuxCheckBox.setVisible(showCaldavPrefs);
        yahooCheckBox.setVisible(showCaldavPrefs);
        fastmailCheckBox.setVisible(showCaldavPrefs);
        caldavCheckBox.setVisible(showCaldavPrefs);
        customCaldavCategory.setVisible(showCaldavPrefs);
    }

    /**
     * Logs the choice, then does the actual switch off the UI thread and closes the activity on
     * success. Callers pass empty strings for "none".
     */
    public void switchSyncAccount(final String newSyncAccount, final String newCaldavServer) {
        // Analytics events are sent only from non-debuggable builds, with empty values reported as
        // "None".
        if (!AppTools.isAppDebuggable()) {
            Answers.getInstance().logCustom(new CustomEvent("Sync Setup")
                    .putCustomAttribute("Method", TextUtils.isEmpty(newSyncAccount) ? "None" : newSyncAccount));
            Answers.getInstance().logCustom(new CustomEvent("Sync Setup")
                    .putCustomAttribute("CalDAV Type", TextUtils.isEmpty(newCaldavServer) ? "None" :newCaldavServer));
        }

        // getMessage and getTitle supply the text that runInBackground is given for this
        // operation; run is the work itself, and onSuccess or onError receives its outcome.
        AppTools.runInBackground(getActivity(), new AppTools.BackgroundUIOPeration() {
            @Override
            public String getMessage() {
                return getString(R.string.preparing_account);
            }

            @Override
            public String getTitle() {
                return getString(R.string.app_name);
            }

            @Override
            public Object run() throws Throwable {
                // Still reads the old method, because the new one is written only at the end of
                // this block; the token revocation depends on that order.
                SyncType currentType = SyncFactory.getSyncTypeByClassName(A2DOApplication.getSettings().getSyncMethod());
                if (currentType == SyncType.DROPBOX) {
                    WebDAVConnectDropbox dropboxConnect = new WebDAVConnectDropbox();
                    dropboxConnect.initWithLoginAndPassword(getActivity(), DropboxSyncHelper.getStoredKey(getActivity()), DropboxSyncHelper.getStoredSecret(getActivity()));
                    // Revokes the token and removes the stored keys only when a client could be
                    // built from the stored key and secret.
                    if (dropboxConnect.getRestClient() != null) {
                        dropboxConnect.getRestClient().auth().tokenRevoke();
                        DropboxSyncHelper.removeStoredKeys(getActivity(), false);
                    }
                }

                // Stored sync data is reset before the new method and server type are saved.
                A2DOApplication.getTodoDAO().resetSyncData(true, true, true);
                A2DOApplication.getSettings().setSyncMethod(newSyncAccount);
                A2DOApplication.getSettings().setCaldavServerType(newCaldavServer);
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                // The fragment may have been detached while the job ran, so the activity is
                // checked for null before finishing it.
                if (getActivity() != null)
                    getActivity().finish();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.debug("ERROR", "Switching sync account, ERROR: " + e.toString());
            }
        });
    }

    /**
     * Checks the given box and unchecks the other seven; each branch names the seven others
     * explicitly. A preference outside these eight is only checked. Adding a new method checkbox
     * needs its own branch plus an uncheck line in every existing branch, and a matching line in
     * selectCurrentSyncMethod.
     */
    private void selectExclusively(CheckBoxPreference preference) {
        preference.setChecked(true);
        if (preference == noneCheckBox) {
            toodledoCheckBox.setChecked(false);
            dropboxCheckBox.setChecked(false);
            remindersCheckBox.setChecked(false);
            fruuxCheckBox.setChecked(false);
            yahooCheckBox.setChecked(false);
            fastmailCheckBox.setChecked(false);
            caldavCheckBox.setChecked(false);
        }
        else if (preference == dropboxCheckBox) {
            toodledoCheckBox.setChecked(false);
            noneCheckBox.setChecked(false);
            remindersCheckBox.setChecked(false);
            fruuxCheckBox.setChecked(false);
            yahooCheckBox.setChecked(false);
            fastmailCheckBox.setChecked(false);
            caldavCheckBox.setChecked(false);
        }
        else if (preference == toodledoCheckBox) {
            dropboxCheckBox.setChecked(false);
            noneCheckBox.setChecked(false);
            remindersCheckBox.setChecked(false);
            fruuxCheckBox.setChecked(false);
            yahooCheckBox.setChecked(false);
            fastmailCheckBox.setChecked(false);
            caldavCheckBox.setChecked(false);
        }
        else if (preference == remindersCheckBox) {
            dropboxCheckBox.setChecked(false);
            noneCheckBox.setChecked(false);
            toodledoCheckBox.setChecked(false);
            fruuxCheckBox.setChecked(false);
            yahooCheckBox.setChecked(false);
            fastmailCheckBox.setChecked(false);
            caldavCheckBox.setChecked(false);
        }
        else if (preference == fruuxCheckBox) {
            dropboxCheckBox.setChecked(false);
            noneCheckBox.setChecked(false);
            toodledoCheckBox.setChecked(false);
            remindersCheckBox.setChecked(false);
            yahooCheckBox.setChecked(false);
            fastmailCheckBox.setChecked(false);
            caldavCheckBox.setChecked(false);
        }
        else if (preference == yahooCheckBox) {
            dropboxCheckBox.setChecked(false);
            noneCheckBox.setChecked(false);
            toodledoCheckBox.setChecked(false);
            remindersCheckBox.setChecked(false);
            fruuxCheckBox.setChecked(false);
            fastmailCheckBox.setChecked(false);
            caldavCheckBox.setChecked(false);
        }
        else if (preference == fastmailCheckBox) {
            dropboxCheckBox.setChecked(false);
            noneCheckBox.setChecked(false);
            toodledoCheckBox.setChecked(false);
            remindersCheckBox.setChecked(false);
            fruuxCheckBox.setChecked(false);
            yahooCheckBox.setChecked(false);
            caldavCheckBox.setChecked(false);
        }
        else if (preference == caldavCheckBox) {
            dropboxCheckBox.setChecked(false);
            noneCheckBox.setChecked(false);
            toodledoCheckBox.setChecked(false);
            remindersCheckBox.setChecked(false);
            fruuxCheckBox.setChecked(false);
            yahooCheckBox.setChecked(false);
            fastmailCheckBox.setChecked(false);
        }
    }
}
