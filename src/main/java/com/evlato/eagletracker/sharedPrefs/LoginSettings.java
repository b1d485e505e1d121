/*
 * Stores login data in the private preferences file login_pref: a raw cookie string, an email and
 * a password. Each is written with apply and read back with a fixed default. The cookie string is
 * stored whole and only split into name/value pairs when it is read.
 */
package com.evlato.eagletracker.sharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LoginSettings {
    private final String LOGIN_COOKIE = "login_cookie";
    private final String EMAIL = "email";
    private final String PSWD = "pswd";
    private String SHARED_PREF_FILE_NAME = "login_pref";

    private final SharedPreferences sharedPreferences;

    public LoginSettings(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void putCookie_var(String cookie_var) {
        sharedPreferences.edit().putString(LOGIN_COOKIE, cookie_var).apply();
    }

    /**
     * Returns the raw stored cookie string, or the default ", not_set=not_set" when none was
     * saved.
     */
    public String isSetCookie() {
        return sharedPreferences.getString(LOGIN_COOKIE, ", not_set=not_set");
    }

    public Map<String, String> getCookie_var() {
        String cookieData = sharedPreferences.getString(LOGIN_COOKIE, ", not_set=not_set");
        Map<String, String> cookies = new HashMap<>();
        // Entries are split on ", " and then at the first "=" only, so "a=1, b=x=y" gives {a=1,
        // b=x=y}, and a later duplicate name overwrites an earlier one. With the default string,
        // the leading empty entry has no "=", so reading pair[1] throws and that entry is skipped,
        // which leaves {not_set=not_set}.
        for (String line : cookieData.split(", ")) {
            try {
                String[] pair = line.split("=", 2);
                cookies.put(pair[0], pair[1]);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return cookies;
    }

    public String getEMAIL() {
        return sharedPreferences.getString(EMAIL, "not_set");
    }

    public void setEMAIL(String email) {
        sharedPreferences.edit().putString(EMAIL, email).apply();
    }

    public String getEmailForNotification() {
        String email = sharedPreferences.getString(EMAIL, "not_set");
        return email.replace("@", "_at_");
    }

    public String getPSWD() {
        return sharedPreferences.getString(PSWD, "not_set");
    }

    public void setPSWD(String pswd) {
        sharedPreferences.edit().putString(PSWD, pswd).apply();
    }

    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }
}
