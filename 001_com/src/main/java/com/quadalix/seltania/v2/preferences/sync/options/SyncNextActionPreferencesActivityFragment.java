/*
 * Lets the user pick what the next sync does (normal, replace server data, replace local data or
 * merge) from a layout chosen by the configured sync type. Clicks only update the pending
 * syncChoice code and the checkboxes; the settings are written when the user presses back, where
 * saveSelection either stores the choice at once or asks for confirmation first. The server and
 * merge options may be absent from a layout, so every use of those two fields is null-checked.
 */
package com.quadalix.seltania.v2.preferences.sync.options;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.types.SyncType;
import com.quadalix.seltania.sync.SyncFactory;

public class SyncNextActionPreferencesActivityFragment extends PreferenceFragmentCompat {

	/**
	 * Pending choice, in the same code setNextSyncAction stores; restoreSelection reloads it from
	 * settings.
	 */
	private String           syncChoice = "0";
	private CheckBoxPreference normalCheckBox;
	private CheckBoxPreference serverCheckBox;
	private CheckBoxPreference localCheckBox;
	private CheckBoxPreference mergeCheckBox;
	/**
	 * Set when the dialog's Proceed saves the choice, so the back press it triggers closes the
	 * screen without asking again.
	 */
	private boolean confirmed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaving the screen stores the choice, after the confirmation saveSelection asks for.
		requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				if (saveSelection()) {
					// Disabling the callback first lets the re-dispatched back press reach the
					// next handler instead of this one.
					setEnabled(false);
					requireActivity().onBackPressed();
				}
			}
		});
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

		// Only Dropbox, Toodledo and CalDAV have a layout here; the lookups below rely on one of
		// them having been added.
		SyncType type = SyncFactory.getSyncTypeByClassName(A2DOApplication.getSettings().getSyncMethod());

		if (type == SyncType.DROPBOX)
			addPreferencesFromResource(R.xml.preferences_next_sync_action_dropbox);
		else
			if (type == SyncType.TOODLEDO)
				addPreferencesFromResource(R.xml.preferences_next_sync_action_toodledo);
			else
				if (type == SyncType.CALDAV)
					addPreferencesFromResource(R.xml.preferences_next_sync_action_caldav);
		
		normalCheckBox = (CheckBoxPreference) findPreference("chck_normal");
		serverCheckBox = (CheckBoxPreference) findPreference("chck_server");
		localCheckBox = (CheckBoxPreference) findPreference("chck_local");
		mergeCheckBox = (CheckBoxPreference) findPreference("chck_merge");

		normalCheckBox.setOnPreferenceClickListener(preference -> {
			normalCheckBox.setChecked(true);
			uncheckOthers(normalCheckBox);
			syncChoice = "0";

			return true;
		});


		// When the layout has no server option no listener is attached, so "1" cannot be picked by
		// tapping.
		if (serverCheckBox != null)
			serverCheckBox.setOnPreferenceClickListener(preference -> {
													serverCheckBox.setChecked(true);
													uncheckOthers(serverCheckBox);
													syncChoice = "1";

													return true;
												});


		if (mergeCheckBox != null)
			mergeCheckBox.setOnPreferenceClickListener(preference -> {
				mergeCheckBox.setChecked(true);
				uncheckOthers(mergeCheckBox);
				syncChoice = "3";

				return true;
			});


		localCheckBox.setOnPreferenceClickListener(preference -> {
			localCheckBox.setChecked(true);
			uncheckOthers(localCheckBox);
			syncChoice = "2";

			return true;
		});

		restoreSelection();
	}
	
	@Override
	public void setDivider(Drawable divider) {
		super.setDivider(null);
	}
	
	private void uncheckOthers(CheckBoxPreference checkedPreference) {
		if (checkedPreference == normalCheckBox) {
			localCheckBox.setChecked(false);
			if (serverCheckBox != null)
				serverCheckBox.setChecked(false);
			if (mergeCheckBox != null)
				mergeCheckBox.setChecked(false);
		} else
			if (checkedPreference == serverCheckBox) {
				localCheckBox.setChecked(false);
				normalCheckBox.setChecked(false);
				if (mergeCheckBox != null)
					mergeCheckBox.setChecked(false);
			} else
				if (checkedPreference == localCheckBox) {
					if (serverCheckBox != null)
						serverCheckBox.setChecked(false);
					if (mergeCheckBox != null)
						mergeCheckBox.setChecked(false);
					normalCheckBox.setChecked(false);
				} else
					if (checkedPreference == mergeCheckBox) {
						if (serverCheckBox != null)
							serverCheckBox.setChecked(false);
						normalCheckBox.setChecked(false);
						localCheckBox.setChecked(false);
					}
	}



	/**
	 * Also overwrites syncChoice with the stored action, which is how Cancel in the dialog
	 * discards the pending choice; a stored "1" with no server box leaves nothing checked.
	 */
	private void restoreSelection() {
		normalCheckBox.setChecked(false);
		localCheckBox.setChecked(false);
		if (serverCheckBox != null)
			serverCheckBox.setChecked(false);
		if (mergeCheckBox != null)
			mergeCheckBox.setChecked(false);

		// Restore interface selection.
		syncChoice = A2DOApplication.getSettings().getNextSyncAction();
		int i;
		switch (syncChoice) {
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
			default:
				i = -1;
				break;
		}
		switch (i) {
			case 0:
				normalCheckBox.setChecked(true);
				break;
			case 1:
				if (serverCheckBox != null)
					serverCheckBox.setChecked(true);
				break;
			case 2:
				localCheckBox.setChecked(true);
				break;
			case 3:
				if (mergeCheckBox != null)
					mergeCheckBox.setChecked(true);
				break;
		}

	}


	/**
	 * Returns true when the screen may close now. With "3" stored and "2" pending, the codes
	 * differ and confirmed is false, so the replace-local dialog appears and false keeps the user
	 * here. A pending "0" is stored without a dialog; an unchanged choice returns true and writes
	 * nothing.
	 */
	public boolean saveSelection() {
		String title = getString(R.string.confirm);
		String message = "";
		String currentChoice = A2DOApplication.getSettings().getNextSyncAction();

		if (!confirmed && !currentChoice.equals(syncChoice)) {
			int i;
			switch (syncChoice) {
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
				default:
					i = -1;
					break;
			}
			switch (i) {
				case 0:
					A2DOApplication.getSettings().setNextSyncAction(syncChoice);
					return true;
				case 1:
					title = getString(R.string.replace_server_data);
					message = getString(R.string.confirm_replace_server_data);
					break;
				case 2:
					title = getString(R.string.replace_local_data);
					message = getString(R.string.confirm_replace_2do_data);
					break;
				case 3:
					title = getString(R.string.merge_data);
					message = getString(R.string.confirm_merge);
					break;
			}
			// With no attached activity no dialog appears, yet false is still returned and the
			// back press is swallowed.
			if (getActivity() != null)
				new MaterialDialog.Builder(getActivity())
						.title(title)
						.content((CharSequence) message)
						.positiveText(R.string.proceed)
						.negativeText(R.string.cancel)
						.onPositive((dialog, which) -> {
							A2DOApplication.getSettings().setNextSyncAction(syncChoice);
							confirmed = true;
							// Re-enters the back callback; with confirmed now true, saveSelection
							// takes the else branch and the screen closes.
							getActivity().onBackPressed();
						})
						.onNegative((dialog, which) -> {
							restoreSelection();
						})
						.show();
			return false;
		} else {
			// Cleared so a later change on this instance asks for confirmation again.
			confirmed = false;
			return true;
		}
	}
	
}
