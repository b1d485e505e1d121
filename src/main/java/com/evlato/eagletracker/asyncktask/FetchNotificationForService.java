/*
 * Asks the events endpoint for the last event and reports it once. Its id is checked against a
 * comma-separated list kept under "event_id" in the last-notification prefs. A new id is appended
 * and the event goes to the listener. An empty reply starts a login task, and only that task's
 * error code is passed on to the listener.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.callbacks.OnAsyncTaskFinishedListener;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;
import com.evlato.eagletracker.sharedPrefs.MainPrefs;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchNotificationForService extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchNotificationForSer";
    private Document document;
    private JSONObject jsonObject;
    private OnAsyncTaskFinishedListener finishedListener;

    /**
     * The login settings are built with the task and are used both for the request cookies and for
     * the credentials of the login task below.
     */
    private LoginSettings loginSettings = new LoginSettings(Application.getApp());

    public FetchNotificationForService(OnAsyncTaskFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    protected Boolean doInBackground(Void... voids) {
        try {

            document = Jsoup.connect("https://tracking-portal.example/func/fn_events.php")
                    .cookies(loginSettings.getCookie_var())
                    .data("cmd", "load_last_event")
                    .ignoreContentType(true)
                    .post();


            // An empty body returns false, and onPostExecute reads that same empty text to decide
            // on a new login.
            if (document.text().isEmpty()) {
                return false;
            } else {
                jsonObject = new JSONObject(document.text());
                MainPrefs preferences = new MainPrefs(Application.getApp(), MainPrefs.LAST_NOTIFICATION_PREF);
                // Worked example: if the stored list is "12,15" and the last event id is "17", the
                // id is not found, the list becomes "12,15,17" and the task returns true. An id of
                // "15" is found, so the task returns false.
                StringBuilder event_id = new StringBuilder(preferences.getData("event_id"));

                // Only report events that were not seen before
                if (!Arrays.asList(event_id.toString().split(",")).contains(jsonObject.getString("event_id"))) {
                    // The stored ids are compared whole. A seen event returns false.
                    event_id.append(",");
                    event_id.append(jsonObject.getString("event_id"));
                    preferences.setData("event_id", event_id.toString());
                    return true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // When the connection failed, document is still null. The exception from document.text()
        // is caught here, so nothing is reported in that case.
        try {
            if (success) {
                finishedListener.onSuccess(jsonObject);
            } else {
                // Only an empty reply leads to a login. A seen event or a JSON error returns false
                // with text present, so nothing happens.
                if (document.text().isEmpty()) {
                    new UserLoginTask(loginSettings.getEMAIL(), loginSettings.getPSWD(), new OnAsyncTaskFinishedListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                        }

                        @Override
                        public void onSuccess(String data, Map<String, String> cookie) {

                        }

                        @Override
                        public void onError(String errorMessage) {

                        }

                        @Override
                        public void onError(int errorCode) {
                            // A successful login does nothing more. Only a refused login reaches
                            // the caller, as the integer error code.
                            finishedListener.onError(errorCode);
                        }
                    }).executeOnExecutor(THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPostExecute(success);
    }
}
