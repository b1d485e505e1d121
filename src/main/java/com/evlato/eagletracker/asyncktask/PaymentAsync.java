/*
 * Loads the user's billing plan purchases and turns each listed row into a JSON object. The
 * resulting array is stored in preferences and passed to an OnDataLoadedListener as a string. The
 * page is fetched with cookies in doInBackground and scraped by column position. onPostExecute
 * calls onError only when one of the catch blocks recorded a message.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.callbacks.OnDataLoadedListener;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;
import com.evlato.eagletracker.sharedPrefs.MainPrefs;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class PaymentAsync extends AsyncTask<Void, Void, Void> {

    private LoginSettings loginSettings;
    private OnDataLoadedListener loadedListener;
    private String errorString;
    /**
     * Kept as a field so onPostExecute can serialise it; after a failure it may still hold the
     * rows parsed before the error.
     */
    private JSONArray jsonArray= new JSONArray();

    public PaymentAsync(OnDataLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loginSettings = new LoginSettings(Application.getApp());
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {

            // With HTTP errors ignored, an error status page is parsed like a normal reply instead
            // of throwing.
            Document doc = Jsoup.connect("https://tracker-portal.example/func/fn_billing.php")
                    .data("cmd","load_billing_plan_purchase_list")
                    .cookies(loginSettings.getCookie_var())
                    .ignoreHttpErrors(true)
                    .ignoreContentType(true)
                    .post();


            // Counts all child nodes of body, text nodes included, and uses that count as the loop
            // bound.
            int size = doc.body().childNodes().size();
            // i is the 1-based nth-child position used in every selector; starting at 2 skips the
            // first child.
            for (int i=2; i<=size; i++){
                String pack_name = doc.body().select("div:nth-child("+i+") > div.row2 > div:nth-child(2)").text();
                String pack_cost = doc.body().select("div:nth-child("+i+") > div.row2 > div:nth-child(5)").text();
                String pack_period = doc.body().select("div:nth-child("+i+") > div.row2 > div:nth-child(4)").text();
                String media_count = doc.body().select("div:nth-child("+i+") > div.row2 > div:nth-child(3)").text();
                String pdf_url = doc.body().select("div:nth-child("+i+") > div.row2 > div:nth-child(6) > a").get(0).attr("href");
                // name comes from column 2, num from column 3, period from column 4, amt from
                // column 5 and url from the href of the link in column 6.
                JSONObject jsonObject = new JSONObject().put("name",pack_name).put("amt",pack_cost).put("period",pack_period)
                        .put("num",media_count).put("url",pdf_url);
                jsonArray.put(jsonObject);
            }

            // Written under "pay_info" in the "payment" store only when every row parsed; an
            // exception above skips this write.
            MainPrefs mainPrefs = new MainPrefs(Application.getApp(),"payment");
            mainPrefs.setData("pay_info",jsonArray.toString());
        } catch (HttpStatusException e) {
            errorString= "Failed to connect to Server";
        } catch (IOException e) {
            errorString = "No Internet Connection";
            e.printStackTrace();
        } catch (JSONException e) {
            errorString = "Failed to parse data";
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (errorString!=null){
            loadedListener.onError(errorString);
        }else {
            loadedListener.onSuccess(jsonArray.toString());
        }
    }
}
