/*
 * Screen that lists tasks. It builds its presenter with a TaskInteractor and starts a load on
 * every resume. The result comes back through showTasks, which either fills the RecyclerView with
 * a new TaskAdapter or shows the empty-state text. After a confirmed deletion, the presenter calls
 * reloadTask to fetch the list again. The progress bar is shown when onResume starts a load and
 * hidden when showTasks runs.
 */
package com.evlato.eagletracker.mvp.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evlato.eagletracker.R;
import com.evlato.eagletracker.mvp.add_task.AddTaskTaskActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;

public class TaskActivity extends AppCompatActivity implements TaskMvpView{

    private static final String TAG = "TaskActivity";
    private FloatingActionButton addTaskFloatingActionButton;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TaskMvpPresenter taskMvpPresenter;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump take part in view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        recyclerView = findViewById(R.id.recycler_view);
        addTaskFloatingActionButton = findViewById(R.id.addServiceFloatingButton);
        progressBar = findViewById(R.id.progress_bar);

        taskMvpPresenter = new TaskPresenter(this, new TaskInteractor());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setTitle("Task");



        addTaskFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TaskActivity.this, AddTaskTaskActivity.class));
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on each resume refreshes the list when the user returns from the add-task
        // screen. The result arrives later through showTasks.
        taskMvpPresenter.loadTasks();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTasks(JSONArray jsonArray) {

        if (jsonArray.length() == 0) {
            // drop rows left over from an earlier load
            recyclerView.setAdapter(null);
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
        } else {

            // A new adapter is built for each result instead of the old one being updated, so the
            // rows always match the latest array.
            recyclerView.setAdapter(new TaskAdapter(this, jsonArray, taskMvpPresenter));
            findViewById(R.id.textView).setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void reloadTask() {
        // Unlike onResume, this does not show the progress bar, so the old rows stay visible until
        // the new result replaces them.
        taskMvpPresenter.loadTasks();
    }
}
