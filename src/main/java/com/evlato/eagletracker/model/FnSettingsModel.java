/*
 * Wraps the array so that no getter throws. Unparseable constructor text leaves an empty array,
 * optString gives "" for a missing position, and getSensors gives an empty object, so callers can
 * iterate without null checks.
 */
package com.evlato.eagletracker.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One device's settings array from fn_settings.objects.php, read by position: 0 name,
 * 1 object_expire_dt, 2 sim number, 5 sensors. Bad or empty text gives empty values.
 */
public class FnSettingsModel {
    private JSONArray settings;

    public FnSettingsModel(String jsonArray) {
        try {
            settings = new JSONArray(jsonArray);
        } catch (JSONException e) {
            settings = new JSONArray();
        }
    }

    public String getName() {
        return settings.optString(0);
    }

    public String getObjectExpireDate() {
        return settings.optString(1);
    }

    public String getSimNumber() {
        return settings.optString(2);
    }

    public JSONObject getSensors() {
        // A sensors entry that is not an object, or an array too short to have position 5, both
        // give the empty object.
        JSONObject sensors = settings.optJSONObject(5);
        return sensors == null ? new JSONObject() : sensors;
    }
}
