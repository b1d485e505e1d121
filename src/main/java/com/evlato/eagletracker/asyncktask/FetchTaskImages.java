/*
 * Fetches the image list with a fixed query and the stored cookies and passes the "rows" array to
 * the listener. A reply without that array gives an empty array, and any exception only logs and
 * reports nothing.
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

public class FetchTaskImages extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "FetchTaskImages";
    private JSONArray jsonArray = new JSONArray();
    private OnFetch onFetch;

    public FetchTaskImages(OnFetch onLoaded) {
        this.onFetch = onLoaded;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // The query string is fixed: page 1, up to 25 rows, sorted by dt_tracker descending.
            Document document = Jsoup.connect("https://tracking-portal.example/func/fn_img.php?cmd=load_img_list&_search=false&nd=1562489119541&rows=25&page=1&sidx=dt_tracker&sord=desc")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .ignoreContentType(true)
                    .get();

            // optJSONArray returns null when "rows" is missing or is not an array, so the empty
            // array stands in for it. A reply that is not a JSON object still throws and ends in
            // false.
            jsonArray = new JSONObject(document.text()).optJSONArray("rows");
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // On failure onFetch gets no callback.
        if (aBoolean) {
            onFetch.data(jsonArray);
        }
    }
}
