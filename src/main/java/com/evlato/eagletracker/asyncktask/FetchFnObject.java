/*
 * Downloads the account's object data from fn_objects.php and stores it in the FN_OBJECTS prefs:
 * each top-level key's object as JSON text under that key, then the list of keys under KEY_IMEI.
 * On success the listener gets onSuccess(""). On any failure, including an empty body, the task
 * logs in again through UserLoginTask with the stored email and password. If that login succeeds,
 * it starts a fresh FetchFnObject with the same listener.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.callbacks.OnAsyncTaskFinishedListener;
import com.evlato.eagletracker.callbacks.OnDataLoadedListener;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;
import com.evlato.eagletracker.sharedPrefs.MainPrefs;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchFnObject extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "FetchFnObject";
    private OnDataLoadedListener loadedListener;
    /**
     * Created at construction; both the cookies and the login credentials used for retry come from
     * it.
     */
    private LoginSettings loginSettings = new LoginSettings(Application.getApp());
    private Document document;

    public FetchFnObject(OnDataLoadedListener onDataLoadedListener) {
        this.loadedListener = onDataLoadedListener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Map<String, String> cookies = loginSettings.getCookie_var();
            document = Jsoup.connect("https://fleetportal.example/func/fn_objects.php").cookies(cookies)
                    .data("cmd", "load_object_data")
                    .ignoreContentType(true).post();

            // An empty body counts as failure and sends the task down the re-login path.
            if (document.text().isEmpty()) {
                return false;
            }

            JSONObject jsonObject = new JSONObject(document.text());

            // names() is null for an account without devices, which stores an empty list.
            JSONArray names = jsonObject.names() == null ? new JSONArray() : jsonObject.names();
            int len = names.length();


            MainPrefs mainPrefs = new MainPrefs(Application.getApp(), MainPrefs.FN_OBJECTS);

            for (int i = 0; i < len; i++) {
                // Keys not in this reply are not removed by this loop; only present keys are
                // written.
                mainPrefs.setData(names.getString(i), jsonObject.getJSONObject(names.getString(i)).toString());
            }
            // Written after the per-key entries; e.g. keys "a" and "b" give ["a","b"].
            mainPrefs.setData(MainPrefs.KEY_IMEI, names.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (aBoolean) {
            loadedListener.onSuccess("");
        } else {
            // Loading failed, so log in again, then load again
            new UserLoginTask(loginSettings.getEMAIL(), loginSettings.getPSWD(), new OnAsyncTaskFinishedListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onSuccess(String response, Map<String, String> cookie_var) {
                    // A new instance is needed because an AsyncTask runs only once.
                    new FetchFnObject(loadedListener).executeOnExecutor(THREAD_POOL_EXECUTOR);
                }

                @Override
                public void onError(String e) {
                    loadedListener.onError(e);
                }

                @Override
                public void onError(int responseCode) {
                    // A response-code failure reaches the listener as onSuccess("stop"), so the
                    // listener has to check that text.
                    loadedListener.onSuccess("stop");
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {

                }
            }).executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }
}
