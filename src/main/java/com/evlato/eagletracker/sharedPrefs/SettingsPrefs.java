/*
 * Keeps display settings in the private file settings_prefs: vehicle status colours, the theme
 * colour, the notification switch, the locale, a counter, a stored device list string and
 * per-device icon choices. Every setter opens a fresh editor and applies it, and every getter
 * supplies a default, so reading a missing key never fails. Per-device entries use a key built
 * from a base name plus a normalized device identifier. Because of this, the same device written
 * and read with different spacing or letter case reaches one entry.
 */
package com.evlato.eagletracker.sharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {

    /**
     * Preference name
     */
    private final String MOVING_VEHICLE = "moving_color";
    private final String STOPPED_VEHICLE = "stopped_color";
    private final String OFFLINE_VEHICLE = "offine_color";
    private final String NO_DATA_VEHICLE = "no_data_color";
    private final String IDLE_VEHICLE = "offline_color";
    private final String IS_NOTIFICATION = "is_notification";
    private final String THEME_COLOR = "themeColor";
    private final String CHOOSE_ICON = "choose_icon";
    private final String UNIQUE_NUMBER = "unique_number";
    private final String MAP_TYPE = "map_type";
    private final String LOCALE = "locale";
    private final String IS_CUSTOM_MARKER = "is_custom_marker";
    private final SharedPreferences sharedPreferences;
    private String DATA = "data";


    public SettingsPrefs(Context context) {
        sharedPreferences = context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The defaults carry a leading "#", matching the form the setters store.
     */
    public String getMOVING_VEHICLE() {
        return sharedPreferences.getString(MOVING_VEHICLE, "#16a211");
    }

    /**
     * The caller passes the colour digits without "#"; for example, "16a211" is stored as
     * "#16a211".
     */
    public void setMOVING_VEHICLE(String color) {
        sharedPreferences.edit().putString(MOVING_VEHICLE, "#" + color).apply();
    }

    public String getSTOPPED_VEHICLE() {
        return sharedPreferences.getString(STOPPED_VEHICLE, "#fa2d2c");
    }

    public void setSTOPPED_VEHICLE(String color) {
        sharedPreferences.edit().putString(STOPPED_VEHICLE, "#" + color).apply();
    }

    public String getOFFLINE_VEHICLE() {
        return sharedPreferences.getString(OFFLINE_VEHICLE, "#999798");
    }

    public void setOFFLINE_VEHICLE(String color) {
        sharedPreferences.edit().putString(OFFLINE_VEHICLE, "#" + color).apply();
    }

    public String getIDLE_VEHICLE() {
        return sharedPreferences.getString(IDLE_VEHICLE, "#fc8f22");
    }

    public void setIDLE_VEHICLE(String color) {
        sharedPreferences.edit().putString(IDLE_VEHICLE, "#" + color).apply();
    }

    public String getNO_DATA_VEHICLE() {
        return sharedPreferences.getString(NO_DATA_VEHICLE, "#3fc6f3");
    }

    public void setNO_DATA_VEHICLE(String color) {
        sharedPreferences.edit().putString(NO_DATA_VEHICLE, "#" + color).apply();
    }

    /**
     * Notifications count as on until they are explicitly turned off.
     */
    public boolean getISNOTIFICATION() {
        return sharedPreferences.getBoolean(IS_NOTIFICATION, true);
    }

    public void setISNOTIFICATION(boolean isNotification) {
        sharedPreferences.edit().putBoolean(IS_NOTIFICATION, isNotification).apply();
    }

    public String getTHEME_COLOR() {
        return sharedPreferences.getString(THEME_COLOR, "#0672b2");
    }

    public void setTHEME_COLOR(String color) {
        sharedPreferences.edit().putString(THEME_COLOR, "#" + color).apply();
    }

    /**
     * Spaces are removed and letters are uppercased before the key is formed, so "ab 12" maps to
     * the key "choose_icon_AB12".
     */
    public void setCHOOSE_ICON(String deviceImei, String choose_icon) {
        sharedPreferences.edit().putString(CHOOSE_ICON + "_" + deviceImei.replace(" ", "").toUpperCase(), choose_icon).apply();
    }

    public String getCHOOSE_ICON(String deviceImei) {
        // A device with no stored choice gets "2".
        return sharedPreferences.getString(CHOOSE_ICON + "_" + deviceImei.replace(" ", "").toUpperCase(), "2");
    }

    public String getDATA() {
        // Uses the literal key devices_array. When it is absent, the method returns the
        // four-character string "null", not a null reference, so callers must compare against that
        // text.
        return sharedPreferences.getString("devices_array", "null");
    }

    public void setDATA(String data) {
        sharedPreferences.edit().putString("devices_array", data).apply();
    }

    public int getUNIQUE_NUMBER() {
        // Reads 0 when never set.
        return sharedPreferences.getInt(UNIQUE_NUMBER, 0);
    }

    public void setUNIQUE_NUMBER(int unique_number) {
        sharedPreferences.edit().putInt(UNIQUE_NUMBER, unique_number).apply();
    }

    /**
     * Uses the same key normalization as the icon choice; a device reads false until it is set.
     */
    public boolean getIS_CUSTOM_MARKER(String deviceImei) {
        return sharedPreferences.getBoolean(IS_CUSTOM_MARKER + "_" + deviceImei.replace(" ", "").toUpperCase(), false);
    }

    public void setIS_CUSTOM_MARKER(String deviceImei, boolean isCustom) {
        sharedPreferences.edit().putBoolean(IS_CUSTOM_MARKER + "_" + deviceImei.replace(" ", "").toUpperCase(), isCustom).apply();
    }

    public String getLOCALE() {
        // Falls back to "en" when no locale is stored.
        return sharedPreferences.getString(LOCALE, "en");
    }

    public void setLOCALE(String locale) {
        sharedPreferences.edit().putString(LOCALE, locale).apply();
    }
}
