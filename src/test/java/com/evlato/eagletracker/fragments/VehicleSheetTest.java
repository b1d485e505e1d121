/*
 * Checks the bottom sheet that opens from the first device row on the map and the jobs it runs.
 * setUp signs in, builds MapActivity and settles. openSheet then clicks row 0 and returns the
 * VehicleBottomSheetFragment's view, and each test reads tiles, clicks job buttons or follows
 * started intents. The first row is Truck 01, so every figure here is that truck's data for today.
 * Lists are measured and laid out by hand before rows are read, so that
 * findViewHolderForAdapterPosition has holders to return.
 */
package com.evlato.eagletracker.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.Portal;
import com.evlato.eagletracker.R;
import com.evlato.eagletracker.activities.HistoryActivity;
import com.evlato.eagletracker.activities.MapActivity;
import com.evlato.eagletracker.mvp.info.Info;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The vehicle sheet a device row opens, and its per-vehicle jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleSheetTest {
    /**
     * Built fresh in setUp after sign-in and settle, so the device list is in place before any
     * test opens the sheet.
     */
    private MapActivity map;

    @Before
    public void setUp() throws Exception {
        Portal.start();
        Portal.installProviders();
        Portal.signIn();
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        Portal.settle();
    }

    /**
     * Opens the sheet for adapter position 0 and, after settle, searches the support fragments for
     * the sheet. If none is found it throws an AssertionError, so a missing sheet fails with a
     * clear message instead of a null pointer.
     */
    private View openSheet() {
        RecyclerView devices = laidOut(map.findViewById(R.id.devices_recyclerView));
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        Portal.settle();
        for (Fragment fragment : map.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VehicleBottomSheetFragment) return fragment.getView();
        }
        throw new AssertionError("no vehicle sheet");
    }

    /**
     * Forces an exact 1080 by 4000 pixel measure and layout, so rows within that height get view
     * holders. A position beyond that area still returns null.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads a tile's status text by position. The first test shows the order: 0 distance, 1
     * duration, 2 fuel, 3 temperature.
     */
    private static String tile(View sheet, int position) {
        RecyclerView tiles = laidOut(sheet.findViewById(R.id.tiles_recyclerView));
        return text(tiles.findViewHolderForAdapterPosition(position).itemView, R.id.statusTextView);
    }

    /**
     * Clicks a job button, settles, and returns the shared result_text where each job writes its
     * output.
     */
    private static String click(View sheet, int button) {
        sheet.findViewById(button).performClick();
        Portal.settle();
        return text(sheet, R.id.result_text);
    }

    @Test
    public void sheetShowsTodaysTilesWeatherAndSensorTimes() {
        View sheet = openSheet();
        assertEquals("Truck 01", text(sheet, R.id.sheet_title));
        assertEquals("22.61 km", tile(sheet, 0));
        assertEquals("2 h 20 min 0 s", tile(sheet, 1));
        assertEquals("7.24 liters", tile(sheet, 2));
        assertEquals("14.5 °C", tile(sheet, 3));
        // Each ignition-on time is a date token plus a time, separated by commas. The regex leaves
        // the date open because it is today's.
        assertTrue(text(sheet, R.id.sensor_times).matches("Ignition on at: \\S+ 08:50:00, \\S+ 10:45:00\\s*"));
    }

    @Test
    public void historyAndInfoButtonsOpenTheirScreensForThisDevice() {
        View sheet = openSheet();
        sheet.findViewById(R.id.history_button).performClick();
        Intent history = shadowOf(map).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        // History opens from midnight, so the dtf extra ends with 00:00:00.
        assertTrue(history.getStringExtra("dtf").endsWith(" 00:00:00"));
        sheet.findViewById(R.id.info_button).performClick();
        Intent info = shadowOf(map).getNextStartedActivity();
        assertEquals(Info.class.getName(), info.getComponent().getClassName());
        // The info screen receives the device through its IMEI extra.
        assertEquals(Portal.TRUCK, info.getStringExtra("imei"));
    }

    @Test
    public void tripsListTodaysDrivesAndOpenTheirHistory() {
        View sheet = openSheet();
        // The trips job both writes a count into result_text and fills trips_recyclerView; the
        // second trip, at position 1, is then checked.
        assertEquals("4 trips today", click(sheet, R.id.trips_button));
        RecyclerView trips = laidOut(sheet.findViewById(R.id.trips_recyclerView));
        View second = trips.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("5.51 km", text(second, R.id.trip_distance_text_view));
        assertEquals("East Market, 5 Station Square", text(second, R.id.end_addressTextView));
        second.findViewById(R.id.trip_linear_layout).performClick();

        Intent history = shadowOf(map).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        // A trip's history uses that row's own start and end texts as dtf and dtt, so the history
        // window matches the trip.
        assertEquals(text(second, R.id.trip_start_text_view), history.getStringExtra("dtf"));
        assertEquals(text(second, R.id.trip_end_text_view), history.getStringExtra("dtt"));
    }

    @Test
    public void generalReportIsSavedAndOpened() throws Exception {
        View sheet = openSheet();
        // The report button opens a form dialog whose type spinner defaults to General
        // information. Range selection 1 is chosen before confirming.
        click(sheet, R.id.report_button);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("General information", ((Spinner) form.findViewById(R.id.report_type)).getSelectedItem());
        ((Spinner) form.findViewById(R.id.report_range)).setSelection(1);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Portal.settle();

        // For a saved report, result_text holds the path of the HTML file, which the test reads
        // from disk. The map then starts an ACTION_VIEW intent typed text/html.
        String path = text(sheet, R.id.result_text);
        assertTrue(path.endsWith(".html"));
        assertTrue(Files.readString(Path.of(path)).contains("<td><strong>Route length:</strong></td><td>22.61 km</td>"));
        Intent view = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/html", view.getType());
    }

    @Test
    public void fuelReportShowsTheReturnedDocument() {
        assertTrue(click(openSheet(), R.id.fuel_button).contains("Fuel consumption: 7.24 liters"));
    }

    @Test
    public void mileageListsThirtyDaysEndingToday() {
        // One line per day gives 31 lines for thirty days ending today. rows[30] is today, with
        // 22.61 km matching the distance tile, rows[29] is yesterday, and days without driving
        // read 0 km.
        String[] rows = click(openSheet(), R.id.mileage_button).split("\n");
        assertEquals(31, rows.length);
        assertTrue(rows[29].endsWith(": 20.78 km"));
        assertTrue(rows[30].endsWith(": 22.61 km"));
        assertTrue(rows[1].endsWith(": 0 km"));
    }

    @Test
    public void withoutConnectionTheTilesSaySo() {
        // Sends HTTPS through a proxy on the local host at port 9, so the sheet's requests fail to
        // connect. The finally block clears both properties so later tests connect normally.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            View sheet = openSheet();
            assertEquals("No Internet Connection.", tile(sheet, 0));
            assertEquals("No Internet Connection.", tile(sheet, 2));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
