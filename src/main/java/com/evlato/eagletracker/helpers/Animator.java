/*
 * Moves one map marker along a list of points, one straight segment at a time, while the camera
 * follows. startAnimation stores the route and its speed and time text, adds the marker at
 * currentIndex and flies the camera there. When that flight finishes, the class posts itself as a
 * Runnable. Each run call places the marker from the elapsed fraction of the segment and reposts
 * itself every 17 ms, then moves currentIndex on to the next segment. adapterMap builds the info
 * windows.
 */
package com.evlato.eagletracker.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evlato.eagletracker.R;
import com.evlato.eagletracker.sharedPrefs.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;

public class Animator implements Runnable {
    private static final String TAG = Animator.class.getSimpleName();
    private final Interpolator interpolator = new LinearInterpolator();
    private GoogleMap googleMap;
    private List<LatLng> latLngList;
    /**
     * Bound to the looper of the thread that builds the Animator; run reposts itself through it,
     * and stop removes this class's pending posts from it.
     */
    private final Handler mHandler = new Handler();
    private long start = SystemClock.uptimeMillis();
    /**
     * Static, so all instances share one marker, and each new setup removes the previous one.
     */
    private static Marker trackingMarker;
    private  ArrayList<String> speedList;
    private  ArrayList<String> timeList;
    private  ArrayList<String> angleList;

    private LatLng endLatLng = null;
    private LatLng beginLatLng = null;

    /**
     * Begin index of the current segment, also used to index speedList and timeList;
     * startAnimation does not reset it.
     */
    private int currentIndex = 0;

    /**
     * Read as milliseconds: each camera flight and each marker segment last this long.
     */
    private int ANIMATE_SPEED = 5000;

    private String name;

    private Context context;


    public Animator(Context context, String name){
        this.context = context;
        this.name = name;
        // Runs after icon_name's initializer, so the saved choice replaces the default.
        icon_name = new SettingsPrefs(context).getCHOOSE_ICON(name);
    }

    public void startAnimation(List<LatLng> latLngList, GoogleMap googleMap, int seconds, ArrayList<String> speedList, ArrayList<String> timeList, ArrayList<String> angleList) {
        this.latLngList = latLngList;
        this.googleMap = googleMap;
        this.ANIMATE_SPEED = seconds;
        this.speedList = speedList;
        this.timeList = timeList;
        this.angleList = angleList;
        // Two or fewer points start nothing.
        if (latLngList.size() > 2) {
            initialize();
        }
    }

    private void reset() {
        start = SystemClock.uptimeMillis();
        endLatLng = getEndLatLng();
        beginLatLng = getBeginLatLng();
    }

    private void stop() {
        try {
            currentIndex++;
        }catch (Exception ignored){}
        mHandler.removeCallbacks(this);
    }

    private void initialize() {
        reset();

        setupCameraPositionForMovement();
    }

    private void setupCameraPositionForMovement() {
        LatLng currentLatLng = latLngList.get(currentIndex);
        if(trackingMarker != null){
            trackingMarker.remove();
        }
        trackingMarker = googleMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.7f)
                .position(currentLatLng)
                .icon(BitmapDescriptorFactory.defaultMarker())
                .snippet(speedList.get(currentIndex) + "kph " + timeList.get(currentIndex)));
        trackingMarker.showInfoWindow();

        CameraPosition startPosition =  new CameraPosition.Builder().target(currentLatLng).tilt(45).zoom(17).build();

        // The marker only starts when this flight ends, and onFinish restarts the clock so the
        // first segment is timed from there. A cancelled flight just logs, and the marker never
        // starts moving.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(startPosition), ANIMATE_SPEED, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                reset();
                new Handler().post(Animator.this);
            }

            @Override
            public void onCancel() {
                System.out.println("cancelling camera");
            }
        });
    }


    public  void stopAnimation() {
        stop();
    }

    /**
     * A null frame makes the map use its default frame around getInfoContents. context must be an
     * Activity, since it is cast to one.
     */
    public GoogleMap.InfoWindowAdapter adapterMap = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker arg0) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Equal latitude or equal longitude is enough for a marker to be taken as the tracking
            // marker; every other marker gets the stops layout.
            if (trackingMarker != null && (marker.getPosition().latitude == trackingMarker.getPosition().latitude || marker.getPosition().longitude == trackingMarker.getPosition().longitude)) {
                View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.simple_info_window, null);
                TextView tvTitle = layout.findViewById(R.id.title);
                TextView tvLocation = layout.findViewById(R.id.sub_title);
                tvLocation.setText(marker.getSnippet());
                tvTitle.setText(marker.getTitle());
                return layout;
            }else{
                View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.stops_info_window, null);
                TextView tvTitle = layout.findViewById(R.id.stops_object);
                TextView tvAltitude = layout.findViewById(R.id.stops_altitude);
                TextView tvDuration = layout.findViewById(R.id.stops_duration);
                TextView tvAngle = layout.findViewById(R.id.stops_angle);
                TextView tvPosition = layout.findViewById(R.id.stops_position);
                TextView tvCame = layout.findViewById(R.id.stops_came);
                TextView tvLeft = layout.findViewById(R.id.stops_left);
                tvPosition.setText(String.format("%s° %s°",String.valueOf(marker.getPosition().latitude),String.valueOf(marker.getPosition().longitude)));
                tvTitle.setText(Animator.this.name.toUpperCase());
                if(marker.getSnippet()!=null){
                    // Needs at least five fields joined by "----", in the order altitude, angle,
                    // came, left, duration; "120----90----a----b----c" shows 90° as the angle.
                    String[] stopsData = marker.getSnippet().split("----");
                    tvAltitude.setText(stopsData[0]);
                    tvAngle.setText(String.format("%s°",stopsData[1]));
                    tvCame.setText(stopsData[2]);
                    tvLeft.setText(stopsData[3]);
                    tvDuration.setText(stopsData[4]);
                    return layout;
                }
                // Null here makes the map show its default contents.
                return null;
            }
        }
    };
    private String icon_name = "2";





    @Override
    public void run() {
        long elapsed = SystemClock.uptimeMillis() - start;
        // Elapsed fraction of the segment, e.g. 2500 ms of 5000 gives t = 0.5.
        double t = interpolator.getInterpolation((float) elapsed / ANIMATE_SPEED);

        // At t = 0.5 between (10, 20) and (12, 24) this yields (11, 22).
        double lat = t * endLatLng.latitude + (1 - t) * beginLatLng.latitude;
        double lng = t * endLatLng.longitude + (1 - t) * beginLatLng.longitude;
        LatLng newPosition = new LatLng(lat, lng);
        trackingMarker.setPosition(newPosition);

        trackingMarker.setSnippet(speedList.get(currentIndex) + "kph " + timeList.get(currentIndex));
        trackingMarker.showInfoWindow();

        if (t < 1) {
            // Post again 17ms later.
            mHandler.postDelayed(this, 17);
        } else {
            // With 4 points, segments begin at 0, 1 and 2. At 2 the test 2 < 2 fails and the run
            // ends, so currentIndex + 1 stays in the list.
            if (currentIndex<latLngList.size()-2) {
                currentIndex++;

                endLatLng = getEndLatLng();
                beginLatLng = getBeginLatLng();

                // The camera flies to the new end point over the same duration, keeping the
                // current zoom.
                CameraPosition cameraPosition =
                        new CameraPosition.Builder()
                                .target(endLatLng)
                                .tilt(45)
                                .zoom(googleMap.getCameraPosition().zoom)
                                .build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), ANIMATE_SPEED, null);

                start = SystemClock.uptimeMillis();
                // Zero delay starts the next segment at once.
                mHandler.postDelayed(this, 0);
            }else{
                // With the increment in stop, currentIndex ends two past the last begin index,
                // e.g. 4 for four points.
                currentIndex++;
                stopAnimation();

            }
        }

    }


    /**
     * Returns the heading at currentIndex, or 0 after printing the trace on any failure.
     */
    private float getAngle(){
        try{
            return Float.parseFloat(angleList.get(currentIndex));
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The point after currentIndex; run advances only while currentIndex < size − 2, which keeps
     * this in range for the segments it starts.
     */
    private LatLng getEndLatLng() {
        if(currentIndex > latLngList.size()) {
            return latLngList.get(currentIndex-1);
        }
        return latLngList.get(currentIndex + 1);


    }

    private LatLng getBeginLatLng() {
        return latLngList.get(currentIndex);
    }

}
