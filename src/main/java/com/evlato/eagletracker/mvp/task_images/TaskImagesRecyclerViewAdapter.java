/*
 * Binds each element of the image JSON array to a grid cell. Each cell shows the device name, the
 * send time and the image. Tapping the image opens it by URL, tapping the map icon opens the
 * capture point in a maps view, and tapping the address label starts a reverse lookup whose result
 * replaces the label.
 */
package com.evlato.eagletracker.mvp.task_images;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.evlato.eagletracker.R;
import com.evlato.eagletracker.asyncktask.FetchAddress;
import com.evlato.eagletracker.callbacks.OnDataLoadedListener;

import org.json.JSONArray;
import org.json.JSONObject;

class TaskImagesRecyclerViewAdapter extends RecyclerView.Adapter<TaskImagesViewHolder> {

    /**
     * The activity is used only to start the view intents fired from cell taps.
     */
    private TaskImagesActivity activity;
    private JSONArray jsonArray;

    public TaskImagesRecyclerViewAdapter(TaskImagesActivity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    @NonNull
    @Override
    public TaskImagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_images_recyclerview_item, parent, false);
        return new TaskImagesViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final TaskImagesViewHolder holder, int position) {

        // Each element is an object whose "cell" array holds the row's fields by position: 0 is
        // the send time, 1 the device name, 3 the image file name, 4 the latitude and 5 the
        // longitude.
        JSONObject object = jsonArray.optJSONObject(position);
        JSONArray cell = object.optJSONArray("cell");

        final String deviceName = cell.optString(1);
        String sendAt = cell.optString(0);
        // The image file name from the cell is appended to the fixed image base URL. The same URL
        // is used both for loading the thumbnail and for opening the full image.
        final String imgUrl = "https://gps.tracker.example/data/img/" + cell.optString(3);
        final String lat = cell.optString(4);
        final String lng = cell.optString(5);

        holder.deviceNameTextView.setText(deviceName);
        holder.timeTextView.setText(sendAt);

        // Picasso replaces any earlier request on this reused ImageView, so a recycled cell ends
        // up with its own image.
        Picasso.get().load(imgUrl).into(holder.imageTaskImageView);

        holder.imageTaskImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(imgUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });

        holder.showOnMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query puts the coordinates after "loc:" and adds the device name in
                // parentheses. For example, 1.5, 2.5 and device "A" give "q=loc:1.5,2.5 (A --
                // Image )".
                Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?q=loc:" + lat + "," + lng + " (" + deviceName + " -- " + "Image )");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                activity.startActivity(mapIntent);
            }
        });

        // Label, underline and blue mark the label as tappable; they are set on every bind because
        // holders are reused after a loaded address replaced them.
        holder.showAddressTextView.setText("Show address");
        // OR-ing in the underline flag keeps any other paint flags the view already has.
        holder.showAddressTextView.setPaintFlags(holder.showAddressTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.showAddressTextView.setTextColor(Color.BLUE);
        holder.showAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new lookup for this cell's coordinates, because the listener
                // stays attached after an address has been shown.
                new FetchAddress(lat, lng, new OnDataLoadedListener() {
                    @Override
                    public void onSuccess(String address) {

                        holder.showAddressTextView.setText(address);
                        // AND-ing with the inverted flag clears only the underline, so the loaded
                        // address no longer looks like a link.
                        holder.showAddressTextView.setPaintFlags(holder.showAddressTextView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                        holder.showAddressTextView.setTextColor(Color.BLACK);
                    }

                    // On failure the label keeps its "Show address" state, so the user can tap
                    // again.
                    @Override
                    public void onError(String message) {

                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

    }

    @Override
    public int getItemCount() {
        // One cell per array element, so the count follows the array passed in at construction.
        return jsonArray.length();
    }
}
