/*
 * Builds one device's sheet from fields set by sendData, which must run before the view is created
 * because the title, tiles and every request use name and imei. onViewCreated adds four tiles to
 * the shared list and starts a background request for each, plus one request per logic sensor.
 * Each callback writes into a tile or appends to a text view, then asks the adapter to redraw. The
 * buttons share a single result text view, so each action overwrites what the previous one showed.
 * All tasks go to the thread-pool executor, so they run in parallel rather than one after another.
 */
package com.evlato.eagletracker.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.R;
import com.evlato.eagletracker.activities.HistoryActivity;
import com.evlato.eagletracker.adapters.TripAdapter;
import com.evlato.eagletracker.adapters.VehicleInfoAdapter;
import com.evlato.eagletracker.asyncktask.FetchLanguage;
import com.evlato.eagletracker.asyncktask.FetchWeatherDetails;
import com.evlato.eagletracker.asyncktask.FuelDataAsync;
import com.evlato.eagletracker.asyncktask.KmAsync;
import com.evlato.eagletracker.asyncktask.MilageGraphGenerator;
import com.evlato.eagletracker.asyncktask.NewDataAsync;
import com.evlato.eagletracker.asyncktask.ReportsAsync;
import com.evlato.eagletracker.asyncktask.TripInfoAsync;
import com.evlato.eagletracker.callbacks.OnDataFuelLoaded;
import com.evlato.eagletracker.callbacks.OnDataGenerated;
import com.evlato.eagletracker.callbacks.OnDataLoadedListener;
import com.evlato.eagletracker.callbacks.OnLanguageFetched;
import com.evlato.eagletracker.callbacks.OnReportGeneratedListener;
import com.evlato.eagletracker.callbacks.OnTripInfoAsyncFinishedListener;
import com.evlato.eagletracker.callbacks.OnWeatherFetched;
import com.evlato.eagletracker.helpers.AppConfig;
import com.evlato.eagletracker.helpers.Helper;
import com.evlato.eagletracker.helpers.MapReportTypes;
import com.evlato.eagletracker.model.DatesModel;
import com.evlato.eagletracker.model.FnSettingsModel;
import com.evlato.eagletracker.mvp.info.Info;
import com.evlato.eagletracker.sharedPrefs.MainPrefs;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * One device's sheet: today's distance, engine hours, fuel and weather, its logic sensors'
 * activation times, and its history, trips, info, reports, fuel report and mileage.
 */
public class VehicleBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Set only through sendData and null until then; both values are sent as they are in every
     * request and intent.
     */
    private String name, imei;
    /**
     * Owned by this fragment and handed by reference to the adapter. Tiles are only ever appended,
     * in creation order, so the positions returned by indexOf stay stable.
     */
    private final List<VehicleInfoAdapter.Tile> tiles = new ArrayList<>();
    private VehicleInfoAdapter tilesAdapter;
    /**
     * The single output area shared by trips, report, fuel and mileage; each action replaces its
     * text.
     */
    private TextView resultText;

    /**
     * Only name and imei are kept; the other arguments are accepted and ignored.
     */
    public void sendData(String searchId, String type, String mobile, String name, String imei, String iconUrl) {
        this.name = name;
        this.imei = imei;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.sheet_title)).setText(name);
        resultText = view.findViewById(R.id.result_text);
        RecyclerView tilesView = view.findViewById(R.id.tiles_recyclerView);
        tilesView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        tilesAdapter = new VehicleInfoAdapter(tiles);
        tilesView.setAdapter(tilesAdapter);

        // One range from getFilteredDates(1) is shared by the tiles, sensor times, history, trips
        // and fuel report, so all of them cover the same span.
        DatesModel today = Helper.getFilteredDates(1);
        // Tiles enter the list in call order, so the grid reads distance, engine hours, fuel, then
        // weather.
        tile(AppConfig.DISTANCE_REPORT, R.drawable.route_length, "route_length", today);
        tile(AppConfig.ENGINE_WORK, R.drawable.engine_work, "engine_hours", today);
        tile(AppConfig.FUEL_CONSUMPTION, R.drawable.fuel_consumed, "fuel_consumption", today);
        weather();
        sensorTimes(view.findViewById(R.id.sensor_times), today);

        // History receives the range as "date time" strings, the same form that trips uses.
        view.findViewById(R.id.history_button).setOnClickListener(v -> startActivity(new Intent(getContext(), HistoryActivity.class)
                .putExtra("name", name).putExtra("imei", imei).putExtra("from", "today")
                .putExtra("dtf", today.getStartDate() + " " + today.getStartTime())
                .putExtra("dtt", today.getEndDate() + " " + today.getEndTime())));
        view.findViewById(R.id.trips_button).setOnClickListener(v -> trips(view.findViewById(R.id.trips_recyclerView), today));
        view.findViewById(R.id.info_button).setOnClickListener(v -> startActivity(new Intent(getContext(), Info.class)
                .putExtra("name", name).putExtra("imei", imei)));
        view.findViewById(R.id.report_button).setOnClickListener(v -> report());
        view.findViewById(R.id.fuel_button).setOnClickListener(v -> fuelReport(today));
        view.findViewById(R.id.mileage_button).setOnClickListener(v -> mileage());
    }

    /**
     * The tile is added before its request starts, so show can always find its position; both
     * success and error text end up in the tile's value.
     */
    private void tile(String label, int icon, String dataItem, DatesModel today) {
        VehicleInfoAdapter.Tile tile = new VehicleInfoAdapter.Tile(label, icon);
        tiles.add(tile);
        new KmAsync(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String response) {
                show(tile, response);
            }

            @Override
            public void onError(String message) {
                show(tile, message);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, today.getStartDate(), today.getEndDate(), dataItem, "list");
    }

    /**
     * indexOf compares by identity because Tile does not override equals, so two tiles with the
     * same label still update separately.
     */
    private void show(VehicleInfoAdapter.Tile tile, String value) {
        tile.value = value;
        tilesAdapter.notifyItemChanged(tiles.indexOf(tile));
    }

    /**
     * The weather at the device's last position.
     */
    private void weather() {
        VehicleInfoAdapter.Tile tile = new VehicleInfoAdapter.Tile("Weather", R.drawable.temperature);
        tiles.add(tile);
        try {
            // Entries 2 and 3 of the "d" array in the device's stored object are handed to the
            // weather request. Missing text or a short array throws JSONException, and the tile
            // then reads "No position".
            JSONArray message = new JSONObject(new MainPrefs(requireContext(), MainPrefs.FN_OBJECTS).getData(imei)).getJSONArray("d");
            new FetchWeatherDetails(message.getString(2), message.getString(3), new OnWeatherFetched() {
                @Override
                public void setTemp(String temp) {
                    show(tile, temp + " °C");
                }

                @Override
                public void setIcon(Bitmap bitmap) {
                    // The icon may arrive before or after the temperature. Re-showing the current
                    // value redraws the cell without losing its text.
                    tile.bitmap = bitmap;
                    show(tile, tile.value);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            show(tile, "No position");
        }
    }

    /**
     * Today's activation times of each logic sensor.
     */
    private void sensorTimes(TextView view, DatesModel today) {
        // FnSettingsModel yields an empty object for unreadable settings, so names() returns null
        // and the loop does nothing.
        JSONObject sensors = new FnSettingsModel(new MainPrefs(requireContext(), MainPrefs.FN_SETTINGS).getData(imei)).getSensors();
        JSONArray ids = sensors.names();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject sensor = sensors.optJSONObject(ids.optString(i));
            if (!sensor.optString("result_type").equals("logic")) continue;
            String sensorName = sensor.optString("name");
            // One request is made per logic sensor. Each result is appended as it arrives, so
            // lines follow completion order, not sensor order.
            new NewDataAsync(new OnDataLoadedListener() {
                // In the reply, a yyyy-MM-dd date followed by ";" has that ";" turned into a
                // space, and every remaining ";" becomes ", ". Two activations therefore read as
                // "date time, date time".
                @Override
                public void onSuccess(String times) {
                    // The times come as "date;time;date;time"
                    view.append(String.format("%s on at: %s\n", sensorName,
                            times.replaceAll("(\\d{4}-\\d{2}-\\d{2});", "$1 ").replace(";", ", ")));
                }

                @Override
                public void onError(String message) {
                    view.append(String.format("%s: %s\n", sensorName, message));
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, today.getStartDate(), today.getEndDate(),
                    "activation_time", "list", sensorName);
        }
    }

    private void trips(RecyclerView list, DatesModel today) {
        resultText.setText("Loading trips...");
        // dtf and dtt are built by joining the date and time with a space.
        new TripInfoAsync(imei, today.getStartDate() + " " + today.getStartTime(), today.getEndDate() + " " + today.getEndTime(),
                new OnTripInfoAsyncFinishedListener() {
                    @Override
                    public void onSuccess(JSONArray trips) {
                        // trips is never null or empty here, because TripInfoAsync routes an empty
                        // result to onError.
                        resultText.setText(String.format("%s trips today", trips.length()));
                        list.setLayoutManager(new LinearLayoutManager(getContext()));
                        // Each tap sets a new adapter, which replaces any earlier list.
                        list.setAdapter(new TripAdapter(trips, getContext(), name, imei));
                    }

                    @Override
                    public void onError(String message) {
                        resultText.setText(message);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks for a report type (from the portal's language texts), a range and a format, then saves
     * the report and opens it.
     */
    private void report() {
        // The fetched language JSON both fills the type spinner and later maps the chosen label
        // back to its value, so the dialog keeps the same texts object.
        new FetchLanguage(new OnLanguageFetched() {
            @Override
            public void languageFetched(String language) {
                try {
                    JSONObject texts = new JSONObject(language);
                    String[] types = MapReportTypes.getReportTypes(texts);
                    View form = LayoutInflater.from(getContext()).inflate(R.layout.dialog_report, null);
                    Spinner type = form.findViewById(R.id.report_type);
                    type.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, types));
                    // The range spinner's position is passed as the argument to getFilteredDates
                    // in generate.
                    new AlertDialog.Builder(requireContext()).setTitle("Report").setView(form)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton("Generate", (d, which) -> generate(
                                    MapReportTypes.getReportTypeValues(texts, type.getSelectedItem().toString()),
                                    ((Spinner) form.findViewById(R.id.report_range)).getSelectedItemPosition(),
                                    ((Spinner) form.findViewById(R.id.report_format)).getSelectedItem().toString()))
                            .show();
                } catch (JSONException | RuntimeException e) {
                    // A JSONException or any runtime failure while building the dialog shows this
                    // single message instead of propagating.
                    resultText.setText("Report types could not be read");
                }
            }

            @Override
            public void failed() {
                resultText.setText("No Internet Connection.");
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void generate(String type, int range, String format) {
        DatesModel dates = Helper.getFilteredDates(range);
        String dataItems = Helper.getDataItem(type);
        Helper.requestStoragePermission(requireActivity());
        resultText.setText("Generating report...");
        new ReportsAsync(format, "1", new OnReportGeneratedListener() {
            @Override
            public void onSuccess(File source, String path) {
                resultText.setText(path);
                Intent view = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", source),
                                format.equals("pdf") ? "application/pdf" : "text/html")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(view);
                } catch (ActivityNotFoundException e) {
                    // startActivity throws when no app handles the type; the path stays on screen
                    // and a note is added below it.
                    resultText.append("\nNo app opens this file");
                }
            }

            @Override
            public void onError() {
                resultText.setText("The report could not be made");
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataItems == null ? "" : dataItems,
                dates.getStartDate() + " " + dates.getStartTime(), dates.getEndDate() + " " + dates.getEndTime(),
                imei, "", "true", "true", type, "false");
    }

    private void fuelReport(DatesModel today) {
        resultText.setText("Loading fuel report...");
        new FuelDataAsync(new OnDataFuelLoaded() {
            @Override
            public void onSuccess(Document document) {
                // The figures are read from the page's last table. When there is no table, the
                // whole body's text is shown as one line.
                Element table = document.select("table").last();
                StringBuilder text = new StringBuilder();
                for (Element row : table == null ? document.select("body") : table.select("tr")) {
                    // Element.text joins a row's cells with spaces, giving one table row per
                    // output line.
                    text.append(row.text()).append('\n');
                }
                resultText.setText(text.toString().trim());
            }

            @Override
            public void onError(String message) {
                resultText.setText(message);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, today.getStartDate(), today.getEndDate(),
                "route_length,fuel_consumption,avg_fuel_consumption,fuel_cost", "list", "general");
    }

    /**
     * The distance of each of the last 30 days, row by row as the days arrive.
     */
    private void mileage() {
        resultText.setText("Mileage of the last 30 days:");
        new MilageGraphGenerator(imei, new OnDataGenerated() {
            @Override
            public void showData(JSONArray days) {
                // Called on the task's thread with the array it goes on filling: show a copy
                JSONArray copy = new JSONArray();
                for (int i = 0; i < days.length(); i++) copy.put(days.opt(i));
                // post moves the redraw onto the view's UI thread, because setText cannot run on
                // the task's thread.
                resultText.post(() -> showMileage(copy));
            }

            @Override
            public void finalData(JSONArray days) {
                showMileage(days);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showMileage(JSONArray days) {
        // The whole text is rebuilt on every call, so partial and final updates replace the
        // earlier rows rather than adding to them.
        StringBuilder rows = new StringBuilder("Mileage of the last 30 days:");
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.optJSONObject(i);
            // Days that have not been filled in yet are skipped.
            if (day == null) continue;
            String km = day.optString(AppConfig.TOTAL_KM);
            // The offset passed to addDays is DAY minus 29: DAY 29 gives offset 0 and DAY 0 gives
            // -29. A missing TOTAL_KM is shown as 0.
            rows.append(String.format("\n%s: %s km", Helper.addDays(Calendar.getInstance().getTime(), day.optInt(AppConfig.DAY) - 29),
                    km.isEmpty() ? "0" : km));
        }
        resultText.setText(rows);
    }
}
