/*
 * Holds the views of one user row: the clickable container, the device name and the last message
 * time. They are looked up once per inflated item, so every later bind reuses them without
 * searching again.
 */
package com.evlato.eagletracker.mvp.chat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;

class UserListRecyclerViewHolder extends RecyclerView.ViewHolder {

    LinearLayout linearLayout;
    TextView deviceNameTextView;
    TextView lastMsgTimeTextView;

    public UserListRecyclerViewHolder(View itemView) {
        super(itemView);
        linearLayout = itemView.findViewById(R.id.linearLayout);
        deviceNameTextView = itemView.findViewById(R.id.deviceNameTextView);
        lastMsgTimeTextView = itemView.findViewById(R.id.lastMsgTimeTextView);
    }
}
