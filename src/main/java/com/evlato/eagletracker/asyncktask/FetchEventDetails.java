/*
 * Loads one event's details, with execute taking the event id as its first argument. The
 * background step posts load_event_data to fn_events.php and parses the reply. onPostExecute then
 * passes eight string fields of it to onEventFetched.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.callbacks.OnEventFetchedListener;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchEventDetails extends AsyncTask<String, Void, Void> {

    private OnEventFetchedListener eventFetchedListener;
    /**
     * Stays empty when the request or parsing fails, so onPostExecute's first getString throws and
     * the listener is not called.
     */
    private JSONObject jsonObject = new JSONObject();

    public FetchEventDetails(OnEventFetchedListener eventFetchedListener) {
        this.eventFetchedListener = eventFetchedListener;

    }

    @Override
    protected Void doInBackground(String... strings) {
        LoginSettings loginSettings = new LoginSettings(Application.getApp());
        Map<String, String> map = loginSettings.getCookie_var();
        Document document;
        try {
            document = Jsoup.connect("https://fleetportal.example/func/fn_events.php").cookies(map).data("cmd", "load_event_data")
                    .data("event_id", strings[0]).ignoreContentType(true).post();
            jsonObject = new JSONObject(document.text());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        try {
            // All eight keys are required; one missing key means no callback at all, with nothing
            // reported to the listener.
            eventFetchedListener.onEventFetched(
                    jsonObject.getString("name"),
                    jsonObject.getString("event_desc"),
                    jsonObject.getString("lat"),
                    jsonObject.getString("lng"),
                    jsonObject.getString("altitude"),
                    jsonObject.getString("angle"),
                    jsonObject.getString("dt_tracker"),
                    jsonObject.getString("speed"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
