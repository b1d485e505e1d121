/*
 * Drives the sign-in flows end to end under Robolectric. Each test builds a real activity, types
 * into its fields, clicks, then calls Portal.settle before asserting on the next started activity,
 * the on-screen message and the stored preferences. loginWith and message are the shared steps for
 * the login screen, and tests that need a logged-in state call Portal.signIn first. The assertions
 * read LoginSettings and three MainPrefs stores (MAIN_PREFS, FN_SETTINGS, FN_OBJECTS), so these
 * tests depend on how those stores key their values.
 */
package com.evlato.eagletracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.Portal;
import com.evlato.eagletracker.R;
import com.evlato.eagletracker.asyncktask.FetchFnObject;
import com.evlato.eagletracker.callbacks.OnDataLoadedListener;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;
import com.evlato.eagletracker.sharedPrefs.MainPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sign in, sign out, the start, and logging in again when the session has expired.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Runs before every test, so each one starts with Portal.start and then
     * Portal.installProviders in that order; a test that needs an existing session adds
     * Portal.signIn itself.
     */
    @Before
    public void setUp() throws Exception {
        Portal.start();
        Portal.installProviders();
    }

    /**
     * Builds and sets up a LoginActivity, fills both fields and clicks login. It settles before
     * returning, so callers can assert on the finished outcome, whether that is a started map or a
     * message on screen.
     */
    private static LoginActivity loginWith(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        Portal.settle();
        return login;
    }

    /**
     * Returns the message view's text, which the refused-login and forgot-password tests compare
     * exactly.
     */
    private static String message(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void loginOpensTheMapWithSessionAndDevices() throws Exception {
        LoginActivity login = loginWith(Portal.EMAIL, Portal.PASSWORD);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        LoginSettings settings = new LoginSettings(Application.getApp());
        assertEquals(Portal.EMAIL, settings.getEMAIL());
        // After login the session cookie map must hold gs_sess; the expired-session test below
        // overwrites this same key.
        assertTrue(settings.getCookie_var().containsKey("gs_sess"));
        assertEquals("true", new MainPrefs(login, MainPrefs.MAIN_PREFS).getData(MainPrefs.IS_LOGGED_IN));
        // The device list is stored as a JSON array under "imei" in FN_SETTINGS, and three devices
        // are expected. Per-device settings and objects are keyed by IMEI, such as Portal.TRUCK.
        assertEquals(3, new JSONArray(new MainPrefs(login, MainPrefs.FN_SETTINGS).getData("imei")).length());
        assertTrue(new MainPrefs(login, MainPrefs.FN_SETTINGS).getData(Portal.TRUCK).contains("Truck 01"));
        // "st":"m" is the object's state field; HelperTest maps state "m" to the green marker.
        assertTrue(new MainPrefs(login, MainPrefs.FN_OBJECTS).getData(Portal.TRUCK).contains("\"st\":\"m\""));
    }

    @Test
    public void wrongPasswordIsRefusedOnTheSameScreen() {
        LoginActivity login = loginWith(Portal.EMAIL, "wrong");

        assertEquals("Wrong e-mail or password", message(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // A refused login leaves IS_LOGGED_IN as the empty string, whereas sign-out stores
        // "false", so the two logged-out states differ in storage.
        assertEquals("", new MainPrefs(login, MainPrefs.MAIN_PREFS).getData(MainPrefs.IS_LOGGED_IN));
    }

    @Test
    public void splashOpensLoginOnAFreshInstallAndTheMapWhenLoggedIn() {
        SplashActivity fresh = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Portal.settle();
        // With nothing stored, the splash opens login. After Portal.signIn the same splash opens
        // the map, so the two builds must run in this order within one test.
        assertEquals(LoginActivity.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());

        Portal.signIn();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Portal.settle();
        assertEquals(MapActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordTellsKnownFromUnknownEmails() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(Portal.EMAIL);
        // Forgot-password uses only the email field as it stands. The resulting message tells a
        // known address from an unknown one.
        login.findViewById(R.id.forgot_password).performClick();
        Portal.settle();
        assertEquals("A recovery link was sent to " + Portal.EMAIL, message(login));

        ((EditText) login.findViewById(R.id.email)).setText("nobody@fleet.example");
        login.findViewById(R.id.forgot_password).performClick();
        Portal.settle();
        assertEquals("No account uses nobody@fleet.example", message(login));
    }

    @Test
    public void expiredSessionLogsInAgainAndLoads() {
        Portal.signIn();
        LoginSettings settings = new LoginSettings(Application.getApp());
        // Replaces gs_sess with "expired" and empties FN_OBJECTS. The assertions below then show
        // that a new session was obtained and the objects were fetched again.
        settings.putCookie_var("gs_sess=expired");
        new MainPrefs(Application.getApp(), MainPrefs.FN_OBJECTS).clearAll();
        List<String> results = new ArrayList<>();
        // The listener collects every callback into results. The check expects exactly one
        // onSuccess with an empty response, so an error or a second call fails the equality.
        new FetchFnObject(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String response) {
                results.add(response);
            }

            @Override
            public void onError(String message) {
                results.add("error " + message);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Portal.settle();

        assertEquals(List.of(""), results);
        // The expired value must have been replaced by a new session cookie.
        assertNotEquals("expired", settings.getCookie_var().get("gs_sess"));
        // The van's refetched object carries state "s", which proves FN_OBJECTS was refilled after
        // being cleared.
        assertTrue(new MainPrefs(Application.getApp(), MainPrefs.FN_OBJECTS).getData(Portal.VAN).contains("\"st\":\"s\""));
    }

    @Test
    public void signoutClearsEverythingAndOpensLogin() {
        Portal.signIn();
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        MenuBuilder menu = new MenuBuilder(map);
        // Logout goes through the options menu and then a confirmation dialog. The dialog is
        // accepted with BUTTON_NEGATIVE, the same button confirmDelete in ScreensTest uses.
        map.onCreateOptionsMenu(menu);
        map.onOptionsItemSelected(menu.findItem(R.id.menu_logout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Portal.settle();

        assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertTrue(map.isFinishing());
        // Sign-out resets the email to "not_set", writes "false" for IS_LOGGED_IN, and clears
        // device settings and objects to empty strings.
        assertEquals("not_set", new LoginSettings(map).getEMAIL());
        assertEquals("false", new MainPrefs(map, MainPrefs.MAIN_PREFS).getData(MainPrefs.IS_LOGGED_IN));
        assertEquals("", new MainPrefs(map, MainPrefs.FN_SETTINGS).getData("imei"));
        assertEquals("", new MainPrefs(map, MainPrefs.FN_OBJECTS).getData(Portal.TRUCK));
    }
}
