/*
 * Translates between the text that a given JSON object holds for each report and a short report
 * id. Both methods read the same thirty keys from that object. getReportTypes lists the texts in
 * one fixed order, and getReportTypeValues maps a text back to its id. A missing key makes either
 * method print the error and return null.
 */
package com.evlato.eagletracker.helpers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapReportTypes {
    /**
     * Keys looked up in the JSON object passed to both methods; the value under each key is that
     * report's text.
     */
    private static final String SPEED_GRAPH = "SPEED_GRAPH";
    private static final String ALTITUDE_GRAPH = "ALTITUDE_GRAPH";
    private static final String IGNITION_ACC = "IGNITION_ACC";
    private static final String EVENTS = "EVENTS";
    private static final String FUEL_LEVEL_GRAPH = "FUEL_LEVEL_GRAPH";
    private static final String TEMPERATURE_GRAPH = "TEMPERATURE_GRAPH";
    private static final String SERVICE = "SERVICE";
    private static final String FUEL_FILLINGS = "FUEL_FILLINGS";
    private static final String FUEL_THEFTS = "FUEL_THEFTS";
    private static final String LOGIC_SENSORS = "LOGIC_SENSORS";
    private static final String SENSOR_GRAPH = "SENSOR_GRAPH";
    private static final String DRIVES_AND_STOPS = "DRIVES_AND_STOPS";
    private static final String TRAVEL_SHEET = "TRAVEL_SHEET";
    private static final String MILEAGE_DAILY = "MILEAGE_DAILY";
    private static final String OVERSPEEDS = "OVERSPEEDS";
    private static final String UNDERSPEEDS = "UNDERSPEEDS";
    private static final String ZONE_IN_OUT = "ZONE_IN_OUT";
    private static final String DRIVER_BEHAVIOR_RAG_BY_DRIVER = "DRIVER_BEHAVIOR_RAG_BY_DRIVER";
    private static final String DRIVER_BEHAVIOR_RAG = "DRIVER_BEHAVIOR_RAG";
    private static final String DRIVER_BEHAVIOR_RAG_BY_OBJECT = "DRIVER_BEHAVIOR_RAG_BY_OBJECT";
    private static final String TASKS = "TASKS";
    /**
     * Three of these keys are shorter than their constant names: GENERAL_INFORMATION_MERGED reads
     * GENERAL_INFO_MERGED, and GENERAL_INFORMATION and OBJECT_INFORMATION likewise read
     * GENERAL_INFO and OBJECT_INFO.
     */
    private static final String GENERAL_INFORMATION_MERGED = "GENERAL_INFO_MERGED";
    private static final String CURRENT_POSITION = "CURRENT_POSITION";
    private static final String CURRENT_POSITION_OFFLINE = "CURRENT_POSITION_OFFLINE";
    private static final String GENERAL_INFORMATION = "GENERAL_INFO";
    private static final String ROUTES = "ROUTES";
    private static final String ROUTES_WITH_STOPS = "ROUTES_WITH_STOPS";
    private static final String IMAGE_GALLERY = "IMAGE_GALLERY";
    private static final String RFID_AND_IBUTTON_LOGBOOK = "RFID_AND_IBUTTON_LOGBOOK";
    private static final String OBJECT_INFORMATION = "OBJECT_INFO";
    private static final String DIAGNOSTIC_TROUBLE_CODES = "DIAGNOSTIC_TROUBLE_CODES";

    /**
     * Returns the id for the given text, or null when no key's text matches it or when any of the
     * thirty keys is missing. A null reportType also gives null, since no key in the map is null.
     */
    public static String getReportTypeValues(JSONObject reportTypes, String reportType) {
        try {
            // The map is rebuilt on each call, so it always reflects the JSON object passed in.
            Map<String, String> values = new HashMap<>();
            // Keys are texts and values are ids. If two keys hold the same text, the later put
            // replaces the earlier, so that text maps to the later id.
            values.put(reportTypes.getString(GENERAL_INFORMATION), "general");
            values.put(reportTypes.getString(GENERAL_INFORMATION_MERGED), "general_merged");
            values.put(reportTypes.getString(OBJECT_INFORMATION), "object_info");
            values.put(reportTypes.getString(CURRENT_POSITION), "current_position");
            values.put(reportTypes.getString(CURRENT_POSITION_OFFLINE), "current_position_off");
            values.put(reportTypes.getString(DRIVES_AND_STOPS), "drives_stops");
            values.put(reportTypes.getString(TRAVEL_SHEET), "travel_sheet");
            values.put(reportTypes.getString(MILEAGE_DAILY), "mileage_daily");
            values.put(reportTypes.getString(OVERSPEEDS), "overspeed");
            values.put(reportTypes.getString(UNDERSPEEDS), "underspeed");
            values.put(reportTypes.getString(ZONE_IN_OUT), "zone_in_out");
            values.put(reportTypes.getString(EVENTS), "events");
            values.put(reportTypes.getString(SERVICE), "service");
            values.put(reportTypes.getString(FUEL_FILLINGS), "fuelfillings");
            values.put(reportTypes.getString(FUEL_THEFTS), "fuelthefts");
            values.put(reportTypes.getString(LOGIC_SENSORS), "logic_sensors");
            values.put(reportTypes.getString(DRIVER_BEHAVIOR_RAG_BY_DRIVER), "rag");
            values.put(reportTypes.getString(DRIVER_BEHAVIOR_RAG_BY_OBJECT), "rag_driver");
            values.put(reportTypes.getString(TASKS), "tasks");
            values.put(reportTypes.getString(RFID_AND_IBUTTON_LOGBOOK), "rilogbook");
            values.put(reportTypes.getString(DIAGNOSTIC_TROUBLE_CODES), "dtc");
            values.put(reportTypes.getString(SPEED_GRAPH), "speed_graph");
            values.put(reportTypes.getString(ALTITUDE_GRAPH), "altitude_graph");
            values.put(reportTypes.getString(IGNITION_ACC), "acc_graph");
            values.put(reportTypes.getString(FUEL_LEVEL_GRAPH), "fuellevel_graph");
            values.put(reportTypes.getString(TEMPERATURE_GRAPH), "temperature_graph");
            values.put(reportTypes.getString(SENSOR_GRAPH), "sensor_graph");
            values.put(reportTypes.getString(ROUTES), "routes");
            values.put(reportTypes.getString(ROUTES_WITH_STOPS), "routes_stops");
            values.put(reportTypes.getString(IMAGE_GALLERY), "image_gallery");
            // Example: if the object holds "Routes" under ROUTES, passing "Routes" returns
            // "routes"; a text not in the map gives null.
            return values.get(reportType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after the exception, since a successful lookup returns inside the try.
        return null;
    }
    /**
     * Returns the thirty texts in the same order as the puts in getReportTypeValues, so index i
     * here and the i-th put there describe the same report. Returns null if any key is missing.
     */
    public static String[] getReportTypes(JSONObject reportTypes) {
        try {
            // The order is fixed by this literal, so adding a report needs a matching put above to
            // keep the two lists aligned.
            return new String[]{
                    reportTypes.getString(GENERAL_INFORMATION),
                    reportTypes.getString(GENERAL_INFORMATION_MERGED),
                    reportTypes.getString(OBJECT_INFORMATION),
                    reportTypes.getString(CURRENT_POSITION),
                    reportTypes.getString(CURRENT_POSITION_OFFLINE),
                    reportTypes.getString(DRIVES_AND_STOPS),
                    reportTypes.getString(TRAVEL_SHEET),
                    reportTypes.getString(MILEAGE_DAILY),
                    reportTypes.getString(OVERSPEEDS),
                    reportTypes.getString(UNDERSPEEDS),
                    reportTypes.getString(ZONE_IN_OUT),
                    reportTypes.getString(EVENTS),
                    reportTypes.getString(SERVICE),
                    reportTypes.getString(FUEL_FILLINGS),
                    reportTypes.getString(FUEL_THEFTS),
                    reportTypes.getString(LOGIC_SENSORS),
                    reportTypes.getString(DRIVER_BEHAVIOR_RAG_BY_DRIVER),
                    reportTypes.getString(DRIVER_BEHAVIOR_RAG_BY_OBJECT),
                    reportTypes.getString(TASKS),
                    reportTypes.getString(RFID_AND_IBUTTON_LOGBOOK),
                    reportTypes.getString(DIAGNOSTIC_TROUBLE_CODES),
                    reportTypes.getString(SPEED_GRAPH),
                    reportTypes.getString(ALTITUDE_GRAPH),
                    reportTypes.getString(IGNITION_ACC),
                    reportTypes.getString(FUEL_LEVEL_GRAPH),
                    reportTypes.getString(TEMPERATURE_GRAPH),
                    reportTypes.getString(SENSOR_GRAPH),
                    reportTypes.getString(ROUTES),
                    reportTypes.getString(ROUTES_WITH_STOPS),
                    reportTypes.getString(IMAGE_GALLERY)
            };
        } catch (JSONException e) {
            // One missing key discards the whole array rather than leaving a gap.
            e.printStackTrace();
        }
        return null;
    }
}
