/*
 * Holds the views of one image-grid cell, looked up once by ID when the cell is inflated. The
 * adapter can then fill them and wire their listeners on each bind without searching again. The
 * fields are public so the adapter can write text, images and click listeners to them directly.
 */
package com.evlato.eagletracker.mvp.task_images;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;

class TaskImagesViewHolder extends RecyclerView.ViewHolder {

    public TextView
            deviceNameTextView,
            timeTextView,
            showAddressTextView;

    /**
     * The map control is an ImageView used as a button, so the adapter gives it a click listener
     * like any other view.
     */
    public ImageView
            imageTaskImageView,
            showOnMapButton;

    public TaskImagesViewHolder(@NonNull View itemView) {
        super(itemView);

        deviceNameTextView = itemView.findViewById(R.id.deviceNameTextView);
        timeTextView = itemView.findViewById(R.id.timeTextView);
        imageTaskImageView = itemView.findViewById(R.id.imageTaskImageView);
        showOnMapButton = itemView.findViewById(R.id.showOnMapButton);
        showAddressTextView = itemView.findViewById(R.id.showAddressTextView);

    }
}
