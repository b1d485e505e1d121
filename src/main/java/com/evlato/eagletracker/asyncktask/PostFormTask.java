/*
 * Runs one POST on a background thread with the stored session cookies and the given form fields,
 * then reports on the main thread through exactly one of success or error. The reply body must
 * equal "OK" exactly, without trimming, so "OK" followed by a newline counts as a failure.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.callbacks.OnTaskSave;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Posts a form (a new task, a new service) to the portal; saved only when the reply is "OK".
 */
public class PostFormTask extends AsyncTask<Void, Void, Boolean> {
    private final String url;
    private final Map<String, String> form;
    private final OnTaskSave onTaskSave;

    public PostFormTask(String url, Map<String, String> form, OnTaskSave onTaskSave) {
        this.url = url;
        this.form = form;
        this.onTaskSave = onTaskSave;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // Any exception thrown while building or executing the request is caught below and
            // becomes false.
            return Jsoup.connect(url)
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data(form)
                    .ignoreContentType(true)
                    .method(Connection.Method.POST)
                    .execute()
                    .body()
                    .equals("OK");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        super.onPostExecute(saved);
        // doInBackground only ever returns true or false, never null, so unboxing here cannot
        // fail.
        if (saved) {
            onTaskSave.success();
        } else {
            onTaskSave.error();
        }
    }
}
