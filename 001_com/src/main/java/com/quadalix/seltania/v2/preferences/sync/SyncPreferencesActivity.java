package com.quadalix.seltania.v2.preferences.sync;

import android.os.Bundle;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.preferences.BasePreferenceActivity;

/**
 * The sync settings screen (SyncPreferencesActivityFragment): the sync service, its account and the
 * sync options. The sync helpers open it to set an account up.
 */
public class SyncPreferencesActivity extends BasePreferenceActivity {

    /** The service (and CalDAV server) the shown fragment was built for. */
    private String shownService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sync_method_label);
        shownService = chosenService();

        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new SyncPreferencesActivityFragment()).commitNow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the service picker with another service chosen: its settings replace the old ones
        if (!shownService.equals(chosenService())) {
            shownService = chosenService();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SyncPreferencesActivityFragment()).commitNow();
        }
    }

    private static String chosenService() {
        return A2DOApplication.getSettings().getSyncMethod() + A2DOApplication.getSettings().getCaldavServerType();
    }
}
