/*
 * RecyclerView adapter that turns a list of History entries into rows inflated from history_item.
 * Each row shows the entry's event text and an icon picked from five drawables by the entry's
 * image code. The list is held by reference, so the row count and each bind read it as it is at
 * the moment RecyclerView asks.
 */
package com.evlato.eagletracker.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;
import com.evlato.eagletracker.model.History;
import com.evlato.eagletracker.viewHolders.HistoryViewHolder;

import java.util.ArrayList;

/**
 * Gets the data from historyList and provides the views to the recyclerView
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

    /**
     * This is the same list object the caller passed in, not a copy. Later changes to it are seen
     * once RecyclerView is notified.
     */
    private ArrayList<History> historyList;

    /**
     * @param historyList history entries, each with an event text and an icon type
     */
    public HistoryAdapter(@NonNull ArrayList<History> historyList) {
        this.historyList = historyList;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row its layout params.
        View view = inflater.inflate(R.layout.history_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        History history = historyList.get(position);
        holder.getTextView_event().setText(history.getEvent());
        String img = history.getImg();
        // The code is compared as a string, e.g. "2" sets route_stop and "5" sets ic_routeend.
        switch (img) {
            case "1":
                holder.getImageView_event().setImageResource(R.drawable.route_event);
                break;
            case "2":
                holder.getImageView_event().setImageResource(R.drawable.route_stop);
                break;
            case "3":
                holder.getImageView_event().setImageResource(R.drawable.ic_routedrive);
                break;
            case "4":
                holder.getImageView_event().setImageResource(R.drawable.ic_routestart);
                break;
            case "5":
                holder.getImageView_event().setImageResource(R.drawable.ic_routeend);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

}
