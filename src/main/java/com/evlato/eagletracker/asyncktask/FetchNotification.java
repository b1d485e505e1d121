/*
 * Loads the newest event list with the caller's cookies and stores it in the notification prefs.
 * Each row's cell array is stored under that row's id, and a JSON array of all ids is stored under
 * "event_id". The listener then gets either the parsed response or an error string.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.callbacks.OnAsyncTaskFinishedListener;
import com.evlato.eagletracker.receivers.ConnectivityReceiver;
import com.evlato.eagletracker.sharedPrefs.MainPrefs;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchNotification extends AsyncTask<Void, Void, Boolean> {

    private final Map<String, String> loginCookies;
    private final OnAsyncTaskFinishedListener onAsyncTaskFinishedListener;
    JSONObject jsonObject;
    Document document;
    /**
     * Holds the message for onError. It stays "Error" for any exception and becomes "Not
     * connected" only when the connectivity check fails.
     */
    String error = "Error";

    public FetchNotification(Map<String, String> loginCookies, OnAsyncTaskFinishedListener onAsyncTaskFinishedListener) {
        this.loginCookies = loginCookies;
        this.onAsyncTaskFinishedListener = onAsyncTaskFinishedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // When offline, onPostExecute reports onError("Not connected"); other failures report
            // onError("Error").
            if (ConnectivityReceiver.isConnected()) {
                // The query asks for page 1 with up to 100 rows, sorted by dt_tracker descending.
                // The timeout of 999999 ms is about 16.7 minutes.
                document = Jsoup.connect("https://tracking-portal.example/func/fn_events.php")
                        .cookies(loginCookies)
                        .data("cmd", "load_event_list")
                        .data("_search", "false")
                        .data("rows", "100")
                        .data("page", "1")
                        .data("sidx", "dt_tracker")
                        .data("sord", "desc")
                        .timeout(999999)
                        .ignoreContentType(true)
                        .get();

                jsonObject = new JSONObject(document.text());

                MainPrefs preferences = new MainPrefs(Application.getApp(), MainPrefs.NOTIFICATION_PREFS);
                JSONArray event_id = new JSONArray();

                // A reply without "rows" stores nothing per event, but the empty id list is still
                // written below.
                if (jsonObject.has("rows")) {
                    for (int i = 0; i < jsonObject.getJSONArray("rows").length(); i++) {
                        String id = jsonObject.getJSONArray("rows").getJSONObject(i).getString("id");
                        preferences.setData(id, jsonObject.getJSONArray("rows").getJSONObject(i).getJSONArray("cell").toString());
                        event_id.put(id);
                    }
                }

                // This replaces the earlier list, so a reply with no rows leaves "event_id" as
                // "[]".
                preferences.setData("event_id", event_id.toString());

                return true;
            }else {
                error = "Not connected";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        // On success the listener gets the whole response object, not only the rows.
        if (success)
            onAsyncTaskFinishedListener.onSuccess(jsonObject);
        else
            onAsyncTaskFinishedListener.onError(error);
    }
}
