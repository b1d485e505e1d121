/*
 * Keeps the running Application in a static field set in onCreate, so getApp returns null before
 * then; it also starts the default Firebase app for the rest of the code.
 */
package com.evlato.eagletracker;

import com.google.firebase.FirebaseApp;

/**
 * The app's Application: a static handle for the helpers that need a Context without an Activity.
 */
public class Application extends android.app.Application {
    private static Application app;

    public static Application getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Push topics (login, signout) need the default FirebaseApp.
        FirebaseApp.initializeApp(this);
    }
}
