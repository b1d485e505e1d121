/*
 * Keeps the event image and date text of one history row. Both are found by the ids history_img
 * and history_date when the holder is built, and the getters return them unchanged for binding.
 */
package com.evlato.eagletracker.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;

public class HistoryViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView_event;
    private TextView textView_event;

    public HistoryViewHolder(View itemView) {
        super(itemView);
        imageView_event = itemView.findViewById(R.id.history_img);
        textView_event = itemView.findViewById(R.id.history_date);
    }

    public ImageView getImageView_event() {
        return imageView_event;
    }

    public TextView getTextView_event() {
        return textView_event;
    }
}
