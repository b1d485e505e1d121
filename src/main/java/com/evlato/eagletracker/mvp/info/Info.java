/*
 * Shows the report for one device in a two column grid and reloads it whenever the filter spinner
 * changes. The device name and imei come from the launching intent; the name becomes the screen
 * title. Each spinner pick goes to the presenter as a filter index, and the presenter calls back
 * through the view methods below. These switch between a loading state, the list and an error
 * message.
 */
package com.evlato.eagletracker.mvp.info;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class Info extends AppCompatActivity implements InfoMvpView {
    private static final String TAG = "Info";
    InfoMvpPresenter infoMvpPresenter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView textView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can act on every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        infoMvpPresenter = new InfoPresenter(this, new InfoInteractor());

        String name = getIntent().getStringExtra("name");
        String imei = getIntent().getStringExtra("imei");

        setTitle(name);

        Spinner filter_spinner = findViewById(R.id.filter_spinner);
        // The spinner starts at index 1, which matches the filter index passed to the first
        // loadData call at the end of onCreate.
        filter_spinner.setSelection(1, true);
        filter_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                infoMvpPresenter.loadData(i, name, imei);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        recyclerView = findViewById(R.id.info_RecyclerView);
        // Two columns, so each row of the grid holds two report entries.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);

        // Starting the task calls showProgress straight away on this thread, so the progress bar,
        // list and text view must be found before this line.
        infoMvpPresenter.loadData(1, name, imei);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        textView.setText("Loading...");
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        textView.setText("");
        textView.setVisibility(View.GONE);
    }

    @Override
    public void showData(List<InfoObjectModel> infoObjectModels) {
        Log.d(TAG, "showData() called with: infoObjectModels = [" + infoObjectModels + "]");
        recyclerView.setAdapter(new InfoAdapter(this, infoObjectModels));
    }

    @Override
    public void showError(String error) {
        Log.d(TAG, "showError() called with: error = [" + error + "]");
        // The message shown is fixed; the error argument only goes to the log.
        textView.setText("No Data Found, Try Changing Filter");
        textView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }
}
