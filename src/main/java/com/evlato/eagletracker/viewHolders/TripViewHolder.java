/*
 * Caches the views of one trip row: start and end text, start and end addresses, distance,
 * duration and the row's containing layout. The constructor resolves each view by id once, and
 * binding code reads them back through getters that return those same instances. A recycled row is
 * therefore refilled without searching its layout again.
 */
package com.evlato.eagletracker.viewHolders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;

public class TripViewHolder extends RecyclerView.ViewHolder {
    private TextView startTextView;
    private TextView endTextView;
    private TextView distanceTextView;
    private LinearLayout tripLinearLayout;
    private TextView startAddressTextView;
    private TextView endAddressTextView;
    private TextView durationTextView;


    public TripViewHolder(View itemView) {
        super(itemView);
        startTextView = itemView.findViewById(R.id.trip_start_text_view);
        endTextView = itemView.findViewById(R.id.trip_end_text_view);
        distanceTextView = itemView.findViewById(R.id.trip_distance_text_view);
        // The enclosing layout is kept apart from the text views, which gives callers one
        // reference for the whole trip entry.
        tripLinearLayout = itemView.findViewById(R.id.trip_linear_layout);
        startAddressTextView = itemView.findViewById(R.id.start_addressTextView);
        endAddressTextView = itemView.findViewById(R.id.end_addressTextView);
        durationTextView = itemView.findViewById(R.id.duration_textView);
    }

    public TextView getStartTextView() {
        return startTextView;
    }

    public TextView getEndTextView() {
        return endTextView;
    }

    public TextView getDistanceTextView() {
        return distanceTextView;
    }

    public LinearLayout getTripLinearLayout() {
        return tripLinearLayout;
    }

    public TextView getStartAddressTextView() {
        return startAddressTextView;
    }

    public TextView getEndAddressTextView() {
        return endAddressTextView;
    }

    public TextView getDurationTextView() {
        return durationTextView;
    }
}
