/*
 * Turns each element of the user JSONArray into a row. Each element is an object whose first key
 * is taken as the IMEI, and the value under that key is shown as the last message time. The
 * display name comes from settings stored in MainPrefs under that IMEI and parsed by
 * FnSettingsModel. Tapping a row opens ChatViewActivity with the IMEI and the name.
 */
package com.evlato.eagletracker.mvp.chat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.R;
import com.evlato.eagletracker.helpers.AppConfig;
import com.evlato.eagletracker.model.FnSettingsModel;
import com.evlato.eagletracker.mvp.chat_view.ChatViewActivity;
import com.evlato.eagletracker.sharedPrefs.MainPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

class UserRecyclerViewAdapter extends RecyclerView.Adapter<UserListRecyclerViewHolder> {

    private JSONArray jsonArray;
    private ChatActivity activity;

    public UserRecyclerViewAdapter(ChatActivity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    @NonNull
    @Override
    public UserListRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserListRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_recylerview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserListRecyclerViewHolder holder, int position) {
        final JSONObject object = jsonArray.optJSONObject(position);
        // Only the first key is used. For example, {"123": "10:05"} gives imei 123 and lastMsgTime
        // 10:05; any further keys are ignored.
        final String imei = object.names().optString(0);
        String lastMsgTime = object.optString(imei);
        String fnSettings = new MainPrefs(Application.getApp(), MainPrefs.FN_SETTINGS).getData(imei);
        final String device_name = new FnSettingsModel(fnSettings).getName();
        holder.deviceNameTextView.setText(device_name);
        holder.lastMsgTimeTextView.setText(lastMsgTime);
        // A new listener is set on each bind, so a recycled row opens the chat for its current
        // IMEI and name, which the final locals capture.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChatViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(AppConfig.IMEI, imei);
                intent.putExtra(AppConfig.DEVICE_NAME, device_name);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per array element.
        return jsonArray.length();
    }
}
