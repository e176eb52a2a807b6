/*
 * Stores and reads the app's language, account and password as strings in one private
 * SharedPreferences file, which is looked up again on every access. Every public getter and save
 * method goes through getString or saveString, so password masking in the log and the language
 * fallback are handled in one place. Reading the language when none is stored yields the device
 * language if it is es, en or ca, and en otherwise. Other keys yield an empty string when absent.
 * Each save is committed synchronously before the method returns.
 */
package es.renretro.attendciudadano.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * App related data will be saved here. Operations with persistent data like settings and credentials
 * will be processed by this class
 */
public class PreferencesManager {
    private static final String PREF_LANGUAGE = "user.language";

    private static final String PREF_ACCOUNT = "user.account";

    private static final String PREF_PASSWORD = "user.password";

    private static final String TAG = "PreferencesManager";

    public static final String PREFS_FILE = "attend.preferences";

    public static final String PREF_PRIVATE_SETTINGS = "settings.private";

    public static final String PREF_PUBLIC_SETTINGS = "settings.public";

    public static final String PREF_ZOOM = "attend.zoom";

    private Context mContext;

    public PreferencesManager(Context context) {
        // Keeping the application context rather than the caller's context lets this manager
        // outlive the activity or component that created it.
        mContext = context.getApplicationContext();
    }

    public String getApplicationLanguage() {
        return getString(PREF_LANGUAGE);
    }

    public String getAccount() {
        return getString(PREF_ACCOUNT);
    }

    public String getPassword() {
        return getString(PREF_PASSWORD);
    }

    public void saveApplicationLanguage(String language) {
        Log.v(TAG, "Saving application language: " + language);
        saveString(PREF_LANGUAGE, language);
    }

    public void saveAccount(String account) {
        Log.v(TAG, "Saving account: " + account);
        saveString(PREF_ACCOUNT, account);
    }

    public void savePassword(String password) {
        Log.v(TAG, "Saving password");
        saveString(PREF_PASSWORD, password);
    }

    private String getString(String key) {
        String value;
        String deviceLang;

        // A missing key yields the empty default rather than null, so callers should test for
        // emptiness rather than null.
        value = getPreferences().getString(key, "");

        // Only the language key gets a fallback. The fallback is returned but never written back,
        // so it keeps following the device locale until saveApplicationLanguage stores a value.
        if (PREF_LANGUAGE.equals(key)) {
            deviceLang = Locale.getDefault().getLanguage().toLowerCase();
            if (TextUtils.isEmpty(value)) {
                Log.d(TAG, "Prefered language not found. Device language=" + deviceLang);
                // Example: a device locale of fr gives en, while ca is returned unchanged as ca.
                if ("es".equals(deviceLang)
                        || "en".equals(deviceLang)
                        || "ca".equals(deviceLang)) {
                    value = deviceLang;
                } else {
                    value = "en";
                }
            }
        }

        // the stored password is never written to the log
        Log.v(TAG, "Loaded string from preferences. key: " + key + " value: "
                + (PREF_PASSWORD.equals(key) ? "***" : value));
        return value;
    }

    private void saveString(String key, String value) {
        Log.v(TAG, "Saving string preference. key: " + key + " value: "
                + (PREF_PASSWORD.equals(key) ? "***" : value));
        final SharedPreferences.Editor prefsEditor = getPreferencesEditor();
        try {
            prefsEditor.putString(key, value);
        } finally {
            // The commit sits in finally so the editor is committed even if putString throws.
            // commit writes to disk synchronously on the calling thread.
            prefsEditor.commit();
        }
    }

    private SharedPreferences.Editor getPreferencesEditor() {
        return getPreferences().edit();
    }

    private SharedPreferences getPreferences() {
        // MODE_PRIVATE restricts the file to this app, and the same file name is used for every
        // read and write.
        return mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }
}
