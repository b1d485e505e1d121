/*
 * Builds a 30-day mileage series for one device by requesting a route-length report for each day
 * in turn. Each day adds a {DAY, TOTAL_KM} object to a shared JSONArray. Each report's text is
 * Base64-decoded locally into HTML, and the distance is read from a fixed table cell. After every
 * successful day the growing array is passed to showData from the worker thread, and onPostExecute
 * hands the same array to finalData once the loop ends.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.callbacks.OnDataGenerated;
import com.evlato.eagletracker.helpers.AppConfig;
import com.evlato.eagletracker.helpers.Helper;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MilageGraphGenerator extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "MilageGraphGenerator";
    private final String imei;
    private final OnDataGenerated onDataGenerated;
    /**
     * Created when the task is constructed, on whichever thread builds it, not in onPreExecute.
     */
    private LoginSettings loginSettings = new LoginSettings(Application.getApp());
    /**
     * Appended to in doInBackground and passed as the same instance to both listener callbacks.
     */
    private JSONArray jsonArray = new JSONArray();

    public MilageGraphGenerator(String imei, OnDataGenerated onDataGenerated) {
        this.imei = imei;
        this.onDataGenerated = onDataGenerated;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected Boolean doInBackground(Void... strings) {
        for (int i = 0; i < 30; i++) {
            // one-day window per iteration, covering the last 30 days; DAY 29 is today
            String from = Helper.addDays(Calendar.getInstance().getTime(), -(29 - i));
            // The two offsets always differ by one day: i = 0 asks for -29 to -28 days, and i = 29
            // asks for 0 to +1.
            String to = Helper.addDays(Calendar.getInstance().getTime(), -(28 - i));
            // Each daily request allows an unlimited body size and a ten-minute (600000 ms)
            // timeout, so 30 slow days run one after another.
            try {
                //Milage Consumed
                Document input = Jsoup.connect("https://tracker-portal.example/func/fn_reports.gen.php")
                        .data("cmd", "report")
                        .data("data_items", "route_length")
                        .data("dtf", from + " 00:00:00")
                        .data("dtt", to + " 00:00:00")
                        .data("format", "html")
                        .data("imei", imei)
                        .data("name", "")
                        .data("sensor_names", "")
                        .data("show_addresses", "false")
                        .data("show_coordinates", "true")
                        .data("speed_limit", "")
                        .data("stop_duration", "300")
                        .data("type", "general")
                        .data("zone_ids", "")
                        .data("zones_addresses", "false")
                        .ignoreContentType(true)
                        .cookies(loginSettings.getCookie_var())
                        .maxBodySize(0)
                        .timeout(600000)
                        .post();


                // Here the generator's response text is treated as Base64-encoded HTML and decoded
                // as UTF-8, instead of being posted to the save-as endpoint.
                byte[] reportBytes = Base64.decode(input.text(), Base64.DEFAULT);
                String reportHtml = new String(reportBytes, StandardCharsets.UTF_8);

                Document decoded = Jsoup.parse(reportHtml);
                Elements lengthCells = decoded.select("body > table:nth-child(6) > tbody > tr > td:nth-child(2)");
                // Drops the " km" unit so only the number is stored, e.g. "42.7 km" becomes
                // "42.7". Several matching cells would already be joined with spaces.
                String milage = lengthCells.text().replace(" km", "");

                try {
                    JSONObject jsonObject = new JSONObject();
                    // DAY is the loop index 0-29, not a date, so a day skipped by an IOException
                    // leaves a gap in the indices.
                    jsonObject.put(AppConfig.DAY, i);
                    jsonObject.put(AppConfig.TOTAL_KM, milage);
                    jsonArray.put(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Called once per successful day with the whole array so far, so the listener can
                // redraw as data arrives.
                onDataGenerated.showData(jsonArray);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



        // The Boolean result is not read; onPostExecute only uses jsonArray.
        return null;
    }


    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        onDataGenerated.finalData(jsonArray);
    }


}
