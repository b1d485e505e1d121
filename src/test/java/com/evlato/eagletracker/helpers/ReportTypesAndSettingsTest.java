/*
 * Checks MapReportTypes and FnSettingsModel against the english language object read from
 * stubs/portal-data.json. Report type display names come from those texts, and a name maps back to
 * its code through the same texts. FnSettingsModel reads a device's settings array by position and
 * falls back to empty values on unreadable input.
 */
package com.evlato.eagletracker.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evlato.eagletracker.model.FnSettingsModel;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Report type names to codes (the portal's language texts) and a device's settings array.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTypesAndSettingsTest {
    /**
     * Reads the file again on each call, relative to the working directory, so a test can modify
     * its own copy.
     */
    private static JSONObject english() throws Exception {
        return new JSONObject(Files.readString(Path.of("stubs/portal-data.json")))
                .getJSONObject("languages").getJSONObject("english");
    }

    @Test
    public void reportTypesMapBackToTheirCodes() throws Exception {
        JSONObject texts = english();
        String[] names = MapReportTypes.getReportTypes(texts);
        // There are thirty names in a fixed order, from General information (general) first to
        // image_gallery last.
        assertEquals(30, names.length);
        assertEquals("General information", names[0]);
        assertEquals("general", MapReportTypes.getReportTypeValues(texts, names[0]));
        assertEquals("rag_driver", MapReportTypes.getReportTypeValues(texts, "Driver behavior RAG (by object)"));
        assertEquals("image_gallery", MapReportTypes.getReportTypeValues(texts, names[29]));
    }

    @Test
    public void oneMissingTypeNameSpoilsTheWholeMapping() throws Exception {
        JSONObject texts = english();
        // Removing a single text, SENSOR_GRAPH, makes both lookups return null rather than a
        // partial result.
        texts.remove("SENSOR_GRAPH");
        assertNull(MapReportTypes.getReportTypes(texts));
        assertNull(MapReportTypes.getReportTypeValues(texts, "General information"));
    }

    @Test
    public void settingsArrayIsReadByPosition() throws Exception {
        // The positions are 0 name, 1 expiry date, 2 SIM number and 5 the sensors object keyed by
        // sensor id.
        FnSettingsModel device = new FnSettingsModel("[\"Truck 01\",\"2027-01-02\",\"+1555\",\"TR-1\",\"FH\","
                + "{\"1\":{\"name\":\"Ignition\"}}]");
        assertEquals("Truck 01", device.getName());
        assertEquals("2027-01-02", device.getObjectExpireDate());
        assertEquals("+1555", device.getSimNumber());
        assertEquals("Ignition", device.getSensors().getJSONObject("1").getString("name"));

        // Non-JSON and empty input give empty strings and an empty sensors object instead of
        // throwing.
        FnSettingsModel bad = new FnSettingsModel("not json");
        assertEquals("", bad.getName());
        assertEquals("", bad.getObjectExpireDate());
        assertEquals(0, bad.getSensors().length());
        assertEquals("", new FnSettingsModel("").getName());
    }
}
