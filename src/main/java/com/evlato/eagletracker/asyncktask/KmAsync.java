/*
 * Requests a one-figure summary for one device and period and delivers it as a string to an
 * OnDataLoadedListener. The figure is route length by default, or engine work or fuel consumption
 * on request. The report is generated, its text is reposted to the save-as endpoint, and the
 * second column of the sixth table in the returned page is read. onPostExecute sends "No Data" and
 * "Data Loading Failed" through onSuccess and only the two exception messages through onError, so
 * listeners must tell them apart by content.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.callbacks.OnDataLoadedListener;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class KmAsync extends AsyncTask<String, Void, Void> {
    private static final String TAG = "KmAsync";
    private LoginSettings loginSettings;
    private OnDataLoadedListener onDataLoadedListener;
    /**
     * Holds the scraped cell text; null means the request chain did not complete.
     */
    private String value;
    String errorString;

    public KmAsync(OnDataLoadedListener onDataLoadedListener) {
        this.onDataLoadedListener = onDataLoadedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loginSettings = new LoginSettings(Application.getApp());
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            //0 imei
            //1 start date
            //2 end date
            //3 data items
            //4 from list
            if (!strings[4].equals("custom")) {
                strings[1] += " 00:00:00";
                strings[2] += " 00:00:00";
            }

            // Maps the caller's item onto the report field. "engine_hours" becomes "engine_work"
            // and "fuel_consumption" passes through. Any other value, including "route_length",
            // falls back to "route_length".
            String dataItem = "route_length";
            if (strings[3].equals("engine_hours"))
                dataItem = "engine_work";

            if (strings[3].equals("fuel_consumption")) {
                dataItem = "fuel_consumption";
            }

            Document report = Jsoup.connect("https://tracker-portal.example/func/fn_reports.gen.php")
                    .data("cmd", "report")
                    .data("data_items", dataItem)
                    .data("dtf", strings[1])
                    .data("dtt", strings[2])
                    .data("format", "html")
                    .data("imei", strings[0])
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

            // text() joins every matching cell with spaces, so several rows give all their values
            // in one string. No match gives "", which onPostExecute turns into "No Data".
            value = Jsoup.connect("https://tracker-portal.example/func/fn_saveas.php?format=html")
                    .data("filename", "report")
                    .data("content", report.text())
                    .cookies(loginSettings.getCookie_var())
                    .ignoreContentType(true)
                    .maxBodySize(1024 * 1024 * 10)
                    .timeout(10000)
                    .post()
                    .select("body > table:nth-child(6) > tbody > tr > td:nth-child(2)").text();

        } catch (HttpStatusException e) {
            // Must stay before the IOException catch because it is a subclass; both set the
            // message that reaches onError.
            e.printStackTrace();
            errorString = "Failed to connect to Server.";
        } catch (IOException e) {
            e.printStackTrace();
            errorString = "No Internet Connection.";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (value != null) {
            if (value.equals(""))
                onDataLoadedListener.onSuccess("No Data");
            else
                onDataLoadedListener.onSuccess(value);
        } else {
            if (errorString != null) {
                onDataLoadedListener.onError(errorString);
            } else {
                // Reached when an exception other than the two I/O types stopped the task.
                onDataLoadedListener.onSuccess("Data Loading Failed");
            }
        }
    }
}
