/*
 * Posts load_chat_data to fn_chat.php with imei and last_msg_id set to "false". It then turns the
 * reply's msg_dt object into a JSONArray of one-pair objects, leaving out pairs whose value is
 * empty. OnFetch.data receives the array only when every step succeeds.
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

public class FetchChatUsers extends AsyncTask<Void, Void, Boolean> {

    private OnFetch onFetch;
    /**
     * Filled on the background thread and read in onPostExecute after that step ends.
     */
    private JSONArray jsonArray = new JSONArray();

    public FetchChatUsers(OnFetch onFetch) {
        this.onFetch = onFetch;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Document document = Jsoup.connect("https://fleetportal.example/func/fn_chat.php").cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "load_chat_data")
                    .data("imei", "false")
                    .data("last_msg_id", "false")
                    .ignoreContentType(true).post();
            JSONObject jsonObject = new JSONObject(document.text());
            // optJSONObject gives null when msg_dt is absent; the next line then throws and the
            // task returns false.
            JSONObject msg_dt = jsonObject.optJSONObject("msg_dt");
            JSONArray names = msg_dt.names();
            for (int i = 0; i < names.length(); i++) {
                String name = names.optString(i);
                String value = msg_dt.optString(name);
                // Example: msg_dt {"a":"x","b":""} yields [{"a":"x"}].
                if (!value.equals("")) {
                    jsonArray.put(new JSONObject().put(name, value));
                }
            }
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
            if (jsonArray != null)
                onFetch.data(jsonArray);
        }
    }
}
