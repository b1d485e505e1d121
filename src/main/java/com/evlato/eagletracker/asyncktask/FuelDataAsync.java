/*
 * Fetches a report for one device and period as a parsed HTML Document and hands it to an
 * OnDataFuelLoaded listener. The cookie store is read in onPreExecute on the UI thread.
 * doInBackground asks the report generator for the report, then posts that reply's text to the
 * save-as endpoint, whose parsed answer becomes fuelReport. onPostExecute picks the callback from
 * whether fuelReport was set, whether its text is empty, and which error message was recorded.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.callbacks.OnDataFuelLoaded;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FuelDataAsync extends AsyncTask<String, Void, Void> {

    private static final String TAG = "FuelDataAsync";
    private LoginSettings loginSettings;
    private OnDataFuelLoaded onDataLoadedListener;
    private Document fuelReport;
    /**
     * Set only by the two I/O catch blocks. Any other exception leaves it null, so the listener
     * then gets "Data Loading Failed".
     */
    String errorString;

    public FuelDataAsync(OnDataFuelLoaded onDataLoadedListener) {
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
            //5 report type
            if (!strings[4].equals("custom")) {
                // Preset ranges send date-only values, which become midnight timestamps here; a
                // "custom" range is sent unchanged. The params array itself is modified.
                strings[1] += " 00:00:00";
                strings[2] += " 00:00:00";
            }
            // maxBodySize(0) removes Jsoup's body limit, and 600000 ms allows ten minutes for the
            // report to be generated.
            Document input = Jsoup.connect("https://tracker-portal.example/func/fn_reports.gen.php")
                    .data("cmd", "report")
                    .data("data_items", strings[3])
                    .data("dtf", strings[1])
                    .data("dtt", strings[2])
                    .data("format", "html")
                    .data("imei", strings[0])
                    .data("name", "")
                    .data("sensor_names", "")
                    .data("show_addresses", "true")
                    .data("show_coordinates", "true")
                    .data("speed_limit", "")
                    .data("stop_duration", "300")
                    .data("type", strings[5])
                    .data("zone_ids", "")
                    .data("zones_addresses", "false")
                    .ignoreContentType(true)
                    .cookies(loginSettings.getCookie_var())
                    .maxBodySize(0)
                    .timeout(600000)
                    .post();

            // This second reply is capped at 10 MiB (1024 * 1024 * 10 bytes) and 10 seconds.
            fuelReport = Jsoup.connect("https://tracker-portal.example/func/fn_saveas.php?format=html")
                    .data("filename", "report")
                    .data("content", input.text())
                    .cookies(loginSettings.getCookie_var())
                    .ignoreContentType(true)
                    .maxBodySize(1024 * 1024 * 10)
                    .timeout(10000)
                    .post();
        } catch (HttpStatusException e) {
            // HttpStatusException is a subclass of IOException, so this catch has to come first;
            // it covers non-success HTTP statuses.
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
        if (fuelReport != null) {
            // An empty report is sent to onError as "No Data" rather than to onSuccess.
            if (fuelReport.text().equals(""))
                onDataLoadedListener.onError("No Data");
            else
                onDataLoadedListener.onSuccess(fuelReport);
        } else {
            if (errorString != null) {
                onDataLoadedListener.onError(errorString);
            } else {
                onDataLoadedListener.onError("Data Loading Failed");
            }
        }
    }
}
