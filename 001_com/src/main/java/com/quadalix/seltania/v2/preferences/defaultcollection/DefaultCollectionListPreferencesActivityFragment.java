/*
 * Settings screen for choosing the default list and for turning a GTD inbox list on or off.
 * refreshState reads the title and enabled state from the DAO and the settings. It runs on every
 * resume and after each inbox dialog closes. While an inbox exists, the default-list row is
 * disabled and its title shows the inbox. Tapping the row opens a list picker that saves the
 * picked list's id. Toggling the switch opens a dialog that creates or deletes the inbox. While
 * resumed, the fragment listens to the default shared preferences and removes each changed key
 * from the settings' loaded cache.
 */
package com.quadalix.seltania.v2.preferences.defaultcollection;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerFragment;
import com.quadalix.seltania.v2.utils.AppTools;

public class DefaultCollectionListPreferencesActivityFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    Preference defaultCollectionPreference;
    SwitchPreference useInboxPreference;

    @Override
    public void setDivider(Drawable divider) {
        // Ignores the divider passed in and always uses the secondary settings separator.
        super.setDivider(getResources().getDrawable(R.drawable.v2_settings_secondary_separator, null));
    }

    /**
     * The title is chosen in this order: an existing inbox first; then "last list used" when no
     * default id is stored; then the stored list's title; and "last list used" again when the id
     * matches no list.
     */
    final void updateTitle() {
        if (A2DOApplication.getTodoDAO().hasInboxList()) {
            defaultCollectionPreference.setTitle(getString(R.string.default_list) + ": " + getString(R.string.inbox_list_title));
        }
        else if (TextUtils.isEmpty(A2DOApplication.getSettings().getDefaultListId()))
            defaultCollectionPreference.setTitle(getString(R.string.default_list) + ": " + getString(R.string.last_list_used));
        else {
            TaskList defaultList = A2DOApplication.getTodoDAO().getTaskListById(A2DOApplication.getSettings().getDefaultListId());
            if (defaultList != null)
                defaultCollectionPreference.setTitle(getString(R.string.default_list) + ": " + defaultList.getTitle());
            else
                defaultCollectionPreference.setTitle(getString(R.string.default_list) + ": " + getString(R.string.last_list_used));
        }
    }

    private void updateInboxState() {
        boolean inboxEnabled = A2DOApplication.getTodoDAO().hasInboxList();

        // The switch shows the actual DAO state, not the value the user just toggled, so calling
        // this after a cancelled dialog puts the switch back.
        useInboxPreference.setChecked(inboxEnabled);

        if (inboxEnabled)
            defaultCollectionPreference.setEnabled(false);
        else
            defaultCollectionPreference.setEnabled(true);
    }

    private void refreshState() {
        updateInboxState();
        updateTitle();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_default_collection_list);
        // Both keys must exist in the preference resource, because the listener setup below calls
        // methods on the results.
        defaultCollectionPreference = findPreference("defaultcollection_prefscreen");

        useInboxPreference = (SwitchPreference) findPreference("dummy_use_inbox_key");

        defaultCollectionPreference.setOnPreferenceClickListener(preference -> {
            MoveToListPickerFragment fragment = MoveToListPickerFragment.newInstance(null, "", "");
            // Preselects the current default list in the picker, which opens in listPickingMode 2.
            fragment.selectedList = A2DOApplication.getSettings().getDefaultListId();
            fragment.listPickingMode = 2;
            fragment.setListener(new MoveToListPickerFragment.IListPickerListener() {
                @Override
                public void onListPicked(Object object) {
                    // A null pick or one that is not a TaskList leaves the setting unchanged, but
                    // the title is still refreshed and the picker is still dismissed.
                    if (object != null) {
                        if (object instanceof TaskList) {
                            A2DOApplication.getSettings().setDefaultListId(((TaskList) object).getId());
                        }
                    }
                    updateTitle();
                    fragment.dismissAllowingStateLoss();
                }

                @Override
                public void onPickerCancelled() {

                }
            });

            fragment.show(getActivity().getSupportFragmentManager(), "MoveToList");
            return true;
        });

        // The value stored under this key is never read here. The checked state is always
        // recomputed from the DAO by refreshState once the dialog closes.
        useInboxPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // The inbox state read before the dialog decides both its wording and its action. If
            // an inbox exists, the dialog offers deletion; otherwise it offers creation.
            boolean inboxEnabled = A2DOApplication.getTodoDAO().hasInboxList();
            if (getContext() != null)
                new MaterialDialog.Builder(getContext())
                        .content(inboxEnabled ? R.string.v2_disable_gtd_inbox : R.string.v2_enable_gtd_inbox)
                        .title(inboxEnabled ? R.string.delete_gtd_inbox : R.string.gtd_inbox)
                        .positiveText(inboxEnabled ? R.string.delete : R.string.create)
                        .negativeText(R.string.cancel)
                        .cancelListener(dialog -> refreshState())
                        .onAny((dialog, which) -> {
                            if (which == DialogAction.POSITIVE) {
                                // Logs Created as "true" when creating and "false" when deleting,
                                // and only in builds that are not debuggable.
                                if (!AppTools.isAppDebuggable()) Answers.getInstance().logCustom(new CustomEvent("GTD Inbox").putCustomAttribute("Created", String.valueOf(!inboxEnabled)));
                                if (inboxEnabled)
                                    A2DOApplication.getTodoDAO().deleteInboxList();
                                else
                                    A2DOApplication.getTodoDAO().createInboxList(true, true);
                                // Reloads the lists after the inbox is created or deleted, so the
                                // next lookups in refreshState see the change.
                                A2DOApplication.getTodoDAO().refreshLists();
                            }
                            // Runs for every button, not only the positive one, so a negative
                            // choice also resets the switch to the real inbox state.
                            refreshState();
                        }).show();
            return true;
        });

        // Calls the change hook once at creation, with a null preferences object and a null key.
        onSharedPreferenceChanged(null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters here to balance the registration in onResume, so no callbacks arrive while
        // the fragment is paused.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
        // The state is refreshed before listening starts, so changes made elsewhere while paused
        // are shown.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Tells the settings object to drop its loaded copy of the changed key.
        A2DOApplication.getSettings().removeLoadedKey(key);
    }

}
