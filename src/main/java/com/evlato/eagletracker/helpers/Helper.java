/*
 * Static utilities shared by the tracking screens: sensor value decoding, report date ranges,
 * duration and date text, map marker images, and dialogs for logout, language and location
 * settings. Sensor display starts in checkAndSetSensor, which picks one of the three
 * getSensorValueForResultType methods by result_type. Each of them reads the sensor reading from
 * the object at index 7 of the message array. The value type then goes on through evalExp for
 * formulas, or through sortJsonArray and getCalibratedValue for calibration tables.
 * getFilteredDates and getGraphFilteredDates assemble DatesModel ranges from addDays, addMonth and
 * getWeekStartDate. The class keeps no mutable state, every method except
 * showBottomSheetDialogFragment is static, and several dialog, permission and settings helpers
 * cast their Context to an Activity.
 */
package com.evlato.eagletracker.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evlato.eagletracker.Application;
import com.evlato.eagletracker.R;
import com.evlato.eagletracker.activities.AppWebView;
import com.evlato.eagletracker.activities.LoginActivity;
import com.evlato.eagletracker.activities.MapActivity;
import com.evlato.eagletracker.activities.SplashActivity;
import com.evlato.eagletracker.asyncktask.LanguageChangedTask;
import com.evlato.eagletracker.callbacks.OnDataLoadedListener;
import com.evlato.eagletracker.callbacks.OnLanguageChanged;
import com.evlato.eagletracker.fragments.VehicleBottomSheetFragment;
import com.evlato.eagletracker.model.DatesModel;
import com.evlato.eagletracker.model.FnSettingsModel;
import com.evlato.eagletracker.sharedPrefs.LoginSettings;
import com.evlato.eagletracker.sharedPrefs.MainPrefs;
import com.evlato.eagletracker.sharedPrefs.SettingsPrefs;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {
    /**
     * Time string given to both the start and the end of every whole-day range in getFilteredDates
     * and getGraphFilteredDates; only the last-hour range uses clock times instead.
     */
    public static final String ZERO_TIME = "00:00:00";
    private static final String TAG = "Helper";

    /**
     * Reads the raw value for the sensor's param key from the object at index 7 of sensorMessages.
     * It returns text_1 when that value is exactly the string "1", otherwise text_0. A missing
     * key, a non-object at index 7 or an array shorter than eight entries lands in the catch and
     * yields an empty string.
     */
    public static String getSensorValueForResultTypeLogic(JSONObject json, JSONArray sensorMessages) {
        String sensorValue = "";
        try {
            String text0 = json.getString("text_0");
            String text1 = json.getString("text_1");
            String paramTag = json.getString("param");

            if (sensorMessages.getJSONObject(7).getString(paramTag).equals("1"))
                sensorValue = text1;
            else
                sensorValue = text0;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sensorValue;
    }

    //for result value and custom sensors
    public static String getSensorValueForResultTypeValue(JSONObject json, JSONArray sensorMessages) {

        String sensorValue = "0";
        try {
            String paramTag = json.getString("param");
            // getDouble fails for a non-numeric reading, so such a sensor returns "0" from the
            // outer catch, even when its formula is empty and the raw string would otherwise be
            // shown.
            double currentValue = sensorMessages.getJSONObject(7).getDouble(paramTag);

            String sensorName = json.getString("name");

            JSONArray calibration = json.getJSONArray("calibration");
            if (calibration.length() == 0) {
                //Formula logic in where value is calculated based on formula
                String formula = json.getString("formula");
                // replace swaps every letter x in the formula for the reading, so a reading of 3.0
                // turns "2*x+1" into "2*3.0+1", which evalExp returns as "7.00". An empty formula
                // passes the raw reading string through unchanged.
                if (!formula.equals(""))
                    sensorValue = evalExp(formula.replace("x", String.valueOf(currentValue)));
                else {
                    sensorValue = sensorMessages.getJSONObject(7).getString(paramTag);
                }

            } else {

                //Calibration logic in which distance mapping between two points is calculated
                //sorting Json Array based on X value of points

                sensorValue = "";
                // Points are ordered by x so that each consecutive pair forms one adjacent
                // segment; see sortJsonArray for how x is compared.
                JSONArray sortedCalibration = sortJsonArray(calibration);
                // Each pair (x1,y1),(x2,y2) is one segment. A reading strictly inside a segment is
                // interpolated, and one equal to an endpoint returns that endpoint's y; the first
                // such match ends the search. For a sensor named exactly "Fuel Level", a reading
                // above a segment's x2 sets that y2 and the loop goes on, so a reading above every
                // point ends with the last point's y.
                for (int i = 0; i < sortedCalibration.length() - 1; i++) {
                    JSONObject object1 = sortedCalibration.getJSONObject(i);
                    JSONObject object2 = sortedCalibration.getJSONObject(i + 1);

                    Double x1 = object1.getDouble("x");
                    Double x2 = object2.getDouble("x");
                    Double y1 = object1.getDouble("y");
                    Double y2 = object2.getDouble("y");

                    //if lies between
                    if (x1 < currentValue && x2 > currentValue) {
                        // getCalibratedValue returns a string with two decimals, while the
                        // endpoint matches below use String.valueOf, such as "40.0". This
                        // difference matters for the exact dictionary comparison further down.
                        sensorValue = getCalibratedValue(x1, x2, y1, y2, currentValue);
                        break;
                    } else if (x1 == currentValue) {
                        sensorValue = String.valueOf(y1);
                        break;
                    } else if (x2 == currentValue) {
                        sensorValue = String.valueOf(y2);
                        break;
                    } else if (currentValue > x2 && sensorName.equals("Fuel Level")) {
                        //a special condition specifically defined for Fuel Level
                        sensorValue = String.valueOf(y2);
                    }

                }

                // Still empty means the reading fell outside every segment and the name was not
                // "Fuel Level". Only the first two sorted points are consulted, and their stored y
                // is returned as a string. With points (0,0),(50,40),(100,80) and a reading of
                // 120, the loop finds nothing and this step returns "40". A one-point calibration
                // throws at getJSONObject(1) and ends in the outer catch with "0".
                if (sensorValue.equals("")) {
                    JSONObject object1 = sortedCalibration.getJSONObject(0);
                    JSONObject object2 = sortedCalibration.getJSONObject(1);

                    String x1 = object1.getString("x");
                    String x2 = object2.getString("x");
                    String y1 = object1.getString("y");
                    String y2 = object2.getString("y");

                    if (currentValue > Double.parseDouble(x2)) {
                        sensorValue = y2;
                    } else if (currentValue < Double.parseDouble(x1)) {
                        sensorValue = y1;
                    }
                }

                // The dictionary step has its own catch, so a sensor without a dictionary keeps
                // the calibrated value. Matching is an exact string comparison with each entry's
                // value, so "1.0" and "1" are different keys. The loop does not stop at a match,
                // so a later entry whose value equals the replacement text would replace it again.
                try {
                    JSONArray dictArray = json.getJSONArray("dictionary");
                    for (int i = 0; i < dictArray.length(); i++) {
                        JSONObject entry = dictArray.getJSONObject(i);
                        if (entry.getString("value").equals(sensorValue)) {
                            sensorValue = entry.getString("text");
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // A missing param, name or calibration key, a non-numeric reading, or a formula that
            // evalExp can't parse all end here with "0".
            e.printStackTrace();
            sensorValue = "0";
        }

        return sensorValue;
    }


    /**
     * Splits text at its first digit. Everything before that digit goes to the first element, and
     * the rest, starting with the digit, goes to the second. For "ABC123xyz" it returns {"ABC",
     * "123xyz"}. Text without digits returns {text, ""}, and a leading digit gives {"", text}.
     */
    public static String[] formatString(String text) {

        StringBuilder str = new StringBuilder();
        StringBuilder str2 = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            String plain = String.valueOf(text.charAt(i));
            if (plain.matches("\\d")) {
                str2.append(text.substring(i));
                break;
            } else {
                str.append(plain);
            }
        }

        return new String[]{str.toString(), str2.toString()};

    }

    /**
     * Asks for confirmation and, on the button labelled Ok, logs the user out. It drops the push
     * topic, clears stored data, closes every activity in the task and opens the login screen. c
     * must be an Activity, since the Ok handler casts it to finish the task.
     */
    public static void signout(final Context c) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(c).setMessage("Logout from your Account ?")
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("Ok", new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LoginSettings loginSettings = new LoginSettings(c);
                        // The topic name is read from LoginSettings before
                        // loginSettings.clearAll() runs below. Reversing the order would read the
                        // value only after it has been cleared.
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(loginSettings.getEmailForNotification());
                        MainPrefs pref = new MainPrefs(c, MainPrefs.MAIN_PREFS);
                        MainPrefs fnsettingsPrefs = new MainPrefs(c, MainPrefs.FN_SETTINGS);

                        MainPrefs fnObjectsPrefs = new MainPrefs(c, MainPrefs.FN_OBJECTS);
                        pref.clearAll();
                        fnsettingsPrefs.clearAll();
                        fnObjectsPrefs.clearAll();
                        loginSettings.clearAll();
                        // This is written after pref.clearAll(), so the false flag is what remains
                        // in the main prefs. Setting it before the clear would wipe it.
                        pref.setData(MainPrefs.IS_LOGGED_IN, "false");

                        ((Activity) c).finish();
                        ((Activity) c).finishAffinity();

                        c.startActivity(new Intent(c, LoginActivity.class));
                    }
                });
        // show() is guarded so that an exception while showing the dialog is only logged, and no
        // dialog appears.
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns literal six-character escapes (a backslash, a u and four hex digits) into the char
     * they encode; a backslash, u and 0041 becomes A. After each replacement it searches again
     * from the start. The bound i <= s.length() - 6 ends the loop at an escape too short to hold
     * four digits and leaves it as is. Non-hex digits make Integer.parseInt throw
     * NumberFormatException to the caller.
     */
    public static String addressfilter(String s) {
        int i = s.indexOf("\\u");
        while (i > -1 && i <= s.length() - 6) {
            int k = Integer.parseInt(s.substring(i + 2, i + 6), 16);
            s = s.substring(0, i) + (char) k + s.substring(i + 6);
            i = s.indexOf("\\u");
        }
        return s;
    }

    /**
     * Shows the menu_map popup anchored to fab. Each of the four items switches googleMapArg to
     * the matching map type, and the handler returns true for every item, which consumes the
     * click.
     */
    public static void makePopupMap(Context context, FloatingActionButton fab, final GoogleMap googleMapArg) {
        PopupMenu popupMenu = new PopupMenu(context, fab);
        popupMenu.getMenuInflater().inflate(R.menu.menu_map, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.normal:
                        googleMapArg.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case R.id.hybrid:
                        googleMapArg.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    case R.id.satellite:
                        googleMapArg.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case R.id.terrain:
                        googleMapArg.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                }
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Same popup as the overload above, but each choice is first reported to listener.onSuccess as
     * a lowercase type name ("normal", "hybrid", "satellite" or "terrain") and then applied to the
     * map.
     */
    public static void makePopupMap(Context context, FloatingActionButton fab, final GoogleMap googleMapArg, final OnDataLoadedListener listener) {
        PopupMenu popupMenu = new PopupMenu(context, fab);
        popupMenu.getMenuInflater().inflate(R.menu.menu_map, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.normal:
                        listener.onSuccess("normal");
                        googleMapArg.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                        break;
                    case R.id.hybrid:
                        listener.onSuccess("hybrid");
                        googleMapArg.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    case R.id.satellite:
                        listener.onSuccess("satellite");
                        googleMapArg.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case R.id.terrain:
                        listener.onSuccess("terrain");
                        googleMapArg.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;

                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Computes perceived brightness as the weighted sum 0.299 R + 0.587 G + 0.114 B over 255 and
     * ignores alpha. A colour counts as light only when darkness is below 0.1, that is, when the
     * sum exceeds 229.5. White gives darkness 0 and returns true; a grey of 200 in every channel
     * gives about 0.22 and returns false.
     */
    public static boolean isColorLight(@ColorInt int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.1; // It's a light color
    }

    /**
     * Converts text like "1 h 30 min 36 s" into decimal hours, here 1 + 30/60 + 36/3600 = 1.51.
     * The result comes from String.valueOf of a float, so its digits can carry float rounding. The
     * branch depends on which unit markers appear: h, min and s together; min and s; or s alone.
     * Text with none of these, such as "5 min", returns "0".
     */
    public static String parseDuration(String time) {
        String hour = "HH";
        String minute = "mm";
        String second = "ss";
        float total = 0;

        // The markers are checked only with contains, so the split separators " h ", " min " and "
        // s" must appear with those spaces. "1h 30min 36s" passes the check, but the split leaves
        // the whole text and Float.parseFloat throws NumberFormatException.
        if (time.contains("h") && time.contains("min") && time.contains("s")) {
            hour = time.split(" h ")[0];
            minute = time.split(" h ")[1].split(" min ")[0];
            second = time.split(" h ")[1].split(" min ")[1].split(" s")[0];
            total = Float.parseFloat(hour) + (Float.parseFloat(minute) / 60) + (Float.parseFloat(second) / 3600);


        } else if (time.contains("min") && time.contains("s")) {
            minute = time.split(" min ")[0];
            second = time.split(" min ")[1].split(" s")[0];
            total = (Float.parseFloat(minute) / 60) + (Float.parseFloat(second) / 3600);


        } else if (time.contains("s")) {
            second = time.split(" s")[0];
            total = (Float.parseFloat(second) / 3600);

        } else {
            return "0";
        }

        return String.valueOf(total);
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE at runtime on API 23 and above, unless it is already
     * granted. context must be an Activity because it is cast for requestPermissions. The answer
     * arrives later in that activity's onRequestPermissionsResult with request code 1.
     */
    public static void requestStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return;
        }
    }

    /**
     * Returns a new array holding the same calibration objects, ordered by ascending x; the input
     * array itself is not reordered. x is read with getInt, so fractional parts are dropped for
     * ordering. Collections.sort is stable, so points that compare equal keep their input order.
     * When x can't be read from the first object of a comparison, the comparator reports the pair
     * as equal.
     */
    public static JSONArray sortJsonArray(JSONArray calibration) {
        JSONArray sortedJsonArray = new JSONArray();

        List<JSONObject> jsonValues = new ArrayList<>();
        for (int i = 0; i < calibration.length(); i++) {
            try {
                jsonValues.add(calibration.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            private static final String KEY_NAME = "x";

            @Override
            public int compare(JSONObject a, JSONObject b) {
                Integer v1 = null;
                Integer v2 = null;
                try {
                    v1 = a.getInt(KEY_NAME);
                    v2 = b.getInt(KEY_NAME);
                } catch (JSONException e) {
                }
                return (v1 != null) ? v1.compareTo(v2) : 0;
            }
        });

        for (int i = 0; i < calibration.length(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }

        return sortedJsonArray;
    }

    /**
     * Interpolates between (x1,y1) and (x2,y2) by bisection. Each step halves the x interval and
     * moves the matching y bound to the y midpoint, so y stays linear in x. It returns the y
     * midpoint with two decimals, and only when an x midpoint equals x exactly. With x1=0, x2=100,
     * y1=0, y2=50 and x=25, midpoint 50 is above 25, so high_x becomes 50 and y2 becomes 25. The
     * next midpoint is 25, which matches and returns "12.50".
     */
    public static String getCalibratedValue(double x1, double x2, double y1, double y2, double x) {

        double low_x = x1;
        double high_x = x2;
        double median_x = (low_x + high_x) / 2;
        double median_y = (y1 + y2) / 2;

        while (low_x <= high_x) {
            median_x = (low_x + high_x) / 2;
            median_y = (y1 + y2) / 2;
            if (median_x > x) {
                high_x = median_x;
                y2 = median_y;
            } else if (median_x == x) {
                return String.format("%.2f", median_y);
            } else {
                low_x = median_x;
                y1 = median_y;
            }


        }
        return null;
    }

    /**
     * Evaluates an arithmetic expression of numbers joined by +, -, * and /, without brackets, and
     * returns the result with two decimals. The text is split into an operand stack and an
     * operator stack. These are then reduced in three passes: all divisions, then all
     * multiplications, then all additions. Subtraction becomes addition of a negative number.
     */
    public static String evalExp(String eqn) {

        Stack<Double> operands = new Stack<Double>();
        Stack<Integer> operations = new Stack<Integer>();
        Stack<Double> tempOps = new Stack<Double>();
        Stack<Integer> tempOpr = new Stack<Integer>();

        // The 0 is prepended before minus signs are rewritten, so "-5+2" becomes "0+-5+2" and
        // still starts with a number. For text that starts with a digit, it only adds a leading
        // zero, which parses to the same value.
        eqn = "0" + eqn;
        eqn = eqn.replaceAll("-", "+-");
        // Division becomes multiplication by a reciprocal, so chained divisions keep their
        // left-to-right order. For example, "8/4/2" becomes "8*1/4*1/2".
        eqn = eqn.replaceAll("/", "*1/");
        String num = "";
        char temp;

        // Scans left to right. A minus sign starts a negative number, and each +, * or / pushes
        // the current number onto operands and its char code onto operations. Every other char,
        // including digits and the decimal point, is appended to the current number. For
        // "08*1/4*1/2", operands end as 8, 1, 4, 1, 2 (the last pushed after the loop) and
        // operations as *, /, *, /.
        for (int i = 0; i < eqn.length(); i++) {
            temp = eqn.charAt(i);
            if (temp == '-')
                num = "-" + num;
            else if (temp == '+' || temp == '*' || temp == '/') {
                operands.push(Double.parseDouble(num));
                operations.push((int) temp);
                num = "";
            } else
                num += temp;
        }

        operands.push(Double.parseDouble(num));

        // precedence[j] is the operator reduced in pass j. Since divisions were rewritten as
        // "*1/", each "/" binds only the 1 and the number after it, which is why dividing first
        // keeps the order of chained divisions.
        char[] precedence = {'/', '*', '+'};//order of precedence

        // Within a pass, the stacks are popped from the right end. Unmatched operators are parked
        // with their right operand on tempOps and tempOpr, and the first matching operator is
        // applied. The parked items are then pushed back, and j-- repeats the same pass. A pass
        // that finds no match leaves moveTempToOpr true and moves on. For 8/4/2, the division pass
        // computes 1/2 and then 1/4, the multiplication pass computes 0.5*0.25 and then 0.125*8,
        // and the result is "1.00".
        for (int j = 0; j < 3; j++) {
            boolean moveTempToOpr = true;

            while (!operations.isEmpty()) {
                int op = operations.pop();
                double next1 = operands.pop();
                double next2 = operands.pop();

                if (op == precedence[j]) {
                    if (j == 0)
                        tempOps.push(next2 / next1);
                    else if (j == 1)
                        tempOps.push(next2 * next1);
                    else if (j == 2)
                        tempOps.push(next2 + next1);
                    moveTempToOpr = false;
                    break;
                } else {
                    // next1 is the right operand of the unmatched operator. next2 goes back onto
                    // operands because it is both this operator's left operand and the right
                    // operand of the next operator to the left.
                    tempOps.push(next1);
                    operands.push(next2);
                    tempOpr.push(op);
                    moveTempToOpr = true;
                }
            }

            // Popping the temporary stacks reverses them a second time, which restores the
            // left-to-right order of the parked operands and operators.
            while (!tempOps.isEmpty()) {
                operands.push(tempOps.pop());
            }

            while (!tempOpr.isEmpty()) {
                operations.push(tempOpr.pop());
            }

            if (moveTempToOpr == false) {
                j--;
            }
        }

        // After the addition pass, a single operand is left: the value of the whole expression.
        return String.format("%.2f", operands.pop());
    }

    /**
     * Returns startDate shifted by numberOfDays calendar days in the default time zone, formatted
     * as yyyy-MM-dd. Month and year boundaries roll over, so the last day of a month plus 1 gives
     * the 1st of the next month.
     */
    public static String addDays(Date startDate, int numberOfDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.DAY_OF_MONTH, numberOfDays); // use a negative number to subtract days

        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /**
     * Shifts the date by whole months. When the target month is shorter, Calendar clamps the day
     * to that month's last day, so day 31 moved one month back into a 30-day month lands on day
     * 30.
     */
    public static String addMonth(Date currentDate, int numberOfMonths) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.MONTH, numberOfMonths);

        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /**
     * Picks the marker drawable for an icon set id from "1" to "14" and a state. The states "m",
     * "s", "i" and "off" select that set's _grn, red (_rd for id "1", _red for the others), _or
     * and _gry drawables. An unknown state returns 0, and any id outside "1" to "14" uses the
     * drawables of set "2". Both strings must be non-null, because a switch on a null String
     * throws NullPointerException.
     */
    public static int getMarker(String state, String id) {
        int marker;
        switch (id) {
            case "1":
                switch (state) {
                    case "m":
                        marker = R.drawable.m_1_grn;
                        break;
                    case "s":
                        marker = R.drawable.m_1_rd;
                        break;
                    case "i":
                        marker = R.drawable.m_1_or;
                        break;
                    case "off":
                        marker = R.drawable.m_1_gry;

                        break;
                    default:
                        marker = 0;
                        break;
                }
                break;
            case "2":
                switch (state) {
                    case "m":
                        marker = R.drawable.m_2_grn;
                        break;
                    case "s":
                        marker = R.drawable.m_2_red;
                        break;
                    case "i":
                        marker = R.drawable.m_2_or;
                        break;
                    case "off":
                        marker = R.drawable.m_2_gry;

                        break;
                    default:
                        marker = 0;
                        break;
                }
                break;
            case "3":
                switch (state) {
                    case "m":
                        marker = R.drawable.m_3_grn;
                        break;
                    case "s":
                        marker = R.drawable.m_3_red;
                        break;
                    case "i":
                        marker = R.drawable.m_3_or;
                        break;
                    case "off":
                        marker = R.drawable.m_3_gry;

                        break;
                    default:
                        marker = 0;
                        break;
                }
                break;
            case "4":
                switch (state) {
                    case "m":
                        marker = R.drawable.m_4_grn;
                        break;
                    case "s":
                        marker = R.drawable.m_4_red;
                        break;
                    case "i":
                        marker = R.drawable.m_4_or;
                        break;
                    case "off":
                        marker = R.drawable.m_4_gry;

                        break;
                    default:
                        marker = 0;
                        break;
                }
                break;
            case "5":
                switch (state) {
                    case "m":
                        marker = R.drawable.m_5_grn;
                        break;
                    case "s":
                        marker = R.drawable.m_5_red;
                        break;
                    case "i":
                        marker = R.drawable.m_5_or;
                        break;
                    case "off":
                        marker = R.drawable.m_5_gry;

                        break;
                    default:
                        marker = 0;
                        break;
                }
                break;
            case "6":
                switch (state) {
                    case "m":
                        marker = R.drawable.m_6_grn;
                        break;
                    case "s":
                        marker = R.drawable.m_6_red;
                        break;
                    case "i":
                        marker = R.drawable.m_6_or;
                        break;
                    case "off":
                        marker = R.drawable.m_6_gry;

                        break;
                    default:
                        marker = 0;
                        break;
                }
                break;
            case "7":
                switch (state) {
                    case "m":
                        marker = R.drawable.m_7_grn;
                        break;
                    case "s":
                        marker = R.drawable.m_7_red;
                        break;
                    case "i":
                        marker = R.drawable.m_7_or;
                        break;
                    case "off":
                        marker = R.drawable.m_7_gry;

                        break;
                    default:
                        marker = 0;
                        break;
                }
                break;
            case "8":
                switch (state) {
                    case "m":
                        marker = R.drawable.m_8_grn;
                        break;
                    case "s":
                        marker = R.drawable.m_8_red;
                        break;
                    case "i":
                        marker = R.drawable.m_8_or;
                        break;
                    case "off":
                        marker = R.drawable.m_8_gry;

                        break;
                    default:
                        marker = 0;
                        break;
                }
                break;
            case "9":
                switch (state) {
                    case "m":
                        marker = R.drawable.m_9_grn;
                        break;
                    case "s":
                        marker = R.drawable.m_9_red;
                        break;
                    case "i":
                        marker = R.drawable.m_9_or;
                        break;
                    case "off":
                        marker = R.drawable.m_9_gry;

                        break;
                    default:
                        marker = 0;
                        break;
                }
                break;
            case "10":
                switch (state) {
                    case "m":
                        marker = R.drawable.m_10_grn;
                        break;
                    case "s":
                        marker = R.drawable.m_10_red;
                        break;
                    case "i":
                        marker = R.drawable.m_10_or;
                        break;
                    case "off":
                        marker = R.drawable.m_10_gry;

                        break;
                    default:
                        marker = 0;
                        break;
                }
                break;
            case "11":
                switch (state) {
                    case "m":
                        marker = R.drawable.m_11_grn;
                        break;
                    case "s":
                        marker = R.drawable.m_11_red;
                        break;
                    case "i":
                        marker = R.drawable.m_11_or;
                        break;
                    case "off":
                        marker = R.drawable.m_11_gry;

                        break;
                    default:
                        marker = 0;
                        break;
                }
                break;
            case "12":
                switch (state) {
                    case "m":
                        marker = R.drawable.m_12_grn;
                        break;
                    case "s":
                        marker = R.drawable.m_12_red;
                        break;
                    case "i":
                        marker = R.drawable.m_12_or;
                        break;
                    case "off":
                        marker = R.drawable.m_12_gry;

                        break;
                    default:
                        marker = 0;
                        break;
                }
                break;
            case "13":
                switch (state) {
                    case "m":
                        marker = R.drawable.m_13_grn;
                        break;
                    case "s":
                        marker = R.drawable.m_13_red;
                        break;
                    case "i":
                        marker = R.drawable.m_13_or;
                        break;
                    case "off":
                        marker = R.drawable.m_13_gry;

                        break;
                    default:
                        marker = 0;
                        break;
                }
                break;
            case "14":
                switch (state) {
                    case "m":
                        marker = R.drawable.m_14_grn;
                        break;
                    case "s":
                        marker = R.drawable.m_14_red;
                        break;
                    case "i":
                        marker = R.drawable.m_14_or;
                        break;
                    case "off":
                        marker = R.drawable.m_14_gry;

                        break;
                    default:
                        marker = 0;
                        break;
                }
                break;
            default:
                switch (state) {
                    case "m":
                        marker = R.drawable.m_2_grn;
                        break;
                    case "s":
                        marker = R.drawable.m_2_red;
                        break;
                    case "i":
                        marker = R.drawable.m_2_or;
                        break;
                    case "off":
                        marker = R.drawable.m_2_gry;

                        break;
                    default:
                        marker = 0;
                        break;
                }
        }

        return marker;
    }

    /**
     * Renders a marker label as a bitmap. layout_with_text is inflated off-screen with the
     * application context, and its text view gets text plus a border and text colour chosen by
     * status. The icon iconId is rotated by bearing degrees. Status "m", "i" and "off" map to the
     * moving, idle and offline colours; "s", the empty string and any other value use the stopped
     * colour.
     */
    public static Bitmap createBitmapFromLayoutWithText(String text, String status, int iconId, int bearing) {
        Context context = Application.getApp();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout customMarkerView = new RelativeLayout(context);
        inflater.inflate(R.layout.layout_with_text, customMarkerView, true);

        TextView markerTextView = customMarkerView.findViewById(R.id.textView);
        markerTextView.setText(text);

        ImageView markerImageView = customMarkerView.findViewById(R.id.marker_img);
        // The cast requires the text view's background in layout_with_text to be a
        // GradientDrawable, because the status stroke is set on that drawable.
        GradientDrawable textviewBackground = (GradientDrawable) markerTextView.getBackground();

        markerImageView.setImageDrawable(ContextCompat.getDrawable(context, iconId));
        markerImageView.setRotation(bearing);

        int color;
        switch (status) {
            case "m":
                color = ContextCompat.getColor(Application.getApp(), R.color.colorMoving);
                break;
            case "":
            case "s":
                color = ContextCompat.getColor(Application.getApp(), R.color.colorStopped);
                break;
            case "i":
                color = ContextCompat.getColor(Application.getApp(), R.color.colorIdle);
                break;
            case "off":
                color = ContextCompat.getColor(Application.getApp(), R.color.colorOffline);
                break;
            default:
                color = ContextCompat.getColor(Application.getApp(), R.color.colorStopped);
                break;

        }
        // The stroke width 2 is in pixels, not dp, so the border gets thinner on denser screens.
        textviewBackground.setStroke(2, color);
        markerTextView.setTextColor(color);

        // A view that is never attached must be measured and laid out by hand before draw. The
        // UNSPECIFIED specs let it take its content size, and the bitmap gets exactly that
        // measured width and height. A layout that measured to zero would make Bitmap.createBitmap
        // throw.
        customMarkerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        customMarkerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(),
                customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        customMarkerView.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Returns the whole number of days between midnight at the start of date and now, ignoring
     * direction, so past and future dates give the same result. The conversion truncates: a date
     * that starts 14 hours from now gives 0, and one 36 hours away gives 1. An unparseable date
     * also returns 0.
     */
    public static long compareDates(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        long diff = 0;
        try {
            Date expiryDate = dateFormat.parse(date);
            diff = expiryDate.getTime() - Calendar.getInstance().getTimeInMillis();
            diff = Math.abs(TimeUnit.MILLISECONDS.toDays(diff));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return diff;
    }

    /**
     * Builds the start and end bounds for a report period chosen by dateIndex 0 to 8: last hour,
     * today, yesterday, the day before yesterday, three days ago, current week, last week, current
     * month and last month. Dates are yyyy-MM-dd. Except for the last hour, every range runs from
     * its start date at ZERO_TIME to its end date at ZERO_TIME, and the end day is not included.
     * Any other index returns a DatesModel on which no setter was called.
     */
    public static DatesModel getFilteredDates(int dateIndex) {
        Calendar calendar = Calendar.getInstance();
        DecimalFormat nf = new DecimalFormat("00");

        DatesModel datesModel = new DatesModel();

        switch (dateIndex) {

            case 0: //lastHour
                int c_hour = calendar.get(Calendar.HOUR_OF_DAY);
                int c_min = calendar.get(Calendar.MINUTE);
                // The start hour is one hour before now, with hour 0 wrapping to 23. In that case
                // the start date is the day before.
                int s_hour = c_hour == 0 ? 23 : c_hour - 1;
                // The end is now, and the start is the same minute one hour earlier. Times use the
                // "HH : mm" form with spaces around the colon, unlike ZERO_TIME. At 00:20, for
                // example, the start is 23 : 20 on the previous day and the end is 00 : 20 today.
                datesModel.setEndDate(String.format("%s-%s-%s", String.valueOf(calendar.get(Calendar.YEAR)), nf.format(calendar.get(Calendar.MONTH) + 1), nf.format(calendar.get(Calendar.DATE))));
                datesModel.setStartDate(c_hour == 0 ? addDays(calendar.getTime(), -1) : String.format("%s-%s-%s", String.valueOf(calendar.get(Calendar.YEAR)), nf.format(calendar.get(Calendar.MONTH) + 1), nf.format((calendar.get(Calendar.DATE)))));


                datesModel.setStartTime(nf.format(s_hour) + " : " + nf.format(c_min));
                datesModel.setEndTime(nf.format(c_hour) + " : " + nf.format(c_min));
                break;
            case 1://Today
                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);
                // The end date is the next day at 00:00:00, so the end bound is the next day's
                // midnight.
                datesModel.setEndDate(addDays(calendar.getTime(), 1));
                datesModel.setStartDate(String.format("%s-%s-%s", String.valueOf(calendar.get(Calendar.YEAR)), nf.format(calendar.get(Calendar.MONTH) + 1), nf.format((calendar.get(Calendar.DATE)))));

                break;
            case 2: //Yesterday
                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);
                datesModel.setEndDate(String.format("%s-%s-%s", String.valueOf(calendar.get(Calendar.YEAR)), nf.format(calendar.get(Calendar.MONTH) + 1), nf.format((calendar.get(Calendar.DATE)))));
                // Yesterday runs from the previous day's midnight to today's midnight.
                datesModel.setStartDate(addDays(calendar.getTime(), -1));


                break;
            case 3: // The Day Before Yesterday
                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);
                // A single past day runs from that day's midnight to the next day's midnight, so
                // three days ago (case 4) runs from today minus 3 to today minus 2.
                datesModel.setEndDate(addDays(calendar.getTime(), -1));
                datesModel.setStartDate(addDays(calendar.getTime(), -2));

                break;
            case 4: //three days ago
                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);
                datesModel.setEndDate(addDays(calendar.getTime(), -2));
                datesModel.setStartDate(addDays(calendar.getTime(), -3));

                break;
            case 5: // current week
                // Current week runs from this week's Monday to tomorrow, so today is fully
                // included; on a Monday the start is today.
                Date startDate = getWeekStartDate();
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);

                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                datesModel.setEndDate(addDays(calendar.getTime(), 1));
                datesModel.setStartDate(String.format("%s-%s-%s", String.valueOf(cal.get(Calendar.YEAR)), nf.format(cal.get(Calendar.MONTH) + 1), nf.format((cal.get(Calendar.DATE)))));

                break;
            case 6: //last week
                Date startDate1 = getWeekStartDate();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(startDate1);

                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                // Last week starts on the Monday seven days before this week's Monday and runs up
                // to this week's Monday, which serves as the excluded end bound.
                datesModel.setStartDate(addDays(startDate1, -7));
                datesModel.setEndDate(String.format("%s-%s-%s", String.valueOf(cal1.get(Calendar.YEAR)), nf.format(cal1.get(Calendar.MONTH) + 1), nf.format(cal1.get(Calendar.DATE))));
                break;
            case 7://Current Month

                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);
                // Current month starts on day 01 of this month and ends tomorrow.
                datesModel.setStartDate(String.format("%s-%s-01", String.valueOf(calendar.get(Calendar.YEAR)), nf.format(calendar.get(Calendar.MONTH) + 1)));
                datesModel.setEndDate(addDays(calendar.getTime(), 1));
                break;
            case 8://Last Month
                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);
                datesModel.setEndDate(String.format("%s-%s-01", String.valueOf(calendar.get(Calendar.YEAR)), nf.format(calendar.get(Calendar.MONTH) + 1)));
                // The end is day 01 of this month. The start takes the date one month back, keeps
                // its first eight characters (the "yyyy-MM-" prefix) and appends "01", so any day
                // clamping by addMonth has no effect. In the first month of a year, the year also
                // steps back.
                datesModel.setStartDate(addMonth(calendar.getTime(), -1).substring(0, 8).concat("01"));
                break;
        }

        return datesModel;
    }

    /**
     * Gives the same ranges as indexes 5 to 8 of getFilteredDates, numbered 0 to 3 here: current
     * week, last week, current month and last month, all at ZERO_TIME. Other indexes return a
     * DatesModel on which no setter was called.
     */
    public static DatesModel getGraphFilteredDates(int dateIndex) {

        Log.d(TAG, "getGraphFilteredDates() called with: index = [" + dateIndex + "]");
        Calendar calendar = Calendar.getInstance();
        DecimalFormat nf = new DecimalFormat("00");

        DatesModel datesModel = new DatesModel();

        switch (dateIndex) {

            case 0://current week
                Date startDate = getWeekStartDate();
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);

                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                datesModel.setEndDate(addDays(calendar.getTime(), 1));
                datesModel.setStartDate(String.format("%s-%s-%s", String.valueOf(cal.get(Calendar.YEAR)), nf.format(cal.get(Calendar.MONTH) + 1), nf.format((cal.get(Calendar.DATE)))));
                break;
            case 1: //last week
                Date startDate1 = getWeekStartDate();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(startDate1);

                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);

                datesModel.setStartDate(addDays(startDate1, -7));
                datesModel.setEndDate(String.format("%s-%s-%s", String.valueOf(cal1.get(Calendar.YEAR)), nf.format(cal1.get(Calendar.MONTH) + 1), nf.format(cal1.get(Calendar.DATE))));
                break;
            case 2: //current month
                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);
                datesModel.setStartDate(String.format("%s-%s-01", String.valueOf(calendar.get(Calendar.YEAR)), nf.format(calendar.get(Calendar.MONTH) + 1)));
                datesModel.setEndDate(addDays(calendar.getTime(), 1));
                break;
            case 3: //last month
                datesModel.setEndTime(ZERO_TIME);
                datesModel.setStartTime(ZERO_TIME);
                datesModel.setEndDate(String.format("%s-%s-01", String.valueOf(calendar.get(Calendar.YEAR)), nf.format(calendar.get(Calendar.MONTH) + 1)));
                datesModel.setStartDate(addMonth(calendar.getTime(), -1).substring(0, 8).concat("01"));
                break;
        }

        return datesModel;
    }

    /**
     * Steps back one day at a time until DAY_OF_WEEK is Calendar.MONDAY. On a Monday it returns
     * today, with the current time of day kept.
     */
    private static Date getWeekStartDate() {
        Calendar cal = Calendar.getInstance();
        while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            cal.add(Calendar.DATE, -1); //Substract 1 day until first day of week.
        }
        // Callers only format this result as yyyy-MM-dd, directly or through addDays, so the time
        // of day kept here never reaches the range strings.
        return cal.getTime();
    }

    /**
     * Adds one sensor column to layout for the i-th key of customSensorArray. The sensor's
     * result_type picks the decoder (logic, percentage or value); any other type yields "NA" and
     * adds nothing. Every exception, from a bad index to a missing key, is swallowed before
     * addView, so layout stays unchanged in that case.
     */
    public static void checkAndSetSensor(int i, JSONObject customSensorArray, JSONArray sensorsArray, LinearLayout layout) {
        Log.i(TAG, customSensorArray + "          " + sensorsArray);

        try {
            // The key is taken by position from names(), so i must be below the number of sensors.
            // names() returns null for an empty object; that throws on the next call and is
            // swallowed.
            JSONArray sensorKeys = customSensorArray.names();
            String sensorKey = sensorKeys.getString(i);
            JSONObject sensor = customSensorArray.getJSONObject(sensorKey);

            String name = sensor.getString("name");
            String result_type = sensor.getString("result_type");
            String units = sensor.getString("units");
            // The value is unused, but getString throws when param is missing, so such a sensor is
            // skipped before any view is built.
            sensor.getString("param");

            String value;
            switch (result_type) {
                case "logic":
                    value = getSensorValueForResultTypeLogic(sensor, sensorsArray);
                    break;
                case "percentage":
                    value = getSensorValueForResultTypePercentage(sensor, sensorsArray);
                    break;

                case "value":
                    value = getSensorValueForResultTypeValue(sensor, sensorsArray);
                    break;
                default:
                    value = "NA";
                    break;
            }

            // Only decoded types reach this block. A decoder that fails and returns an empty
            // string still produces a column, with an empty value in its caption.
            if (!value.equals("NA")) {
                // getting device pixel density of device
                float densityDevice = Application.getApp().getResources().getDisplayMetrics().density;

                // creating linear layout object
                LinearLayout mLinearLayout = new LinearLayout(Application.getApp());
                mLinearLayout.setOrientation(LinearLayout.VERTICAL);

                // Sizes are given in dp and converted to pixels with the display density. At
                // density 2.0, the column is 140 px wide with 10 px padding and the icon is 60 px
                // tall.
                int width = (int) (70 * densityDevice); // convert dp to pixel
                // set layout params
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        width,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                mLinearLayout.setLayoutParams(params);

                int padding = (int) (5 * densityDevice); // convert dp to pixel
                mLinearLayout.setPadding(padding, padding, padding, padding);

                //creating an imageview
                ImageView img = new ImageView(Application.getApp());
                int height = (int) (30 * densityDevice);// convert dp to pixel
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                img.setLayoutParams(params1);
                img.setImageResource(getDrawable(name));
                // Icons are tinted with the primary colour. A value reading OFF or DISCONNECTED in
                // any letter case replaces that tint with the grey icon colour, because the later
                // setColorFilter overrides the earlier one.
                img.setColorFilter(ContextCompat.getColor(Application.getApp(), R.color.colorPrimary),
                        android.graphics.PorterDuff.Mode.SRC_ATOP);

                //to make those icons GREY
                if (value.toUpperCase().equals("OFF") || value.toUpperCase().equals("DISCONNECTED"))
                    img.setColorFilter(ContextCompat.getColor(Application.getApp(), R.color.grey_for_icons_color),
                            android.graphics.PorterDuff.Mode.SRC_ATOP);

                // adding views to linearlayout
                mLinearLayout.addView(img);

                //creating a textview
                TextView textView = new TextView(Application.getApp());
                // now create a new layout parameter for our textview
                LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                textParam.gravity = Gravity.CENTER;

                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textView.setLayoutParams(textParam);
                textView.setTextColor(Color.parseColor("#3d3c3c"));
                // The caption reads "name : value units", so a sensor with empty units ends with a
                // trailing space.
                textView.setText(String.format("%s : %s %s", name, value, units));
                textView.setTextSize(9);

                // adding view to layout
                mLinearLayout.addView(textView);
                layout.addView(mLinearLayout);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Converts the raw reading into a whole percentage between the sensor's lv and hv bounds.
     * Readings that already contain "%", or are empty, are returned unchanged. A reading strictly
     * between the bounds is scaled and truncated, so lv 10, hv 14 and reading 12 give "50".
     * Readings at or below lv give "0", and readings at or above hv give "100". Any failure,
     * including a non-numeric reading, logs the inputs and returns an empty string.
     */
    public static String getSensorValueForResultTypePercentage(JSONObject json, JSONArray sensorMessages) {

        String sensorValue = "";
        try {
            String paramTag = json.getString("param");
            String currentValue = sensorMessages.getJSONObject(7).getString(paramTag);

            if (currentValue.contains("%") || currentValue.equals(""))
                return currentValue;

            double high_value = json.getDouble("hv");
            double low_value = json.getDouble("lv");
            double currentVal = Double.parseDouble(currentValue);

            if (currentVal > low_value && currentVal < high_value) {
                double percentage = ((currentVal - low_value) / (high_value - low_value)) * 100;
                if (percentage > 100) percentage = 100;
                sensorValue = String.valueOf((int) percentage);
            } else if (currentVal <= low_value)
                sensorValue = "0";
            else if (currentVal >= high_value)
                sensorValue = "100";

        } catch (Exception e) {
            e.printStackTrace();
            try {
                Log.i(TAG, json + "          " + sensorMessages);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return sensorValue;
    }

    /**
     * Adds a fixed-content column to layout: the icon imgRes tinted with the primary colour, and a
     * caption "sensorName : name" in 9 sp text. The column is 70 dp wide like checkAndSetSensor's,
     * but the icon is 30 by 30 dp and carries the 5 dp padding itself. There is no grey state.
     */
    public static void addSensorLinearLayoutItem(String sensorName, String name, int imgRes, LinearLayout layout) {
        float density = Application.getApp().getResources().getDisplayMetrics().density;

        LinearLayout mLinearLayout = new LinearLayout(Application.getApp());
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        int width = (int) (70 * density); // convert dp to pixel
        // set layout params
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mLinearLayout.setLayoutParams(params);

        ImageView iv = new ImageView(Application.getApp());
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) (30 * density), (int) (30 * density));
        params1.gravity = Gravity.CENTER;
        iv.setLayoutParams(params1);
        int padding = (int) (5 * density); // convert dp to pixel
        iv.setPadding(padding, padding, padding, padding);

        iv.setImageResource(imgRes);

        iv.setColorFilter(ContextCompat.getColor(Application.getApp(), R.color.colorPrimary),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        mLinearLayout.addView(iv);
        TextView textView = new TextView(Application.getApp());
        // now create a new layout parameter for our textview
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        textParam.gravity = Gravity.CENTER;

        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setLayoutParams(textParam);
        textView.setTextColor(Color.parseColor("#3d3c3c"));

        textView.setText(String.format("%s : %s", sensorName, name));
        textView.setTextSize(9);

        // adding view to layout
        mLinearLayout.addView(textView);
        layout.addView(mLinearLayout);
    }

    /**
     * Maps a sensor name to its icon by exact, case-sensitive comparison. Every listed string is
     * matched literally, so a name differing in case or spacing gets default_sensor.
     */
    private static int getDrawable(String name) {

        int val;

        switch (name) {

            case "Battery Level":
            case "Vehicle Battery":
            case "Battery Voltage":
            case "Battery Voltage Level":
            case "Internal Battery Level":
            case "Internal Battery":
            case "Device Battery":
            case "Device Battery Level":
            case "AD1 Voltage":
            case "AD2 Voltage":
            case "Vehicle Battery Level":
            case "External Battery Level":
            case "External Battery":
            case "External Battery Voltage":
            case "External Voltage":
            case "Vehcile Battery":
            case "Internal Battery Voltage":
            case "Internal Batter Status":
                val = R.drawable.battery_level;
                break;

            case "Ignition Key":
                val = R.drawable.ignition_key;
                break;

            case "Air Condition":
            case "AC":
            case "Air Con":
                val = R.drawable.ac_on;
                break;

            case "Door Status":
            case "Door":
                val = R.drawable.ic_door;
                break;

            case "Defense Mode":
            case "Defense":
            case "Defence Mode":
            case "Defence":
                val = R.drawable.defense;
                break;

            case "Fuel Level":
            case "Fuel":
            case "Oil Level":
            case "LPG Level":
            case "CNG Level":
            case "LPG":
            case "CNG":
                val = R.drawable.ic_fuel;
                break;

            case "Electricity":
            case "Electricity Status":
                val = R.drawable.electricity;
                break;

            case "Humadity":
            case "Humadity Level":
            case "Humidity Level":
            case "Humidity":
                val = R.drawable.humidity_on;
                break;

            case "Main Line":
            case "Generator":
                val = R.drawable.generator_icon;
                break;

            case "Vehicle Lights":
            case "Lights":
                val = R.drawable.lights_on;
                break;

            case "GPS Level":
            case "GPS Signal":
                val = R.drawable.ic_gps;
                break;

            case "GSM Level":
            case "GSM Signal":
                val = R.drawable.gsm_signal;
                break;

            case "Engine Status":
            case "Engine":
            case "Ignition":
            case "Ignition Status":
                val = R.drawable.ic_ignition;
                break;

            case "Weight Level":
            case "Weight":
                val = R.drawable.weight_on;
                break;

            case "Moving Status":
            case "Moving":
                val = R.drawable.moving;
                break;

            case "Battery Charging":
            case "Battery Charging Status":
            case "Battery Charge":
            case "Charging Status":
            case "Battery Status":
                val = R.drawable.battery_charge;
                break;

            case "Temperature":
                val = R.drawable.temperature;
                break;

            case "Camera Attached":
            case "Camera":
                val = R.drawable.camera_attatch_on;
                break;

            default:
                val = R.drawable.default_sensor;

        }
        return val;
    }

    /**
     * Converts the first non-whitespace character of each word to title case and lower-cases the
     * rest; whitespace is kept as it is. "hELLO wORLD" becomes "Hello World", leading spaces stay
     * in place, and null returns null.
     */
    public static String toTitleCase(String text) {
        if (text == null)
            return null;

        boolean space = true;
        StringBuilder builder = new StringBuilder(text);
        final int len = builder.length();

        for (int i = 0; i < len; ++i) {
            char c = builder.charAt(i);
            if (space) {
                if (!Character.isWhitespace(c)) {
                    space = false;
                    builder.setCharAt(i, Character.toTitleCase(c));
                }
            } else if (Character.isWhitespace(c))
                space = true;
            else
                builder.setCharAt(i, Character.toLowerCase(c));

        }

        return builder.toString();
    }

    /**
     * Reformats a yyyy-MM-dd date as day, English three-letter month and year, so month 03 prints
     * as Mar. Text that doesn't parse is returned unchanged.
     */
    public static String formatExpiryDate(String sDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = null;
        try {
            date = inputFormat.parse(sDate);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return sDate;
        }
    }

    /**
     * Returns the comma-separated column keys for a report type. The map is rebuilt on every call.
     * Graph types other than speed_graph map to an empty string, and an unknown key returns null,
     * so callers must check for null before splitting.
     */
    public static String getDataItem(String key) {
        Map<String, String> selectedDataItems = new HashMap<>();
        selectedDataItems.put("general", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer");
        selectedDataItems.put("general_merged", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer,total");
        selectedDataItems.put("object_info", "imei,transport_model,vin,plate_number,odometer,engine_hours,driver,trailer,gps_device,sim_card_number");
        selectedDataItems.put("current_position", "time,position,speed,altitude,angle,status,odometer,engine_hours");
        selectedDataItems.put("current_position_off", "time,position,speed,altitude,angle,status,odometer,engine_hours");
        selectedDataItems.put("drives_stops", "status,start,end,duration,move_duration,stop_duration,route_length,top_speed,avg_speed,fuel_consumption,fuel_cost,engine_work,engine_idle");
        selectedDataItems.put("travel_sheet", "time_a,position_a,time_b,position_b,duration,route_length,fuel_consumption,fuel_cost, total");
        selectedDataItems.put("mileage_daily", "time,start,end,route_length,fuel_consumption,avg_fuel_consumption,fuel_cost,engine_hours,total,driver,trailer");
        selectedDataItems.put("overspeed", "start,end,duration,top_speed,avg_speed,overspeed_position");
        selectedDataItems.put("underspeed", "start,end,duration,top_speed,avg_speed,underspeed_position");
        selectedDataItems.put("zone_in_out", "zone_in,zone_out,duration,zone_name,zone_position");
        selectedDataItems.put("events", "time,event,event_position,total");
        selectedDataItems.put("service", "service,last_service,status");
        selectedDataItems.put("fuelfillings", "time,position,before,after,filled,sensor,driver,total");
        selectedDataItems.put("fuelthefts", "time,position,before,after,stolen,sensor,driver,total");
        selectedDataItems.put("logic_sensors", "sensor,activation_time,deactivation_time,duration,activation_position,deactivation_position");
        selectedDataItems.put("rag", "overspeed_score,harsh_acceleration_score,harsh_braking_score,harsh_cornering_score");
        selectedDataItems.put("rag_driver", "overspeed_score,harsh_acceleration_score,harsh_braking_score,harsh_cornering_score");
        selectedDataItems.put("tasks", "name,from,start_time,to,end_time,priority,status");
        selectedDataItems.put("rilogbook", "group,name,position");
        selectedDataItems.put("dtc", "code,position");
        selectedDataItems.put("speed_graph", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer");
        selectedDataItems.put("altitude_graph", "");
        selectedDataItems.put("acc_graph", "");
        selectedDataItems.put("fuellevel_graph", "");
        selectedDataItems.put("temperature_graph", "");
        selectedDataItems.put("sensor_graph", "");
        selectedDataItems.put("routes", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer");
        selectedDataItems.put("routes_stops", "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer");
        selectedDataItems.put("image_gallery", "time,position");
        return selectedDataItems.get(key);
    }

    /**
     * Maps a task status to a hex colour string. New and Processing share one colour, and
     * Completed and Failed each have their own. Any other status, including a different
     * capitalisation, gets black. A null status throws NullPointerException from the switch.
     */
    public static String getTaskColor(String status) {

        String color;
        switch (status) {
            case "Processing":
            case "New":
                color = "#ecad3f";
                break;
            case "Completed":
                color = "#16d494";
                break;
            case "Failed":
                color = "#f26464";
                break;
            default:
                color = "#000000";
        }

        return color;
    }

    /**
     * Lists the devices of the fn_settings prefs by name in spinner and returns their imeis in the
     * same order.
     */
    public static List<String> setDeviceSpinner(Spinner spinner) {
        // KEY_IMEI holds a JSON array of imeis, and each imei is itself the key of that device's
        // settings JSON in the same prefs. If the array text does not parse, the catch leaves both
        // lists empty, so the spinner shows nothing and an empty list is returned.
        MainPrefs fnSettings = new MainPrefs(spinner.getContext(), MainPrefs.FN_SETTINGS);
        List<String> imeis = new ArrayList<>();
        List<String> names = new ArrayList<>();
        try {
            JSONArray imeiArray = new JSONArray(fnSettings.getData(MainPrefs.KEY_IMEI));
            for (int i = 0; i < imeiArray.length(); i++) {
                imeis.add(imeiArray.getString(i));
                names.add(new FnSettingsModel(fnSettings.getData(imeiArray.getString(i))).getName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        spinner.setAdapter(new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_dropdown_item, names));
        return imeis;
    }

    /**
     * Opens the in-app web view screen on the billing page, passed as the URL extra. The intent is
     * built with the application context but started from activity, so no new-task flag is needed.
     */
    public static void payNow(Activity activity) {
        Intent mIntent = new Intent(Application.getApp(), AppWebView.class);
        mIntent.putExtra("URL", "https://billing.example/Pay_bill");
        activity.startActivity(mIntent);
    }

    /**
     * Lists each day from startDate up to but not including endDate, as Dates at midnight in the
     * default time zone; day 1 to day 4 gives days 1, 2 and 3. Equal dates, or a start after the
     * end, give an empty list. Text that doesn't parse as yyyy-MM-dd throws ParseException to the
     * caller.
     */
    public static List<Date> getDatesBetweenUsingJava7(String startDate, String endDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        Date start = format.parse(startDate);
        Date end = format.parse(endDate);

        List<Date> datesInRange = new ArrayList<Date>();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(start);

        Calendar endCalendar = new GregorianCalendar();
        endCalendar.setTime(end);

        while (calendar.before(endCalendar)) {
            datesInRange.add(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }
        return datesInRange;
    }

    /**
     * Formats the day after date as yyyy-MM-dd. Adding to DAY_OF_YEAR rolls into the next year
     * after the year's last day.
     */
    public static String getNextDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, 1);

        return format.format(calendar.getTime());
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, each padded to at least two
     * digits. "3725" gives "01 h 02 m 05 s", and hours above 99 keep all their digits. Text that
     * isn't an integer throws NumberFormatException.
     */
    public static String getDurationString(String arg) {
        int seconds = Integer.parseInt(arg);
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        return twoDigitString(hours)
                + " h " + twoDigitString(minutes)
                + " m " + twoDigitString(seconds) + " s";
    }

    /**
     * Pads 0 to 9 with a leading zero; numbers with two or more digits are returned as they are.
     */
    private static String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    /**
     * Asks the Play update library for update info asynchronously. Only when an update is
     * available and may be installed as IMMEDIATE does it start the immediate update flow on
     * activity. The result returns to activity's onActivityResult with request code 1337. No
     * failure listener is attached, so a failed lookup does nothing.
     */
    public static void checkUpdate(SplashActivity activity) {
        AppUpdateManager mAppUpdateManager = AppUpdateManagerFactory.create(Application.getApp());
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            Log.i(TAG, "checkUpdate: " + appUpdateInfo.availableVersionCode());
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, 1337);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This is the only instance method, so it needs a Helper object. It hands the given fields to
     * the fragment through sendData before show. context must be a FragmentActivity, whose support
     * fragment manager hosts the sheet.
     */
    public void showBottomSheetDialogFragment(String searchId, String type, String mobile, String name, String imei, String iconUrl, VehicleBottomSheetFragment bottomSheetDialogFragment, Context context) {

        bottomSheetDialogFragment.sendData(searchId, type, mobile, name, imei, iconUrl);
        bottomSheetDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

    }

    /**
     * Checks whether the device location settings satisfy a high-accuracy request with a 30 second
     * interval and a 5 second fastest interval. When they do, obj.callOnClick() repeats obj's
     * click action. When the user can fix them, the system resolution dialog opens on context,
     * which must be an Activity, with request code MapActivity.LOCATION_SETTINGS. Other status
     * codes, and a failing resolution intent, are ignored.
     */
    public static void locationSettingsRequest(Context context, View obj) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();

        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        // The result callback is attached only on API 22 and above; on lower versions the check is
        // sent but its result is never handled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    // The client is disconnected as soon as the single result arrives, before the
                    // status is handled.
                    googleApiClient.disconnect();
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            obj.callOnClick();
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                status.startResolutionForResult((Activity) context, MapActivity.LOCATION_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {

                            }
                            break;
                    }
                }
            });

    }

    /**
     * Shows a list dialog of the languages in R.array.lang. The chosen position maps to a name,
     * which is sent to LanguageChangedTask, and to a locale code, which is applied at once. The
     * switch order must match the order of the array entries, since which is the list position.
     */
    public static void chooseLang(final Context context) {


        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.select_language);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.lang_list_item,
                context.getResources().getStringArray(R.array.lang));

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String name = "";
                String code = "en";
                // Positions outside 0 to 9 fall back to the code "en" with an empty name.
                switch (which) {

                    case 0:
                        name = "english";
                        code = "en";
                        break;
                    case 1:
                        name = "french";
                        code = "fr";
                        break;
                    case 2:
                        name = "bengali";
                        code = "bn";
                        break;
                    case 3:
                        name = "vietnamese";
                        code = "vi";
                        break;
                    case 4:
                        name = "thai";
                        code = "th";
                        break;
                    case 5:
                        name = "phillipines";
                        code = "fp";
                        break;
                    case 6:
                        name = "indonesia";
                        code = "id";
                        break;
                    case 7:
                        name = "arabic";
                        code = "ar";
                        break;
                    case 8:
                        name = "german";
                        code = "de";
                        break;
                    case 9:
                        name = "spanish";
                        code = "es";
                        break;
                    default:
                        name = "";
                        code = "en";
                        break;
                }
                // LanguageChangedTask runs on the thread pool and reports back later. On success
                // it shows a toast, and System.exit(0) then ends the whole process. A failure is
                // only logged.
                new LanguageChangedTask(context, name, new OnLanguageChanged() {
                    @Override
                    public void languageChangedSUccessfully() {
                        Toast.makeText(context, context.getString(R.string.relogin_toast), Toast.LENGTH_SHORT).show();
                        System.exit(0);
                    }

                    @Override
                    public void settingsChangedFailed(String message) {
                        Log.d(TAG, "settingsChangedFailed() called with: error = [" + message + "]");
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // These lines run right after the task starts, without waiting for it. The locale
                // is therefore applied to the resources and stored in SettingsPrefs even if the
                // task later fails.
                Resources resources = context.getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                config.setLocale(new Locale(code));
                resources.updateConfiguration(config, dm);
                new SettingsPrefs(context).setLOCALE(code);
            }
        });

        builder.show();
    }
}
