/*
 * Walks the task, image gallery, chat, maintenance and info screens and the map's menu. Each test
 * opens a screen, acts on it, and asserts on list rows, texts and started intents. setUp runs
 * Portal.start, installProviders and signIn, so every screen starts logged in, and every open or
 * work-starting click is followed by Portal.settle before anything is read. Deletions go through
 * confirmDelete. Where a form adds an item, the list screen is paused and resumed before its rows
 * are counted again.
 */
package com.evlato.eagletracker.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.Portal;
import com.evlato.eagletracker.R;
import com.evlato.eagletracker.activities.MapActivity;
import com.evlato.eagletracker.mvp.add_maintenance_service.AddMServiceActivity;
import com.evlato.eagletracker.mvp.add_task.AddTaskTaskActivity;
import com.evlato.eagletracker.mvp.chat.ChatActivity;
import com.evlato.eagletracker.mvp.chat_view.ChatViewActivity;
import com.evlato.eagletracker.mvp.info.Info;
import com.evlato.eagletracker.mvp.maintenance.MaintenanceActivity;
import com.evlato.eagletracker.mvp.task.TaskActivity;
import com.evlato.eagletracker.mvp.task_details.TaskDetailsActivity;
import com.evlato.eagletracker.mvp.task_images.TaskImagesActivity;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The first commit's screens, each through its own job against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void setUp() throws Exception {
        Portal.start();
        Portal.installProviders();
        Portal.signIn();
    }

    /**
     * Builds, sets up and settles a screen, then returns the controller so a test can pause and
     * resume it later. A null intent leaves the launch intent to Robolectric's default.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        Portal.settle();
        return controller;
    }

    /**
     * An exact measure and layout gives view holders for rows within 4000 pixels. Tests call it
     * again after a change, because the earlier layout no longer matches the adapter.
     */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * When the position has no laid-out holder, the null holder makes this throw, which fails the
     * test at that row.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Uses the most recent AlertDialog, so it must follow the click that opened it.
     * BUTTON_NEGATIVE is the button that confirms deletion on these screens.
     */
    private static void confirmDelete() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Portal.settle();
    }

    @Test
    public void taskListShowsTheTasksAndDeleteRemovesOne() {
        TaskActivity tasks = open(TaskActivity.class, null).get();
        RecyclerView list = list(tasks, R.id.recycler_view);
        // Three tasks load. Row 1 is the processing one and is deleted, after which Return empties
        // moves from row 2 up to row 1.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Deliver pallets", text(row(list, 0), R.id.task_name_text_view));
        assertEquals("#PROCESSING", text(row(list, 1), R.id.task_status_text_view));

        row(list, 1).findViewById(R.id.delete_task_image_view).performClick();
        confirmDelete();
        list = list(tasks, R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Return empties", text(row(list, 1), R.id.task_name_text_view));
    }

    @Test
    public void taskDetailsShowTheLoadedDates() {
        TaskActivity tasks = open(TaskActivity.class, null).get();
        // Clicking a task's card starts TaskDetailsActivity, and that same intent, with whatever
        // extras the list put in it, opens the details screen.
        row(list(tasks, R.id.recycler_view), 0).findViewById(R.id.card_view).performClick();
        Intent intent = shadowOf(tasks).getNextStartedActivity();

        TaskDetailsActivity details = open(TaskDetailsActivity.class, intent).get();
        // Start and end dates are checked only by their time part, because the date varies.
        assertTrue(text(details.getWindow().getDecorView(), R.id.task_start_from_date).endsWith(" 10:00:00"));
        assertTrue(text(details.getWindow().getDecorView(), R.id.task_end_from_date).endsWith(" 12:00:00"));
        assertEquals("Twelve pallets of tiles, call on arrival.", text(details.getWindow().getDecorView(), R.id.descriptionTextView));
    }

    @Test
    public void anAddedTaskAppearsInTheList() {
        ActivityController<TaskActivity> tasks = open(TaskActivity.class, null);
        tasks.get().findViewById(R.id.addServiceFloatingButton).performClick();
        // The form opens with the intent the floating button started. Saving finishes it once
        // settled.
        AddTaskTaskActivity form = open(AddTaskTaskActivity.class, shadowOf(tasks.get()).getNextStartedActivity()).get();
        ((EditText) form.findViewById(R.id.task_name)).setText("Fetch tyres");
        ((EditText) form.findViewById(R.id.start_address)).setText("Central Depot");
        ((EditText) form.findViewById(R.id.start_time)).setText("2030-01-01 08:00:00");
        form.findViewById(R.id.save_button).performClick();
        Portal.settle();
        assertTrue(form.isFinishing());

        // The new task only appears after this pause and resume. It lands first, at position 0,
        // shown against Truck 01.
        tasks.pause().resume();
        Portal.settle();
        RecyclerView list = list(tasks.get(), R.id.recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Fetch tyres", text(row(list, 0), R.id.task_name_text_view));
        assertEquals("Object : Truck 01", text(row(list, 0), R.id.task_object_text_view));
    }

    @Test
    public void galleryListsImagesAndFetchesAnAddress() {
        TaskImagesActivity gallery = open(TaskImagesActivity.class, null).get();
        RecyclerView list = list(gallery, R.id.task_images_recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Van 02", text(row(list, 0), R.id.deviceNameTextView));

        // Tapping Show address on row 1 fetches that image's address and writes it into the same
        // view.
        row(list, 1).findViewById(R.id.showAddressTextView).performClick();
        Portal.settle();
        assertEquals("North Warehouse, 22 Mill Lane", text(row(list, 1), R.id.showAddressTextView));

        // Rebinding the holder that showed an address to position 0 must reset the text to Show
        // address, so a recycled row never keeps another image's address.
        RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(reused, 0);
        assertEquals("Show address", text(reused.itemView, R.id.showAddressTextView));
    }

    @Test
    public void chatNamesUsersAndShowsASentMessage() {
        ChatActivity chat = open(ChatActivity.class, null).get();
        RecyclerView users = list(chat, R.id.userListRecyclerView);
        assertEquals("Truck 01", text(row(users, 0), R.id.deviceNameTextView));
        row(users, 0).findViewById(R.id.linearLayout).performClick();

        ChatViewActivity conversation = open(ChatViewActivity.class, shadowOf(chat).getNextStartedActivity()).get();
        // The chat input is a view group whose first child is the text field and whose second
        // child is the send button.
        View input = conversation.findViewById(R.id.input);
        ((EditText) ((android.view.ViewGroup) input).getChildAt(0)).setText("Arriving in 10 minutes");
        ((android.view.ViewGroup) input).getChildAt(1).performClick();
        Portal.settle();

        RecyclerView messages = list(conversation, R.id.messagesList);
        // The sent message is at position 0 and the oldest at position 2, so the list shows newest
        // first.
        assertEquals(3, messages.getAdapter().getItemCount());
        assertEquals("Arriving in 10 minutes", text(row(messages, 0), R.id.messageText));
        assertEquals("Leaving the depot at 7:30", text(row(messages, 2), R.id.messageText));
    }

    @Test
    public void maintenanceListsDeletesAndAddsServices() {
        ActivityController<MaintenanceActivity> services = open(MaintenanceActivity.class, null);
        RecyclerView list = list(services.get(), R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 has 780 km left on the odometer. Row 2's ticker is identified by the resource its
        // drawable was created from.
        assertEquals("780 km", text(row(list, 0), R.id.odometer_left_textView));
        assertEquals(R.drawable.maintenance_negative_red_icon,
                shadowOf(((ImageView) row(list, 2).findViewById(R.id.ticker_imageView)).getDrawable()).getCreatedFromResId());

        row(list, 0).findViewById(R.id.delete_imageView).performClick();
        confirmDelete();
        assertEquals(2, list(services.get(), R.id.recycler_view).getAdapter().getItemCount());

        services.get().findViewById(R.id.addServiceFloatingButton).performClick();
        AddMServiceActivity form = open(AddMServiceActivity.class, shadowOf(services.get()).getNextStartedActivity()).get();
        ((EditText) form.findViewById(R.id.service_name)).setText("Brake check");
        ((EditText) form.findViewById(R.id.days_interval)).setText("90");
        form.findViewById(R.id.save_button).performClick();
        Portal.settle();
        assertTrue(form.isFinishing());
        services.pause().resume();
        Portal.settle();
        list = list(services.get(), R.id.recycler_view);
        // After one delete left two rows, Brake check lands at position 2, and the 90-day interval
        // reads 90 d.
        assertEquals("Brake check", text(row(list, 2), R.id.name_textView));
        assertEquals("90 d", text(row(list, 2), R.id.days_left_textView));
    }

    @Test
    public void maintenanceEmptiedDropsTheRowsAndAFailedLoadStopsTheSpinner() {
        ActivityController<MaintenanceActivity> services = open(MaintenanceActivity.class, null);
        // Deletes row 0 three times, laying the list out again before each click because remaining
        // rows shift up.
        for (int i = 0; i < 3; i++) {
            row(list(services.get(), R.id.recycler_view), 0).findViewById(R.id.delete_imageView).performClick();
            confirmDelete();
        }
        // With every service deleted, no rows are laid out and the empty-state text becomes
        // visible.
        assertEquals(0, list(services.get(), R.id.recycler_view).getChildCount());
        assertEquals(View.VISIBLE, services.get().findViewById(R.id.textView).getVisibility());

        // With an expired cookie the reload fails. The progress bar must then be hidden and a Data
        // Loading Failed toast shown.
        new LoginSettings(services.get()).putCookie_var("gs_sess=expired");
        services.pause().resume();
        Portal.settle();
        assertEquals(View.GONE, services.get().findViewById(R.id.progress_bar).getVisibility());
        assertEquals("Data Loading Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoShowsTodaysReportOrNoData() {
        Intent truck = new Intent().putExtra("name", "Truck 01").putExtra("imei", Portal.TRUCK);
        Info info = open(Info.class, truck).get();
        RecyclerView rows = list(info, R.id.info_RecyclerView);
        // Truck 01 has today's report with 17 rows. Route length is row 2, with the same 22.61 km
        // the vehicle sheet shows.
        assertEquals(17, rows.getAdapter().getItemCount());
        assertEquals("Route length", text(row(rows, 2), R.id.nameEditText));
        assertEquals("22.61 km", text(row(rows, 2), R.id.statusTextView));

        Intent car = new Intent().putExtra("name", "Car 03").putExtra("imei", Portal.CAR);
        // Car 03 has no data today, so the list is hidden and the no-data text is shown.
        Info empty = open(Info.class, car).get();
        assertEquals("No Data Found, Try Changing Filter", text(empty.getWindow().getDecorView(), R.id.textView));
        assertEquals(View.GONE, empty.findViewById(R.id.info_RecyclerView).getVisibility());
    }

    @Test
    public void mapMenuOpensTheScreens() {
        MapActivity map = open(MapActivity.class, null).get();
        MenuBuilder menu = new MenuBuilder(map);
        map.onCreateOptionsMenu(menu);
        // screens and titles are parallel arrays. Each title is matched against the menu item
        // titles, the matching item is selected, and the next started activity must be the screen
        // at the same index. A title with no matching item leaves no intent and fails on a null
        // pointer.
        Class<?>[] screens = {TaskActivity.class, TaskImagesActivity.class, ChatActivity.class, MaintenanceActivity.class};
        String[] titles = {"Tasks", "Image gallery", "Chat", "Maintenance"};
        for (int i = 0; i < screens.length; i++) {
            for (int j = 0; j < menu.size(); j++) {
                if (menu.getItem(j).getTitle().toString().equals(titles[i])) map.onOptionsItemSelected(menu.getItem(j));
            }
            assertEquals(screens[i].getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
