/*
 * Binds a caller-owned list of tiles to grid cells. Callers change a tile's value or bitmap after
 * it is created, then notify the adapter so onBindViewHolder redraws that cell. Tiles added to the
 * list appear once the adapter is told.
 */
package com.evlato.eagletracker.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;
import com.evlato.eagletracker.viewHolders.CustomVehicleInfoViewHolder;

import java.util.List;

/**
 * The tiles of the vehicle sheet: a label, a value that arrives later, and an icon.
 */
public class VehicleInfoAdapter extends RecyclerView.Adapter<CustomVehicleInfoViewHolder> {
    private final List<Tile> tiles;

    /**
     * Keeps the given list reference rather than copying it, so the owner adds tiles to it and
     * must notify the adapter of each change.
     */
    public VehicleInfoAdapter(List<Tile> tiles) {
        this.tiles = tiles;
    }

    @NonNull
    @Override
    public CustomVehicleInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomVehicleInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.info_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CustomVehicleInfoViewHolder holder, int position) {
        Tile tile = tiles.get(position);
        holder.nameTextView.setText(tile.label);
        holder.statusTextView.setText(tile.value);
        // A downloaded bitmap takes precedence over the drawable resource; a tile that never
        // receives one keeps showing its fixed icon.
        if (tile.bitmap != null) {
            holder.iconImageView.setImageBitmap(tile.bitmap);
        } else {
            holder.iconImageView.setImageResource(tile.icon);
        }
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    public static class Tile {
        final String label;
        final int icon;
        /**
         * The "..." placeholder stays visible until the tile's loader writes its result or error
         * text here.
         */
        public String value = "...";
        public Bitmap bitmap;

        public Tile(String label, int icon) {
            this.label = label;
            this.icon = icon;
        }
    }
}
