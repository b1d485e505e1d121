/*
 * Caches the views of one device row in a list: text and icons for name, identifier, status,
 * speed, GPS, connection, ignition, odometer and expiry, plus layouts for live tracking, sensors,
 * fuel, mileage and engine hours. Every lookup happens once in the constructor, and binding code
 * reaches each view through a getter, so recycled rows skip layout searches. Only the speed getter
 * does more than return its field.
 */
package com.evlato.eagletracker.viewHolders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.R;

public class DevicesViewHolder extends RecyclerView.ViewHolder {
    /**
     * Each field is found by id in the row view and is null if that id is absent from the inflated
     * layout. Every id used here must therefore exist in the row layout.
     */
    private final ImageView vehicleIconImageView;
    private final TextView textView_name;
    private final TextView textView_status;
    private final TextView textView_gps;
    private final TextView textView_imei;
    private final TextView textView_odometer;
    private final LinearLayout ignitionLinearLayout;
    private final LinearLayout liveTrackingLinearLayout;
    private final ImageView gpsImageView;
    private final ImageView ignitionImageView;
    private final ImageView connectionImageView;
    private final TextView textView_connection;
    private final ImageView odometerImageView;
    private final TextView textView_ignition;
    private final LinearLayout milage_linearLayout;
    private final LinearLayout engine_hours_linearLayout;
    private final LinearLayout sensorsLinearLayout;
    private final LinearLayout fuelLinearLayout;
    private final TextView textView_speed;
    private final TextView expiryTextView;

    /**
     * itemView is the inflated row; super keeps it as the holder's itemView, and the lookups below
     * search within it.
     */
    public DevicesViewHolder(View itemView) {
        super(itemView);
        vehicleIconImageView = itemView.findViewById(R.id.vehicle_icon_imageView);
        textView_name = itemView.findViewById(R.id.deviceName_text);
        // The status text is the view whose id is idle_text.
        textView_status = itemView.findViewById(R.id.idle_text);
        textView_speed = itemView.findViewById(R.id.speed_textView);
        textView_imei = itemView.findViewById(R.id.deviceImei_text);
        textView_gps = itemView.findViewById(R.id.gps_textView);
        textView_odometer = itemView.findViewById(R.id.odometer_TextView);
        textView_connection = itemView.findViewById(R.id.connection_TextView);
        textView_ignition = itemView.findViewById(R.id.ignition_textView);
        expiryTextView = itemView.findViewById(R.id.expiryDateTextview);
        gpsImageView = itemView.findViewById(R.id.gps_ImageView);
        connectionImageView = itemView.findViewById(R.id.connection_ImageView);
        odometerImageView = itemView.findViewById(R.id.odometerImageView);
        ignitionImageView = itemView.findViewById(R.id.ignition_ImageView);
        // Layouts are returned as they are, so callers act on a whole section through one
        // reference.
        ignitionLinearLayout = itemView.findViewById(R.id.ignition_linearLayout);
        liveTrackingLinearLayout = itemView.findViewById(R.id.live_tracking_linearLayout);
        fuelLinearLayout = itemView.findViewById(R.id.fuelTracking);
        sensorsLinearLayout = itemView.findViewById(R.id.sensors_linearLayout);
        milage_linearLayout = itemView.findViewById(R.id.milage_linearLayout);
        engine_hours_linearLayout = itemView.findViewById(R.id.engine_hours_linearLayout);
    }

    /**
     * Getters return the cached references themselves, so changes made through them apply directly
     * to the row.
     */
    public ImageView getOdometerImageView() {
        return odometerImageView;
    }

    public TextView getTextView_ignition() {
        return textView_ignition;
    }

    public TextView getTextView_connection() {
        return textView_connection;
    }

    public ImageView getConnectionImageView() {
        return connectionImageView;
    }

    public LinearLayout getIgnitionLinearLayout() {
        return ignitionLinearLayout;
    }

    public LinearLayout getLiveTrackingLinearLayout() {
        return liveTrackingLinearLayout;
    }

    public ImageView getIgnitionImageView() {
        return ignitionImageView;
    }

    public ImageView getGpsImageView() {
        return gpsImageView;
    }

    public TextView getTextView_name() {
        return textView_name;
    }

    public TextView getTextView_status() {
        return textView_status;
    }

    public TextView getTextView_gps() {
        return textView_gps;
    }

    /**
     * Every call loads the digital-7.ttf typeface from the application's assets and applies it
     * before returning the view. The font is therefore set only when this getter is called, not in
     * the constructor.
     */
    public TextView getTextView_speed() {
        Typeface face = Typeface.createFromAsset(Application.getApp().getAssets(), "digital-7.ttf");
        textView_speed.setTypeface(face);
        return textView_speed;
    }

    public TextView getTextView_imei() {
        return textView_imei;
    }

    public TextView getTextView_odometer() {
        return textView_odometer;
    }

    public ImageView getVehicleIconImageView() {
        return vehicleIconImageView;
    }

    public LinearLayout getSensorsLinearLayout() {
        return sensorsLinearLayout;
    }

    public LinearLayout getMilage_linearLayout() {
        return milage_linearLayout;
    }

    public TextView getExpiryTextView() {
        return expiryTextView;
    }

    public LinearLayout getEngine_hours_linearLayout() {
        return engine_hours_linearLayout;
    }

    public LinearLayout getFuelLinearLayout() {
        return fuelLinearLayout;
    }
}
