/*
 * Drives the app inside Robolectric as a text-mode device. main runs Session's single test under
 * JUnit; run launches the splash screen and then reads one command per line until quit or end of
 * input. Each command goes to act, and step follows it: step moves the main looper and Portal's
 * work forward, turns started intents into controllers on a stack, runs started services, and pops
 * finished activities. step then calls show, which prints the views, menu, dialogs, notifications
 * and any new toast and saves pictures. The controller stack, the picture counter and the last
 * toast are the state these methods share. A failing command is printed and the loop goes on.
 */
package com.evlato.eagletracker.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.evlato.eagletracker.Portal;
import com.evlato.eagletracker.activities.SplashActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's host: Robolectric plays the device. It installs the manifest's providers,
 * launches SplashActivity, follows every activity the app starts (handing on its intent), prints
 * what each screen shows and saves a PNG of it under the given folder. Commands on stdin act as
 * the user: type ID TEXT, click ID|TEXT, row LIST N [ID], menu TITLE, select SPINNER N,
 * notification N, back, wait SECONDS, show, quit. Services the app starts run too.
 */
public class AppHost {
    public static void main(String[] args) {
        // save reads the screens folder from this system property; without an argument, pictures
        // go to target/screens.
        System.setProperty("app.screens", args.length > 0 ? args[0] : "target/screens");
        // Robolectric's native graphics (for the pictures) are only built for x86 here.
        String arch = System.getProperty("os.arch");
        // The property also tells save whether to draw: when it is unset, save prints a note
        // instead of a picture.
        if (arch.equals("amd64") || arch.equals("x86_64")) System.setProperty("robolectric.graphicsMode", "NATIVE");
        // The process exits with 0 when run completes and 1 on any failure, whose trace is printed
        // first.
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(f -> System.out.println("The host stopped: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The qualifiers fix the simulated screen at 411 by 731 dp at xhdpi's scale of 2, so a
     * full-window picture is 822 pixels wide.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w411dp-h731dp-xhdpi")
    public static class Session {
        /**
         * Newest controller first: push and peek work on the head, so peek gives the screen on
         * top.
         */
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        /**
         * Running number for the picture file names in save.
         */
        private int shot;
        /**
         * The toast seen at the last show, compared by reference so that the same toast is printed
         * only once.
         */
        private CharSequence lastToast;

        @Test
        public void run() throws Exception {
            Portal.start();
            Portal.installProviders();
            launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
            // The first screen is shown before any input is read.
            step();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // Blank lines are skipped without a step.
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                if (line.isBlank()) continue;
                System.out.println("> " + line);
                try {
                    // The split makes at most three parts, so the third keeps its spaces: "type
                    // note hello world" gives [type, note, hello world].
                    act(line.trim().split("\\s+", 3));
                } catch (RuntimeException e) {
                    // Only the message is printed, and the step below still runs, so the screen is
                    // shown again.
                    System.out.println("! " + e.getMessage());
                }
                step();
            }
        }

        /**
         * Null once the stack is empty; show checks for that.
         */
        private Activity top() {
            return stack.isEmpty() ? null : stack.peek().get();
        }

        /**
         * The intent's component names the class to build, and the intent is passed on as is so
         * the new activity sees its extras. The current top is paused and stopped first, as on a
         * device. setup then takes the new activity through create to resume and visible before it
         * is pushed.
         */
        private void launch(Intent intent) {
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                if (!stack.isEmpty()) stack.peek().pause().stop();
                stack.push(Robolectric.buildActivity(type, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Lets the app work, follows the activities it starts or finishes, then shows the screen.
         */
        private void step() throws Exception {
            // Passes repeat until one starts, restarts or finishes nothing. A chain such as a
            // splash screen that starts the next activity and finishes itself therefore settles
            // before anything is printed.
            for (boolean moved = true; moved; ) {
                // Half a second passes, so that delayed work (image loading) comes through too.
                for (int i = 0; i < 5; i++) {
                    Portal.settle();
                    // Real sleep lets background threads progress, while idleFor moves the
                    // looper's clock by the same 100 ms and runs tasks that come due.
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                Portal.settle();
                moved = false;
                // Only intents whose component is in the app's own package become activities here;
                // implicit intents and other apps' intents are only printed.
                for (Intent intent : startedIntents()) {
                    if (intent.getComponent() != null
                            && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                        launch(intent);
                        moved = true;
                    } else {
                        System.out.println("(handed to the system: " + intent + ")");
                    }
                }
                // Each started service is built, created and given one start command with flags 0
                // and start id 1.
                for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                    Class<? extends Service> type = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(type, i).create().startCommand(0, 1);
                    moved = true;
                }
                boolean finished = false;
                // Iterates over a copy, because finished controllers are removed from the stack
                // inside the loop.
                for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                    if (c.get().isFinishing()) {
                        // The finishing activity is taken through pause, stop and destroy.
                        c.pause().stop().destroy();
                        stack.remove(c);
                        finished = true;
                    }
                }
                // The activity now on top resumes through restart, matching the pause and stop it
                // got in launch. moved is set so that whatever it does on return gets another
                // pass.
                if (finished && !stack.isEmpty()) {
                    stack.peek().restart().resume();
                    moved = true;
                }
            }
            show();
        }

        /**
         * Drains the started-activity queues of the application and of each activity on the stack.
         * getNextStartedActivity removes each intent it returns, so later passes never launch the
         * same intent twice.
         */
        private List<Intent> startedIntents() {
            List<Intent> intents = new ArrayList<>();
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) intents.add(i);
            for (ActivityController<? extends Activity> c : stack) {
                for (Intent i; (i = shadowOf(c.get()).getNextStartedActivity()) != null; ) intents.add(i);
            }
            return intents;
        }

        private List<Dialog> dialogs() {
            // A dialog counts when it is still showing and its context, unwrapped through
            // ContextWrappers until an Activity or a plain context, is the top activity. window
            // and back take the last entry as the newest.
            List<Dialog> shown = new ArrayList<>();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                Context owner = d.getContext();
                while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
                // A dialog shown again (a DialogFragment's, on each return) is listed once.
                if (d.isShowing() && owner == top() && !shown.contains(d)) shown.add(d);
            }
            return shown;
        }

        private void show() {
            Activity activity = top();
            if (activity == null) {
                System.out.println("=== the app has no screen left");
                return;
            }
            // Header: the activity's simple class name and its title.
            System.out.println("=== " + activity.getClass().getSimpleName() + " | " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "  ");
            save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
            // The options menu is rebuilt from onCreateOptionsMenu on every show.
            MenuBuilder menu = menu(activity);
            if (menu.size() > 0) {
                StringBuilder items = new StringBuilder("  menu:");
                for (int i = 0; i < menu.size(); i++) items.append(" [").append(menu.getItem(i).getTitle()).append("]");
                System.out.println(items);
            }
            for (Dialog dialog : dialogs()) {
                System.out.println("  --- dialog");
                print(dialog.getWindow().getDecorView(), "    ");
                // Every dialog picture of a screen gets the same -dialog suffix; the running
                // number in save keeps the files apart.
                save(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
            }
            List<Notification> notifications = notifications();
            for (int i = 0; i < notifications.size(); i++) {
                Notification n = notifications.get(i);
                System.out.println("  notification " + i + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            // A new toast object is printed once; the next show finds it in lastToast and stays
            // quiet.
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && toast != lastToast) System.out.println("  toast: " + toast);
            lastToast = toast;
        }

        /**
         * All notifications the shadow NotificationManager holds; the index printed in show is the
         * one the notification command takes.
         */
        private static List<Notification> notifications() {
            NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            return shadowOf(manager).getAllNotifications();
        }

        /**
         * A fresh MenuBuilder filled by calling onCreateOptionsMenu directly; onPrepareOptionsMenu
         * is not called here.
         */
        private static MenuBuilder menu(Activity activity) {
            MenuBuilder menu = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(menu);
            return menu;
        }

        /**
         * Gives the entry name of the view's id, such as login_button for R.id.login_button. Views
         * without an id (id <= 0), or whose id has no resource entry (the call throws), give an
         * empty string.
         */
        private static String id(View v) {
            try {
                return v.getId() <= 0 ? "" : v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return "";
            }
        }

        /**
         * A hidden view is skipped with all its children. A visible view gets at most one line,
         * from the first matching type, so EditText must be tested before TextView, and
         * CompoundButton and Button before the plain TextView case.
         */
        private static void print(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) return;
            String id = id(v);
            String line = null;
            if (v instanceof EditText) {
                EditText e = (EditText) v;
                line = "[edit " + id + "] " + (e.getText().length() > 0 ? e.getText() : "(" + e.getHint() + ")");
            } else if (v instanceof CompoundButton) {
                // A checked box prints [x], an unchecked one [ ].
                line = "[" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + ((TextView) v).getText();
            } else if (v instanceof Button) {
                line = "[button " + id + "] " + ((TextView) v).getText();
            } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                line = (id.isEmpty() ? "" : id + ": ") + ((TextView) v).getText();
            } else if (v instanceof ImageView && v.isClickable() && !id.isEmpty()) {
                line = "[image " + id + "] " + (v.getContentDescription() == null ? "" : v.getContentDescription());
            } else if (v instanceof Spinner) {
                line = "[spinner " + id + "] " + ((Spinner) v).getSelectedItem();
            } else if (v instanceof ProgressBar) {
                line = "(loading)";
            } else if (v instanceof RecyclerView || v instanceof AbsListView) {
                // A RecyclerView without an adapter counts 0 rows.
                int n = v instanceof RecyclerView ? (((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount())
                        : ((AbsListView) v).getCount();
                line = "[list " + id + "] " + n + " rows";
            } else if (v instanceof WebView) {
                line = "[web " + id + "] " + ((WebView) v).getUrl();
            }
            // Newlines become spaces so that each view stays on one output line.
            if (line != null) System.out.println(indent + line.replace('\n', ' '));
            // A Spinner's children are not walked; its selection is already on its own line.
            if (v instanceof ViewGroup && !(v instanceof Spinner)) {
                ViewGroup g = (ViewGroup) v;
                boolean list = v instanceof RecyclerView || v instanceof AbsListView;
                for (int i = 0; i < g.getChildCount(); i++) {
                    // Rows are numbered by child index, which counts only laid-out rows and can
                    // differ from the adapter positions that the row command takes.
                    if (list) System.out.println(indent + "  row " + i + ":");
                    print(g.getChildAt(i), indent + (list ? "    " : ""));
                }
            }
        }

        /**
         * Draws the view on a white ARGB bitmap of its laid-out size, at least 1 by 1 because
         * createBitmap rejects zero sizes. It saves the PNG as, for example, 03-MainActivity.png.
         * Any failure, native errors included, only prints a note, so the session goes on.
         */
        private void save(View root, String name) {
            if (System.getProperty("robolectric.graphicsMode") == null) {
                System.out.println("  (no picture on this machine)");
                return;
            }
            try {
                File dir = new File(System.getProperty("app.screens"));
                dir.mkdirs();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                root.draw(canvas);
                File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  (picture: " + file + ")");
            } catch (Throwable e) {
                System.out.println("  (no picture on this machine: " + e + ")");
            }
        }

        /**
         * The window the user acts on: the newest dialog, else the screen.
         */
        private View window() {
            // With no dialog and no activity left, top() is null and the call throws; act's caller
            // prints the message.
            List<Dialog> shown = dialogs();
            return shown.isEmpty() ? top().getWindow().getDecorView() : shown.get(shown.size() - 1).getWindow().getDecorView();
        }

        /**
         * The key is first read as an id name in the app's package. If there is no such id, or no
         * view with it under root, the key is matched case-insensitively against visible text, so
         * "click login" finds R.id.login, or else a view whose text is Login.
         */
        private View find(View root, String key) {
            int id = root.getResources().getIdentifier(key, "id", root.getContext().getPackageName());
            View v = id == 0 ? null : root.findViewById(id);
            return v != null ? v : findText(root, key);
        }

        /**
         * Depth-first search that returns the first match in child order; hidden views are skipped
         * with their whole subtree.
         */
        private static View findText(View v, String text) {
            if (v.getVisibility() != View.VISIBLE) return null;
            if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) return v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View found = findText(((ViewGroup) v).getChildAt(i), text);
                    if (found != null) return found;
                }
            }
            return null;
        }

        /**
         * A missing view becomes an IllegalArgumentException whose message run prints.
         */
        private View need(View root, String key) {
            View v = find(root, key);
            if (v == null) throw new IllegalArgumentException("no view " + key);
            return v;
        }

        private void act(String[] cmd) {
            Activity activity = top();
            switch (cmd[0]) {
                case "type":
                    // When the key names a container, its first child is followed down until the
                    // field itself is reached.
                    View field = need(window(), cmd[1]);
                    while (field instanceof ViewGroup) field = ((ViewGroup) field).getChildAt(0);
                    ((EditText) field).setText(cmd.length > 2 ? cmd[2] : "");
                    break;
                case "click":
                    // A third part is joined back on, so "click Sign in" looks up "Sign in".
                    View target = need(window(), cmd.length > 2 ? cmd[1] + " " + cmd[2] : cmd[1]);
                    // A text match is often a label inside a clickable row, so the walk climbs to
                    // the first clickable ancestor. It stops below an AbsListView, whose entries
                    // take clicks through the list.
                    while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AbsListView)) {
                        target = (View) target.getParent();
                    }
                    if (!target.isClickable() && target.getParent() instanceof AbsListView) {
                        // An entry of a list (a dialog's items): picked as a tap on it does.
                        AbsListView entries = (AbsListView) target.getParent();
                        // The adapter position and item id are passed on, as a real tap reports
                        // them to the list's item click listener.
                        int position = entries.getPositionForView(target);
                        entries.performItemClick(target, position, entries.getItemIdAtPosition(position));
                    } else {
                        target.performClick();
                    }
                    break;
                case "row":
                    // cmd[2] holds N and an optional ID: "row cars 3 call" clicks the view call in
                    // adapter position 3 of the RecyclerView cars.
                    String[] args = cmd[2].split("\\s+");
                    RecyclerView list = (RecyclerView) need(window(), cmd[1]);
                    int position = Integer.parseInt(args[0]);
                    // Brought on screen first, as a user scrolls to it.
                    list.scrollToPosition(position);
                    // Idling runs the layout, so the scrolled-to position has a ViewHolder before
                    // it is looked up.
                    shadowOf(Looper.getMainLooper()).idle();
                    View row = list.findViewHolderForAdapterPosition(position).itemView;
                    (args.length > 1 ? need(row, args[1]) : row).performClick();
                    break;
                case "menu":
                    String title = cmd.length > 2 ? cmd[1] + " " + cmd[2] : cmd[1];
                    // Titles are matched case-insensitively; the return skips the break, and no
                    // match is an error.
                    MenuBuilder menu = menu(activity);
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);
                        if (item.getTitle().toString().equalsIgnoreCase(title)) {
                            activity.onOptionsItemSelected(item);
                            return;
                        }
                    }
                    throw new IllegalArgumentException("no menu entry " + title);
                case "select":
                    ((Spinner) need(window(), cmd[1])).setSelection(Integer.parseInt(cmd[2]));
                    break;
                case "back":
                    // The newest dialog is closed first; only when no dialog is shown does the
                    // activity get onBackPressed.
                    List<Dialog> shown = dialogs();
                    if (shown.isEmpty()) activity.onBackPressed();
                    else shown.get(shown.size() - 1).dismiss();
                    break;
                case "notification":
                    try {
                        // Sends the content intent of the notification at that index; step handles
                        // whatever it starts.
                        notifications().get(Integer.parseInt(cmd[1])).contentIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        throw new IllegalStateException(e);
                    }
                    break;
                case "wait":
                    // Moves the main looper's clock by that many seconds and runs the tasks that
                    // come due, without real waiting.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(cmd[1])));
                    break;
                // Does nothing itself; the step after every command prints the screen.
                case "show":
                    break;
                default:
                    throw new IllegalArgumentException("unknown command " + cmd[0]);
            }
        }
    }
}
