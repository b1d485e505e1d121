/*
 * Each test signs in, opens MapActivity and drives one feature end to end against the local portal
 * server: the device list, the expiry and event dialogs, the notifications, commands, payments,
 * settings and language menus, the notification service, and the map markers. Menu items are
 * triggered by building a MenuBuilder and calling the activity's menu callbacks directly. Dialogs
 * are reached through ShadowDialog's latest dialog. After any action that starts background work,
 * Portal.settle runs it and delivers its results before the assertions.
 */
package com.evlato.eagletracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.only;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.Portal;
import com.evlato.eagletracker.R;
import com.evlato.eagletracker.asyncktask.FetchLanguage;
import com.evlato.eagletracker.asyncktask.FetchNotification;
import com.evlato.eagletracker.callbacks.OnAsyncTaskFinishedListener;
import com.evlato.eagletracker.callbacks.OnLanguageFetched;
import com.evlato.eagletracker.services.NotificationService;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;
import com.evlato.eagletracker.sharedPrefs.SettingsPrefs;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's jobs against the portal stand-in; the map itself through a mocked GoogleMap.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    @Before
    public void setUp() throws Exception {
        Portal.start();
        Portal.installProviders();
        Portal.signIn();
    }

    /**
     * Tests pass null when the screen needs no extras; settling afterwards delivers the loads
     * started during setup.
     */
    private static MapActivity open(Intent intent) {
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        Portal.settle();
        return map;
    }

    private static void menu(MapActivity map, int id) {
        // onCreateOptionsMenu fills the MenuBuilder with real MenuItems carrying the menu's ids,
        // so onOptionsItemSelected takes the same branch a tap would.
        MenuBuilder menu = new MenuBuilder(map);
        map.onCreateOptionsMenu(menu);
        map.onOptionsItemSelected(menu.findItem(id));
        Portal.settle();
    }

    /**
     * Depth-first search that checks the view itself before its children in index order and
     * returns the first view of the given type, or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * An exact 1080 by 4000 measure and layout give the rows view holders; without it
     * findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static RecyclerView dialogList() {
        // Finds the RecyclerView inside the most recently shown dialog.
        return laidOut(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        // android.R.id.message is the platform id of an AlertDialog's message text.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void deviceListShowsStatusAndSensorTiles() {
        MapActivity map = open(null);
        RecyclerView devices = laidOut(map.findViewById(R.id.devices_recyclerView));
        // Three devices. On the first, four sensor tiles are checked, and the second child of the
        // second tile holds the fuel text.
        assertEquals(3, devices.getAdapter().getItemCount());
        View truck = devices.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Truck 01", text(truck, R.id.deviceName_text));
        assertEquals("Moving", text(truck, R.id.idle_text));
        assertEquals("47 kph", text(truck, R.id.speed_textView));
        LinearLayout tiles = truck.findViewById(R.id.sensors_linearLayout);
        assertEquals(4, tiles.getChildCount());
        assertEquals("Fuel Level : 248.00 l", ((TextView) ((ViewGroup) tiles.getChildAt(1)).getChildAt(1)).getText().toString());
        // The third device shows Offline where the first shows Moving.
        assertEquals("Offline", text(devices.findViewHolderForAdapterPosition(2).itemView, R.id.idle_text));
    }

    @Test
    public void expiryDialogNamesTheDeviceExpiringWithinAWeek() {
        open(null);
        // Opening the screen alone shows this dialog, so it is the latest dialog right after open.
        assertEquals("These devices expire within 7 days: Truck 01", dialogMessage());
    }

    @Test
    public void eventIdShowsThatEvent() {
        // The event_id extra is the same one that the notification's tap intent carries, and it
        // makes the screen load event 503 into its event panel.
        MapActivity map = open(new Intent().putExtra("event_id", "503"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.event_panel).getVisibility());
        assertEquals("Ignition off", text(map.getWindow().getDecorView(), R.id.event_name));
        assertEquals("Engine stopped at North Warehouse", text(map.getWindow().getDecorView(), R.id.event_text));
        assertEquals("North Warehouse, 22 Mill Lane", text(map.getWindow().getDecorView(), R.id.event_place));
    }

    @Test
    public void notificationsListOpensTheTappedEvent() {
        MapActivity map = open(null);
        menu(map, R.id.menu_notifications);
        RecyclerView events = dialogList();
        assertEquals(4, events.getAdapter().getItemCount());
        View row = events.findViewHolderForAdapterPosition(1).itemView;
        // The row shows the device name in upper case.
        assertEquals("TRUCK 01", text(row, R.id.noti_name_textView));
        row.performClick();

        // Tapping a row starts MapActivity again with that row's event id, read back from the
        // application's queue of started activities.
        Intent opened = shadowOf(Application.getApp()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("503", opened.getStringExtra("event_id"));

        // With no active network, FetchNotification must report the string error Not connected,
        // and only() fails if any other method of the mock was called.
        shadowOf(Application.getApp().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        OnAsyncTaskFinishedListener offline = mock(OnAsyncTaskFinishedListener.class);
        new FetchNotification(new HashMap<>(), offline).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Portal.settle();
        verify(offline, only()).onError("Not connected");
    }

    @Test
    public void serviceLogsInAgainAndNotifiesANewEventOnce() throws Exception {
        // Stores an expired session cookie, so polling starts from an invalid session; the
        // notification checked below appears only if the service's fetch gets past it.
        new LoginSettings(Application.getApp()).putCookie_var("gs_sess=expired");
        NotificationManager manager = Application.getApp().getSystemService(NotificationManager.class);
        // startCommand runs onStartCommand, which posts the first poll at once, and settle runs
        // that poll and its fetch.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        Portal.settle();
        assertEquals(0, shadowOf(manager).size());

        // Each round advances the main looper 60 s, one PERIOD, which runs the next queued poll,
        // then settles its fetch. Over two more polls exactly one notification appears, so one
        // event is not posted twice.
        for (int poll = 0; poll < 2; poll++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            Portal.settle();
        }
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Geofence in", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Sending the tap PendingIntent starts MapActivity with the event id set by notifyEvent.
        posted.get(0).contentIntent.send();
        assertEquals("504", shadowOf(Application.getApp()).getNextStartedActivity().getStringExtra("event_id"));
    }

    @Test
    public void commandHistoryListsTheSentCommands() {
        MapActivity map = open(null);
        menu(map, R.id.menu_commands);
        RecyclerView commands = dialogList();
        // Two commands, with the text of the one at position 0 checked.
        assertEquals(2, commands.getAdapter().getItemCount());
        assertEquals("engine resume", text(commands.findViewHolderForAdapterPosition(0).itemView, R.id.command));
    }

    @Test
    public void paymentsAreNoneUntilAPurchaseIsAdded() throws Exception {
        MapActivity map = open(null);
        menu(map, R.id.menu_payments);
        // Before any purchase the payments menu shows a message dialog. After Portal.stub adds
        // one, the same menu shows a list whose item joins name, period, media count and cost.
        assertEquals("No purchases", dialogMessage());

        Portal.stub("purchase", "name", "Fleet plan", "media", "5", "period", "Monthly", "cost", "20 EUR");
        menu(map, R.id.menu_payments);
        AlertDialog payments = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fleet plan, Monthly, 5 media, 20 EUR", payments.getListView().getAdapter().getItem(0));
        // Clicking item 0 opens AppWebView with an invoice address in its URL extra; startsWith
        // leaves the rest of the address free.
        payments.getListView().performItemClick(null, 0, 0);
        Intent invoice = shadowOf(map).getNextStartedActivity();
        assertEquals(AppWebView.class.getName(), invoice.getComponent().getClassName());
        assertTrue(invoice.getStringExtra("URL").startsWith("https://billing.example/invoice/"));
    }

    /**
     * Opens the settings dialog, fills both password fields and presses the positive button, then
     * settles so the save request's answer appears as a dialog.
     */
    private static void changeSettings(MapActivity map, String oldPassword, String newPassword) {
        menu(map, R.id.menu_settings);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.old_password)).setText(oldPassword);
        ((EditText) form.findViewById(R.id.new_password)).setText(newPassword);
        ((AlertDialog) form).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Portal.settle();
    }

    @Test
    public void settingsRefuseAWrongOldPasswordAndChangeWithTheRightOne() {
        MapActivity map = open(null);
        changeSettings(map, "wrong", "secret99");
        assertEquals("Wrong old password", dialogMessage());

        changeSettings(map, Portal.PASSWORD, "secret99");
        assertEquals("Settings saved", dialogMessage());
        // The new password is stored in LoginSettings. A fresh LoginActivity then signs in with
        // it, and its finishing is taken as a successful login with the changed password.
        assertEquals("secret99", new LoginSettings(map).getPSWD());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(Portal.EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText("secret99");
        login.findViewById(R.id.login).performClick();
        Portal.settle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void languageChoiceSavesTheLocaleAndEndsTheApp() {
        MapActivity map = open(null);
        menu(map, R.id.menu_language);
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing a language ends the process through System.exit. A SecurityManager whose
        // checkExit throws turns that exit into an exception the test can catch. Its empty
        // checkPermission allows everything else, including removing the manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Item 1 of the list stores the locale fr at once, while the exit comes later, in work
            // that settle runs.
            languages.getListView().performItemClick(null, 1, 1);
            assertEquals("fr", new SettingsPrefs(map).getLOCALE());
            // The exception carries exit status 0 out of settle.
            SecurityException exit = assertThrows(SecurityException.class, Portal::settle);
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removing the manager in finally keeps it from stopping later tests.
            System.setSecurityManager(null);
        }
        List<String> texts = new ArrayList<>();
        // With fr saved, FetchLanguage returns French text, checked through a French heading.
        new FetchLanguage(new OnLanguageFetched() {
            @Override
            public void languageFetched(String language) {
                texts.add(language);
            }

            @Override
            public void failed() {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Portal.settle();
        assertTrue(texts.get(0).contains("Informations générales"));
    }

    @Test
    public void mapReadyAddsOneMarkerPerDevice() {
        MapActivity map = open(null);
        GoogleMap googleMap = mock(GoogleMap.class);
        Projection projection = mock(Projection.class);
        LatLngBounds bounds = new LatLngBounds(new LatLng(48, 2), new LatLng(49, 3));
        // Gives code that reads the map's view real values: a camera at 48.86, 2.35 and a visible
        // region from 48,2 to 49,3.
        when(googleMap.getCameraPosition()).thenReturn(new CameraPosition(new LatLng(48.86, 2.35), 12, 0, 0));
        when(googleMap.getProjection()).thenReturn(projection);
        when(projection.getVisibleRegion()).thenReturn(new VisibleRegion(bounds.southwest, bounds.southwest,
                bounds.northeast, bounds.northeast, bounds));
        // thenAnswer returns a new Marker mock on every call, so each device gets its own marker.
        when(googleMap.addMarker(any(MarkerOptions.class))).thenAnswer(call -> mock(Marker.class));
        try (MockedStatic<BitmapDescriptorFactory> icons = mockStatic(BitmapDescriptorFactory.class)) {
            // fromBitmap returns a mock descriptor, so building marker icons from bitmaps yields a
            // non-null value.
            icons.when(() -> BitmapDescriptorFactory.fromBitmap(any())).thenReturn(mock(BitmapDescriptor.class));
            map.onMapReady(googleMap);
            // Ten rounds of settling background work and advancing the looper 500 ms give icon
            // loading and marker placement up to 5 s of looper time.
            for (int i = 0; i < 10; i++) {
                Portal.settle();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
        }
        // One marker for each of the three devices is the minimum; atLeast also accepts markers
        // added again while loading.
        verify(googleMap, atLeast(3)).addMarker(any(MarkerOptions.class));
    }
}
