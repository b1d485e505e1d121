package com.evlato.eagletracker.mvp.add_task;

import androidx.appcompat.app.AppCompatActivity;

public class AddTaskTaskActivity extends AppCompatActivity {
}
