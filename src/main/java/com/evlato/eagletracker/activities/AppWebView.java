package com.evlato.eagletracker.activities;

import androidx.appcompat.app.AppCompatActivity;

public class AppWebView extends AppCompatActivity {
}
