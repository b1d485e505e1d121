/*
 * Unit checks on Helper's pure functions and on one layout. They cover sensor values read from a
 * device message, expression evaluation, report filter date ranges, day counting, marker choice
 * and duration parsing. message places a params object inside a message array, and sensor builds a
 * sensor JSON with fixed defaults that each test extends. Date tests use either the real clock or
 * a pinned Calendar.getInstance. One test shifts the default time zone and restores it in finally.
 */
package com.evlato.eagletracker.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View.MeasureSpec;

import com.evlato.eagletracker.R;
import com.evlato.eagletracker.model.DatesModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the device list, reports and markers rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    /**
     * Seven leading placeholders put the params object at index 7, where the sensor readers find
     * param "p".
     */
    private static JSONArray message(String params) throws Exception {
        return new JSONArray("[\"\",\"\",0,0,0,0,0," + params + "]");
    }

    /**
     * The defaults are param p, texts Off and On, lv 10, hv 20, an empty formula and no
     * calibration. The extra json is appended last, and tests that pass formula or calibration
     * again rely on the later value of the repeated key.
     */
    private static JSONObject sensor(String json) throws Exception {
        return new JSONObject("{\"name\":\"S\",\"param\":\"p\",\"text_0\":\"Off\",\"text_1\":\"On\",\"lv\":\"10\",\"hv\":\"20\","
                + "\"formula\":\"\",\"calibration\":[]," + json + "}");
    }

    @Test
    public void logicSensorIsOnOnlyForOne() throws Exception {
        JSONObject s = sensor("\"units\":\"\"");
        // "1" gives text_1, "0" gives text_0, and a missing param gives the empty string.
        assertEquals("On", Helper.getSensorValueForResultTypeLogic(s, message("{\"p\":\"1\"}")));
        assertEquals("Off", Helper.getSensorValueForResultTypeLogic(s, message("{\"p\":\"0\"}")));
        assertEquals("", Helper.getSensorValueForResultTypeLogic(s, message("{}")));
    }

    @Test
    public void percentageIsTruncatedAndClamped() throws Exception {
        JSONObject s = sensor("\"units\":\"%\"");
        // The raw value is mapped between lv 10 and hv 20 onto 0 to 100 and truncated. For
        // example, 17.5 gives (17.5-10)/(20-10)*100 = 75; 3 is below lv and gives 0; 25 is above
        // hv and gives 100. A non-number like 55% comes back as given.
        assertEquals("75", Helper.getSensorValueForResultTypePercentage(s, message("{\"p\":\"17.5\"}")));
        assertEquals("0", Helper.getSensorValueForResultTypePercentage(s, message("{\"p\":\"3\"}")));
        assertEquals("100", Helper.getSensorValueForResultTypePercentage(s, message("{\"p\":\"25\"}")));
        assertEquals("55%", Helper.getSensorValueForResultTypePercentage(s, message("{\"p\":\"55%\"}")));
    }

    @Test
    public void valueSensorUsesFormulaOrRawValue() throws Exception {
        // With formula x/1000, 12800 becomes 12.80 with two decimals. With no formula the raw
        // value comes back, and a missing param gives 0.
        assertEquals("12.80", Helper.getSensorValueForResultTypeValue(
                sensor("\"formula\":\"x/1000\""), message("{\"p\":\"12800\"}")));
        assertEquals("42", Helper.getSensorValueForResultTypeValue(sensor("\"units\":\"\""), message("{\"p\":\"42\"}")));
        assertEquals("0", Helper.getSensorValueForResultTypeValue(sensor("\"units\":\"\""), message("{}")));
    }

    @Test
    public void calibrationInterpolatesMatchesAndFallsBack() throws Exception {
        // The points are listed out of order (x 10, 0, 20), and the results below hold all the
        // same.
        String points = "\"calibration\":[{\"x\":\"10\",\"y\":\"100\"},{\"x\":\"0\",\"y\":\"0\"},{\"x\":\"20\",\"y\":\"300\"}]";
        JSONObject s = sensor(points + ",\"dictionary\":[{\"value\":\"300.0\",\"text\":\"Full\"}]");
        // 2.5 lies between x 0 and x 10, so y = 0 + 2.5/10 × 100 = 25, printed as 25.00. Exactly
        // 10 hits a point and returns its y, 100.0, unformatted. 20 hits y 300.0, which the
        // dictionary turns into Full.
        assertEquals("25.00", Helper.getSensorValueForResultTypeValue(s, message("{\"p\":\"2.5\"}")));
        assertEquals("100.0", Helper.getSensorValueForResultTypeValue(s, message("{\"p\":\"10\"}")));
        assertEquals("Full", Helper.getSensorValueForResultTypeValue(s, message("{\"p\":\"20\"}")));
        // 25 is past the last point and gives 100 for this sensor. A sensor named Fuel Level
        // instead returns the last point's y, 300.0.
        assertEquals("100", Helper.getSensorValueForResultTypeValue(s, message("{\"p\":\"25\"}")));
        JSONObject fuel = sensor(points).put("name", "Fuel Level");
        assertEquals("300.0", Helper.getSensorValueForResultTypeValue(fuel, message("{\"p\":\"25\"}")));
    }

    @Test
    public void evalExpKeepsPrecedenceAndSigns() {
        // Multiplication and division bind first, so 2+12-3 = 11. A leading minus is a sign, and
        // results carry two decimals.
        assertEquals("11.00", Helper.evalExp("2+3*4-6/2"));
        assertEquals("-3.00", Helper.evalExp("-5+2"));
        assertEquals("8.00", Helper.evalExp("10-4/2"));
    }

    @Test
    public void filteredDatesCoverTheChosenRange() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar now = Calendar.getInstance();
        // Index 1 is today from ZERO_TIME, index 6 ends on a Monday and starts seven days earlier,
        // and index 8 spans the previous calendar month up to the first of this one.
        DatesModel today = Helper.getFilteredDates(1);
        assertEquals(day.format(now.getTime()), today.getStartDate());
        assertEquals(Helper.ZERO_TIME, today.getStartTime());

        DatesModel lastWeek = Helper.getFilteredDates(6);
        Calendar monday = Calendar.getInstance();
        monday.setTime(day.parse(lastWeek.getEndDate()));
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
        monday.add(Calendar.DATE, -7);
        assertEquals(day.format(monday.getTime()), lastWeek.getStartDate());

        DatesModel lastMonth = Helper.getFilteredDates(8);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DATE, 1);
        assertEquals(day.format(first.getTime()), lastMonth.getEndDate());
        first.add(Calendar.MONTH, -1);
        assertEquals(day.format(first.getTime()), lastMonth.getStartDate());

        // Index 9 is outside the handled range and yields an empty start date.
        assertEquals("", Helper.getFilteredDates(9).getStartDate());
    }

    /**
     * Pins Calendar.getInstance to a fixed 10:00 on the given date, with month as a zero-based
     * Calendar constant, while other Calendar methods run for real. Each call gets its own clone,
     * so Helper's add calls cannot shift the pinned time. The static mock closes with the try
     * block, so later code sees the real clock.
     */
    private static DatesModel datesOn(int index, int year, int month, int day) {
        Calendar now = new GregorianCalendar(year, month, day, 10, 0);
        try (MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
            clock.when(Calendar::getInstance).thenAnswer(call -> now.clone());
            return Helper.getFilteredDates(index);
        }
    }

    @Test
    public void filteredDatesRollOverMonthEnds() {
        // The end date is the day after the start date. Today on 31 January ends on 1 February.
        // Yesterday from 1 March 2026, not a leap year, starts on 28 February. Index 4 on 2 March
        // spans 27 to 28 February, and index 7 on 31 December ends on the next year's 1 January.
        DatesModel today = datesOn(1, 2026, Calendar.JANUARY, 31);
        assertEquals("2026-01-31", today.getStartDate());
        assertEquals("2026-02-01", today.getEndDate());
        DatesModel yesterday = datesOn(2, 2026, Calendar.MARCH, 1);
        assertEquals("2026-02-28", yesterday.getStartDate());
        assertEquals("2026-03-01", yesterday.getEndDate());
        DatesModel threeDaysAgo = datesOn(4, 2026, Calendar.MARCH, 2);
        assertEquals("2026-02-27", threeDaysAgo.getStartDate());
        assertEquals("2026-02-28", threeDaysAgo.getEndDate());
        assertEquals("2027-01-01", datesOn(7, 2026, Calendar.DECEMBER, 31).getEndDate());
    }

    @Test
    public void lastHourJustAfterMidnightStartsTheDayBefore() {
        TimeZone old = TimeZone.getDefault();
        int day = 24 * 60 * 60 * 1000;
        // Picks an offset that makes local time about 00:30: 30 minutes minus the current UTC time
        // of day, modulo one day. Offsets over half a day are shifted back a day. At 14:00 UTC the
        // offset is +10:30; at 02:00 UTC it would be +22:30, so -1:30 is used.
        int offset = (int) ((30 * 60 * 1000 - System.currentTimeMillis() % day + day) % day);
        TimeZone.setDefault(new SimpleTimeZone(offset > day / 2 ? offset - day : offset, "HalfPastMidnight"));
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            // Index 0 covers the last hour, so at half past midnight its start falls on the
            // previous date.
            assertEquals(format.format(yesterday.getTime()), Helper.getFilteredDates(0).getStartDate());
        } finally {
            TimeZone.setDefault(old);
        }
    }

    @Test
    public void squareLayoutInAVerticalListTakesItsWidth() {
        SquareRelativeLayout square = new SquareRelativeLayout(RuntimeEnvironment.getApplication());
        // An exact width of 400 with an unspecified height yields 400 for both dimensions.
        square.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(400, square.getMeasuredWidth());
        assertEquals(400, square.getMeasuredHeight());
    }

    @Test
    public void compareDatesCountsWholeDaysEitherWay() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 10);
        // Whole days are counted in either direction as a non-negative number. Ten days ahead may
        // count 9 or 10 and ten days behind 10 or 11, depending on how the part of today is
        // counted. Unparsable text gives 0.
        long ahead = Helper.compareDates(day.format(c.getTime()));
        assertTrue(ahead == 9 || ahead == 10);
        c.add(Calendar.DATE, -20);
        long behind = Helper.compareDates(day.format(c.getTime()));
        assertTrue(behind == 10 || behind == 11);
        assertEquals(0, Helper.compareDates("soon"));
    }

    @Test
    public void markerFollowsStateAndIconSet() {
        // The drawable depends on state and icon set: m green, s red, off gray, i orange. State i
        // with set 99 returns the set-2 orange drawable, and an unknown state returns 0.
        assertEquals(R.drawable.m_3_grn, Helper.getMarker("m", "3"));
        assertEquals(R.drawable.m_1_rd, Helper.getMarker("s", "1"));
        assertEquals(R.drawable.m_14_gry, Helper.getMarker("off", "14"));
        assertEquals(R.drawable.m_2_or, Helper.getMarker("i", "99"));
        assertEquals(0, Helper.getMarker("parked", "3"));
    }

    @Test
    public void parseDurationGivesDecimalHours() {
        // The result is hours plus minutes/60 plus seconds/3600, so 1 + 30/60 + 36/3600 = 1.51,
        // and 36 s alone is 0.01. Text without units parses to "0".
        assertEquals(1.51f, Float.parseFloat(Helper.parseDuration("1 h 30 min 36 s")), 0.0001f);
        assertEquals(0.5f, Float.parseFloat(Helper.parseDuration("30 min 0 s")), 0.0001f);
        assertEquals(0.01f, Float.parseFloat(Helper.parseDuration("36 s")), 0.0001f);
        assertEquals("0", Helper.parseDuration("n/a"));
    }
}
