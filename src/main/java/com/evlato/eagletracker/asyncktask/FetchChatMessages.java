/*
 * Loads chat messages for one imei by posting load_msgs to fn_chat.php with a limit of 40 and
 * "false" for both message-id bounds, then passes the parsed JSON object to onMessageLoaded. The
 * callback runs only when the request and parsing succeed and the object has at least one key;
 * otherwise nothing is reported.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.mvp.chat_view.OnMessageLoaded;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchChatMessages extends AsyncTask<Void, Void, Boolean> {

    private final String imei;
    private final OnMessageLoaded onMessageLoaded;

    /**
     * Starts empty so onPostExecute's length check still works when parsing never ran.
     */
    private JSONObject jsonObject = new JSONObject();

    public FetchChatMessages(String imei, OnMessageLoaded onMessageLoaded) {
        this.imei = imei;
        this.onMessageLoaded = onMessageLoaded;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Document document = Jsoup.connect("https://fleetportal.example/func/fn_chat.php").cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "load_msgs")
                    .data("imei", imei)
                    .data("last_msg_id", "false")
                    .data("first_msg_id", "false")
                    .data("msg_limit", "40")
                    .data("type", "select")
                    .ignoreContentType(true).post();
            jsonObject = new JSONObject(document.text());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (aBoolean) {
            if (jsonObject.length() > 0)
                onMessageLoaded.data(jsonObject);
        }
    }
}
