/*
 * Shows DefaultCollectionListPreferencesActivityFragment under the default list title. It takes no
 * arguments, and its steps run in the same order as the other settings screens: inject, restore
 * the saved state, set the title, then add the fragment on the first creation only.
 */
package com.quadalix.seltania.v2.preferences.defaultcollection;

import android.os.Bundle;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.preferences.BasePreferenceActivity;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.RequireBundler;

/**
 * Hosts the default list and GTD inbox settings.
 */
@RequireBundler
public class DefaultCollectionListPreferencesActivity extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundler.inject(this);
        Bundler.restoreState(this, savedInstanceState);
        setTitle(R.string.default_list);

        // The fragment is added only when content_frame is empty; after a configuration change the
        // fragment manager has already put the old one back.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new DefaultCollectionListPreferencesActivityFragment()).commitNow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(Bundler.saveState(this, outState));
    }
}
