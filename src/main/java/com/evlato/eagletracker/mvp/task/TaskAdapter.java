/*
 * Binds each element of the task array to a card row. For each row it reads the id and the
 * positional "cell" values, fills the holder's texts, colors the row by its status and sets two
 * listeners. Tapping the card opens TaskDetailsActivity with the row's fields as extras. Tapping
 * the delete icon asks for confirmation and then passes the id to the presenter, whose success
 * path reloads the whole list.
 */
package com.evlato.eagletracker.mvp.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;
import com.evlato.eagletracker.helpers.AppConfig;
import com.evlato.eagletracker.helpers.Helper;
import com.evlato.eagletracker.mvp.task_details.TaskDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

class TaskAdapter extends RecyclerView.Adapter<TaskAdapterViewHolder> {

    private final Activity activity;
    /**
     * Never changed here; the item count and every bind read it directly.
     */
    private final JSONArray jsonArray;
    private TaskMvpPresenter taskMvpPresenter;

    public TaskAdapter(Activity activity, JSONArray jsonArray, TaskMvpPresenter taskMvpPresenter) {
        this.activity = activity;
        this.jsonArray = jsonArray;
        this.taskMvpPresenter = taskMvpPresenter;
    }

    @NonNull
    @Override
    public TaskAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_recyclerview_item, parent, false);
        return new TaskAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskAdapterViewHolder holder, int position) {
        JSONObject jsonObject = jsonArray.optJSONObject(position);
        String task_id = jsonObject.optString("id");



        // A missing "cell" binds as empty texts, so a reused holder keeps nothing of another row.
        JSONArray cell = jsonObject.optJSONArray("cell") == null ? new JSONArray() : jsonObject.optJSONArray("cell");

        // Fields are read by position: 0 time, 1 name, 2 object, 3 start address, 4 end address, 5
        // priority, 6 status. An index past the end of the array gives an empty string.
        String task_time = cell.optString(0);
        String task_name = cell.optString(1);
        String task_object_name = cell.optString(2);
        String task_start_address = cell.optString(3);
        String task_end_address = cell.optString(4);
        String task_priority = cell.optString(5);
        String task_status = cell.optString(6);

        holder.task_nameTextView.setText(task_name);
        holder.task_objectTextView.setText(String.format("Object : %s", task_object_name));
        holder.task_timeTextView.setText(task_time);
        holder.task_start_addressTextView.setText(task_start_address);
        holder.task_end_addressTextView.setText(task_end_address);
        // Status and priority are shown upper-cased after a "#", so "high" becomes "#HIGH".
        holder.task_statusTextView.setText(String.format("#%s", task_status.toUpperCase()));
        holder.task_priorityTextView.setText(String.format("#%s", task_priority.toUpperCase()));


        // The one color string from Helper.getTaskColor must parse with Color.parseColor. It
        // colors the status text, and SRC_IN tints the bar's background shape with it.
        String taskColor = Helper.getTaskColor(task_status);
        holder.task_statusTextView.setTextColor(Color.parseColor(taskColor));
        holder.taskStatusBarView.getBackground().setColorFilter(new PorterDuffColorFilter(Color.parseColor(taskColor), PorterDuff.Mode.SRC_IN));

        //set Click listener
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TaskDetailsActivity.class);
                intent.putExtra(AppConfig.TASK_ID, task_id);
                intent.putExtra(AppConfig.TASK_NAME, task_name);
                intent.putExtra(AppConfig.TASK_STATUS, task_status);
                intent.putExtra(AppConfig.TASK_PRIORITY, task_priority);
                intent.putExtra(AppConfig.START_ADDRESS, task_start_address);
                intent.putExtra(AppConfig.END_ADDRESS, task_end_address);
                intent.putExtra(AppConfig.OBJECT_NAME, task_object_name);
                activity.startActivity(intent);
            }
        });

        holder.delete_task_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure you want to delete ?");
                // The positive slot is labelled "No" and only dismisses, while the negative slot
                // is labelled "Yes" and deletes.
                builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs asynchronously, and the row stays on screen until success
                        // triggers a full reload.
                        taskMvpPresenter.deleteTask(task_id);

                    }
                });

                builder.show();
            }
        });



    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }


}
