/*
 * Screen that lists chat contacts. onCreate builds a ChatPresenter wired to this view and a
 * ChatInteractor, and each onResume asks it to load users. The resulting JSONArray comes back
 * through showUserList and fills the RecyclerView. The presenter has to exist before onResume
 * calls loadUsers on it, which is why it is created first in onCreate.
 */
package com.evlato.eagletracker.mvp.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;

public class ChatActivity extends AppCompatActivity implements ChatMvpView {

    RecyclerView usersRecyclerView;
    ChatMvpPresenter chatMvpPresenter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatMvpPresenter = new ChatPresenter(this, new ChatInteractor());
        setContentView(R.layout.activity_chat);
        setTitle("Chat");
        usersRecyclerView = findViewById(R.id.userListRecyclerView);
        // The list needs a layout manager before it can show rows; showUserList supplies the
        // adapter later.
        usersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume refreshes the list when the user returns from a chat screen.
        chatMvpPresenter.loadUsers();
    }

    @Override
    public void showUserList(JSONArray jsonArray) {
        // An empty array drops the rows and shows the placeholder text; a non-empty one installs a
        // new adapter and hides it.
        if (jsonArray.length() == 0) {
            usersRecyclerView.setAdapter(null);
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
        } else {
            usersRecyclerView.setAdapter(new UserRecyclerViewAdapter(this, jsonArray));
            findViewById(R.id.textView).setVisibility(View.GONE);
        }
    }
}
