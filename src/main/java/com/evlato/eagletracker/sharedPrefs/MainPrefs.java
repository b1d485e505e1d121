/*
 * Wraps one private preferences file, named by the caller's prefName, as plain string storage. The
 * public constants are names callers can pass as file names or keys. A single editor is created in
 * the constructor and reused by every write, and each write is applied at once.
 */
package com.evlato.eagletracker.sharedPrefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class MainPrefs {
    public static final String MAIN_PREFS = "main_pref";
    public static final String FN_SETTINGS = "fn_settings";
    public static final String FN_OBJECTS = "fn_objects";
    public static final String APP_FIRST_TIME = "app_first_time";
    public static final String NOTIFICATION_PREFS = "notification_pref";
    public static final String LAST_NOTIFICATION_PREF = "last_notification_pref";
    public static final String IS_FIRST_TIME = "IS_FIRST_TIME";
    public static final String IS_LOGGED_IN = "is_logged_in";
    public static final String KEY_IMEI = "imei";
    private final SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;

    /**
     * The lint check is suppressed because the editor is kept for later writes rather than
     * committed or applied here.
     */
    @SuppressLint("CommitPrefEdits")
    public MainPrefs(Context context, String prefName) {
        sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void setData(String key, String data) {
        editor.putString(key, data);
        editor.apply();
    }

    public String getData(String key) {
        // A missing key reads as an empty string.
        return sharedPreferences.getString(key, "");
    }

    public void clearAll() {
        editor.clear().apply();
    }
}
