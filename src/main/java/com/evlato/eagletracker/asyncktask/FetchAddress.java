/*
 * Looks up an address for a latitude and longitude by posting them with cmd "latlng" to
 * gc_post.php using the stored cookies. The reply text, with double quotes removed, goes to the
 * listener's onSuccess. When offline or on any error, the listener still gets "Not Available".
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.callbacks.OnDataLoadedListener;
import com.evlato.eagletracker.receivers.ConnectivityReceiver;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchAddress extends AsyncTask<Void, Void, String> {
    private static final String TAG = "FetchAddress";
    private OnDataLoadedListener loadedListener;
    private String addressString = "Not Available";
    private final String lat, lng;
    private LoginSettings loginSettings = new LoginSettings(Application.getApp());

    public FetchAddress(String lat, String lng, OnDataLoadedListener onDataLoadedListener) {
        this.loadedListener = onDataLoadedListener;
        this.lat = lat;
        this.lng = lng;

    }


    @Override
    protected String doInBackground(Void... voids) {
        try {
            // No connection means no request, so the default text is returned.
            if (ConnectivityReceiver.isConnected()) {
                Document document = Jsoup.connect("https://fleetportal.example/tools/gc_post.php").cookies(loginSettings.getCookie_var())
                        .data("cmd", "latlng")
                        .data("lat", lat)
                        .data("lng", lng)
                        .ignoreContentType(true).post();

                // Every double quote is removed, so a reply of abc wrapped in quotes becomes abc.
                addressString = document.text().replace("\"", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addressString;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Uses the field rather than s; both hold the same value.
        loadedListener.onSuccess(addressString);
    }
}
