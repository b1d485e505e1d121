/*
 * Posts the send_msg command with the device identifier and the message text, using the stored
 * session cookies, off the main thread. On completion the listener hears only of success; a failed
 * send leaves nothing but a stack trace.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.mvp.chat_view.OnMessageSent;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import org.jsoup.Jsoup;

/**
 * Sends one chat message to a device; sent() follows a delivered request.
 */
public class SendMessageAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private final CharSequence message;
    private final String imei;
    private final OnMessageSent onMessageSent;

    public SendMessageAsyncTask(CharSequence message, String imei, OnMessageSent onMessageSent) {
        this.message = message;
        this.imei = imei;
        this.onMessageSent = onMessageSent;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Jsoup.connect("https://fleetportal.example/func/fn_chat.php").cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "send_msg")
                    .data("imei", imei)
                    .data("msg", message.toString())
                    .ignoreContentType(true).post();
            // The reply body is not inspected: any request that completes without throwing counts
            // as delivered.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        super.onPostExecute(sent);
        // No callback is made when sending fails.
        if (sent) onMessageSent.sent();
    }
}
