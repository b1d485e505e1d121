/*
 * Fetches the command history with a GET to fn_cmd.php, whose query string carries the command
 * name and the sort field and direction. The reply's "rows" array is handed to OnFetch.data.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.callbacks.OnFetch;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchCommandHistoy extends AsyncTask<Void, Void, Boolean> {

    private final OnFetch onFetch;
    private JSONArray jsonArray = new JSONArray();

    public FetchCommandHistoy(OnFetch onFetch) {
        this.onFetch = onFetch;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Document document = Jsoup.connect("https://fleetportal.example/func/fn_cmd.php?cmd=load_cmd_gprs_exec_list&sidx=dt_cmd&sord=desc").cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .ignoreContentType(true).get();

            JSONObject jsonObject = new JSONObject(document.text());
            // optJSONArray gives null when rows is missing or not an array. The task still returns
            // true, and onPostExecute's null check then skips the callback.
            jsonArray = jsonObject.optJSONArray("rows");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // On a network or parse failure, no callback is made.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (success) {
            if (jsonArray != null)
                onFetch.data(jsonArray);
        }
    }
}
