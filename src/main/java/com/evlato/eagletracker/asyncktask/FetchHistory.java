/*
 * Posts a date range, an imei and a minimum stop duration to the history endpoint and turns the
 * JSON reply into the route, the stops, stop coordinates, four summary strings and a time-sorted
 * list of history entries. onPreExecute seeds empty route and drive arrays, doInBackground fills
 * the fields, and onPostExecute reads them on the UI thread. Each entry is a string tagged 2 for a
 * stop, 3 for a drive, 4 from column 4 of the first drive and 5 from column 5 of the last drive.
 * Success is reported only when both the route and the last drive row read are non-empty.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.callbacks.OnHistoryFetchFinished;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchHistory extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "FetchHistory";
    private Document document;
    private OnHistoryFetchFinished historyFetchFinished;
    /**
     * dtf, dtt, imei and min_stop_duration go unchanged into the form fields of the same names.
     */
    private String dtf, dtt, imei, min_stop_duration;
    private String route_length, duration, top_speed, avg_speed;
    private JSONArray jsonArray_route, jsonArray_stops, jsonArray_valuesDrives;
    private ArrayList<String> arrayList_history;
    private LinkedList<LatLng> stopLocations;

    public FetchHistory(String dtf, String dtt, String imei, String min_stop_duration, OnHistoryFetchFinished historyFetchFinished) {
        this.dtf = dtf;
        this.dtt = dtt;
        this.imei = imei;
        this.min_stop_duration = min_stop_duration;
        this.historyFetchFinished = historyFetchFinished;
    }

    /**
     * Seeding both arrays with empty ones means onPostExecute's length checks never meet null when
     * the request or parsing fails early.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        jsonArray_route = new JSONArray();
        jsonArray_valuesDrives = new JSONArray();
    }

    protected Void doInBackground(Void... params) {
        try {
            // The body limit is 10 * 1024 * 1024 = 10,485,760 bytes, and the timeout is 60 * 60 *
            // 1000 ms, which is one hour.
            document = Jsoup.connect("https://tracking-portal.example/func/fn_history.php")
                    .data("cmd", "load_route_data")
                    .data("dtf", dtf)
                    .data("dtt", dtt)
                    .data("imei", imei)
                    .data("min_stop_duration", min_stop_duration)
                    .maxBodySize(10 * 1024 * 1024).timeout(60 * 60 * 1000)
                    .ignoreContentType(true)
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .post();

            JSONObject jsonObject = new JSONObject(document.text());
            route_length = jsonObject.getString("route_length");
            duration = jsonObject.getString("drives_duration");
            top_speed = jsonObject.getString("top_speed");
            avg_speed = jsonObject.getString("avg_speed");

            jsonArray_route = jsonObject.getJSONArray("route");
            jsonArray_stops = jsonObject.getJSONArray("stops");
            // If drives is empty, getJSONArray(0) throws before the assignment and the catch below
            // ends the work. jsonArray_valuesDrives then stays the empty array, so onPostExecute
            // reports onHistoryNotFetched.
            jsonArray_valuesDrives = jsonObject.getJSONArray("drives").getJSONArray(0);
            // Each history entry is "<type> <timestamp> ..."; the timestamp is used for sorting
            arrayList_history = new ArrayList<>();
            arrayList_history.add("4" + " " + jsonArray_valuesDrives.getString(4));

            stopLocations = new LinkedList<>();

            for (int i = 0; i < jsonArray_stops.length(); i++) {
                try {
                    JSONArray stop = jsonArray_stops.getJSONArray(i);
                    // Columns 2 and 3 of a stop row are parsed as latitude and longitude. A row
                    // that throws is logged, and the loop goes on with the next row.
                    stopLocations.add(new LatLng(Double.parseDouble(stop.getString(2)), Double.parseDouble(stop.getString(3))));
                    arrayList_history.add("2" + " " + stop.getString(6) + " " + stop.getString(8));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The first drive gets both this 3 entry and the 4 entry added above.
            for (int i = 0; i < jsonObject.getJSONArray("drives").length(); i++) {
                try {
                    jsonArray_valuesDrives = jsonObject.getJSONArray("drives").getJSONArray(i);
                    arrayList_history.add("3" + " " + jsonArray_valuesDrives.getString(4) + " " + jsonArray_valuesDrives.getString(6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Collections.sort(arrayList_history, new Comparator<String>() {
                // Equal timestamps compare as 0, so their entries keep their order. Unparsable
                // entries compare as 1.
                public int compare(String o1, String o2) {
                    try {
                        // substring(2, 21) skips the one-digit type and its space and takes the 19
                        // characters of the yyyy-MM-dd HH:mm:ss pattern.
                        Date date1 = sdf.parse(o1.substring(2, 21));
                        Date date2 = sdf.parse(o2.substring(2, 21));
                        return date1.compareTo(date2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return 1;
                }
            });

            // The 5 entry is appended after sorting, so it always ends the list. This also leaves
            // jsonArray_valuesDrives holding the last drive row, which is the row onPostExecute
            // checks.
            jsonArray_valuesDrives = jsonObject.getJSONArray("drives").getJSONArray(jsonObject.getJSONArray("drives").length() - 1);
            arrayList_history.add("5" + " " + jsonArray_valuesDrives.getString(5));

        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void success) {
        super.onPostExecute(success);
        if (jsonArray_valuesDrives.length() > 0 && jsonArray_route.length() > 0)
            historyFetchFinished.onHistoryFetchFinished(jsonArray_route, jsonArray_stops, stopLocations, arrayList_history, route_length, duration, top_speed, avg_speed);
        else
            historyFetchFinished.onHistoryNotFetched();
    }
}
