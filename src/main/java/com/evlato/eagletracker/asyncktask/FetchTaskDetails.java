/*
 * Posts load_task with the given task_id and the stored cookies. On success it passes the parsed
 * object to showDetails, and on any exception it only logs the error and reports nothing.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.mvp.task_details.OnDetailsLoaded;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchTaskDetails extends AsyncTask<Void, Void, Boolean> {
    private final String task_id;
    private final OnDetailsLoaded onDetailsLoaded;
    /**
     * The empty default is only replaced when parsing succeeds, and it is never handed out on
     * failure.
     */
    private JSONObject jsonObject = new JSONObject();

    public FetchTaskDetails(String task_id, OnDetailsLoaded onDetailsLoaded) {
        this.task_id = task_id;
        this.onDetailsLoaded = onDetailsLoaded;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Document document = Jsoup.connect("https://tracking-portal.example/func/fn_tasks.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "load_task")
                    .data("task_id", task_id)
                    .ignoreContentType(true)
                    .post();

            jsonObject = new JSONObject(document.text());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // A failed load gives the listener no callback at all.
        if (aBoolean) {
            onDetailsLoaded.showDetails(jsonObject);
        }
    }
}
