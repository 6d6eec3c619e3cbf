/*
 * Keeps the app language in the default shared preferences and applies it to a context's
 * resources. onAttach reads the saved or device-derived code and passes it to setLocale, which
 * always writes it back, so the first call fixes the default. For example, a French device stores
 * English, and later changes to the device language no longer alter it.
 */
package com.VelriTix.music.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {
    private static final String SELECTED_LANGUAGE = "selected language";

    public static Context onAttach(Context context) {
        return setLocale(context, getLanguage(context));
    }

    // Saved choice, else Spanish on a Spanish device and English otherwise.
    public static String getLanguage(Context context) {
        String deviceLanguage = Constants.LANGUAGE_SPANISH.equals(Locale.getDefault().getLanguage()) ? Constants.LANGUAGE_SPANISH : Constants.LANGUAGE_ENGLISH;
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_LANGUAGE, deviceLanguage);
    }

    public static Context setLocale(Context context, String language) {
        // commit writes synchronously, so the choice is stored before the resources change.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SELECTED_LANGUAGE, language).commit();
        Locale locale = new Locale(language);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
