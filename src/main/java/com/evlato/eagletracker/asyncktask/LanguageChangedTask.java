/*
 * Saves the user's chosen language on the server with one cookie-authenticated POST and reports
 * the outcome to an OnLanguageChanged listener. Cookies are read on the UI thread in onPreExecute,
 * and the request runs in doInBackground. onPostExecute decides success only from whether an
 * IOException occurred.
 */
package com.evlato.eagletracker.asyncktask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evlato.eagletracker.callbacks.OnLanguageChanged;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LanguageChangedTask extends AsyncTask<Void,Void,Void> {
    private static final String TAG = "LanguageChangedTask";
    private Context context;
    private String language;
    private Map<String,String> cookies;
    private OnLanguageChanged onLanguageChanged;
    /**
     * An empty string means success; any non-empty text is passed to settingsChangedFailed.
     */
    String output = "";

    public LanguageChangedTask(Context context,String language,OnLanguageChanged onLanguageChanged) {
        this.context = context;
        this.language  = language;
        this.onLanguageChanged = onLanguageChanged;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        cookies = new LoginSettings(context).getCookie_var();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Document reply = Jsoup.connect("https://tracker-portal.example/func/fn_settings.php")
                    .cookies(cookies)
                    .data("cmd","save_user_language")
                    .data("language",language)
                    .ignoreContentType(true)
                    .post();

            // The reply is only logged; its content does not affect which callback runs.
            Log.i(TAG, "doInBackground: "+reply.text());
        } catch (IOException e) {
            // Only I/O failures change output, so any reply the server sends counts as success.
            output="Internet Error";
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (output.isEmpty()){
            onLanguageChanged.languageChangedSUccessfully();
        }else {
            onLanguageChanged.settingsChangedFailed(output);
        }


    }
}
