/*
 * Fetches activation or deactivation times of logic sensors for one device and period. It delivers
 * them to an OnDataLoadedListener as a single semicolon-separated string. The report is generated,
 * its text is reposted to the save-as endpoint, and the text of the resulting report table has its
 * heading stripped before spaces become separators. Empty data and unexplained failures go through
 * onSuccess, and I/O errors go through onError.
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

public class NewDataAsync extends AsyncTask<String, Void, Void> {

    private static final String TAG = "NewDataAsync";
    private LoginSettings loginSettings;
    private OnDataLoadedListener onDataLoadedListener;
    /**
     * Null until the whole chain succeeds; onPostExecute uses null as the failure signal.
     */
    private String sensorTimes;
    String errorString;

    public NewDataAsync(OnDataLoadedListener onDataLoadedListener) {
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
            //5 sensor names
            if (!strings[4].equals("custom")) {
                strings[1] += " 00:00:00";
                strings[2] += " 00:00:00";
            }

            // Unlike the other data tasks, this one sends the caller's sensor names and fixes the
            // type to "logic_sensors".
            Document report = Jsoup.connect("https://tracker-portal.example/func/fn_reports.gen.php")
                    .data("cmd", "report")
                    .data("data_items", strings[3])
                    .data("dtf", strings[1])
                    .data("dtt", strings[2])
                    .data("format", "html")
                    .data("imei", strings[0])
                    .data("name", "")
                    .data("sensor_names", strings[5])
                    .data("show_addresses", "false")
                    .data("show_coordinates", "true")
                    .data("speed_limit", "")
                    .data("stop_duration", "300")
                    .data("type", "logic_sensors")
                    .data("zone_ids", "")
                    .data("zones_addresses", "false")
                    .ignoreContentType(true)
                    .cookies(loginSettings.getCookie_var())
                    .maxBodySize(0)
                    .timeout(600000)
                    .post();

            // The final select gathers the text of every table with class "report", joined by
            // spaces.
            sensorTimes = Jsoup.connect("https://tracker-portal.example/func/fn_saveas.php?format=html")
                    .data("filename", "report")
                    .data("content", report.text())
                    .cookies(loginSettings.getCookie_var())
                    .ignoreContentType(true)
                    .maxBodySize(1024 * 1024 * 10)
                    .timeout(10000)
                    .post()
                    .select("table.report").text();

            // Any item other than "activation_time" is treated as deactivation, so only that
            // heading is removed. replace removes every occurrence, not just the first.
            if (strings[3].equals("activation_time"))
                sensorTimes = sensorTimes.replace("Activation time ", "");
            else
                sensorTimes = sensorTimes.replace("Deactivation time ", "");

            // Every remaining space becomes ";", e.g. "t1 t2" gives "t1;t2". A space inside a
            // single value is split the same way.
            sensorTimes = sensorTimes.replace(" ", ";");


        } catch (HttpStatusException e) {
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
        if (sensorTimes != null) {
            if (sensorTimes.equals(""))
                onDataLoadedListener.onSuccess("No Data");
            else
                onDataLoadedListener.onSuccess(sensorTimes);
        } else {
            if (errorString != null) {
                onDataLoadedListener.onError(errorString);
            } else {
                // Reached only when a non-I/O exception stopped the task, leaving both sensorTimes
                // and errorString null.
                onDataLoadedListener.onSuccess("Data Loading Failed");
            }
        }
    }
}
