/*
 * Shows the maintenance services in a list, with a button that opens the add-service screen. The
 * activity is the view for MaintenancePresenter: onResume asks it to load, and its results come
 * back through showServices or showError. A delete started from a row of the adapter ends in
 * reloadServices, which loads the list again.
 */
package com.evlato.eagletracker.mvp.maintenance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evlato.eagletracker.R;
import com.evlato.eagletracker.mvp.add_maintenance_service.AddMServiceActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;

public class MaintenanceActivity extends AppCompatActivity implements MaintenanceMvpView {

    RecyclerView recyclerView ;
    FloatingActionButton floatingActionButton ;
    ProgressBar progressBar ;
    MaintenanceMvpPresenter maintenanceMvpPresenter ;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept the views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maintenance);

        recyclerView = findViewById(R.id.recycler_view);
        floatingActionButton = findViewById(R.id.addServiceFloatingButton);
        progressBar = findViewById(R.id.progress_bar);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The presenter keeps this activity as its view, and the adapter gets the same presenter
        // so that rows can start deletes.
        maintenanceMvpPresenter = new MaintenancePresenter(this , new MaintenanceInteractor());

        setTitle("Maintenance");

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is awaited from the add screen; the list refreshes because onResume
                // loads again when this activity returns to the front.
                startActivity(new Intent(MaintenanceActivity.this, AddMServiceActivity.class));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The spinner is shown before each load and hidden in showServices or showError.
        progressBar.setVisibility(View.VISIBLE);
        maintenanceMvpPresenter.loadServices();

    }

    @Override
    public void showServices(JSONArray jsonArray) {

        // An empty list shows the placeholder text in place of the rows.
        if (jsonArray.length() == 0){
            // drop rows left over from an earlier load
            recyclerView.setAdapter(null);
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
        }
        else {
            // Each load builds a new adapter over the fresh array rather than updating the old
            // one.
            recyclerView.setAdapter(new MaintenanceServiceAdapter(this, jsonArray, maintenanceMvpPresenter));
            findViewById(R.id.textView).setVisibility(View.GONE);

        }
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void showError(String error) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void reloadServices() {
        // Unlike onResume, this does not show the spinner first; showServices or showError still
        // hides it.
        maintenanceMvpPresenter.loadServices();
    }
}
