/*
 * Loads a device's route for a time window from the history endpoint and flattens each drive into
 * a small JSON object. It resolves both ends of each drive to addresses and hands the list to the
 * listener on the main thread. The address lookups run one after another inside this background
 * task, two per drive, so a day with many drives takes proportionally longer. errorString records
 * which failure happened so that onPostExecute can report it.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.callbacks.OnTripInfoAsyncFinishedListener;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * A device's trips between dtf and dtt: the drives of its route, each as the object TripAdapter
 * binds (length, start, end, start_location, end_location, duration), with the addresses of
 * both ends.
 */
public class TripInfoAsync extends AsyncTask<Void, Void, JSONArray> {
    private final String imei, dtf, dtt;
    private final OnTripInfoAsyncFinishedListener listener;
    /**
     * Stays "No trips" when the request succeeds but yields no drives; the catch block replaces it
     * with the load-failure text.
     */
    private String errorString = "No trips";

    public TripInfoAsync(String imei, String dtf, String dtt, OnTripInfoAsyncFinishedListener listener) {
        this.imei = imei;
        this.dtf = dtf;
        this.dtt = dtt;
        this.listener = listener;
    }

    @Override
    protected JSONArray doInBackground(Void... voids) {
        try {
            // maxBodySize raises jsoup's body limit to 10 MB so a long route is not truncated
            // before it is parsed.
            JSONArray drives = new JSONObject(Jsoup.connect("https://tracking-portal.example/func/fn_history.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "load_route_data")
                    .data("dtf", dtf)
                    .data("dtt", dtt)
                    .data("imei", imei)
                    .data("min_stop_duration", "1")
                    .maxBodySize(10 * 1024 * 1024)
                    .ignoreContentType(true)
                    .post().text()).getJSONArray("drives");
            JSONArray trips = new JSONArray();
            for (int i = 0; i < drives.length(); i++) {
                // A drive: 2 and 3 the [lat, lng] of its ends, 4 start, 5 end, 6 duration, 7 length in km
                JSONArray drive = drives.getJSONArray(i);
                // getString renders numeric entries as text, so a length of 12.5 becomes "12.5
                // km".
                trips.put(new JSONObject()
                        .put("length", drive.getString(7) + " km")
                        .put("start", drive.getString(4))
                        .put("end", drive.getString(5))
                        .put("duration", drive.getString(6))
                        .put("start_location", address(drive.getJSONArray(2)))
                        .put("end_location", address(drive.getJSONArray(3))));
            }
            // An empty result goes to onError with "No trips" rather than to onSuccess with an
            // empty array.
            return trips.length() > 0 ? trips : null;
        } catch (Exception e) {
            e.printStackTrace();
            errorString = "Trips could not be loaded";
        }
        return null;
    }

    private static String address(JSONArray latLng) {
        // Calls FetchAddress's doInBackground directly on this thread instead of executing it as a
        // separate task; optString gives "" for a missing coordinate.
        return new FetchAddress(latLng.optString(0), latLng.optString(1), null).doInBackground();
    }

    @Override
    protected void onPostExecute(JSONArray trips) {
        if (trips != null) {
            listener.onSuccess(trips);
        } else {
            listener.onError(errorString);
        }
    }
}
