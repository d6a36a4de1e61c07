/*
 * Turns locale code strings such as "de" or "pt_BR" into Locale objects, display names and flag
 * drawables, and applies the saved choice to the running app. Codes of three characters or fewer
 * are read as a bare language, and longer ones are split on an underscore into language and
 * country. applySavedLocale and getSavedLanguageCode both read the prefs_locale_code setting
 * through AppSettings. The first falls back to the current default locale; the second falls back
 * to the best match in the available-language array.
 */
package com.quadalix.seltania.v2.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;

import com.quadalix.seltania.R;

import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;

public class LocaleUtils {
    public static String getLocaleDisplayName(String code) {
        // Each name is shown in its own language, so "de" gives "Deutsch"; longer codes add the
        // country in parentheses.
        if (code.length()<=3)
            return WordUtils.capitalize(parseLocale(code).getDisplayLanguage(parseLocale(code)));
        else
            return WordUtils.capitalize(parseLocale(code).getDisplayLanguage(parseLocale(code)) + " (" + parseLocale(code).getDisplayCountry(parseLocale(code))+")");
    }

    public static Locale parseLocale(String code) {
        Locale locale = null;
        if (code.length()<=3) {
            locale = new Locale(code);
        } else {
            // "pt_BR" splits into "pt" and "BR"; any further parts are ignored.
            String[] codeStr = code.split("_");
            locale = new Locale(codeStr[0], codeStr[1]);
        }
        return locale;
    }

    public static void applySavedLocale(Context context) {
        // Locale.toString uses the same underscore form, such as "en_US", that parseLocale reads.
        String savedLocaleCode = AppSettings.getStringSettingOrDefault(context, R.string.prefs_locale_code, Locale.getDefault().toString());
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(LocaleUtils.parseLocale(savedLocaleCode));
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        // Only Application and Activity contexts are told of the change; other contexts just get
        // the updated resources.
        if (context instanceof Application) {
            ((Application)context).onConfigurationChanged(config);
        } else if (context instanceof Activity) {
            ((Activity)context).onConfigurationChanged(config);
        }
        // Setting the default last means later Locale.getDefault() calls return the saved locale.
        Locale.setDefault(parseLocale(savedLocaleCode));
    }

    public static String[] getAvailableLanguages(Context context) {
        return context.getResources().getStringArray(R.array.preference_available_language);
    }

    public static Drawable getLanguageFlag(Context context, @NonNull String languageCode) {
        // Matching is exact and case-sensitive, and unlisted codes get the same flag as "en".
        if (languageCode.equals("en"))
            return context.getDrawable(R.drawable.england);
        else if (languageCode.equals("ar"))
            return context.getDrawable(R.drawable.saudi);
        else if (languageCode.equals("de"))
            return context.getDrawable(R.drawable.germany);
        else if (languageCode.equals("fr"))
            return context.getDrawable(R.drawable.france);
        else if (languageCode.equals("it"))
            return context.getDrawable(R.drawable.italy);
        else if (languageCode.equals("nl"))
            return context.getDrawable(R.drawable.netherlands);
        else if (languageCode.equals("pt_BR"))
            return context.getDrawable(R.drawable.portugal);
        else if (languageCode.equals("ru"))
            return context.getDrawable(R.drawable.russian);
        else if (languageCode.equals("zh_CN"))
            return context.getDrawable(R.drawable.china);
        else if (languageCode.equals("zh_TW"))
            return context.getDrawable(R.drawable.china);
        else
            return context.getDrawable(R.drawable.england);
    }


    public static String getSavedLanguageCode(Context context) {
        // Stays "en" when no available language shares the system language.
        String defaultCode = "en";
        String[] availableLanguages = getAvailableLanguages(context);
        // an available language matching the system language and country becomes the fallback,
        // otherwise the first one matching the system language
        Locale systemLocale = Locale.getDefault();
        boolean languageMatched = false;
        for (String availableLanguage : availableLanguages) {
            Locale availableLocale = parseLocale(availableLanguage);
            if (!availableLocale.getLanguage().equals(systemLocale.getLanguage()))
                continue;
            // For system zh_TW, "zh_CN" is kept only provisionally and "zh_TW" then wins and stops
            // the loop. For system fr_CA with only "fr" listed, "fr" is chosen through the
            // language-only branch.
            if (availableLocale.getCountry().equals(systemLocale.getCountry())) {
                defaultCode = availableLanguage;
                break;
            }
            if (!languageMatched) {
                defaultCode = availableLanguage;
                languageMatched = true;
            }
        }

        // A saved setting always overrides the computed fallback.
        return AppSettings.getStringSettingOrDefault(context, R.string.prefs_locale_code, defaultCode);
    }
}
