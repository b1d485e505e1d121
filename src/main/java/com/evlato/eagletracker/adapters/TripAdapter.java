/*
 * Shows a JSON array of trips as rows of trip_info_item1, each filled from the trip object's
 * length, start, end, start_location, end_location and duration strings. Tapping a row's trip
 * layout opens HistoryActivity for the device given to the constructor. It passes that trip's
 * start and end as "dtf" and "dtt", with "from" set to "trip".
 */
package com.evlato.eagletracker.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;
import com.evlato.eagletracker.activities.HistoryActivity;
import com.evlato.eagletracker.viewHolders.TripViewHolder;

import org.json.JSONArray;
import org.json.JSONException;

public class TripAdapter extends RecyclerView.Adapter<TripViewHolder> {

    /**
     * Element n is bound to row n; each element is an object expected to hold all six keys.
     */
    private JSONArray trips;
    private Context context;
    /**
     * Forwarded unchanged into every trip's intent; the adapter never reads them itself.
     */
    private String name, imei;


    public TripAdapter(JSONArray trips, Context context, String name, String imei) {
        this.trips = trips;
        this.context = context;
        this.name = name;
        this.imei = imei;
    }

    @NonNull
    @Override
    public TripViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.trip_info_item1, parent, false);
        return new TripViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TripViewHolder holder, final int position) {
        // getString throws on a missing key, which skips the remaining fields and the click
        // listener for this bind.
        try {
            holder.getDistanceTextView().setText(trips.getJSONObject(position).getString("length"));
            holder.getEndTextView().setText(trips.getJSONObject(position).getString("end"));
            holder.getStartTextView().setText(trips.getJSONObject(position).getString("start"));
            holder.getStartAddressTextView().setText(trips.getJSONObject(position).getString("start_location"));
            holder.getEndAddressTextView().setText(trips.getJSONObject(position).getString("end_location"));
            holder.getDurationTextView().setText(trips.getJSONObject(position).getString("duration"));


            holder.getTripLinearLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        Intent intent = new Intent(context, HistoryActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("imei", imei);
                        intent.putExtra("from", "trip");
                        // The trip is read again at click time, using the position captured when
                        // the row was bound.
                        intent.putExtra("dtf", trips.getJSONObject(position).getString("start"));
                        intent.putExtra("dtt", trips.getJSONObject(position).getString("end"));
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return trips.length();
    }
}
