/*
 * Collects a new task from text fields and spinners, posts it as a save_task form on a background
 * thread, and closes the screen once the post reports success. onCreate fills the device spinner
 * and keeps the identifier list it returns. save later indexes that list by the spinner's selected
 * position, so the two must stay in the same order. On failure the form stays open and shows a
 * short toast, so the typed values remain for another try.
 */
package com.evlato.eagletracker.mvp.add_task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evlato.eagletracker.R;
import com.evlato.eagletracker.asyncktask.PostFormTask;
import com.evlato.eagletracker.callbacks.OnTaskSave;
import com.evlato.eagletracker.helpers.Helper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form for a new task: its device, priority, status, start and end place and time, description.
 * A saved task closes the form, and the task list reloads on its return.
 */
public class AddTaskTaskActivity extends AppCompatActivity {
    /**
     * Device identifiers in spinner order, as returned by Helper.setDeviceSpinner: spinner
     * position i maps to imeis.get(i).
     */
    private List<String> imeis;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept inflation of every view this screen
        // creates; it must happen here, before onCreate inflates the layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);
        setTitle("Add Task");

        imeis = Helper.setDeviceSpinner(findViewById(R.id.device_spinner));

        findViewById(R.id.save_button).setOnClickListener(v -> save());
    }

    /**
     * Returns the field's text with leading and trailing whitespace removed, so a field holding
     * only spaces is sent as an empty string.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void save() {
        int device = ((Spinner) findViewById(R.id.device_spinner)).getSelectedItemPosition();
        Map<String, String> form = new HashMap<>();
        form.put("cmd", "save_task");
        // A position of -1 means no item is selected, for example when the device list is empty;
        // the imei is then sent empty instead of indexing the list.
        form.put("imei", device < 0 ? "" : imeis.get(device));
        form.put("name", text(R.id.task_name));
        form.put("priority", ((Spinner) findViewById(R.id.priority_spinner)).getSelectedItem().toString());
        form.put("status", ((Spinner) findViewById(R.id.status_spinner)).getSelectedItem().toString());
        form.put("start_address", text(R.id.start_address));
        form.put("start_lat", text(R.id.start_lat));
        form.put("start_lng", text(R.id.start_lng));
        form.put("start_from_dt", text(R.id.start_time));
        form.put("end_address", text(R.id.end_address));
        form.put("end_lat", text(R.id.end_lat));
        form.put("end_lng", text(R.id.end_lng));
        form.put("end_from_dt", text(R.id.end_time));
        form.put("desc", text(R.id.description));
        // The callbacks run after the post completes; finish is called only on success, so a
        // failed save leaves the form and its values in place.
        new PostFormTask("https://tracking-portal.example/func/fn_tasks.php", form, new OnTaskSave() {
            @Override
            public void success() {
                finish();
            }

            @Override
            public void error() {
                Toast.makeText(AddTaskTaskActivity.this, "The task was not saved", Toast.LENGTH_SHORT).show();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
