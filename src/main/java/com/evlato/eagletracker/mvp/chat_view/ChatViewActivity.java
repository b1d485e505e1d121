/*
 * Shows the conversation with one device and polls for new messages. The IMEI and device name
 * arrive as intent extras. Messages load once in onCreate; after that, a Runnable reloads them
 * every 2000 ms from onResume until onPause removes it. Sending shows the progress bar, and the
 * presenter's sent callback calls reloadMessages. Each load builds a fresh adapter from the
 * returned JSONObject, whose values are message objects with the fields dt, m and s.
 */
package com.evlato.eagletracker.mvp.chat_view;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.evlato.eagletracker.R;
import com.evlato.eagletracker.helpers.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatViewActivity extends AppCompatActivity implements ChatViewMvpView {

    private static final String TAG = "ChatViewActivity";
    /**
     * This id is given to the adapter as the own-user id, so messages marked s equal to S are
     * shown with the outgoing layout.
     */
    private static final String SENDER = "SENDER";
    private ChatViewMvpPresenter chatViewMvpPresenter;
    private MessagesList messagesList;
    private MessageInput messageInput;
    private ProgressBar progressBar;
    private String imei;
    private String device_name;
    private Handler handler;
    private Runnable messageRefreshRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatViewMvpPresenter = new ChatViewPresenter(this, new ChatViewInteractor());
        setContentView(R.layout.activity_chat_view);
        messagesList = findViewById(R.id.messagesList);
        messageInput = findViewById(R.id.input);
        progressBar = findViewById(R.id.progress_bar);
        imei = getIntent().getStringExtra(AppConfig.IMEI);
        device_name = getIntent().getStringExtra(AppConfig.DEVICE_NAME);
        setTitle(device_name);
        chatViewMvpPresenter.loadMessages(imei);
        messageInput.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence charSequence) {
                progressBar.setVisibility(View.VISIBLE);
                chatViewMvpPresenter.sendMessage(charSequence, imei);
                // Returning true lets the input field clear the submitted text.
                return true;
            }
        });

        handler = new Handler();
        messageRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                chatViewMvpPresenter.loadMessages(imei);
                // Rescheduling from inside run keeps the poll going about every two seconds until
                // removeCallbacks stops it.
                handler.postDelayed(messageRefreshRunnable, 2000);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post runs the first refresh at once. onPause must remove this same Runnable instance to
        // stop the polling.
        handler.post(messageRefreshRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(messageRefreshRunnable);
    }

    @Override
    public void showMessages(JSONObject jsonObject) {
        Log.d(TAG, "showMessages() called with: jsonObject = [" + jsonObject.names().length() + "]");
        MessageHolders holders = new MessageHolders();
        holders.setIncomingTextConfig(CustomMessageHolder.class, R.layout.custom_income_msg_layout);
        holders.setOutcomingTextConfig(CustomMessageHolder.class, R.layout.custom_out_msg_layout);
        MessagesListAdapter<Message> messagesAdapter = new MessagesListAdapter<>(SENDER, holders, null);
        List<Message> messages = new ArrayList<>();

        // Messages are added in the order names() returns the keys, and each value is expected to
        // be a JSON object.
        JSONArray keys = jsonObject.names();

        for (int i = 0; i < keys.length(); i++) {
            Message message = new Message();
            User user = new User();
            JSONObject object = jsonObject.optJSONObject(keys.optString(i));
            String time = object.optString("dt");
            String msg = object.optString("m");

            // Only an s value of exactly S marks a message as sent by this side; any other value,
            // or a missing field, attributes the message to the device.
            if (object.optString("s").equals("S")) {
                message.setSenderId(SENDER);
                user.setId(SENDER);
                user.setName(SENDER);
            } else {
                message.setSenderId(device_name);
                user.setId(device_name);
                user.setName(device_name);
            }

            message.setText(msg);

            // Times must match yyyy-MM-dd HH:mm:ss; a string that does not parse leaves the
            // message's createdAt unset.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            try {
                message.setCreatedAt(sdf.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            message.setUser(user);

            messages.add(message);
        }
        // Passing false keeps the order the loop built instead of reversing it.
        messagesAdapter.addToEnd(messages, false);
        // A new adapter replaces the old one on every load, so the whole list is redrawn on each
        // poll.
        messagesList.setAdapter(messagesAdapter);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void reloadMessages() {
        // Called after a send so the new message appears without waiting for the next poll.
        chatViewMvpPresenter.loadMessages(imei);
    }
}
