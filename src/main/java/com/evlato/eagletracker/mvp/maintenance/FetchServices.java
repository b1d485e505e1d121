/*
 * Fetches the maintenance list for the logged-in session off the main thread and hands the parsed
 * rows to an OnServiceLoaded callback. doInBackground stores the rows in the jsonArray field.
 * onPostExecute reads that field after the background work ends, so the two steps share it.
 */
package com.evlato.eagletracker.mvp.maintenance;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Loads the maintenance list. showServices runs on the main thread only if both the request and
 * the JSON parse succeed; otherwise showError does.
 */
class FetchServices extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchServices";
    private JSONArray jsonArray = new JSONArray() ;
    private OnServiceLoaded onServiceLoaded;

     public FetchServices(OnServiceLoaded onServiceLoaded){
        this.onServiceLoaded = onServiceLoaded;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {

            String result = Jsoup
                            .connect("https://fleet-portal.example/func/fn_maintenance.php?cmd=load_maintenance_list&_search=false&nd=1563595191107&rows=500&page=1&sidx=gs_objects.name&sord=asc")
                            .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                            .ignoreContentType(true)
                            .method(Connection.Method.GET)
                            .execute()
                            .body();

            // optJSONArray gives null when rows is missing or is not an array, so a reply without
            // rows becomes an empty list rather than an error. A body that is not a JSON object
            // throws and is reported as a failure.
            jsonArray = new JSONObject(result).optJSONArray("rows") ;

            if (jsonArray == null){
                jsonArray = new JSONArray();
            }

            return true ;

        } catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result){
            onServiceLoaded.showServices(jsonArray);
        } else {
            onServiceLoaded.showError("Data Loading Failed");
        }

    }
}
