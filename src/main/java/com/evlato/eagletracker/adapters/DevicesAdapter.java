package com.evlato.eagletracker.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;
import com.evlato.eagletracker.fragments.VehicleBottomSheetFragment;
import com.evlato.eagletracker.helpers.Helper;
import com.evlato.eagletracker.model.FnSettingsModel;
import com.evlato.eagletracker.sharedPrefs.MainPrefs;
import com.evlato.eagletracker.sharedPrefs.SettingsPrefs;
import com.evlato.eagletracker.viewHolders.DevicesViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per device, from the fn_objects (state, last message) and fn_settings (name, expiry,
 * sensors) prefs. A tap opens the device's bottom sheet.
 */
public class DevicesAdapter extends RecyclerView.Adapter<DevicesViewHolder> {
    private final FragmentActivity activity;
    private final List<String> imeis;

    public DevicesAdapter(FragmentActivity activity, List<String> imeis) {
        this.activity = activity;
        this.imeis = imeis;
    }

    @NonNull
    @Override
    public DevicesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DevicesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.devices_recyclerview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DevicesViewHolder holder, int position) {
        String imei = imeis.get(position);
        FnSettingsModel settings = new FnSettingsModel(new MainPrefs(activity, MainPrefs.FN_SETTINGS).getData(imei));
        String iconSet = new SettingsPrefs(activity).getCHOOSE_ICON(imei);
        holder.getTextView_name().setText(settings.getName());
        holder.getTextView_imei().setText(imei);
        holder.getExpiryTextView().setText(String.format("Expires %s", Helper.formatExpiryDate(settings.getObjectExpireDate())));
        holder.getSensorsLinearLayout().removeAllViews();
        String state = "";
        try {
            JSONObject object = new JSONObject(new MainPrefs(activity, MainPrefs.FN_OBJECTS).getData(imei));
            JSONArray message = object.getJSONArray("d");
            state = object.getString("st");
            holder.getTextView_status().setText(object.getString("ststr"));
            holder.getTextView_speed().setText(String.format("%s kph", message.getString(6)));
            holder.getTextView_gps().setText(object.getString("gps"));
            holder.getTextView_connection().setText(object.getString("connection"));
            holder.getTextView_odometer().setText(object.getString("odometer"));
            holder.getTextView_ignition().setText(message.getJSONObject(7).optString("acc").equals("1") ? "Ignition on" : "Ignition off");
            JSONObject sensors = settings.getSensors();
            for (int i = 0; i < sensors.length(); i++) {
                Helper.checkAndSetSensor(i, sensors, message, holder.getSensorsLinearLayout());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int marker = Helper.getMarker(state, iconSet);
        if (marker != 0) holder.getVehicleIconImageView().setImageResource(marker);

        final String mobile = settings.getSimNumber();
        final String status = state;
        holder.itemView.setOnClickListener((View v) -> new Helper().showBottomSheetDialogFragment(imei, status, mobile,
                settings.getName(), imei, iconSet, new VehicleBottomSheetFragment(), activity));
    }

    @Override
    public int getItemCount() {
        return imeis.size();
    }
}
