/*
 * Sends the credentials without cookies and checks the trimmed reply body. On success it stores
 * the credentials and a flattened cookie string before the main-thread callback runs. response,
 * errorCode and errorMessage are written in doInBackground and read in onPostExecute, which
 * AsyncTask runs afterwards, so they carry the outcome across threads. Which onError overload is
 * called depends on whether errorMessage was set.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.callbacks.OnAsyncTaskFinishedListener;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;

/**
 * Logs in to the portal. On "OK" the e-mail, password and session cookies ("k=v, k2=v2", the form
 * LoginSettings.getCookie_var reads) are stored and onSuccess(body, cookies) is called; a refusal
 * gives onError(http code), no connection onError(message).
 */
public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
    private final String email, pswd;
    private final OnAsyncTaskFinishedListener listener;
    /**
     * Kept so that onPostExecute can pass the body and the cookie map of a successful login.
     */
    private Connection.Response response;
    /**
     * Stays 0 unless a status is recorded. A reply with status 200 whose body is not "OK" gives
     * onError(200).
     */
    private int errorCode;
    private String errorMessage;

    public UserLoginTask(String email, String pswd, OnAsyncTaskFinishedListener listener) {
        this.email = email;
        this.pswd = pswd;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            response = Jsoup.connect("https://tracker-portal.example/func/fn_connect.php")
                    .data("cmd", "login")
                    .data("username", email)
                    .data("password", pswd)
                    .data("remember_me", "true")
                    .method(Connection.Method.POST)
                    .ignoreContentType(true)
                    .execute();
            // The body is trimmed, unlike in PostFormTask, so "OK" followed by a newline counts as
            // a login.
            if (!response.body().trim().equals("OK")) {
                errorCode = response.statusCode();
                return false;
            }
            StringBuilder cookies = new StringBuilder();
            for (Map.Entry<String, String> cookie : response.cookies().entrySet()) {
                // Entries are joined as "k=v, k2=v2". A single cookie gets no separator, and no
                // cookies store an empty string.
                if (cookies.length() > 0) cookies.append(", ");
                cookies.append(cookie.getKey()).append("=").append(cookie.getValue());
            }
            LoginSettings loginSettings = new LoginSettings(Application.getApp());
            loginSettings.setEMAIL(email);
            loginSettings.setPSWD(pswd);
            loginSettings.putCookie_var(cookies.toString());
            return true;
        } catch (HttpStatusException e) {
            errorCode = e.getStatusCode();
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = "No Internet Connection";
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            listener.onSuccess(response.body(), response.cookies());
        } else if (errorMessage != null) {
            listener.onError(errorMessage);
        } else {
            listener.onError(errorCode);
        }
    }
}
