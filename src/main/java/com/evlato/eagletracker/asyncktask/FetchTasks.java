/*
 * Fetches the task list with a fixed query and the stored cookies and passes the "rows" array to
 * showTasks. A missing array becomes an empty one, and any exception only logs and reports
 * nothing.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.mvp.task.OnTaskLoaded;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchTasks extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "FetchTasks";
    private JSONArray jsonArray = new JSONArray();
    private OnTaskLoaded onTaskLoaded;

    public FetchTasks(OnTaskLoaded onLoaded) {
        onTaskLoaded = onLoaded;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // The query string is fixed: page 1, up to 50 rows, sorted by dt_task descending.
            Document document = Jsoup.connect("https://tracking-portal.example/func/fn_tasks.php?cmd=load_task_list&_search=false&nd=1562996800625&rows=50&page=1&sidx=dt_task&sord=desc")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .ignoreContentType(true)
                    .get();

            // optJSONArray gives null when "rows" is absent or not an array, so an empty array
            // replaces it. Text that is not a JSON object throws instead.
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
        // A failed load gives onTaskLoaded no call.
        if (aBoolean) {
            onTaskLoaded.showTasks(jsonArray);
        }
    }
}
