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

/**
 * Loads per-object settings from the portal. Each key's array is stored as a JSON string under
 * that key in the "fn_settings" prefs. On any failure a login task is started instead, and the
 * settings load again after it succeeds.
 */
public class FetchFnSettings extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchFnSettings";

    private Document document;
    private OnDataLoadedListener loadedListener;

    private MainPrefs mainPrefs = new MainPrefs(Application.getApp(), MainPrefs.FN_SETTINGS);

    private LoginSettings loginSettings = new LoginSettings(Application.getApp());

    public FetchFnSettings(OnDataLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
    }

    protected Boolean doInBackground(Void... params) {

        try {

            document = Jsoup.connect("https://tracking-portal.example/func/fn_settings.objects.php")
                    .cookies(loginSettings.getCookie_var())
                    .data("cmd", "load_object_data")
                    .ignoreContentType(true)
                    .post();

            // An empty body counts as failure, which sends onPostExecute down the login path.
            if (document.text().isEmpty()) {
                return false;
            } else {
                JSONObject jsonObject = new JSONObject(document.text());
                // names() is null for an empty object "{}", an account without devices, which
                // stores an empty list.
                JSONArray names = jsonObject.names() == null ? new JSONArray() : jsonObject.names();
                for (int i = 0; i < names.length(); i++) {

                    String key = names.getString(i);

                    // getJSONArray throws if a value is not an array. The task then returns false,
                    // but the keys stored before it stay written.
                    String val = jsonObject.getJSONArray(key).toString();

                    mainPrefs.setData(key, val);

                }
                // The object keys are the device IMEIs
                mainPrefs.setData(MainPrefs.KEY_IMEI, names.toString());
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);

        if (success) {
            loadedListener.onSuccess(document.text());
        } else {
            // A refused login (onError(int)) passes "stop" to loadedListener; a successful one
            // loads again. A failed connection reports nothing.
            new UserLoginTask(loginSettings.getEMAIL(), loginSettings.getPSWD(), new OnAsyncTaskFinishedListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                }

                @Override
                public void onSuccess(String data, Map<String, String> map) {
                    new FetchFnSettings(loadedListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                @Override
                public void onError(String error) {
                }

                @Override
                public void onError(int errorCode) {
                    loadedListener.onSuccess("stop");
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
