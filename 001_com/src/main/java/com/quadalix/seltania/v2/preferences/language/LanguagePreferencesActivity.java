/*
 * Lists the available languages as checkbox rows and applies a newly picked one. LanguagesFragment
 * builds the rows in code from LocaleUtils, checking the saved language. A tap on another language
 * calls the activity's onLanguagePicked, which stores the code, applies it to the application
 * context, starts the app's launch activity in a fresh task and finishes this screen. The fragment
 * must sit in a LanguagePreferencesActivity, as its click handler casts getActivity() to it.
 */
package com.quadalix.seltania.v2.preferences.language;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.preferences.BasePreferenceActivity;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.LocaleUtils;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.RequireBundler;

/**
 * The app's language: one row per available language, checked like the other single-choice screens.
 * A new choice is stored, applied and the main screen started again, which applies the saved locale
 * when it is created.
 */
@RequireBundler
public class LanguagePreferencesActivity extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundler.inject(this);
        Bundler.restoreState(this, savedInstanceState);
        setTitle(R.string.language);

        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new LanguagesFragment()).commitNow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(Bundler.saveState(this, outState));
    }

    /**
     * Order matters: the code is saved before applySavedLocale reads it back, and the restart
     * comes last, so the new task starts with the language already in place.
     */
    void onLanguagePicked(String languageCode) {
        AppSettings.setStringSetting(this, R.string.prefs_locale_code, languageCode);
        LocaleUtils.applySavedLocale(getApplicationContext());

        // getLaunchIntentForPackage returns null when the package has no launcher activity; then
        // nothing is restarted and only this screen closes.
        Intent restart = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (restart != null) {
            // NEW_TASK together with CLEAR_TASK drops every activity of the current task, so no
            // screen drawn in the old language stays on the back stack.
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(restart);
        }
        finish();
    }

    public static class LanguagesFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Context context = getPreferenceManager().getContext();
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
            // Read once when the screen is built; every click handler compares against this value,
            // not against a fresh read.
            String savedCode = LocaleUtils.getSavedLanguageCode(context);

            for (String code : LocaleUtils.getAvailableLanguages(context)) {
                CheckBoxPreference languagePreference = new CheckBoxPreference(context);
                // Keys are "chck_" followed by the language code, one per language.
                languagePreference.setKey("chck_" + code);
                // Not persistent: the check state is never written to shared preferences; the
                // choice is kept only in the prefs_locale_code setting.
                languagePreference.setPersistent(false);
                languagePreference.setTitle(LocaleUtils.getLocaleDisplayName(code));
                languagePreference.setIcon(LocaleUtils.getLanguageFlag(context, code));
                // Only the saved language starts checked; if the saved code is not among the
                // available languages, no row is checked.
                languagePreference.setChecked(code.equals(savedCode));
                languagePreference.setOnPreferenceClickListener(preference -> {
                    // the box has toggled itself: the chosen language stays checked
                    languagePreference.setChecked(true);
                    // Tapping the language that is already saved only keeps it checked; no setting
                    // is written and nothing restarts.
                    if (!code.equals(savedCode))
                        ((LanguagePreferencesActivity) getActivity()).onLanguagePicked(code);
                    return true;
                });
                screen.addPreference(languagePreference);
            }
            // Rows appear in the order getAvailableLanguages returns them.
            setPreferenceScreen(screen);
        }

        @Override
        public void setDivider(Drawable divider) {
            // The divider passed in is replaced by the secondary settings separator, so this
            // screen matches the other settings lists.
            super.setDivider(getResources().getDrawable(R.drawable.v2_settings_secondary_separator, null));
        }
    }
}
