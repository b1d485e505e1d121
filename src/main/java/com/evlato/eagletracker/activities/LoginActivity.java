package com.evlato.eagletracker.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evlato.eagletracker.R;
import com.evlato.eagletracker.asyncktask.FetchFnObject;
import com.evlato.eagletracker.asyncktask.FetchFnSettings;
import com.evlato.eagletracker.asyncktask.RecoverPasswordTask;
import com.evlato.eagletracker.asyncktask.UserLoginTask;
import com.evlato.eagletracker.callbacks.OnAsyncTaskFinishedListener;
import com.evlato.eagletracker.callbacks.OnDataLoadedListener;
import com.evlato.eagletracker.callbacks.OnPasswordRecovered;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;
import com.evlato.eagletracker.sharedPrefs.MainPrefs;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

import org.json.JSONObject;

/**
 * Signs the user in to the portal, or asks it for a password recovery link.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText emailEditText, passwordEditText;
    private TextView messageTextView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Login");
        emailEditText = findViewById(R.id.email);
        passwordEditText = findViewById(R.id.password);
        messageTextView = findViewById(R.id.message);
        progressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.login).setOnClickListener(v -> login());
        findViewById(R.id.forgot_password).setOnClickListener(v -> recoverPassword());
    }

    private void showMessage(String message) {
        progressBar.setVisibility(View.GONE);
        messageTextView.setText(message);
    }

    private void login() {
        progressBar.setVisibility(View.VISIBLE);
        messageTextView.setText("");
        new UserLoginTask(emailEditText.getText().toString().trim(), passwordEditText.getText().toString(), new OnAsyncTaskFinishedListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onSuccess(String response, Map<String, String> cookies) {
                new MainPrefs(LoginActivity.this, MainPrefs.MAIN_PREFS).setData(MainPrefs.IS_LOGGED_IN, "true");
                loadDevices();
            }

            @Override
            public void onSuccess(JSONObject obj) {
            }

            @Override
            public void onError(String message) {
                showMessage(message);
            }

            @Override
            public void onError(int errorCode) {
                showMessage(errorCode == 401 ? "Wrong e-mail or password" : "Login failed (" + errorCode + ")");
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills the fn_settings and fn_objects prefs, subscribes to this user's push topic, then opens
     * the map.
     */
    private void loadDevices() {
        new FetchFnSettings(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String response) {
                new FetchFnObject(new OnDataLoadedListener() {
                    @Override
                    public void onSuccess(String response) {
                        FirebaseMessaging.getInstance().subscribeToTopic(new LoginSettings(LoginActivity.this).getEmailForNotification());
                        startActivity(new Intent(LoginActivity.this, MapActivity.class));
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        showMessage(message);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onError(String message) {
                showMessage(message);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void recoverPassword() {
        String email = emailEditText.getText().toString().trim();
        progressBar.setVisibility(View.VISIBLE);
        new RecoverPasswordTask(new OnPasswordRecovered() {
            @Override
            public void onRecoverySuccessful() {
                showMessage("A recovery link was sent to " + email);
            }

            @Override
            public void onEmailNotRegistered() {
                showMessage("No account uses " + email);
            }

            @Override
            public void onDocumentNull() {
                showMessage("No connection to the server");
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email);
    }
}
