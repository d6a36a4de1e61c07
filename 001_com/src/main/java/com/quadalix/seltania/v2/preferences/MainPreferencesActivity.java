package com.quadalix.seltania.v2.preferences;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.RequireBundler;

/**
 * The settings the main screen opens: one row per settings screen. Rows naming a fragment open it in a
 * BasePreferenceActivity, the others start their own activity.
 */
@RequireBundler
public class MainPreferencesActivity extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundler.inject(this);
        Bundler.restoreState(this, savedInstanceState);
        setTitle(R.string.settings);

        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new MainPreferencesFragment()).commitNow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(Bundler.saveState(this, outState));
    }

    public static class MainPreferencesFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences_main);
        }

        @Override
        public void onResume() {
            super.onResume();
            // a gift code can only be passed on while the settings allow it; the upgrade row goes once bought
            findPreference("giftcode_prefscreen").setVisible(A2DOApplication.getSettings().isCanRedeemGiftCode());
            findPreference("upgrade_prefscreen").setVisible(!A2DOApplication.getInstance().isFullVersion());
        }

        @Override
        public void setDivider(Drawable divider) {
            super.setDivider(getResources().getDrawable(R.drawable.v2_settings_secondary_separator, null));
        }
    }
}
