/*
 * Generates a report in a caller-chosen format, downloads the rendered file and saves it under the
 * app's external Downloads folder, then hands the File to an OnReportGeneratedListener.
 * onPreExecute prepares the folder. doInBackground sends nine caller parameters plus the format
 * and stop duration to the report generator, posts its text to the save-as endpoint, and writes
 * the raw response bytes to a timestamped file. A null result from an I/O failure becomes
 * listener.onError().
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.R;
import com.evlato.eagletracker.callbacks.OnReportGeneratedListener;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ReportsAsync extends AsyncTask<String, Void, File> {

    private static final String TAG = "ReportsAsync";
    /**
     * Set on the UI thread in onPreExecute and read in doInBackground when the file path is built.
     */
    private File direct;
    private String duration;
    private OnReportGeneratedListener listener;
    private final String format;
    /**
     * Written in doInBackground and read in onPostExecute together with the returned File.
     */
    private String filename;
    private LoginSettings loginSettings;

    public ReportsAsync(String format, String duration, OnReportGeneratedListener listener) {
        this.format = format;
        this.duration = duration;
        this.listener = listener;
        loginSettings = new LoginSettings(Application.getApp());
    }

    @Override
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute: " + duration);
        // The folder is <external Downloads>/<app name>. mkdir creates only this last level, and
        // its result is not checked.
        direct = new File(Application.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + Application.getApp().getString(R.string.app_name));

        if (!direct.exists()) {
            direct.mkdir();
        }
    }

    @Override
    protected File doInBackground(String... strings) {
        // Both requests use a 10 MiB body limit and a one-hour timeout (1000 * 60 * 60 = 3,600,000
        // ms). With HTTP errors ignored on the first request, an error page's text is forwarded to
        // the save-as step.
        try {
            //0 Data items
            //1 Start Date
            //2 End Date
            //3 IMEI
            //4 Sensor Names
            //5 Show Address
            //6 Show Coordinates
            //7 Report type
            //8 Zone addresses

            Document input = Jsoup.connect("https://tracker-portal.example/func/fn_reports.gen.php")
                    .data("cmd", "report")
                    .data("data_items", strings[0])
                    .data("dtf", strings[1])
                    .data("dtt", strings[2])
                    .data("format", format)
                    .data("imei", strings[3])
                    .data("name", "")
                    .data("sensor_names", strings[4])
                    .data("show_addresses", strings[5])
                    .data("show_coordinates", strings[6])
                    .data("speed_limit", "")
                    .data("stop_duration", duration)
                    .data("type", strings[7])
                    .data("zone_ids", "")
                    .data("zones_addresses", strings[8])
                    .maxBodySize(1024 * 1024 * 10)
                    .timeout(1000 * 60 * 60)
                    .ignoreHttpErrors(true)
                    .ignoreContentType(true)
                    .cookies(loginSettings.getCookie_var())
                    .post();


            // execute() rather than post() keeps the raw Response, so binary formats are written
            // byte for byte instead of being parsed as HTML.
            Connection.Response savedReport = Jsoup.connect("https://tracker-portal.example/func/fn_saveas.php?format="+format)
                    .data("filename", "report")
                    .data("content", input.text())
                    .maxBodySize(1024 * 1024 * 10)
                    .timeout(1000 * 60 * 60)
                    .cookies(loginSettings.getCookie_var())
                    .ignoreContentType(true)
                    .method(Connection.Method.POST)
                    .execute();

            // Locale.US keeps ASCII digits. With one-second resolution, two reports of the same
            // type and format in the same second get the same name.
            DateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
            Date now = new Date();

            // Example: type "general" and format "pdf" give
            // gps_report_general_<yyyy_MM_dd_HH_mm_ss>.pdf inside direct.
            filename = direct.toString() + "/" + "gps_report_"+strings[7]+"_" + df.format(now) + "."+format;
            File file = new File(filename);
            file.createNewFile();
            // FileOutputStream truncates any existing file. try-with-resources closes the stream
            // even if the write fails, and that IOException then reaches the outer catch.
            try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
                outputStream.write(savedReport.bodyAsBytes());
                outputStream.flush();
            }

            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(File file) {

        if (file == null) {
            listener.onError();
        }else {
            listener.onSuccess(file,filename);
        }

    }
}
