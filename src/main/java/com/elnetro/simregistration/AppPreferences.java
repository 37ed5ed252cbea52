/*
 * Lazy singleton over the default SharedPreferences of the application context, with string
 * getters that default to "" and a language that defaults to "de".
 */
package com.elnetro.simregistration;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Settings and registration data, kept in the app's default preferences. */
public class AppPreferences {
    private static final String LANGUAGE = "language";
    public static final String SIM_INFO = "sim_info";
    private static AppPreferences mInstance;

    public static synchronized AppPreferences instance() {
        if (mInstance == null) {
            mInstance = new AppPreferences();
        }
        return mInstance;
    }

    /**
     * Looked up on each call, so AppController.onCreate must have run first.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppController.getAppContext());
    }

    public String getLanguage() {
        return prefs().getString(LANGUAGE, "de");
    }

    public void setLanguage(String language) {
        saveStringValue(LANGUAGE, language);
    }

    public String getStringValue(String key) {
        return prefs().getString(key, "");
    }

    public void saveStringValue(String key, String value) {
        // apply writes to disk asynchronously, but readers see the new value at once.
        prefs().edit().putString(key, value).apply();
    }

    public void saveSimInfo(String simInfo) {
        saveStringValue(SIM_INFO, simInfo);
    }

    public void clearAppPreferences() {
        // Removes every key, the language included, which then reads as "de" again.
        prefs().edit().clear().apply();
    }
}
