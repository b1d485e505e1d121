/*
 * Sends a delete command for one task id to the server in the background and calls the listener
 * only when the reply body is exactly "OK". The listener runs on the main thread through
 * onPostExecute.
 */
package com.evlato.eagletracker.mvp.task;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

class DeleteTask extends AsyncTask<Void, Void, Boolean> {

    private final String task_id;
    private final OnTaskDelete onTaskDelete;

    public DeleteTask(String task_id, OnTaskDelete onTaskDelete) {
        this.task_id = task_id;
        this.onTaskDelete = onTaskDelete;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // The match is exact and case-sensitive, so an empty body or any other text counts as
            // not deleted.
            return Jsoup
                    .connect("https://fleet-server.example/func/fn_tasks.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "delete_task")
                    .data("task_id", task_id)
                    .ignoreContentType(true)
                    .method(Connection.Method.POST)
                    .execute()
                    .body()
                    .equals("OK");

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so network failures also give false.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        super.onPostExecute(deleted);
        // A false result does nothing here, and the list on screen stays as it was.
        if(deleted)
            onTaskDelete.success();
    }
}
