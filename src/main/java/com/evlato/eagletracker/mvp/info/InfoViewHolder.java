/*
 * Keeps the title, value and icon views of one grid cell, found once here so binding a recycled
 * cell needs no view lookups.
 */
package com.evlato.eagletracker.mvp.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;

class InfoViewHolder extends RecyclerView.ViewHolder {
    TextView nameTextView, statusTextView;
    ImageView iconImageView;

    public InfoViewHolder(@NonNull View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.nameEditText);
        statusTextView = itemView.findViewById(R.id.statusTextView);
        iconImageView = itemView.findViewById(R.id.iconImageView);
    }
}
