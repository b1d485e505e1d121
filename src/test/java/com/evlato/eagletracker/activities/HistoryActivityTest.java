/*
 * Each test signs in against the local portal server, opens HistoryActivity with a device and a
 * date range as extras, and waits for its fetch to settle before checking views. The list tests
 * measure and lay out the RecyclerView by hand, so that view holders exist for the positions they
 * read. The playback test replaces GoogleMap, Marker and the static camera and icon factories with
 * Mockito mocks, then advances the main looper's clock to drive the animation.
 */
package com.evlato.eagletracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.Portal;
import com.evlato.eagletracker.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A device's route history: its list, its empty state and its playback on a mocked map.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    @Before
    public void setUp() throws Exception {
        Portal.start();
        Portal.installProviders();
        Portal.signIn();
    }

    /**
     * setup runs create, start and resume with these extras; settling afterwards lets the history
     * fetch started during setup deliver its result before the caller reads any view.
     */
    private static HistoryActivity open(String imei, String dtf, String dtt) {
        Intent intent = new Intent().putExtra("name", "Truck 01").putExtra("imei", imei).putExtra("dtf", dtf).putExtra("dtt", dtt);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        Portal.settle();
        return history;
    }

    private static HistoryActivity today() {
        // Today's date in the default time zone, so the range always spans the current day from
        // midnight to 23:59:59.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return open(Portal.TRUCK, day + " 00:00:00", day + " 23:59:59");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void todayListsStartStopsDrivesAndEndInTimeOrder() {
        HistoryActivity history = today();
        assertEquals("Route length: 22.61 km", text(history.getWindow().getDecorView(), R.id.route_length));
        assertEquals("Average speed: 64 kph", text(history.getWindow().getDecorView(), R.id.avg_speed));
        RecyclerView list = history.findViewById(R.id.history_recyclerView);
        // An exact 1080 by 4000 size is tall enough for all nine rows to be laid out;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(9, list.getAdapter().getItemCount());
        View stop = list.findViewHolderForAdapterPosition(2).itemView;
        // \S+ matches the date part without fixing the day, since the route is dated today; row 0
        // must start with Start, and row 8, the last one, must end at 11:05:00.
        assertTrue(text(stop, R.id.history_date).matches("Stop \\S+ 08:05:00 40 min 0 s"));
        // Robolectric's shadow drawable records the resource id it was created from, which
        // identifies the icon shown.
        assertEquals(R.drawable.route_stop,
                shadowOf(((ImageView) stop.findViewById(R.id.history_img)).getDrawable()).getCreatedFromResId());
        assertTrue(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.history_date).startsWith("Start "));
        assertTrue(text(list.findViewHolderForAdapterPosition(8).itemView, R.id.history_date).endsWith(" 11:05:00"));
    }

    @Test
    public void aRangeWithoutDataShowsNoHistory() {
        // A 2020 range for CAR yields no history, so the empty view is visible and no adapter is
        // ever set.
        HistoryActivity history = open(Portal.CAR, "2020-01-01 00:00:00", "2020-01-02 00:00:00");
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_empty).getVisibility());
        assertEquals(null, ((RecyclerView) history.findViewById(R.id.history_recyclerView)).getAdapter());
    }

    @Test
    public void playbackMovesATrackingMarkerAlongTheRoute() {
        HistoryActivity history = today();
        GoogleMap map = mock(GoogleMap.class);
        Marker tracking = mock(Marker.class);
        when(map.addMarker(any(MarkerOptions.class))).thenReturn(tracking);
        // Stubbed so that code reading the current camera gets a real position (zoom 17, tilt 45)
        // instead of the mock's default null.
        when(map.getCameraPosition()).thenReturn(new CameraPosition(new LatLng(48.86, 2.35), 17, 45, 0));
        // Calling the third argument's onFinish at once makes every camera animation complete
        // immediately, so anything chained on the animation continues without a real map.
        doAnswer(call -> {
            ((GoogleMap.CancelableCallback) call.getArgument(2)).onFinish();
            return null;
        }).when(map).animateCamera(any(), anyInt(), any(GoogleMap.CancelableCallback.class));
        // The static mocks are active only inside the try, covering both onMapReady and the
        // playback steps run by idleFor; the real factories return once the try closes.
        try (MockedStatic<CameraUpdateFactory> cameras = mockStatic(CameraUpdateFactory.class);
             MockedStatic<BitmapDescriptorFactory> icons = mockStatic(BitmapDescriptorFactory.class)) {
            cameras.when(() -> CameraUpdateFactory.newLatLngZoom(any(), any(Float.class))).thenReturn(mock(CameraUpdate.class));
            cameras.when(() -> CameraUpdateFactory.newCameraPosition(any())).thenReturn(mock(CameraUpdate.class));
            history.onMapReady(map);
            // One polyline for the route and three markers; the last captured marker's snippet
            // joins its fields with ----.
            verify(map).addPolyline(any(PolylineOptions.class));
            ArgumentCaptor<MarkerOptions> stops = ArgumentCaptor.forClass(MarkerOptions.class);
            verify(map, times(3)).addMarker(stops.capture());
            // Between the two leading numbers and the duration come a start of 10:15 and an end of
            // 10:40, which is the 25 min 0 s shown last.
            assertTrue(stops.getValue().getSnippet().matches("39----237----\\S+ 10:15:00----\\S+ 10:40:00----25 min 0 s"));

            history.findViewById(R.id.play_button).performClick();
            // Advancing the paused main looper by 40 s runs every step the playback schedules
            // within that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        }
        // Every addMarker call returns the tracking mock, and the count grows from three to four,
        // so playback added exactly one marker and moved it with setPosition.
        verify(map, times(4)).addMarker(any(MarkerOptions.class));
        ArgumentCaptor<LatLng> positions = ArgumentCaptor.forClass(LatLng.class);
        verify(tracking, atLeast(30)).setPosition(positions.capture());
        List<LatLng> moved = positions.getAllValues();
        // The first and last positions lie near 48.8566 (within 0.001 and 0.002), so the marker
        // starts and ends near the same point. A position above 48.89 proves it travelled away in
        // between.
        assertEquals(48.8566, moved.get(0).latitude, 0.001);
        assertEquals(48.8566, moved.get(moved.size() - 1).latitude, 0.002);
        assertTrue(moved.stream().anyMatch(p -> p.latitude > 48.89));
    }
}
