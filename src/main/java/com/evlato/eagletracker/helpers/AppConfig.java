/*
 * Holds fixed app-wide strings: server and web page addresses, contact and chat links, demo login
 * values, key names whose value equals their own name, and report labels.
 */
package com.evlato.eagletracker.helpers;

public class AppConfig {
    public static final String BASE_URL = "https://tracking.example";


       public static final String REGISTRATION_URL = "https://gps.tracking.example/#register";

    /**
     * Has the tel: scheme, so it works as a dial URI as is; HOTLINE_SUPPORT holds only the digits.
     */
    public static final String CALL_NUMBER = "tel:+15550100000";

    /**
     * Endpoint of the OpenWeatherMap current-weather API. It carries no query string, so the
     * caller must add the location and key.
     */
    public static final String WEATHER_API_URL = "http://api.openweathermap.org/data/2.5/weather";
    public static final String WESITE_LIVE_BOT = "https://tawk.to/chat/YOUR_TAWK_PROPERTY_ID/default";

    /**
     * Username and password pair for the demo login.
     */
    public static final String DEMO_USERNAME = "YOUR_DEMO_USERNAME";
    public static final String DEMO_PASSWORD = "YOUR_DEMO_PASSWORD";

    public static final String DEALER = "https://fleetvendor.example/user_registration";
    public static final String KNOW_MORE = "https://track.fleetvendor.example/";
    public static final String HOTLINE_SUPPORT = "15550100000";
    public static final String EMAIL_SUPPORT = "support@fleetvendor.example";
    /**
     * The WhatsApp link carries both the phone number and a prefilled message, with spaces written
     * as +.
     */
    public static final String WHATSAPP_CHAT = "https://api.whatsapp.com/send?phone=+15550100000&text=I+am+interested+in+your+service+contact+me";
    public static final String VIBER_MESSENGER = "https://invite.viber.com/?g2=YOUR_VIBER_INVITE_ID&lang=en";
    public static final String IMO_MESSENGER = "https://groups.imo.im/YOUR_IMO_GROUP_ID";

    public static final String PRICING = "http://fleetvendor.example/price_lis";
    public static final String PAY_NOW = "http://fleetvendor.example/Pay_bill";


    /**
     * Ends with a slash, so a file name can be appended directly.
     */
    public static final String BASE_IMAGE_URL = "https://gps.tracking.example/data/img/";

    /**
     * Each of these key strings equals its own constant name.
     */
    public static final String TOTAL_KM = "TOTAL_KM";
    public static final String END_ADDRESS = "END_ADDRESS";
    public static final String START_ADDRESS = "START_ADDRESS";
    public static final String FN_OBJECT_FETCHED = "FN_OBJECT_FETCHED";

    public static final String URL = "URL";
    public static final String IMEI = "IMEI";
    public static final String DEVICE_NAME = "DEVICE_NAME";
    public static final String TASK_PRIORITY = "TASK_PRIORITY";
    public static final String OBJECT_NAME = "OBJECT_NAME";
    public static final String TASK_STATUS = "TASK_STATUS";
    public static final String TASK_ID = "TASK_ID";
    public static final String TASK_NAME = "TASK_NAME";


    /**
     * Report labels carry their unit in parentheses, e.g. kph, hours or liters.
     */
    public static final String DISTANCE_REPORT = "Distance Report (km)";
    public static final String STOP_DURATION = "Stop Duration (hour)";
    public static final String MOVE_DURATION = "Move Duration (hour)";
    public static final String TOP_SPEED = "Top Speed (kph)";
    public static final String AVERAGE_SPEED = "Average Speed (kph)";
    public static final String OVERSPEED_COUNT = "Overspeed Count (number)";
    public static final String STOP_COUNT = "Stop Count (number)";
    public static final String ENGINE_IDLE = "Engine Idle (hours)";
    public static final String ENGINE_WORK = "Engine Work (hours)";
    public static final String FUEL_CONSUMPTION = "Fuel Consumption (liters)";
    public static final String FUEL_COST = "Fuel Cost (EUR)";
    public static final String AVG_FUEL = "Avg. fuel cons. (100 km) (liters)";
    /**
     * Plain period values, not labels with units.
     */
    public static final String DAY = "DAY";
    public static final String MONTHLY_PERIOD = "Monthly";
}
