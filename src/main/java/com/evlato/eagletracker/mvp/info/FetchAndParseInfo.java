/*
 * Runs one report request for one device and date range off the main thread and turns the reply
 * into title and value pairs. The request posts the range, device id and saved login cookies; the
 * reply body is Base64 text that decodes to an HTML report. Rows of the report's table become
 * InfoObjectModel entries in a list that the background step fills and onPostExecute hands to the
 * callback. The callback is called in a fixed order: showProgress before the request, then
 * hideProgress, showData and, on failure, showError.
 */
package com.evlato.eagletracker.mvp.info;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

class FetchAndParseInfo extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchAndParseInfo";
    private final String name;
    private final String imei;
    private final String dtf;
    private final String dtt;
    private OnInfoDataLoad onInfoDataLoad;
    /**
     * Supplies the session cookies sent with the request, so the report reflects the saved login.
     */
    private LoginSettings loginSettings = new LoginSettings(Application.getApp());
    /**
     * Filled on the background thread and read in onPostExecute, which runs after doInBackground
     * returns.
     */
    private List<InfoObjectModel> infoObjectModels = new ArrayList<>();

    public FetchAndParseInfo(String name, String imei, String dtf, String dtt, OnInfoDataLoad onInfoDataLoad) {
        this.name = name;
        this.imei = imei;
        this.dtf = dtf;
        this.dtt = dtt;
        this.onInfoDataLoad = onInfoDataLoad;
        Log.d(TAG, "FetchAndParseInfo() called with: name = [" + name + "], imei = [" + imei + "], dtf = [" + dtf + "], dtt = [" + dtt + "], onInfoDataLoad = [" + onInfoDataLoad + "]");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs on the thread that starts the task, before doInBackground, so the
        // loading state shows before the request is sent.
        onInfoDataLoad.showProgress();
    }

    /**
     * maxBodySize(0) lifts Jsoup's body size limit, and the timeout of 600000 ms allows up to ten
     * minutes for the reply.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Document document = Jsoup.connect("https://tracking.example/func/fn_reports.gen.php")
                    .data("cmd", "report")
                    .data("data_items", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,avg_fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer")
                    .data("dtf", dtf)
                    .data("dtt", dtt)
                    .data("format", "html")
                    .data("imei", imei)
                    .data("name", "")
                    .data("sensor_names", "")
                    .data("show_addresses", "false")
                    .data("show_coordinates", "true")
                    .data("speed_limit", "")
                    .data("stop_duration", "1")
                    .data("type", "general")
                    .data("zone_ids", "")
                    .data("zones_addresses", "false")
                    .ignoreContentType(true)
                    .cookies(loginSettings.getCookie_var())
                    .maxBodySize(0)
                    .timeout(600000)
                    .post();
            // The report comes back as Base64-encoded HTML
            String decoded = new String(Base64.decode(document.text(), Base64.DEFAULT),
                    StandardCharsets.UTF_8);
            // Starts from an empty list, so a result that ends early below gives showData an empty
            // list.
            infoObjectModels = new ArrayList<>();
            // A decoded report containing "Nothing" counts as no data, and the task ends with
            // false before any parsing.
            if (decoded.contains("Nothing")) {
                return false;
            }
            Document report = Jsoup.parse(decoded);
            Elements firstTitle = report.select("body > table:nth-child(6) > tbody > tr:nth-child(1) > td:nth-child(1) > strong");
            String title = firstTitle.text().replace(":", "");
            // If the first row of the sixth body child table has no bold title, the layout is not
            // the expected one and no rows are read.
            if (title.isEmpty()) {
                return false;
            }
            // Each report row holds the title in the first cell and the value in the second
            for (int i = 1; i < 19; i++) {
                try {
                    // Colons are removed so titles match the labels in InfoAdapter's switch; for
                    // example "Top speed:" becomes "Top speed".
                    title = report.select("body > table:nth-child(6) > tbody > tr:nth-child(" + i + ") > td:nth-child(1) > strong").text().replace(":", "");
                    String value = report.select("body > table:nth-child(6) > tbody > tr:nth-child(" + i + ") > td:nth-child(2)").text();
                    // Rows whose value is "n/a" are left out, so the list can hold fewer than 18
                    // entries.
                    if (value.equals("n/a")) {
                        continue;
                    }
                    infoObjectModels.add(new InfoObjectModel(title, value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        onInfoDataLoad.hideProgress();
        // showData runs for every result, even false, so a failed load replaces the grid's adapter
        // with an empty or partly filled list.
        onInfoDataLoad.showData(infoObjectModels);
        // showError comes after hideProgress, so on failure it hides the list again and shows the
        // message instead.
        if (!aBoolean) {
            onInfoDataLoad.showError("No Data Found");
        }
    }
}
