/*
 * Fetches a device's history in the background with FetchHistory. Its callback fills the summary
 * texts and the event list, and collects the route points with their times, angles and speeds. The
 * map arrives separately through onMapReady. Either side can come first, so each draws the route
 * only once the other is there: the callback when googleMap is set, onMapReady when route is
 * non-empty. The play button hands the route and its parallel lists to Animator, whose info-window
 * adapter the map uses, and onDestroy stops playback.
 */
package com.evlato.eagletracker.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;
import com.evlato.eagletracker.adapters.HistoryAdapter;
import com.evlato.eagletracker.asyncktask.FetchHistory;
import com.evlato.eagletracker.callbacks.OnHistoryFetchFinished;
import com.evlato.eagletracker.helpers.Animator;
import com.evlato.eagletracker.model.History;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

/**
 * A device's route between extras dtf and dtt: its summary, its start, stops, drives and end in
 * time order, and on the map its route, its stops and a playback of the drive.
 */
public class HistoryActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Indexed by the first character of each history entry, so "3..." is shown as "Drive..." and
     * "5..." as "End..."; index 0 has an empty label.
     */
    private static final String[] LABELS = {"", "Event", "Stop", "Drive", "Start", "End"};
    private static final int SEGMENT_MS = 1000;
    private final List<LatLng> route = new ArrayList<>();
    /**
     * Parallel to route: entry i of each list belongs to route point i, and Animator gets all four
     * together.
     */
    private final ArrayList<String> speeds = new ArrayList<>(), times = new ArrayList<>(), angles = new ArrayList<>();
    /**
     * Starts empty, so no stop markers are drawn until the fetched rows replace it.
     */
    private JSONArray stops = new JSONArray();
    private GoogleMap googleMap;
    private Animator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        String name = getIntent().getStringExtra("name");
        setTitle(name);
        animator = new Animator(this, name);
        RecyclerView list = findViewById(R.id.history_recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // A press is ignored until the map is ready.
        findViewById(R.id.play_button).setOnClickListener(v -> {
            if (googleMap != null) animator.startAnimation(route, googleMap, SEGMENT_MS, speeds, times, angles);
        });

        // Runs on the thread pool executor rather than AsyncTask's default serial one, so it does
        // not wait behind other tasks.
        new FetchHistory(getIntent().getStringExtra("dtf"), getIntent().getStringExtra("dtt"), getIntent().getStringExtra("imei"), "1",
                new OnHistoryFetchFinished() {
                    @Override
                    public void onHistoryFetchFinished(JSONArray routePoints, JSONArray stopRows, LinkedList<LatLng> stopLocations,
                                                       ArrayList<String> history, String routeLength, String duration, String topSpeed, String avgSpeed) {
                        ((TextView) findViewById(R.id.route_length)).setText(String.format("Route length: %s km", routeLength));
                        ((TextView) findViewById(R.id.drives_duration)).setText(String.format("Drives duration: %s", duration));
                        ((TextView) findViewById(R.id.top_speed)).setText(String.format("Top speed: %s kph", topSpeed));
                        ((TextView) findViewById(R.id.avg_speed)).setText(String.format("Average speed: %s kph", avgSpeed));
                        ArrayList<History> events = new ArrayList<>();
                        // The first character of each entry picks both the label and the event's
                        // type; the rest is kept as the text.
                        for (String entry : history) {
                            String type = entry.substring(0, 1);
                            events.add(new History(LABELS[Integer.parseInt(type)] + entry.substring(1), type));
                        }
                        list.setAdapter(new HistoryAdapter(events));
                        // Each point is an array read by index: 0 time, 1 latitude, 2 longitude, 4
                        // angle, 5 speed; index 3 is not read.
                        for (int i = 0; i < routePoints.length(); i++) {
                            JSONArray point = routePoints.optJSONArray(i);
                            route.add(new LatLng(point.optDouble(1), point.optDouble(2)));
                            times.add(point.optString(0));
                            angles.add(point.optString(4));
                            speeds.add(point.optString(5));
                        }
                        stops = stopRows;
                        // Drawn now if the map is already there; otherwise onMapReady draws it.
                        if (googleMap != null) drawRoute();
                    }

                    @Override
                    public void onHistoryNotFetched() {
                        findViewById(R.id.history_empty).setVisibility(View.VISIBLE);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Marker info windows come from Animator's adapter, which is given the snippets built in
        // drawRoute.
        map.setInfoWindowAdapter(animator.adapterMap);
        // Draws only when the data came first.
        if (!route.isEmpty()) drawRoute();
    }

    /**
     * The route as a line and a marker per stop, with the snippet Animator's info window reads.
     */
    private void drawRoute() {
        googleMap.addPolyline(new PolylineOptions().addAll(route).color(getResources().getColor(R.color.colorPrimary)));
        for (int i = 0; i < stops.length(); i++) {
            JSONArray stop = stops.optJSONArray(i);
            // Stop rows are read by index: 2 and 3 give the position, and 4 to 8 are joined with
            // ---- into the snippet.
            googleMap.addMarker(new MarkerOptions().position(new LatLng(stop.optDouble(2), stop.optDouble(3)))
                    .title("Stop").snippet(stop.optString(4) + "----" + stop.optString(5) + "----" + stop.optString(6)
                            + "----" + stop.optString(7) + "----" + stop.optString(8)));
        }
        // Centres on the route's first point at zoom 13.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(route.get(0), 13));
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the activity is torn down.
        animator.stopAnimation();
        super.onDestroy();
    }
}
