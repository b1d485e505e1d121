/*
 * Collects a device and four text fields and posts them as a save_service form through
 * PostFormTask. The screen closes on an "OK" reply and otherwise stays open with a toast. Helper
 * fills the spinner and returns the device identifiers in the same order, so the selected position
 * indexes that list.
 */
package com.evlato.eagletracker.mvp.add_maintenance_service;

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
 * Form for a new maintenance service of a device: its name and its odometer, engine-hours and
 * days intervals. A saved service closes the form, and the list reloads on its return.
 */
public class AddMServiceActivity extends AppCompatActivity {
    /**
     * Parallel to the spinner entries: position i in the spinner maps to imeis.get(i).
     */
    private List<String> imeis;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to the views inflated on
        // this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service);
        setTitle("Add Service");

        imeis = Helper.setDeviceSpinner(findViewById(R.id.device_spinner));

        findViewById(R.id.save_button).setOnClickListener(v -> save());
    }

    private String text(int id) {
        // Input is trimmed, so a field holding only spaces is sent as "".
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void save() {
        int device = ((Spinner) findViewById(R.id.device_spinner)).getSelectedItemPosition();
        Map<String, String> form = new HashMap<>();
        form.put("cmd", "save_service");
        // getSelectedItemPosition returns -1 when nothing is selected, and that case is sent as an
        // empty imei.
        form.put("imei", device < 0 ? "" : imeis.get(device));
        form.put("name", text(R.id.service_name));
        form.put("odo_interval", text(R.id.odometer_interval));
        form.put("engh_interval", text(R.id.engine_hours_interval));
        form.put("days_interval", text(R.id.days_interval));
        // No field is checked here; the server's reply alone decides whether the form closes.
        new PostFormTask("https://fleet-portal.example/func/fn_maintenance.php", form, new OnTaskSave() {
            @Override
            public void success() {
                // finish returns to the calling screen.
                finish();
            }

            @Override
            public void error() {
                Toast.makeText(AddMServiceActivity.this, "The service was not saved", Toast.LENGTH_SHORT).show();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
