/*
 * Lists stored notification events. The constructor reads a JSON array of event ids from the
 * notification prefs under "event_id", and each row uses its id as a second prefs key whose value
 * is a JSON array of time, name and event text. A tap opens MapActivity with that event id and
 * "from" set to "fragment". The ids are read once per adapter, while each event's data is reread
 * from prefs on every bind.
 */
package com.evlato.eagletracker.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.R;
import com.evlato.eagletracker.activities.MapActivity;
import com.evlato.eagletracker.sharedPrefs.MainPrefs;
import com.evlato.eagletracker.viewHolders.NotificationViewHolder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the notification events stored in MainPrefs
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {

    /**
     * Scratch field for the row being bound; every bind overwrites it, so it holds meaning only
     * inside onBindViewHolder.
     */
    private JSONArray eventJsonArray;
    private MainPrefs mainPrefs = new MainPrefs(Application.getApp(), MainPrefs.NOTIFICATION_PREFS);

    public NotificationAdapter() {

        try {
            eventIdJsonArray = new JSONArray(mainPrefs.getData("event_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Row n maps to element n of this array, and that element is the prefs key of the event shown
     * in row n.
     */
    private JSONArray eventIdJsonArray;

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.notification_items, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, final int position) {
        try {
            eventJsonArray = new JSONArray(mainPrefs.getData(eventIdJsonArray.getString(position)));

        } catch (JSONException e) {
            e.printStackTrace();
            // a missing or malformed entry shows empty texts, not the previous row's
            eventJsonArray = new JSONArray();
        }
        try {

            // optString gives "" for a missing index, so a short array leaves blanks. Example:
            // ["10:05","van","Overspeed"] shows name "VAN", time "10:05" and event "Overspeed".
            holder.getNoti_name_textView().setText(eventJsonArray.optString(1).toUpperCase());
            holder.getNoti_time_textView().setText(eventJsonArray.optString(0));
            holder.getNoti_event_textView().setText(eventJsonArray.optString(2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Application.getApp(), MapActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // The position is the value captured at bind time. If the id can't be read,
                    // MapActivity still starts, without an event_id extra.
                    intent.putExtra("event_id", eventIdJsonArray.getString(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("from", "fragment");
                Application.getApp().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return eventIdJsonArray.length();
    }
}
