/*
 * Stand-in for the fleet-tracking portal (a GPS server that commands trackers, which can't be had
 * here) and for the weather service the app calls. It answers every call the app makes from the
 * data file it is given (stubs/portal-data.json, times kept as day offsets from today) and from what
 * the app sends: tasks, services, messages, settings and the language are stored; routes, stops,
 * drives, reports, maintenance "left" values and addresses are computed for the imei, dates and
 * items asked. Its billing part answers unpaid: no purchases, unless a test adds one through
 * /stub/purchase. /stub/reset reloads the data file (tests only).
 *
 * Usage: PortalServer keys <dir>              makes dir/portal.p12 and dir/truststore.p12 (keytool)
 *        PortalServer serve <dir> <data.json> HTTPS on 127.0.0.1:443, HTTP on 127.0.0.1:80
 */

import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class PortalServer {
    private static final String PASSWORD = "changeit";
    private static final String HOSTS = "fleetportal.example,tracking-portal.example,tracker-portal.example,"
            + "fleet-server.example,fleet-portal.example,tracking.example,gps.tracker.example,gps.tracking.example,"
            + "billing.example,api.openweathermap.org,openweathermap.org,localhost";
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final String NOTHING = "Nothing has been found on your request.";

    private final Path dataFile;
    private final Path images;
    private final Set<String> sessions = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private JSONObject data;
    private int nextId = 1000;

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args[1]);
        if (args[0].equals("keys")) {
            makeKeys(dir);
            return;
        }
        makeKeys(dir);
        PortalServer portal = new PortalServer(Path.of(args[2]));
        try {
            portal.start(dir.resolve("portal.p12"));
        } catch (BindException e) {
            System.out.println("Portal stand-in: ports 443/80 taken, one is running already");
            return;
        }
        System.out.println("Portal stand-in listening on 127.0.0.1:443 (https) and 127.0.0.1:80 (http)");
    }

    PortalServer(Path dataFile) throws IOException, JSONException {
        this.dataFile = dataFile;
        this.images = dataFile.resolveSibling("img");
        reset();
    }

    private synchronized void reset() throws IOException, JSONException {
        data = new JSONObject(Files.readString(dataFile));
    }

    /**
     * A self-signed certificate for every host the app names, and a trust store holding it.
     */
    static void makeKeys(Path dir) throws Exception {
        Path keys = dir.resolve("portal.p12");
        if (Files.exists(keys)) return;
        Files.createDirectories(dir);
        String san = "SAN=ip:127.0.0.1,dns:" + HOSTS.replace(",", ",dns:");
        keytool("-genkeypair", "-alias", "portal", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=fleetportal.example", "-ext", san, "-storetype", "PKCS12",
                "-keystore", keys.toString(), "-storepass", PASSWORD);
        keytool("-exportcert", "-alias", "portal", "-keystore", keys.toString(), "-storepass", PASSWORD,
                "-file", dir.resolve("portal.cer").toString());
        keytool("-importcert", "-noprompt", "-alias", "portal", "-file", dir.resolve("portal.cer").toString(),
                "-storetype", "PKCS12", "-keystore", dir.resolve("truststore.p12").toString(), "-storepass", PASSWORD);
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + command);
        }
    }

    void start(Path keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", SSLContext.getDefault().getProvider().getName());
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        for (HttpServer server : List.of(https, http)) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    // ---------------------------------------------------------------- requests

    private static final class Reply {
        int code = 200;
        String type = "text/html; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new HashMap<>();

        Reply text(String text) {
            body = text.getBytes(StandardCharsets.UTF_8);
            return this;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply = new Reply();
        try {
            Map<String, String> p = params(exchange);
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            synchronized (this) {
                route(path, name, p, cookie(exchange), reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply.code = 500;
            reply.text("ERROR " + e);
        }
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private void route(String path, String name, Map<String, String> p, String session, Reply reply) throws Exception {
        String cmd = p.getOrDefault("cmd", "");
        if (path.startsWith("/stub/")) {
            if (name.equals("reset")) reset();
            if (name.equals("purchase")) addPurchase(p);
            reply.text("OK");
        } else if (path.startsWith("/data/img/") || path.startsWith("/img/w/")) {
            Path file = images.resolve(name);
            if (Files.exists(file) && !name.contains("..")) {
                reply.type = "image/png";
                reply.body = Files.readAllBytes(file);
            } else {
                reply.code = 404;
            }
        } else if (path.equals("/data/2.5/weather")) {
            reply.type = "application/json";
            reply.text(weather(p).toString());
        } else if (name.equals("gc_post.php")) {
            JSONObject place = nearestPlace(p.get("lat"), p.get("lng"));
            reply.text(JSONObject.quote(place == null ? "" : place.getString("name")));
        } else if (name.equals("fn_connect.php")) {
            connect(cmd, p, reply);
        } else if (name.equals("Pay_bill") || path.startsWith("/invoice/")) {
            reply.text("<html><body><h3>Billing</h3><p>" + (name.equals("Pay_bill")
                    ? "Nothing has been paid." : "Invoice " + name) + "</p></body></html>");
        } else if (!name.startsWith("fn_")) {
            reply.code = 404;
        } else if (session == null || !sessions.contains(session)) {
            reply.text("");
        } else if (name.equals("fn_saveas.php")) {
            saveAs(p, reply);
        } else {
            reply.text(call(name, cmd, p));
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), p);
        decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void decode(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String cookie(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("gs_sess")) return kv[1];
            }
        }
        return null;
    }

    private void connect(String cmd, Map<String, String> p, Reply reply) throws JSONException {
        JSONObject user = data.getJSONObject("user");
        if (cmd.equals("login")) {
            if (user.getString("email").equalsIgnoreCase(p.getOrDefault("username", ""))
                    && user.getString("password").equals(p.get("password"))) {
                byte[] token = new byte[16];
                random.nextBytes(token);
                String session = String.format("%032x", new java.math.BigInteger(1, token));
                sessions.add(session);
                reply.headers.put("Set-Cookie", "gs_sess=" + session + "; path=/");
                reply.text("OK");
            } else {
                reply.code = 401;
                reply.text("ERROR_WRONG_LOGIN");
            }
        } else if (cmd.equals("recover_url")) {
            reply.text(user.getString("email").equalsIgnoreCase(p.getOrDefault("email", "")) ? "OK" : "ERROR_EMAIL_NOT_FOUND");
        }
    }

    private String call(String name, String cmd, Map<String, String> p) throws Exception {
        switch (name) {
            case "fn_settings.php":
                return settings(cmd, p);
            case "fn_settings.objects.php":
                return objectSettings().toString();
            case "fn_objects.php":
                return objects().toString();
            case "fn_events.php":
                return events(cmd, p);
            case "fn_history.php":
                return history(p).toString();
            case "fn_reports.gen.php":
                return Base64.getEncoder().encodeToString(report(p).getBytes(StandardCharsets.UTF_8));
            case "fn_chat.php":
                return chat(cmd, p);
            case "fn_cmd.php":
                return commands().toString();
            case "fn_tasks.php":
                return tasks(cmd, p);
            case "fn_img.php":
                return images().toString();
            case "fn_maintenance.php":
                return maintenance(cmd, p);
            case "fn_lng.php":
                JSONObject languages = data.getJSONObject("languages");
                String language = data.getJSONObject("user").getJSONObject("settings").getString("language");
                JSONObject texts = languages.optJSONObject(language);
                return (texts != null ? texts : languages.getJSONObject("english")).toString();
            case "fn_billing.php":
                return billing();
            default:
                return "";
        }
    }

    // ---------------------------------------------------------------- devices and routes

    private static final class Point {
        LocalDateTime time;
        double lat, lng;
        int altitude, angle, speed;
        JSONObject params;

        boolean engineOn() {
            return params.optString("acc", "1").equals("1");
        }

        JSONArray toRoute() throws JSONException {
            return new JSONArray().put(time.format(DT)).put(lat).put(lng).put(altitude).put(angle).put(speed).put(params);
        }
    }

    private List<JSONObject> devices() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray devices = data.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) list.add(devices.getJSONObject(i));
        return list;
    }

    private JSONObject device(String imei) throws JSONException {
        for (JSONObject d : devices()) {
            if (d.getString("imei").equals(imei)) return d;
        }
        return null;
    }

    private static LocalDateTime at(int dayOffset, String time) {
        return LocalDate.now().plusDays(dayOffset).atTime(LocalTime.parse(time));
    }

    /**
     * All of a device's points, in time order.
     */
    private static List<Point> points(JSONObject device) throws JSONException {
        List<Point> list = new ArrayList<>();
        JSONObject routes = device.getJSONObject("routes");
        for (String day : routes.keySet()) {
            JSONArray route = routes.getJSONArray(day);
            for (int i = 0; i < route.length(); i++) {
                JSONArray r = route.getJSONArray(i);
                Point pt = new Point();
                pt.time = at(Integer.parseInt(day), r.getString(0));
                pt.lat = r.getDouble(1);
                pt.lng = r.getDouble(2);
                pt.altitude = r.getInt(3);
                pt.angle = r.getInt(4);
                pt.speed = r.getInt(5);
                pt.params = r.getJSONObject(6);
                list.add(pt);
            }
        }
        list.sort(Comparator.comparing(pt -> pt.time));
        return list;
    }

    private static List<Point> points(JSONObject device, LocalDateTime from, LocalDateTime to) throws JSONException {
        List<Point> list = new ArrayList<>();
        if (device == null || from == null || to == null) return list;
        for (Point pt : points(device)) {
            if (!pt.time.isBefore(from) && !pt.time.isAfter(to)) list.add(pt);
        }
        return list;
    }

    /**
     * Dates as the app sends them: "yyyy-MM-dd HH:mm:ss", "HH : mm" times, or a date alone;
     * an out-of-range day (e.g. the 32nd) rolls over.
     */
    private static LocalDateTime parse(String text) {
        if (text == null) return null;
        try {
            String t = text.trim().replaceAll("\\s*:\\s*", ":");
            String[] parts = t.split("\\s+");
            String[] ymd = parts[0].split("-");
            LocalDateTime day = LocalDate.of(Integer.parseInt(ymd[0]), 1, 1)
                    .plusMonths(Integer.parseInt(ymd[1]) - 1).plusDays(Integer.parseInt(ymd[2]) - 1).atStartOfDay();
            if (parts.length > 1) {
                String[] hms = parts[1].split(":");
                day = day.plusHours(Integer.parseInt(hms[0])).plusMinutes(hms.length > 1 ? Integer.parseInt(hms[1]) : 0)
                        .plusSeconds(hms.length > 2 ? Integer.parseInt(hms[2]) : 0);
            }
            return day;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double km(Point a, Point b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static double km(List<Point> pts, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) sum += km(pts.get(i), pts.get(i + 1));
        return sum;
    }

    private static long seconds(Point a, Point b) {
        return Duration.between(a.time, b.time).getSeconds();
    }

    static String duration(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (h > 0) return h + " h " + m + " min " + s + " s";
        if (m > 0) return m + " min " + s + " s";
        return s + " s";
    }

    private static String decimals(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Stops: runs of standing points lasting at least minSeconds, as [first, last] indexes.
     */
    private static List<int[]> stops(List<Point> pts, long minSeconds) {
        List<int[]> stops = new ArrayList<>();
        int i = 0;
        while (i < pts.size()) {
            if (pts.get(i).speed > 0) {
                i++;
                continue;
            }
            int j = i;
            while (j + 1 < pts.size() && pts.get(j + 1).speed == 0) j++;
            if (j > i && seconds(pts.get(i), pts.get(j)) >= minSeconds) stops.add(new int[]{i, j});
            i = j + 1;
        }
        return stops;
    }

    /**
     * Drives: the moving stretches between the stops, as [first, last] indexes.
     */
    private static List<int[]> drives(List<Point> pts, List<int[]> stops) {
        List<int[]> drives = new ArrayList<>();
        int start = 0;
        List<int[]> bounds = new ArrayList<>(stops);
        bounds.add(new int[]{pts.size() - 1, pts.size() - 1});
        for (int[] stop : bounds) {
            int end = stop[0];
            boolean moved = false;
            for (int k = start; k <= end; k++) moved |= pts.get(k).speed > 0;
            if (end > start && moved) drives.add(new int[]{start, end});
            start = stop[1];
        }
        return drives;
    }

    private static int topSpeed(List<Point> pts, int from, int to) {
        int top = 0;
        for (int i = from; i <= to; i++) top = Math.max(top, pts.get(i).speed);
        return top;
    }

    private static int avgSpeed(List<Point> pts, int from, int to) {
        int sum = 0, n = 0;
        for (int i = from; i <= to; i++) {
            if (pts.get(i).speed > 0) {
                sum += pts.get(i).speed;
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    private JSONObject history(Map<String, String> p) throws JSONException {
        List<Point> pts = points(device(p.get("imei")), parse(p.get("dtf")), parse(p.get("dtt")));
        long minStop = 60L * intOr(p.get("min_stop_duration"), 1);
        JSONArray route = new JSONArray(), stops = new JSONArray(), drives = new JSONArray();
        for (Point pt : pts) route.put(pt.toRoute());
        List<int[]> stopList = pts.isEmpty() ? List.of() : stops(pts, minStop);
        for (int[] s : stopList) {
            Point a = pts.get(s[0]), b = pts.get(s[1]);
            stops.put(new JSONArray().put(s[0]).put(s[1]).put(a.lat).put(a.lng).put(a.altitude).put(a.angle)
                    .put(a.time.format(DT)).put(b.time.format(DT)).put(duration(seconds(a, b))));
        }
        long driving = 0;
        for (int[] d : pts.isEmpty() ? List.<int[]>of() : drives(pts, stopList)) {
            Point a = pts.get(d[0]), b = pts.get(d[1]);
            driving += seconds(a, b);
            drives.put(new JSONArray().put(d[0]).put(d[1]).put(new JSONArray().put(a.lat).put(a.lng))
                    .put(new JSONArray().put(b.lat).put(b.lng)).put(a.time.format(DT)).put(b.time.format(DT))
                    .put(duration(seconds(a, b))).put(decimals(km(pts, d[0], d[1])))
                    .put(topSpeed(pts, d[0], d[1])).put(avgSpeed(pts, d[0], d[1])));
        }
        int last = pts.size() - 1;
        return new JSONObject().put("route", route).put("stops", stops).put("drives", drives)
                .put("route_length", pts.isEmpty() ? "0.00" : decimals(km(pts, 0, last)))
                .put("drives_duration", duration(driving))
                .put("top_speed", pts.isEmpty() ? "0" : String.valueOf(topSpeed(pts, 0, last)))
                .put("avg_speed", pts.isEmpty() ? "0" : String.valueOf(avgSpeed(pts, 0, last)));
    }

    private static int intOr(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private JSONObject objectSettings() throws JSONException {
        JSONObject all = new JSONObject();
        for (JSONObject d : devices()) {
            all.put(d.getString("imei"), new JSONArray().put(d.getString("name"))
                    .put(LocalDate.now().plusDays(d.getInt("expire_days")).format(DAY))
                    .put(d.getString("sim")).put(d.getString("plate")).put(d.getString("model"))
                    .put(d.getJSONObject("sensors")));
        }
        return all;
    }

    private JSONObject objects() throws JSONException {
        JSONObject all = new JSONObject();
        for (JSONObject d : devices()) {
            List<Point> pts = points(d);
            Point last = pts.get(pts.size() - 1);
            JSONObject params = new JSONObject(d.getJSONObject("params").toString());
            for (String k : last.params.keySet()) params.put(k, last.params.opt(k));
            String st = last.time.toLocalDate().isBefore(LocalDate.now()) ? "off"
                    : last.speed > 0 ? "m" : last.engineOn() ? "i" : "s";
            String ststr = Map.of("off", "Offline", "m", "Moving", "i", "Idle", "s", "Stopped").get(st);
            all.put(d.getString("imei"), new JSONObject().put("st", st).put("ststr", ststr)
                    .put("d", new JSONArray().put(last.time.format(DT)).put(last.time.format(DT)).put(last.lat)
                            .put(last.lng).put(last.altitude).put(last.angle).put(last.speed).put(params))
                    .put("odometer", d.getInt("odometer") + " km").put("engine_hours", d.getInt("engine_hours") + " h")
                    .put("gps", st.equals("off") ? "No signal" : "Valid")
                    .put("connection", st.equals("off") ? "Offline" : "Online"));
        }
        return all;
    }

    // ---------------------------------------------------------------- reports

    private String report(Map<String, String> p) throws JSONException {
        JSONObject device = device(p.get("imei"));
        LocalDateTime from = parse(p.get("dtf")), to = parse(p.get("dtt"));
        List<Point> pts = points(device, from, to);
        String type = p.getOrDefault("type", "");
        String table;
        if (pts.isEmpty()) {
            table = null;
        } else if (type.equals("general")) {
            StringBuilder rows = new StringBuilder();
            for (String item : p.getOrDefault("data_items", "").split(",")) {
                if (item.isBlank()) continue;
                String[] row = generalItem(item.trim(), device, pts, intOr(p.get("stop_duration"), 1));
                rows.append("<tr><td><strong>").append(row[0]).append(":</strong></td><td>").append(row[1]).append("</td></tr>");
            }
            table = "<table>" + rows + "</table>";
        } else if (type.equals("drives_stops")) {
            table = drivesStops(pts, 60L * intOr(p.get("stop_duration"), 1));
        } else if (type.equals("events")) {
            table = eventRows(device, from, to);
        } else if (type.equals("logic_sensors")) {
            List<String> items = List.of(p.getOrDefault("data_items", "").split(","));
            table = logicSensors(device, pts, p.getOrDefault("sensor_names", ""),
                    items.contains("deactivation_time") && !items.contains("activation_time"));
        } else {
            table = null;
        }
        String name = device == null ? "" : device.getString("name");
        String head = "<h3>Report</h3><hr/><table><tr><td><strong>Object:</strong></td><td>" + name
                + "</td></tr><tr><td><strong>Period:</strong></td><td>" + p.get("dtf") + " - " + p.get("dtt")
                + "</td></tr></table><br/><hr/>";
        return "<html><head><meta charset=\"utf-8\"><title>Report</title></head><body>" + head
                + (table == null ? "<p>" + NOTHING + "</p>" : table) + "</body></html>";
    }

    private String[] generalItem(String item, JSONObject device, List<Point> pts, int stopMinutes) throws JSONException {
        int last = pts.size() - 1;
        double length = km(pts, 0, last);
        long moving = 0, engine = 0, idle = 0;
        int overspeeds = 0;
        for (int i = 0; i < last; i++) {
            Point a = pts.get(i), b = pts.get(i + 1);
            boolean moves = a.speed > 0 || b.speed > 0;
            if (moves) moving += seconds(a, b);
            if (a.engineOn()) engine += seconds(a, b);
            if (a.engineOn() && !moves) idle += seconds(a, b);
        }
        int limit = device.getInt("speed_limit");
        for (int i = 0; i <= last; i++) {
            if (pts.get(i).speed > limit && (i == 0 || pts.get(i - 1).speed <= limit)) overspeeds++;
        }
        double fuel = length * device.getDouble("fuel_per_100km") / 100;
        String currency = data.getJSONObject("user").getJSONObject("settings").getString("currency");
        switch (item) {
            case "route_start":
                return new String[]{"Route start", pts.get(0).time.format(DT)};
            case "route_end":
                return new String[]{"Route end", pts.get(last).time.format(DT)};
            case "route_length":
                return new String[]{"Route length", decimals(length) + " km"};
            case "move_duration":
                return new String[]{"Move duration", duration(moving)};
            case "stop_duration":
                return new String[]{"Stop duration", duration(seconds(pts.get(0), pts.get(last)) - moving)};
            case "stop_count":
                return new String[]{"Stop count", String.valueOf(stops(pts, 60L * stopMinutes).size())};
            case "top_speed":
                return new String[]{"Top speed", topSpeed(pts, 0, last) + " kph"};
            case "avg_speed":
                return new String[]{"Average speed", avgSpeed(pts, 0, last) + " kph"};
            case "overspeed_count":
                return new String[]{"Overspeed count", String.valueOf(overspeeds)};
            case "fuel_consumption":
                return new String[]{"Fuel consumption", decimals(fuel) + " liters"};
            case "avg_fuel_consumption":
                return new String[]{"Avg. fuel cons. (100 km)", decimals(device.getDouble("fuel_per_100km")) + " liters"};
            case "fuel_cost":
                return new String[]{"Fuel cost", decimals(fuel * device.getDouble("fuel_price")) + " " + currency};
            case "engine_work":
                return new String[]{"Engine work", duration(engine)};
            case "engine_idle":
                return new String[]{"Engine idle", duration(idle)};
            case "odometer":
                return new String[]{"Odometer", Math.round(device.getInt("odometer") - laterKm(device, pts.get(last))) + " km"};
            case "engine_hours":
                return new String[]{"Engine hours", device.getInt("engine_hours") + " h"};
            case "driver":
                return new String[]{"Driver", device.getString("driver").isEmpty() ? "n/a" : device.getString("driver")};
            case "trailer":
                return new String[]{"Trailer", "n/a"};
            default:
                return new String[]{item, "n/a"};
        }
    }

    /**
     * Distance driven after a point: the odometer at that point is the current one less this.
     */
    private static double laterKm(JSONObject device, Point point) throws JSONException {
        List<Point> all = points(device);
        int from = 0;
        while (from < all.size() && all.get(from).time.isBefore(point.time)) from++;
        return from >= all.size() ? 0 : km(all, from, all.size() - 1);
    }

    private static String drivesStops(List<Point> pts, long minStop) throws JSONException {
        StringBuilder rows = new StringBuilder("<tr><th>Status</th><th>Start</th><th>End</th><th>Duration</th>"
                + "<th>Route length</th><th>Top speed</th><th>Average speed</th></tr>");
        List<int[]> stops = stops(pts, minStop);
        List<int[]> parts = new ArrayList<>(stops);
        parts.addAll(drives(pts, stops));
        parts.sort(Comparator.comparingInt(x -> x[0]));
        for (int[] part : parts) {
            boolean stop = stops.contains(part);
            Point a = pts.get(part[0]), b = pts.get(part[1]);
            rows.append("<tr><td>").append(stop ? "Stopped" : "Moving").append("</td><td>").append(a.time.format(DT))
                    .append("</td><td>").append(b.time.format(DT)).append("</td><td>").append(duration(seconds(a, b)))
                    .append("</td><td>").append(stop ? "" : decimals(km(pts, part[0], part[1])) + " km")
                    .append("</td><td>").append(stop ? "" : topSpeed(pts, part[0], part[1]) + " kph")
                    .append("</td><td>").append(stop ? "" : avgSpeed(pts, part[0], part[1]) + " kph").append("</td></tr>");
        }
        return "<table class=\"report\">" + rows + "</table>";
    }

    private String eventRows(JSONObject device, LocalDateTime from, LocalDateTime to) throws JSONException {
        StringBuilder rows = new StringBuilder();
        for (JSONObject e : sortedEvents()) {
            LocalDateTime t = at(e.getInt("day"), e.getString("time"));
            if (!e.getString("imei").equals(device.getString("imei")) || t.isBefore(from) || t.isAfter(to)) continue;
            Point pt = pointAt(device, t);
            rows.insert(0, "<tr><td>" + t.format(DT) + "</td><td>" + e.getString("name") + "</td><td>"
                    + pt.lat + " °, " + pt.lng + " °</td></tr>");
        }
        return rows.length() == 0 ? null
                : "<table class=\"report\"><tr><th>Time</th><th>Event</th><th>Position</th></tr>" + rows + "</table>";
    }

    private static String logicSensors(JSONObject device, List<Point> pts, String sensorNames, boolean deactivation) throws JSONException {
        JSONObject sensors = device.getJSONObject("sensors");
        String param = null;
        for (String id : sensors.keySet()) {
            JSONObject s = sensors.getJSONObject(id);
            if (s.getString("result_type").equals("logic") && (sensorNames.isEmpty()
                    || List.of(sensorNames.split(",")).contains(s.getString("name")))) {
                param = s.getString("param");
                break;
            }
        }
        if (param == null) return null;
        StringBuilder rows = new StringBuilder();
        String before = deactivation ? "1" : "0";
        for (int i = 1; i < pts.size(); i++) {
            String was = pts.get(i - 1).params.optString(param), now = pts.get(i).params.optString(param);
            if (was.equals(before) && !now.equals(before) && !now.isEmpty()) {
                rows.append("<tr><td>").append(pts.get(i).time.format(DT)).append("</td></tr>");
            }
        }
        return "<table class=\"report\"><tr><th>" + (deactivation ? "Deactivation time" : "Activation time")
                + "</th></tr>" + rows + "</table>";
    }

    /**
     * fn_saveas.php answers with the decoded report, as HTML or as a PDF of its tables.
     */
    private static void saveAs(Map<String, String> p, Reply reply) throws Exception {
        String html = new String(Base64.getMimeDecoder().decode(p.getOrDefault("content", "")), StandardCharsets.UTF_8);
        if (!"pdf".equals(p.get("format"))) {
            reply.text(html);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        com.lowagie.text.Document pdf = new com.lowagie.text.Document();
        PdfWriter.getInstance(pdf, out);
        pdf.open();
        org.jsoup.nodes.Document doc = Jsoup.parse(html);
        pdf.add(new Paragraph(doc.title()));
        for (Element p2 : doc.select("body > p")) pdf.add(new Paragraph(p2.text()));
        for (Element table : doc.select("table")) {
            int columns = 1;
            for (Element tr : table.select("tr")) columns = Math.max(columns, tr.children().size());
            PdfPTable t = new PdfPTable(columns);
            for (Element tr : table.select("tr")) {
                for (int c = 0; c < columns; c++) t.addCell(c < tr.children().size() ? tr.child(c).text() : "");
            }
            pdf.add(t);
        }
        pdf.close();
        reply.type = "application/pdf";
        reply.body = out.toByteArray();
    }

    // ---------------------------------------------------------------- events, places, weather

    private List<JSONObject> sortedEvents() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray events = data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) list.add(events.getJSONObject(i));
        list.sort(Comparator.comparing(e -> at(e.optInt("day"), e.optString("time"))));
        return list;
    }

    private static Point pointAt(JSONObject device, LocalDateTime time) throws JSONException {
        Point found = null;
        for (Point pt : points(device)) {
            if (found == null || !pt.time.isAfter(time)) found = pt;
        }
        return found;
    }

    private JSONObject eventJson(JSONObject e) throws JSONException {
        JSONObject device = device(e.getString("imei"));
        LocalDateTime t = at(e.getInt("day"), e.getString("time"));
        Point pt = pointAt(device, t);
        return new JSONObject().put("event_id", e.getString("id")).put("name", e.getString("name"))
                .put("event_desc", e.getString("desc")).put("imei", device.getString("imei"))
                .put("object_name", device.getString("name")).put("dt_tracker", t.format(DT))
                .put("lat", String.valueOf(pt.lat)).put("lng", String.valueOf(pt.lng))
                .put("altitude", String.valueOf(pt.altitude)).put("angle", String.valueOf(pt.angle))
                .put("speed", String.valueOf(pt.speed));
    }

    private String events(String cmd, Map<String, String> p) throws JSONException {
        List<JSONObject> events = sortedEvents();
        switch (cmd) {
            case "load_event_data":
                for (JSONObject e : events) {
                    if (e.getString("id").equals(p.get("event_id"))) return eventJson(e).toString();
                }
                return "";
            case "load_last_event":
                return events.isEmpty() ? "" : eventJson(events.get(events.size() - 1)).toString();
            case "load_event_list":
                List<JSONArray> cells = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                for (int i = events.size() - 1; i >= 0 && cells.size() < intOr(p.get("rows"), 50); i--) {
                    JSONObject e = eventJson(events.get(i));
                    ids.add(e.getString("event_id"));
                    cells.add(new JSONArray().put(e.getString("dt_tracker")).put(e.getString("object_name"))
                            .put(e.getString("event_desc")));
                }
                return grid(ids, cells).toString();
            default:
                return "";
        }
    }

    private static JSONObject grid(List<String> ids, List<JSONArray> cells) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < ids.size(); i++) rows.put(new JSONObject().put("id", ids.get(i)).put("cell", cells.get(i)));
        return new JSONObject().put("page", 1).put("total", 1).put("records", ids.size()).put("rows", rows);
    }

    private JSONObject nearestPlace(String lat, String lng) throws JSONException {
        JSONObject best = null;
        try {
            Point at = new Point();
            at.lat = Double.parseDouble(lat);
            at.lng = Double.parseDouble(lng);
            double bestKm = Double.MAX_VALUE;
            JSONArray places = data.getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                Point pl = new Point();
                pl.lat = places.getJSONObject(i).getDouble("lat");
                pl.lng = places.getJSONObject(i).getDouble("lng");
                if (km(at, pl) < bestKm) {
                    bestKm = km(at, pl);
                    best = places.getJSONObject(i);
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return best;
    }

    private JSONObject weather(Map<String, String> p) throws JSONException {
        JSONObject place = nearestPlace(p.get("lat"), p.get("lon"));
        // The error body has OpenWeatherMap's shape, but the HTTP status stays 200 here, where the
        // real service answers 400. This error also comes back when no place is stored. Any
        // parseable lat and lon, even out of range, pick the nearest stored place instead of being
        // rejected.
        if (place == null) return new JSONObject().put("cod", "400").put("message", "wrong latitude");
        JSONObject w = place.getJSONObject("weather");
        // Only name, weather main and icon, and main.temp are filled, where OpenWeatherMap returns
        // many more fields. appid and units are ignored, so temp is the stored value as is. The
        // real service checks the key and gives Kelvin unless units asks otherwise.
        return new JSONObject().put("cod", 200).put("name", place.getString("name"))
                .put("weather", new JSONArray().put(new JSONObject().put("main", w.getString("main")).put("icon", w.getString("icon"))))
                .put("main", new JSONObject().put("temp", w.getDouble("temp")));
    }

    // ---------------------------------------------------------------- settings, chat, commands, images

    private String settings(String cmd, Map<String, String> p) throws JSONException {
        JSONObject user = data.getJSONObject("user");
        JSONObject settings = user.getJSONObject("settings");
        switch (cmd) {
            case "load_user_data":
                return settings.toString();
            case "save_user_language":
                settings.put("language", p.getOrDefault("language", "english"));
                return "OK";
            case "save_user_settings":
                String old = p.getOrDefault("old_password", "");
                if (!old.isEmpty() && !old.equals(user.getString("password"))) return "Wrong old password";
                if (!old.isEmpty() && p.getOrDefault("new_password", "").isEmpty()) return "New password is empty";
                for (String key : settings.keySet().toArray(new String[0])) {
                    if (!p.containsKey(key)) continue;
                    Object value = settings.get(key) instanceof JSONObject ? new JSONObject(p.get(key)) : p.get(key);
                    settings.put(key, value);
                }
                if (p.containsKey("units")) {
                    String[] units = (p.get("units") + ",,").split(",");
                    settings.put("unit_distance", units[0]).put("unit_capacity", units[1]).put("unit_temperature", units[2]);
                }
                if (!old.isEmpty()) user.put("password", p.get("new_password"));
                return "OK";
            default:
                return "";
        }
    }

    private String chat(String cmd, Map<String, String> p) throws JSONException {
        JSONArray messages = data.getJSONArray("messages");
        switch (cmd) {
            case "load_chat_data":
                JSONObject dt = new JSONObject();
                for (JSONObject d : devices()) dt.put(d.getString("imei"), "");
                for (JSONObject m : sorted(messages, "day", "time")) {
                    dt.put(m.getString("imei"), at(m.getInt("day"), m.getString("time")).format(DT));
                }
                return new JSONObject().put("msg_dt", dt).toString();
            case "load_msgs":
                JSONObject out = new JSONObject();
                List<JSONObject> list = sorted(messages, "day", "time");
                int limit = intOr(p.get("msg_limit"), 40);
                for (int i = list.size() - 1; i >= 0 && out.length() < limit; i--) {
                    JSONObject m = list.get(i);
                    if (!m.getString("imei").equals(p.get("imei"))) continue;
                    out.put(m.getString("id"), new JSONObject().put("dt", at(m.getInt("day"), m.getString("time")).format(DT))
                            .put("m", m.getString("m")).put("s", m.getString("s")));
                }
                return out.toString();
            case "send_msg":
                if (device(p.get("imei")) == null || p.getOrDefault("msg", "").isEmpty()) return "ERROR";
                messages.put(new JSONObject().put("id", String.valueOf(nextId++)).put("imei", p.get("imei")).put("day", 0)
                        .put("time", LocalTime.now().withNano(0).toString()).put("m", p.get("msg")).put("s", "S"));
                return "OK";
            default:
                return "";
        }
    }

    private static List<JSONObject> sorted(JSONArray array, String day, String time) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        list.sort(Comparator.comparing(o -> at(o.optInt(day), o.optString(time))));
        return list;
    }

    private JSONObject commands() throws JSONException {
        List<String> ids = new ArrayList<>();
        List<JSONArray> cells = new ArrayList<>();
        List<JSONObject> list = sorted(data.getJSONArray("commands"), "day", "time");
        for (int i = list.size() - 1; i >= 0; i--) {
            JSONObject c = list.get(i);
            ids.add(String.valueOf(i + 1));
            cells.add(new JSONArray().put(at(c.getInt("day"), c.getString("time")).format(DT))
                    .put(device(c.getString("imei")).getString("name")).put(c.getString("command")));
        }
        return grid(ids, cells);
    }

    private JSONObject images() throws JSONException {
        List<String> ids = new ArrayList<>();
        List<JSONArray> cells = new ArrayList<>();
        List<JSONObject> list = sorted(data.getJSONArray("images"), "day", "time");
        for (int i = list.size() - 1; i >= 0; i--) {
            JSONObject img = list.get(i);
            JSONObject place = data.getJSONArray("places").getJSONObject(img.getInt("place"));
            ids.add(String.valueOf(i + 1));
            cells.add(new JSONArray().put(at(img.getInt("day"), img.getString("time")).format(DT))
                    .put(device(img.getString("imei")).getString("name")).put(img.getString("imei"))
                    .put(img.getString("file")).put(String.valueOf(place.getDouble("lat"))).put(String.valueOf(place.getDouble("lng"))));
        }
        return grid(ids, cells);
    }

    // ---------------------------------------------------------------- tasks and maintenance

    private JSONObject task(JSONObject t) throws JSONException {
        if (!t.has("start_place")) return t;
        JSONArray places = data.getJSONArray("places");
        JSONObject a = places.getJSONObject(t.getInt("start_place")), b = places.getJSONObject(t.getInt("end_place"));
        return new JSONObject(t.toString()).put("start_address", a.getString("name")).put("end_address", b.getString("name"))
                .put("start_lat", String.valueOf(a.getDouble("lat"))).put("start_lng", String.valueOf(a.getDouble("lng")))
                .put("end_lat", String.valueOf(b.getDouble("lat"))).put("end_lng", String.valueOf(b.getDouble("lng")))
                .put("start_from_dt", at(t.getInt("day"), t.getString("start_time")).format(DT))
                .put("end_from_dt", at(t.getInt("day"), t.getString("end_time")).format(DT));
    }

    private String tasks(String cmd, Map<String, String> p) throws JSONException {
        JSONArray tasks = data.getJSONArray("tasks");
        switch (cmd) {
            case "load_task_list":
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < tasks.length(); i++) list.add(task(tasks.getJSONObject(i)));
                list.sort(Comparator.comparing((JSONObject t) -> t.optString("start_from_dt")).reversed());
                List<String> ids = new ArrayList<>();
                List<JSONArray> cells = new ArrayList<>();
                for (JSONObject t : list) {
                    JSONObject device = device(t.getString("imei"));
                    ids.add(t.getString("id"));
                    cells.add(new JSONArray().put(t.getString("start_from_dt")).put(t.getString("name"))
                            .put(device == null ? "" : device.getString("name")).put(t.getString("start_address"))
                            .put(t.getString("end_address")).put(t.getString("priority")).put(t.getString("status")));
                }
                return grid(ids, cells).toString();
            case "load_task":
                for (int i = 0; i < tasks.length(); i++) {
                    if (tasks.getJSONObject(i).getString("id").equals(p.get("task_id"))) return task(tasks.getJSONObject(i)).toString();
                }
                return "";
            case "delete_task":
                return remove(tasks, p.get("task_id")) ? "OK" : "ERROR";
            case "save_task":
                if (device(p.get("imei")) == null || p.getOrDefault("name", "").isBlank()) return "ERROR";
                JSONObject t = new JSONObject().put("id", String.valueOf(nextId++));
                for (String key : List.of("imei", "name", "priority", "status", "start_address", "end_address", "start_lat",
                        "start_lng", "end_lat", "end_lng", "start_from_dt", "end_from_dt", "desc")) {
                    t.put(key, p.getOrDefault(key, ""));
                }
                tasks.put(t);
                return "OK";
            default:
                return "";
        }
    }

    private static boolean remove(JSONArray array, String id) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString("id").equals(id)) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    private static String left(long value, String unit) {
        return "<font color=\"" + (value < 0 ? "red" : "green") + "\">" + value + " " + unit + "</font>";
    }

    private String maintenance(String cmd, Map<String, String> p) throws JSONException {
        JSONArray services = data.getJSONArray("services");
        switch (cmd) {
            case "load_maintenance_list":
                List<String> ids = new ArrayList<>();
                List<JSONArray> cells = new ArrayList<>();
                for (int i = 0; i < services.length(); i++) {
                    JSONObject s = services.getJSONObject(i);
                    JSONObject device = device(s.getString("imei"));
                    long odoLeft = s.getLong("odo_last") + s.getLong("odo_interval") - device.getLong("odometer");
                    long enghLeft = s.getLong("engh_last") + s.getLong("engh_interval") - device.getLong("engine_hours");
                    long daysLeft = s.getLong("days_last") + s.getLong("days_interval");
                    boolean overdue = (s.getLong("odo_interval") > 0 && odoLeft < 0)
                            || (s.getLong("engh_interval") > 0 && enghLeft < 0) || (s.getLong("days_interval") > 0 && daysLeft < 0);
                    ids.add(s.getString("id"));
                    cells.add(new JSONArray().put(device.getString("name")).put(s.getString("name"))
                            .put(s.getLong("odo_interval") > 0 ? s.getLong("odo_interval") + " km" : "-")
                            .put(s.getLong("odo_interval") > 0 ? left(odoLeft, "km") : "-")
                            .put(s.getLong("engh_interval") > 0 ? s.getLong("engh_interval") + " h" : "-")
                            .put(s.getLong("engh_interval") > 0 ? left(enghLeft, "h") : "-")
                            .put(s.getLong("days_interval") > 0 ? s.getLong("days_interval") + " d" : "-")
                            .put(s.getLong("days_interval") > 0 ? left(daysLeft, "d") : "-")
                            .put(overdue ? "img/red.png" : "img/green.png"));
                }
                return grid(ids, cells).toString();
            case "delete_service":
                return remove(services, p.get("service_id")) ? "OK" : "ERROR";
            case "save_service":
                JSONObject device = device(p.get("imei"));
                if (device == null || p.getOrDefault("name", "").isBlank()) return "ERROR";
                services.put(new JSONObject().put("id", String.valueOf(nextId++)).put("imei", p.get("imei"))
                        .put("name", p.get("name"))
                        .put("odo_interval", intOr(p.get("odo_interval"), 0)).put("odo_last", device.getInt("odometer"))
                        .put("engh_interval", intOr(p.get("engh_interval"), 0)).put("engh_last", device.getInt("engine_hours"))
                        .put("days_interval", intOr(p.get("days_interval"), 0)).put("days_last", 0));
                return "OK";
            default:
                return "";
        }
    }

    // ---------------------------------------------------------------- billing

    private String billing() throws JSONException {
        StringBuilder html = new StringBuilder("<html><head><title>Purchases</title></head><body><div class=\"heading\">Purchases</div>");
        JSONArray purchases = data.getJSONArray("purchases");
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject b = purchases.getJSONObject(i);
            html.append("<div><div class=\"row2\"><div>").append(i + 1).append("</div><div>").append(b.getString("name"))
                    .append("</div><div>").append(b.getString("media")).append("</div><div>").append(b.getString("period"))
                    .append("</div><div>").append(b.getString("cost")).append("</div><div><a href=\"https://billing.example/invoice/")
                    .append(b.getString("id")).append("\">Invoice</a></div></div></div>");
        }
        return html.append("</body></html>").toString();
    }

    private void addPurchase(Map<String, String> p) throws JSONException {
        data.getJSONArray("purchases").put(new JSONObject().put("id", String.valueOf(nextId++))
                .put("name", p.getOrDefault("name", "Plan")).put("media", p.getOrDefault("media", "0"))
                .put("period", p.getOrDefault("period", "Monthly")).put("cost", p.getOrDefault("cost", "0")));
    }
}
