/*
 * Saves the account settings through two posts to fn_settings.php that share the session cookies
 * read on the UI thread in onPreExecute. The first, load_user_data, fetches the current settings
 * as JSON. The second, save_user_settings, sends those values back with the chosen timezone and
 * the two password fields, so it can only run after the first succeeds. onPostExecute then reports
 * either the error text kept in output or success to the OnSettingsChanged callback.
 */
package com.evlato.eagletracker.asyncktask;

import android.content.Context;
import android.os.AsyncTask;

import com.evlato.eagletracker.callbacks.OnSettingsChanged;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Saves the user settings and changes the user's password if oldPswd is given.
 * The other settings are loaded first and sent back unchanged.
 */
public class ChangeSettingsTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String oldPswd, newPswd, timeZone;
    private Document changePswdDocument, settingsDocument;
    private Map<String, String> cookies;
    private OnSettingsChanged onSettingsChanged;
    private JSONObject jsonObject;
    /**
     * Empty means success. doInBackground sets it to "Internet Error" or "Parsing error", and
     * onPostExecute branches on isEmpty.
     */
    String output = "";

    public ChangeSettingsTask(Context context, OnSettingsChanged onSettingsChanged, String oldPswd, String newPswd, String timeZone) {
        this.context = context;
        this.onSettingsChanged = onSettingsChanged;
        this.oldPswd = oldPswd;
        this.newPswd = newPswd;
        this.timeZone = timeZone;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Read before the background work starts; both requests reuse this same map.
        cookies = new LoginSettings(context).getCookie_var();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            settingsDocument = Jsoup.connect("https://fleetportal.example/func/fn_settings.php")
                    .cookies(cookies)
                    .data("cmd", "load_user_data").ignoreContentType(true).post();
            jsonObject = new JSONObject(settingsDocument.text());
            // An empty timezone keeps the one the server already has, taken from the loaded
            // settings.
            if (timeZone.isEmpty()) {
                timeZone = jsonObject.getString("timezone");
            }

            // Apart from timezone and the passwords, each field repeats the loaded value, so those
            // settings stay as they were. The nested groups_collapsed, ohc and info objects go
            // back as JSON text, and units joins three loaded values, e.g. "a", "b", "c" become
            // "a,b,c". A missing key throws here, before the post is sent, so nothing is saved and
            // output becomes "Parsing error".
            changePswdDocument = Jsoup.connect("https://fleetportal.example/func/fn_settings.php").cookies(cookies)
                    .data("cmd", "save_user_settings")
                    .data("sms_gateway", jsonObject.getString("sms_gateway"))
                    .data("sms_gateway_type", jsonObject.getString("sms_gateway_type"))
                    .data("sms_gateway_url", jsonObject.getString("sms_gateway_url"))
                    .data("sms_gateway_identifier", jsonObject.getString("sms_gateway_identifier"))
                    .data("chat_notify", jsonObject.getString("chat_notify"))
                    .data("map_sp", jsonObject.getString("map_sp"))
                    .data("map_is", jsonObject.getString("map_is"))
                    .data("map_rc", jsonObject.getString("map_rc"))
                    .data("map_rhc", jsonObject.getString("map_rhc"))
                    .data("groups_collapsed", jsonObject.getJSONObject("groups_collapsed").toString())
                    .data("od", jsonObject.getString("od"))
                    .data("ohc", jsonObject.getJSONObject("ohc").toString())
                    .data("language", jsonObject.getString("language"))
                    .data("units", (jsonObject.getString("unit_distance") + "," + jsonObject.getString("unit_capacity") + "," + jsonObject.getString("unit_temperature")))
                    .data("currency", jsonObject.getString("currency"))
                    .data("timezone", timeZone)
                    .data("dst", jsonObject.getString("dst"))
                    .data("dst_start", jsonObject.getString("dst_start"))
                    .data("dst_end", jsonObject.getString("dst_end"))
                    .data("info", jsonObject.getJSONObject("info").toString())
                    .data("old_password", oldPswd)
                    .data("new_password", newPswd)
                    .ignoreContentType(true).post();
        } catch (IOException e) {
            e.printStackTrace();
            output = "Internet Error";
        } catch (JSONException e) {
            e.printStackTrace();
            output = "Parsing error";
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (!output.isEmpty()) {
            onSettingsChanged.settingsChangedFailed(output);
        } else {
            // When a password change was asked for, the callback gets the save response text;
            // otherwise it gets output, which is "" on this path.
            if (!oldPswd.isEmpty()) {
                onSettingsChanged.settingsChangedSuccessfully(changePswdDocument.text());
            } else {
                onSettingsChanged.settingsChangedSuccessfully(output);
            }
        }
    }
}
