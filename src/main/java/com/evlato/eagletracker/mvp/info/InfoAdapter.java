/*
 * Binds report entries to grid cells, each with a title, a value and an icon chosen from the
 * title. The list is held by reference and never changed here, so each new result arrives as a new
 * adapter set by the activity. Titles come from the report with colons already removed, so only
 * exact matches of the labels below pick a specific icon.
 */
package com.evlato.eagletracker.mvp.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;

import java.util.List;

class InfoAdapter extends RecyclerView.Adapter<InfoViewHolder> {

    private final Context context;
    private final List<InfoObjectModel> infoObjectModels;

    public InfoAdapter(Context context, List<InfoObjectModel> infoObjectModels) {
        this.context = context;
        this.infoObjectModels = infoObjectModels;
    }

    @NonNull
    @Override
    public InfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_view_item, parent, false);
        return new InfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InfoViewHolder holder, int position) {
        InfoObjectModel infoObjectModel = infoObjectModels.get(position);
        holder.nameTextView.setText(infoObjectModel.getTitle());
        holder.statusTextView.setText(infoObjectModel.getValue());
        int resource;
        // The match is exact and case sensitive; for example "Top speed" gets the top speed icon,
        // but "top speed" or "Top speed:" falls to the default.
        switch (infoObjectModel.getTitle()) {
            case "Route length":
            case "Route start":
            case "Route end":
                resource = R.drawable.route_length;
                break;
            case "Top speed":
                resource = R.drawable.top_speed;
                break;
            case "Overspeed count":
            case "Average speed":
                resource = R.drawable.average_speed;
                break;
            case "Fuel cost":
                resource = R.drawable.ic_fuel;
                break;
            case "Avg. fuel cons. (100 km)":
            case "Fuel consumption":
                resource = R.drawable.fuel_consumed;
                break;
            case "Odometer":
                resource = R.drawable.ic_odometer;
                break;
            case "Driver":
                resource = R.drawable.driver;
                break;
            case "Move duration":
                resource = R.drawable.moving;
                break;
            case "Stop count":
                resource = R.drawable.stops_count;
                break;
            case "Engine idle":
            case "Engine hours":
            case "Engine work":
                resource = R.drawable.engine_work;
                break;
            case "Stop duration":
                resource = R.drawable.stop_duration;
                break;
            // Any title not listed, such as one for trailer, gets the generic icon.
            default:
                resource = R.drawable.common_service;
                break;
        }
        holder.iconImageView.setImageResource(resource);
    }

    @Override
    public int getItemCount() {
        return infoObjectModels.size();
    }
}
