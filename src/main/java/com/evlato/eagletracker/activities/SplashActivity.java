package com.evlato.eagletracker.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.evlato.eagletracker.R;
import com.evlato.eagletracker.asyncktask.FetchFnObject;
import com.evlato.eagletracker.asyncktask.FetchFnSettings;
import com.evlato.eagletracker.callbacks.OnDataLoadedListener;
import com.evlato.eagletracker.helpers.Helper;
import com.evlato.eagletracker.sharedPrefs.MainPrefs;

/**
 * Launcher: checks for an update, then opens the login screen, or the map when the user is logged
 * in (after refreshing the device prefs).
 */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Helper.checkUpdate(this);

        if (!"true".equals(new MainPrefs(this, MainPrefs.MAIN_PREFS).getData(MainPrefs.IS_LOGGED_IN))) {
            open(LoginActivity.class);
            return;
        }
        new FetchFnSettings(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String response) {
                if (response.equals("stop")) {
                    open(LoginActivity.class);
                    return;
                }
                new FetchFnObject(new OnDataLoadedListener() {
                    @Override
                    public void onSuccess(String response) {
                        open(response.equals("stop") ? LoginActivity.class : MapActivity.class);
                    }

                    @Override
                    public void onError(String message) {
                        open(MapActivity.class);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onError(String message) {
                open(MapActivity.class);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The update flow started by Helper.checkUpdate; the app goes on with this version.
        if (requestCode == 1337 && resultCode != RESULT_OK) {
            Log.i(TAG, "Update not installed: " + resultCode);
        }
    }
}
