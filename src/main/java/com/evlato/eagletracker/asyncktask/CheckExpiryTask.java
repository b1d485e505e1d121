/*
 * Finds devices whose expiry is near. In the background it posts load_object_data with the stored
 * cookies, parses the reply as a JSON object keyed per device, and builds an FnSettingsModel from
 * each value. Names whose day count from Helper.compareDates is 7 or less are collected in
 * devices. onPostExecute hands them to the listener as one comma-separated string, but only when
 * at least one was found.
 */
package com.evlato.eagletracker.asyncktask;

import android.content.Context;
import android.os.AsyncTask;

import com.evlato.eagletracker.callbacks.OnExpiredDevicesCheckedListener;
import com.evlato.eagletracker.helpers.Helper;
import com.evlato.eagletracker.model.FnSettingsModel;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Get device's expiry date. If a device will expire in 7 days or less, the device's name will be returned.
 */
public class CheckExpiryTask extends AsyncTask<Context, Void, Void> {
    private OnExpiredDevicesCheckedListener onDataLoadedListener;
    /**
     * Filled in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background step ends.
     */
    private List<String> devices = new ArrayList<>();

    public CheckExpiryTask(OnExpiredDevicesCheckedListener onDataLoadedListener) {
        this.onDataLoadedListener = onDataLoadedListener;
    }

    @Override
    protected Void doInBackground(Context... contexts) {
        Document document;

        // The Context comes in as the first execute argument.
        Map<String, String> cookies = new LoginSettings(contexts[0]).getCookie_var();

        try {
            document = Jsoup.connect("https://fleetportal.example/func/fn_settings.objects.php").cookies(cookies)
                    .data("cmd", "load_object_data").ignoreContentType(true).post();
            JSONObject fn_objects = new JSONObject(document.text());
            // These are the top-level keys, one per device; each key's value is read as a string
            // and parsed by FnSettingsModel.
            JSONArray imeiList = fn_objects.names();
            for (int i = 0; i < imeiList.length(); i++) {
                String innerObj = fn_objects.getString(imeiList.optString(i));
                FnSettingsModel fnSettingsModel = new FnSettingsModel(innerObj);
                long noOfDays = Helper.compareDates(fnSettingsModel.getObjectExpireDate());

                //Adding only those devices that will expire soon in 7 days or less or have already expired
                if (noOfDays <= 7) {
                    devices.add((fnSettingsModel.getName()));
                }
            }
        } catch (IOException e) {
            // On a failure part-way through, names already collected are still reported.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (devices.size() > 0) {
            // List.toString gives "[a, b]"; dropping the brackets leaves "a, b".
            onDataLoadedListener.expiredDevicesFound(devices.toString().replace("[", "").replace("]", ""));
        }
    }
}
