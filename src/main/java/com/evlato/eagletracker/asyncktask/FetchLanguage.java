/*
 * Posts the load_language command with the stored login cookies and hands the raw page text to the
 * listener, or calls failed() when the request throws an IOException.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.callbacks.OnLanguageFetched;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchLanguage extends AsyncTask<Void, Void, Boolean> {

    private OnLanguageFetched onLanguageFetched;
    private String output = "";
    private Map<String, String> cookies;

    public FetchLanguage(OnLanguageFetched onLanguageFetched) {
        this.onLanguageFetched = onLanguageFetched;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The cookies are read on the UI thread before the task starts, so doInBackground only
        // uses the map held in the field.
        LoginSettings loginSettings = new LoginSettings(Application.getApp());
        cookies = loginSettings.getCookie_var();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Document document = Jsoup.connect("https://tracking-portal.example/func/fn_lng.php")
                    .cookies(cookies).data("cmd", "load_language").ignoreContentType(true).post();
            // The text is passed on unparsed, and any format checking is left to languageFetched.
            output = document.text();

            return true;

        } catch (IOException e) {
            output = "Internet Error";
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (success)
            onLanguageFetched.languageFetched(output);
        else
            onLanguageFetched.failed();
    }
}
