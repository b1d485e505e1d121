/*
 * Holds the views of one task row, each found once by id when the row is inflated, so binding only
 * sets values. The fields are package-private and TaskAdapter writes to them directly on every
 * bind.
 */
package com.evlato.eagletracker.mvp.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;

class TaskAdapterViewHolder extends RecyclerView.ViewHolder {

    CardView cardView;
    TextView task_nameTextView;
    TextView task_timeTextView;
    TextView task_objectTextView;
    TextView task_start_addressTextView;
    TextView task_end_addressTextView;
    TextView task_statusTextView;
    TextView task_priorityTextView;
    ImageView show_taskImageView;
    ImageView delete_task_ImageView;
    /**
     * TaskAdapter tints this view's background drawable, so the layout must give it a background.
     */
    View taskStatusBarView;

    /**
     * Each field is looked up in this row's own view tree, so lookups never reach other rows.
     */
    public TaskAdapterViewHolder(@NonNull View itemView) {
        super(itemView);

        task_nameTextView = itemView.findViewById(R.id.task_name_text_view);
        task_timeTextView = itemView.findViewById(R.id.task_time_text_view);
        task_objectTextView = itemView.findViewById(R.id.task_object_text_view);
        task_start_addressTextView = itemView.findViewById(R.id.task_start_address_text_view);
        task_end_addressTextView = itemView.findViewById(R.id.task_end_address_text_view);
        task_statusTextView = itemView.findViewById(R.id.task_status_text_view);
        task_priorityTextView = itemView.findViewById(R.id.task_priority_text_view);
        show_taskImageView = itemView.findViewById(R.id.show_task_image_view);
        taskStatusBarView = itemView.findViewById(R.id.task_status_bar);
        cardView = itemView.findViewById(R.id.card_view);
        delete_task_ImageView = itemView.findViewById(R.id.delete_task_image_view);

    }
}
