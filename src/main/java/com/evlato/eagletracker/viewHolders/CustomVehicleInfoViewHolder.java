/*
 * Holds one list row's name, status and icon views. They are looked up once when the row is
 * created, so binding code sets them through the public fields without searching the layout again.
 */
package com.evlato.eagletracker.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;

public class CustomVehicleInfoViewHolder extends RecyclerView.ViewHolder {

    public TextView statusTextView;
    public TextView nameTextView;
    public ImageView iconImageView;

    public CustomVehicleInfoViewHolder(View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.nameEditText);
        statusTextView = itemView.findViewById(R.id.statusTextView);
        iconImageView = itemView.findViewById(R.id.iconImageView);
    }
}
