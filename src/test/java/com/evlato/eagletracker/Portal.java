/*
 * A helper shared by the Robolectric tests. start blocks until the local portal server accepts
 * connections and then resets its data. installProviders prepares a fresh device environment, and
 * signIn runs the app's own login and prefetch tasks. settle drives the main looper until
 * background work goes quiet. Tests call start, installProviders and signIn in that order during
 * setup, then call settle after any action that starts an AsyncTask, because results reach the
 * main looper only when it is idled.
 */
package com.evlato.eagletracker;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.evlato.eagletracker.asyncktask.FetchFnObject;
import com.evlato.eagletracker.asyncktask.FetchFnSettings;
import com.evlato.eagletracker.asyncktask.UserLoginTask;
import com.evlato.eagletracker.callbacks.OnAsyncTaskFinishedListener;
import com.evlato.eagletracker.callbacks.OnDataLoadedListener;
import com.evlato.eagletracker.sharedPrefs.MainPrefs;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests and the start command's host share: the portal stand-in (waiting for it,
 * resetting its data), installing the manifest's providers, and letting the app's background work
 * and main looper run until they are quiet.
 */
public final class Portal {
    /**
     * Credentials that signIn logs in with, and device identifiers that the tests pass as the imei
     * extra.
     */
    public static final String EMAIL = "demo@fleet.example";
    public static final String PASSWORD = "demo1234";
    public static final String TRUCK = "356307042441013";
    public static final String VAN = "356307042441014";
    public static final String CAR = "356307042441015";

    private Portal() {
    }

    /**
     * Waits until the stand-in (started by the build) accepts connections, then resets its data.
     */
    public static void start() throws Exception {
        // Deadline 60 s from now. Each failed attempt takes up to 1 s to connect plus 200 ms of
        // sleep, so between roughly 50 and 300 attempts fit.
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 443), 1000);
                break;
            } catch (Exception e) {
                // The last connect failure is rethrown, wrapped, only after the deadline, so a
                // slow server start is tolerated.
                if (System.currentTimeMillis() > end) throw new IllegalStateException("The portal stand-in is not running", e);
                Thread.sleep(200);
            }
        }
        // Resetting after the connection succeeds gives each test the server's initial data,
        // whatever earlier tests changed.
        stub("reset");
    }

    /**
     * A test's own call to the stand-in (reset, purchase).
     */
    public static void stub(String call, String... form) throws Exception {
        Connection connection = Jsoup.connect("https://fleetportal.example/stub/" + call).ignoreContentType(true)
                .method(Connection.Method.POST);
        // Reads form as name/value pairs. The i + 1 < length test stops early, so a trailing
        // unpaired element is ignored: ("name", "Fleet plan", "media") sends only name.
        for (int i = 0; i + 1 < form.length; i += 2) connection.data(form[i], form[i + 1]);
        // execute sends the POST synchronously, so the change is in place before the caller
        // continues. ignoreContentType lets non-HTML replies through, and a non-success HTTP
        // status throws, which fails the test.
        connection.execute();
    }

    /**
     * The host's part before the app runs: Robolectric creates no ContentProvider from the
     * manifest, so they are installed here; URL content comes as a stream, as on a device (the
     * desktop JVM would turn images into AWT objects).
     */
    public static void installProviders() throws Exception {
        try {
            // The factory can be set only once per JVM, and a second call throws an Error, hence
            // the catch.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // one factory per JVM: an earlier test set it
        }
        // Each test is a fresh device: drop what the libraries keep from the previous one.
        FirebaseApp.clearInstancesForTest();
        // Clears FileProvider's static sCache map through reflection, so entries built for a
        // previous test's application are not reused.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Reads the providers declared in the manifest, together with their meta-data, so each one
        // can be created with its declared ProviderInfo.
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo provider : providers) {
            // Each provider class is loaded by name and created with its declared info; a manifest
            // name with no class on the classpath throws ClassNotFoundException and fails setup.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class))
                    .create(provider);
        }
    }

    /**
     * Signs in as the stand-in's user the way LoginActivity does, with the device prefs loaded.
     */
    public static void signIn() {
        // The login result is not checked here; a failed login shows up later in the tests' own
        // assertions.
        OnAsyncTaskFinishedListener ignored = new OnAsyncTaskFinishedListener() {
            public void onSuccess() {
            }

            public void onSuccess(String response, Map<String, String> data) {
            }

            public void onSuccess(JSONObject obj) {
            }

            public void onError(String message) {
            }

            public void onError(int code) {
            }
        };
        new UserLoginTask(EMAIL, PASSWORD, ignored).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Settling between the two steps lets the login finish before the settings and object
        // fetches start.
        settle();
        OnDataLoadedListener none = new OnDataLoadedListener() {
            public void onSuccess(String response) {
            }

            public void onError(String message) {
            }
        };
        // Both fetches run in parallel on the pool, and the following settle waits for both.
        new FetchFnSettings(none).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new FetchFnObject(none).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        settle();
        // Set last, after the login and both fetches have finished.
        new MainPrefs(RuntimeEnvironment.getApplication(), MainPrefs.MAIN_PREFS).setData(MainPrefs.IS_LOGGED_IN, "true");
    }

    /**
     * Runs the main looper until, for 200 ms, no background task runs and nothing is due (at
     * most 60 s).
     */
    public static void settle() {
        // AsyncTask's shared pool is a ThreadPoolExecutor, whose active count and queue show
        // whether any background task is still running or waiting.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60_000;
        int quiet = 0;
        // Five consecutive quiet checks, 40 ms apart, make the 200 ms of quiet, and any busy check
        // resets the count to 0. For example, the sequence busy, quiet, quiet, busy, followed by
        // five quiet checks, ends after nine loops.
        while (quiet < 5 && System.currentTimeMillis() < end) {
            // Idling first runs posted callbacks such as onPostExecute, which may start new tasks
            // that the busy check then sees.
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns early, possibly before the work is
                // quiet.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
