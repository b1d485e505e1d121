/*
 * Requests the current weather for a latitude and longitude in metric units. If the reply's cod is
 * "200", it downloads the icon named in the first weather entry and decodes it to a bitmap.
 * onPostExecute then passes the main temperature and that bitmap to the listener, and it passes
 * nothing when the request fails or cod differs.
 */
package com.evlato.eagletracker.asyncktask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.evlato.eagletracker.callbacks.OnWeatherFetched;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchWeatherDetails extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchWeatherDetails";
    private Bitmap bitmap;
    private final OnWeatherFetched onWeatherFetched;
    private final String lat;
    private final String lng;
    private JSONObject responseJsonObject = new JSONObject();

    public FetchWeatherDetails(String lat, String lng, OnWeatherFetched onWeatherFetched) {
        this.lat = lat;
        this.lng = lng;
        this.onWeatherFetched = onWeatherFetched;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // lat and lng are placed into the query string as given, with no encoding or range
            // check.
            Document document = Jsoup.connect("http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lng + "&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID")
                    .ignoreContentType(true)
                    .get();

            responseJsonObject = new JSONObject(document.text());

            // optString turns a numeric cod into text, so both 200 and "200" match.
            if (responseJsonObject.optString("cod").equals("200")) {
                // The icon code is taken from the first element of the weather array and named
                // into a PNG address below.
                String icon = responseJsonObject.optJSONArray("weather").optJSONObject(0).optString("icon");
                URL url = null;
                String icon_url = "http://openweathermap.org/img/w/" + icon + ".png";
                // If the icon download fails, this array stays empty. decodeByteArray then returns
                // null, and the task still returns true with a null bitmap.
                byte[] icon_byte = new byte[0];
                try {
                    url = new URL(icon_url);
                    // getContent is cast to InputStream, and try-with-resources closes it after
                    // the copy.
                    try (InputStream iconStream = (InputStream) url.getContent()) {
                        int bytesRead = 0;
                        byte[] buffer = new byte[8192];
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // The stream is copied in 8192-byte chunks until read returns -1.
                        while ((bytesRead = iconStream.read(buffer)) != -1) {
                            bos.write(buffer, 0, bytesRead);
                        }
                        icon_byte = bos.toByteArray();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmap = BitmapFactory.decodeByteArray(icon_byte, 0, icon_byte.length);
                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The try catches the case where "main" is missing, because optJSONObject then returns
        // null and optString throws.
        try {
            if (aBoolean) {
                // Because the request uses units=metric, the temperature is in degrees Celsius. It
                // is passed on as a string.
                String temp = responseJsonObject.optJSONObject("main").optString("temp");

                onWeatherFetched.setTemp(temp);
                onWeatherFetched.setIcon(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
