/*
 * Runs a self-rescheduling poll on the main thread. Each run first checks the notification setting
 * and stops the service if it is off; otherwise it starts a background fetch and queues the next
 * run one PERIOD later. Only the JSONObject success callback acts: it builds a notification for
 * that event whose tap intent carries the event id to MapActivity. onStartCommand and onDestroy
 * both remove pending runs, so at most one chain of polls is ever scheduled.
 */
package com.evlato.eagletracker.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.evlato.eagletracker.R;
import com.evlato.eagletracker.activities.MapActivity;
import com.evlato.eagletracker.asyncktask.FetchNotificationForService;
import com.evlato.eagletracker.callbacks.OnAsyncTaskFinishedListener;
import com.evlato.eagletracker.sharedPrefs.SettingsPrefs;

import java.util.Map;

import org.json.JSONObject;

/**
 * Polls the portal for a new event every minute while notifications are on, and posts one
 * notification per new event; tapping it opens the map on that event.
 */
public class NotificationService extends Service {
    /**
     * Delay between polls in milliseconds: 60 000 ms is one minute.
     */
    private static final long PERIOD = 60_000;
    private static final String CHANNEL = "events";
    /**
     * Bound to the main looper, so the poll runnable and its rescheduling run on the UI thread;
     * only the fetch itself goes to the thread pool.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // Checked at the start of every run, so turning notifications off takes effect at the
            // next poll. The return skips postDelayed, so no further run is queued.
            if (!new SettingsPrefs(NotificationService.this).getISNOTIFICATION()) {
                stopSelf();
                return;
            }
            new FetchNotificationForService(new OnAsyncTaskFinishedListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onSuccess(String response, Map<String, String> data) {
                }

                @Override
                public void onSuccess(JSONObject event) {
                    notifyEvent(event);
                }

                @Override
                public void onError(String message) {
                }

                @Override
                public void onError(int errorCode) {
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Rescheduled right after the fetch starts, not after it ends, so polls stay one
            // minute apart even when a fetch is slow or fails.
            handler.postDelayed(this, PERIOD);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing pending runs first means a repeated start adds no second chain of polls; the
        // post then runs the first poll as soon as the main looper is free.
        handler.removeCallbacks(poll);
        handler.post(poll);
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // recreation comes back through onStartCommand, which restarts polling.
        return START_STICKY;
    }

    private void notifyEvent(JSONObject event) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O on; creating a channel again with the same id
            // does no harm.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Events", NotificationManager.IMPORTANCE_DEFAULT));
        }
        String eventId = event.optString("event_id");
        Intent open = new Intent(this, MapActivity.class).putExtra("event_id", eventId).putExtra("from", "notification");
        // The event id's hash is both the request code and the notification id. Distinct events
        // such as 503 and 504 therefore get separate notifications and separate PendingIntents. A
        // repeat of the same event replaces its earlier notification, and FLAG_UPDATE_CURRENT
        // refreshes that notification's extras.
        PendingIntent tap = PendingIntent.getActivity(this, eventId.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(eventId.hashCode(), new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.route_event)
                .setContentTitle(event.optString("name"))
                .setContentText(event.optString("event_desc") + " " + event.optString("dt_tracker"))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }

    @Override
    public void onDestroy() {
        // Ends the chain, so no poll runs against a destroyed service.
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }
}
