package com.evlato.eagletracker.mvp.add_maintenance_service;

import androidx.appcompat.app.AppCompatActivity;

public class AddMServiceActivity extends AppCompatActivity {
}
