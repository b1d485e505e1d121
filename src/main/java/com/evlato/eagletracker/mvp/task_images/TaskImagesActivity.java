/*
 * Shows the fetched task images in a two-column grid. Each time the screen resumes, it starts a
 * load through the presenter and shows the progress bar. showData then either reveals the
 * empty-state text or installs a new adapter over the array, and hides the progress bar in both
 * cases.
 */
package com.evlato.eagletracker.mvp.task_images;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;

public class TaskImagesActivity extends AppCompatActivity implements TaskImagesMvpView {

    TaskImagesMvpPresenter taskImagesMvpPresenter;

    private ProgressBar progressBar;
    RecyclerView recyclerView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        taskImagesMvpPresenter = new TaskImagesPresenter(this, new TaskImagesInteractor());

        setContentView(R.layout.activity_task_images);

        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.task_images_recyclerView);
        // The span count of 2 places two image cells in each row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        setTitle("Image Gallery");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate repeats the fetch on every return to the screen.
        // Each non-empty result replaces the adapter.
        taskImagesMvpPresenter.loadTaskImages();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showData(JSONArray jsonArray) {

        // An empty array only reveals the empty-state text, and any adapter set by an earlier load
        // stays attached.
        if (jsonArray.length() == 0) {
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
        } else {
            recyclerView.setAdapter(new TaskImagesRecyclerViewAdapter(this, jsonArray));
            findViewById(R.id.textView).setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

}
