/*
 * Holds the views of one maintenance card. They are looked up once, when the holder is created, so
 * the adapter can set texts, icons and the delete click on each bind without searching the layout
 * again.
 */
package com.evlato.eagletracker.mvp.maintenance;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;

class MaintenanceServiceViewHolder extends RecyclerView.ViewHolder {

    TextView objectNameTextView, nameTextView, odometerTextView, engineHoursTextView, daysTextView ,odometerLeftTextView  ;
    TextView engineHoursLeftTextView , daysLeftTextView ;
    ImageView tickerImageView , deleteImageView ;

    /**
     * These ids are looked up in the view the adapter inflates from
     * maintenance_service_recycler_view_item. An id that is not found leaves its field null, and
     * binding a row would then fail.
     */
    public MaintenanceServiceViewHolder(@NonNull View view) {
        super(view);

        objectNameTextView = view.findViewById(R.id.object_name_textView);
        odometerTextView = view.findViewById(R.id.odometer_textView);
        engineHoursTextView = view.findViewById(R.id.engine_hours_textView);
        daysTextView = view.findViewById(R.id.days_textView);
        nameTextView = view.findViewById(R.id.name_textView);
        odometerLeftTextView = view.findViewById(R.id.odometer_left_textView);
        engineHoursLeftTextView = view.findViewById(R.id.engine_hours_left_textView);
        daysLeftTextView = view.findViewById(R.id.days_left_textView);
        tickerImageView = view.findViewById(R.id.ticker_imageView);
        deleteImageView = view.findViewById(R.id.delete_imageView);

    }
}
