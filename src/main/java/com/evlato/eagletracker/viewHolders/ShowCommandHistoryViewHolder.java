/*
 * Binds one command history row: the device name, command and date-time text views are looked up
 * once and exposed as public fields for the adapter to fill.
 */
package com.evlato.eagletracker.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;

public class ShowCommandHistoryViewHolder extends RecyclerView.ViewHolder {
    public TextView devicename;
    public TextView command;
    public TextView date_time;

    public ShowCommandHistoryViewHolder(View view) {
        super(view);
        devicename = view.findViewById(R.id.device_name);
        command = view.findViewById(R.id.command);
        date_time = view.findViewById(R.id.date_time);
    }
}
