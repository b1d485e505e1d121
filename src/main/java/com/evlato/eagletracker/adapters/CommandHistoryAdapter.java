package com.evlato.eagletracker.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;
import com.evlato.eagletracker.viewHolders.ShowCommandHistoryViewHolder;

import org.json.JSONArray;

/**
 * The commands sent to the devices; each row's cell is [time, device name, command].
 */
public class CommandHistoryAdapter extends RecyclerView.Adapter<ShowCommandHistoryViewHolder> {
    private final JSONArray rows;

    public CommandHistoryAdapter(JSONArray rows) {
        this.rows = rows;
    }

    @NonNull
    @Override
    public ShowCommandHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShowCommandHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.command_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShowCommandHistoryViewHolder holder, int position) {
        JSONArray cell = rows.optJSONObject(position).optJSONArray("cell");
        holder.date_time.setText(cell.optString(0));
        holder.devicename.setText(cell.optString(1));
        holder.command.setText(cell.optString(2));
    }

    @Override
    public int getItemCount() {
        return rows.length();
    }
}
