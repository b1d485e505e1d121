/*
 * Binds each service row from the server's JSON list to a card and asks for confirmation before a
 * delete. Each row object carries an id and a cell array whose positions hold the columns. The
 * delete goes to the presenter, which reloads the whole list on success rather than removing the
 * item here.
 */
package com.evlato.eagletracker.mvp.maintenance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;

import org.json.JSONArray;
import org.json.JSONObject;

class MaintenanceServiceAdapter extends RecyclerView.Adapter<MaintenanceServiceViewHolder> {

    private static final String TAG = "MaintenanceServiceAdapt";
    private Activity activity ;
    private JSONArray jsonArray ;
    private MaintenanceMvpPresenter maintenanceMvpPresenter ;

    public MaintenanceServiceAdapter (Activity activity , JSONArray jsonArray, MaintenanceMvpPresenter maintenanceMvpPresenter) {
        this.activity = activity;
        this.jsonArray = jsonArray;
        this.maintenanceMvpPresenter = maintenanceMvpPresenter ;
    }

    @NonNull
    @Override
    public MaintenanceServiceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MaintenanceServiceViewHolder(LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.maintenance_service_recycler_view_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MaintenanceServiceViewHolder maintenanceServiceViewHolder, int i) {

        JSONObject serviceObj = jsonArray.optJSONObject(i);

        // Final so that the delete listener below can capture it.
        final String service_id = serviceObj.optString("id");

        JSONArray cell = serviceObj.optJSONArray("cell");

        // A row without a cell array leaves the holder as it was. A recycled holder then keeps the
        // texts, icons and delete click of the row it showed last.
        if (cell == null){
            return;
        }

        // Columns are read by position: 0 is the object, 1 the service name, 2 to 7 the odometer,
        // engine hours and days, each followed by the amount left, and 8 the status image path. A
        // missing position reads as empty text.
        String objectName = cell.optString(0) ;
        String service = cell.optString(1) ;
        String odometer = cell.optString(2);
        String leftOdometer = cell.optString(3);
        String engineHours = cell.optString(4);
        String leftEngineHours = cell.optString(5);
        String days = cell.optString(6);
        String leftDays = cell.optString(7);
        String path = cell.optString(8);

        maintenanceServiceViewHolder.objectNameTextView.setText(objectName);
        maintenanceServiceViewHolder.nameTextView.setText(service);
        maintenanceServiceViewHolder.odometerTextView.setText(odometer);
        maintenanceServiceViewHolder.engineHoursTextView.setText(engineHours);
        maintenanceServiceViewHolder.daysTextView.setText(days);
        // The left values are parsed as HTML, so markup the server includes shows as styled text
        // rather than as raw tags.
        setFormattedText(maintenanceServiceViewHolder.daysLeftTextView, leftDays);
        setFormattedText(maintenanceServiceViewHolder.odometerLeftTextView, leftOdometer);
        setFormattedText(maintenanceServiceViewHolder.engineHoursLeftTextView, leftEngineHours);

        // Lowercasing first makes the match ignore case, so a path containing Green or GREEN also
        // gets the green icon. Any other path gets the red icon.
        if (path.toLowerCase().contains("green")){
            maintenanceServiceViewHolder.tickerImageView.setImageResource(R.drawable.maintenance_positive_green_icon);
        }
        else {
            maintenanceServiceViewHolder.tickerImageView.setImageResource(R.drawable.maintenance_negative_red_icon);

        }

        // Each full bind sets a new listener, replacing the one that a recycled holder carried
        // over from its earlier row.
        maintenanceServiceViewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setMessage("Are you sure you want to delete ?");
                alertDialogBuilder.setPositiveButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // Yes sits in the negative button slot and No in the positive one. Only Yes starts
                // the delete; No just closes the dialog.
                alertDialogBuilder.setNegativeButton("Yes",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        maintenanceMvpPresenter.deleteService(service_id);
                    }
                });

                alertDialogBuilder.show();

            }
        });

    }

    private void setFormattedText ( TextView textView , String text){
        textView.setText(Html.fromHtml(text));
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }
}
