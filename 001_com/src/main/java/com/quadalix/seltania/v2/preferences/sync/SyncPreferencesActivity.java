package com.quadalix.seltania.v2.preferences.sync;

import android.os.Bundle;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.preferences.BasePreferenceActivity;

/**
 * The sync settings screen (SyncPreferencesActivityFragment): the sync service, its account and the
 * sync options. The sync helpers open it to set an account up.
 */
public class SyncPreferencesActivity extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sync_method_label);

        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new SyncPreferencesActivityFragment()).commitNow();
    }
}
