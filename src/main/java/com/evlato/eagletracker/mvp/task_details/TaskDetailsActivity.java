/*
 * Shows one task's details. The header fields (name, object, status, priority, addresses) come
 * from the launching intent's extras. The dates, description and route come later, from a fetch
 * the presenter starts in onCreate. When that fetch reports back through showDetails, the screen
 * fills the remaining fields and arms the directions button. The button does nothing until that
 * call arrives.
 */
package com.evlato.eagletracker.mvp.task_details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evlato.eagletracker.R;
import com.evlato.eagletracker.helpers.AppConfig;
import com.evlato.eagletracker.helpers.Helper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONObject;

public class TaskDetailsActivity extends AppCompatActivity implements TaskDetailsMvpView {

    private TaskDetailsMvpPresenter taskDetailsMvpPresenter;

    private TextView
            taskNameTextView,
            objectNameTextView,
            taskStatusTextView,
            taskPriorityTextView,
            taskStartAddressTextView,
            taskEndAddressTextView,
            taskStartFromDateTextView,
            taskEndFromDateTextView,
            descriptionTextView;

    private Button
            goToDirectionButton;

    /**
     * Wraps the base context with ViewPump so that view inflation in this activity goes through
     * its interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and all view lookups must come before the load starts, because showDetails
        // writes to these views.
        setContentView(R.layout.activity_task_details);

        taskNameTextView = findViewById(R.id.task_name_text_view);
        objectNameTextView = findViewById(R.id.task_object_text_view);
        taskStatusTextView = findViewById(R.id.task_status_text_view);
        taskPriorityTextView = findViewById(R.id.task_priority_text_view);
        taskStartAddressTextView = findViewById(R.id.task_start_address_text_view);
        taskEndAddressTextView = findViewById(R.id.task_end_address_text_view);
        taskStartFromDateTextView = findViewById(R.id.task_start_from_date);
        taskEndFromDateTextView = findViewById(R.id.task_end_from_date);
        goToDirectionButton = findViewById(R.id.goToDirectionButton);
        descriptionTextView = findViewById(R.id.descriptionTextView);

        // The activity acts as the view for the presenter, and the interactor does the actual
        // fetch.
        taskDetailsMvpPresenter = new TaskDetailsPresenter(this, new TaskDetailsInteractor());

        String taskId = getIntent().getStringExtra(AppConfig.TASK_ID);

        // The fetch is started on a background executor, so onCreate goes on to fill the header
        // without waiting for it.
        taskDetailsMvpPresenter.loadTaskDetails(taskId);

        String taskName = getIntent().getStringExtra(AppConfig.TASK_NAME);
        String taskStatus = getIntent().getStringExtra(AppConfig.TASK_STATUS);
        String taskPriority = getIntent().getStringExtra(AppConfig.TASK_PRIORITY);
        String startAddress = getIntent().getStringExtra(AppConfig.START_ADDRESS);
        String endAddress = getIntent().getStringExtra(AppConfig.END_ADDRESS);
        String objectName = getIntent().getStringExtra(AppConfig.OBJECT_NAME);

        // For example, a name "Delivery" becomes "#Delivery", a status "open" becomes "#OPEN", and
        // a priority "high" becomes "PRIORITY: HIGH".
        taskNameTextView.setText(String.format("#%s", taskName));
        objectNameTextView.setText(String.format("Object : %s", objectName));
        taskStatusTextView.setText(String.format("#%s", taskStatus.toUpperCase()));
        taskPriorityTextView.setText(String.format("PRIORITY: %s", taskPriority.toUpperCase()));
        taskStartAddressTextView.setText(startAddress);
        taskEndAddressTextView.setText(endAddress);
        // Helper.getTaskColor must return a string that Color.parseColor accepts, such as
        // "#RRGGBB"; otherwise parseColor throws IllegalArgumentException.
        String taskColor = Helper.getTaskColor(taskStatus);
        taskStatusTextView.setTextColor(Color.parseColor(taskColor));

        // The raw task name, without the "#" prefix, is used as the window title.
        setTitle(taskName);

    }

    /**
     * Receives the fetched details object and fills the date and description fields. It also sets
     * up the directions button from the start and end coordinates.
     */
    @Override
    public void showDetails(JSONObject jsonObject) {

        // optString returns an empty string for a missing key, so absent fields show as blank text
        // rather than failing.
        String startFromDt = jsonObject.optString("start_from_dt");
        String endFromDt = jsonObject.optString("end_from_dt");
        // The coordinates are final so the click listener below can capture them.
        final String startLat = jsonObject.optString("start_lat");
        final String startLng = jsonObject.optString("start_lng");
        final String endLat = jsonObject.optString("end_lat");
        final String endLng = jsonObject.optString("end_lng");
        String desc = jsonObject.optString("desc");

        taskStartFromDateTextView.setText(startFromDt);
        taskEndFromDateTextView.setText(endFromDt);
        descriptionTextView.setText(desc);

        goToDirectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start point goes in saddr and the end point in daddr, each as "lat,lng". For
                // example, start 1.5/2.5 and end 3.5/4.5 give "&saddr=1.5,2.5&daddr=3.5,4.5". A
                // missing coordinate leaves only the comma.
                String url = "http://maps.google.com/maps?f=d&hl=en" + "&saddr=" + startLat + "," + startLng + "&daddr=" + endLat + "," + endLng;

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Wrapping the intent in a chooser asks the user to pick a handling app each time,
                // rather than using a default.
                startActivity(Intent.createChooser(intent, "Select an application"));
            }
        });

    }
}
