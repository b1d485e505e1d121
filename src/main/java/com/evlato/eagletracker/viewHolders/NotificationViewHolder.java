/*
 * Caches a notification row's name, event and time text views, resolved once from the row layout
 * in the constructor. Binding code fills them through the getters, which return the same view
 * objects on every call.
 */
package com.evlato.eagletracker.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    private final TextView noti_name_textView;
    private final TextView noti_event_textView;
    private final TextView noti_time_textView;

    /**
     * If any of the three ids is missing from the inflated layout, the matching field holds null.
     */
    public NotificationViewHolder(View itemView) {
        super(itemView);
        noti_name_textView = itemView.findViewById(R.id.noti_name_textView);
        noti_event_textView = itemView.findViewById(R.id.noti_event_textView);
        noti_time_textView = itemView.findViewById(R.id.noti_time_textView);
    }

    public TextView getNoti_time_textView() {
        return noti_time_textView;
    }

    public TextView getNoti_event_textView() {
        return noti_event_textView;
    }

    public TextView getNoti_name_textView() {
        return noti_name_textView;
    }
}
