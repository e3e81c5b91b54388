// Stand-in for the company's server, which can't be had here. It serves the app's requests
// (https://localhost:PORT/android/...) over HTTPS with a certificate for localhost that the build
// makes (target/stub-server.p12), loads its drivers and trips from trips.json beside it, changes
// them as requests come in, answers from that state and logs a line a request.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
    private static final String[] TRIP_UPDATES = {"comments", "paperwork", "personal_belonging", "medication",
            "startMilage", "endMilage", "cancell_reason"};
    private final HttpsServer server;
    private final JSONObject drivers;
    private final JSONArray trips = new JSONArray();
    /** Where uploaded pictures (odometer photos, signatures) are saved. */
    public final File files;

    public StubServer(int port) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(
                System.getProperty("stub.data", "stubs/server/trips.json")).toPath()), StandardCharsets.UTF_8));
        drivers = data.getJSONObject("drivers");
        JSONObject defaults = data.getJSONObject("tripDefaults");
        JSONArray given = data.getJSONArray("trips");
        for (int i = 0; i < given.length(); i++) {
            JSONObject trip = new JSONObject(defaults.toString());
            for (Iterator<String> keys = given.getJSONObject(i).keys(); keys.hasNext(); ) {
                String key = keys.next();
                trip.put(key, given.getJSONObject(i).get(key));
            }
            trips.put(trip);
        }
        files = Files.createTempDirectory("stub-server").toFile();

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/android/", this::handle);
        server.start();
    }

    /** host:port, as the driver types it at login. */
    public String domain() {
        return "localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JSONObject driver(String code) {
        return drivers.optJSONObject(code);
    }

    public synchronized JSONObject trip(String tdid) {
        for (int i = 0; i < trips.length(); i++) {
            if (trips.optJSONObject(i).optString("tdid").equals(tdid)) {
                return trips.optJSONObject(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) {
        try {
            // the URL's values come first; the same ones repeated as parameters, and a POST body, add the rest
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String page = exchange.getRequestURI().getPath().substring("/android/".length());
            JSONObject reply;
            synchronized (this) {
                reply = answer(page, params);
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String page, Map<String, String> params) throws Exception {
        String action = params.getOrDefault("action", "");
        String driverID = params.getOrDefault("driverID", "");
        JSONObject driver = drivers.optJSONObject(driverID);
        JSONObject reply = new JSONObject().put("status", "false");
        String change = "nothing changed";
        if (driver == null) {
            change = "unknown driver";
        } else if (page.equals("driver_login.php") && action.equals("login")) {
            reply.put("status", "true");
            for (String key : new String[]{"fname", "lname", "showodometer", "odometerimage"}) {
                reply.put(key, driver.getString(key));
            }
        } else if (page.equals("driver_login.php") && (action.equals("clockin") || action.equals("clockout"))) {
            driver.put("clock", action.equals("clockin") ? "in" : "out");
            driver.put("mileage", params.getOrDefault("mileage", ""));
            driver.put("selected_value", params.getOrDefault("selected_value", ""));
            reply.put("status", "true");
            change = "clock " + driver.getString("clock") + ", mileage " + driver.getString("mileage")
                    + ", selected_value " + driver.getString("selected_value");
        } else if (page.equals("driver_schedule.php") && action.equals("getPendingSchedule_List")) {
            JSONArray userdata = new JSONArray(), userdata2 = new JSONArray();
            for (int i = 0; i < trips.length(); i++) {
                JSONObject trip = trips.getJSONObject(i);
                if (trip.getString("drv_id").equals(driverID)) {
                    (trip.optString("team", "0").equals("0") ? userdata : userdata2).put(trip);
                }
            }
            reply.put("status", userdata.length() > 0 ? "true" : "false").put("userdata", userdata);
            reply.put("status2", userdata2.length() > 0 ? "true" : "false").put("userdata2", userdata2);
        } else if (page.equals("driver_schedule.php") && action.equals("GetMessages")) {
            reply.put("status", "NoMessage").put("clockstatus", driver.getString("clock"));
        } else if (page.equals("driver_schedule.php")) {
            JSONObject trip = trip(params.getOrDefault("tripID", ""));
            if (trip == null || !trip.getString("drv_id").equals(driverID)) {
                change = "not the driver's trip";
            } else if (action.equals("updateAcknowledge_status") && trip.getString("status").equals("9")) {
                trip.put("status", "5").put("acknowledge_status", "1");
                reply.put("status", "true");
                change = "trip " + trip.getString("tdid") + " acknowledged: status 5";
            } else if (action.equals("denytrip_status")) {
                trip.put("drv_id", "").put("denied_by", driverID);
                reply.put("status", "true");
                change = "trip " + trip.getString("tdid") + " denied: off the driver's list";
            } else if (action.equals("updateCurrentTrip_Status")) {
                trip.put("status", params.get("tripstatus"));
                change = "trip " + trip.getString("tdid") + " status " + params.get("tripstatus");
                for (String key : TRIP_UPDATES) {
                    if (params.containsKey(key)) {
                        trip.put(key, params.get(key));
                        change += ", " + key + " " + params.get(key);
                    }
                }
                if (params.containsKey("signature")) {
                    File file = save("signature_" + trip.getString("tdid"), params.get("signature"));
                    trip.put("signature_file", file.getPath());
                    change += ", signature saved as " + file;
                }
                reply.put("status", "true");
            }
        } else if (page.equals("driver_message.php")) {
            driver.append("messages", params.getOrDefault("driverMessage", ""));
            reply.put("status", "true");
            change = "message kept: " + params.get("driverMessage");
        } else if (page.equals("odouploader.php")) {
            File file = save("odometer_" + driverID + "_" + params.get("enter_type"), params.getOrDefault("myFile", ""));
            driver.append("uploads", new JSONObject().put("enter_type", params.get("enter_type"))
                    .put("mileage", params.get("mileage")).put("file", file.getPath()));
            reply.put("status", "true");
            change = "odometer picture saved as " + file;
        }
        System.out.println("stub-server: " + page + " " + action + " driver " + driverID + ": " + change);
        return reply;
    }

    private File save(String name, String base64) throws Exception {
        File file = new File(files, name + "_" + System.nanoTime() + ".jpg");
        Files.write(file.toPath(), Base64.getMimeDecoder().decode(base64));
        return file;
    }

    /** Starts the stand-in on the port given (8443 without one) and keeps it running. */
    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("stub-server: listening on https://" + stub.domain() + "/android/");
    }
}
