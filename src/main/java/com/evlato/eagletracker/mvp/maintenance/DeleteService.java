/*
 * Sends one delete request for a maintenance service on a background thread and reports back only
 * when the server accepts it. doInBackground posts the command with the saved login cookies, and
 * onPostExecute, on the main thread, calls onDelete.success only for a true result.
 */
package com.evlato.eagletracker.mvp.maintenance;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

class DeleteService extends AsyncTask<Void, Void, Boolean> {

    private final String service_id ;
    private final OnDelete onDelete;

    public DeleteService ( String service_id , OnDelete onDelete){
        this.service_id = service_id;
        this.onDelete = onDelete;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
             // True only when the response body is exactly OK. Any other body counts as failure,
             // including an error message or OK with whitespace around it.
             return Jsoup
                            .connect("https://fleet-portal.example/func/fn_maintenance.php")
                            .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                            .data("cmd", "delete_service")
                            .data("service_id", service_id)
                            .ignoreContentType(true)
                            .method(Connection.Method.POST)
                            .execute()
                            .body()
                            .equals("OK");
        }
        catch (IOException e){
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result){
            onDelete.success();
        }

    }
}
