/*
 * Stand-in for the app's own server (https://localhost/: cities, message, vehicles, radar) and for
 * openrouteservice (https://api.openrouteservice.org/v2/directions/<profile>). One small HTTPS
 * server on 127.0.0.1:443; the data comes from stubs/data/*.json, read on every request, and the
 * routes are computed from the request (points on the straight line).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers HTTPS requests on the loopback address, port 443, with JSON. Each request goes through
 * handle, which uses route to choose a handler by path; a thrown Fail, a malformed escape or any
 * other exception becomes a status and an {"error": ...} body. Cities, message and vehicles are
 * read from the data directory on each call, so changes to those files show without a restart.
 * Vehicle filters, the nearest vehicle for radar, and directions are computed from the form or
 * query parameters. The TLS key is loaded from the keystore named by the trust-store system
 * property, so that property must be set before start.
 */
public class StubServer {

    private static final double EARTH_RADIUS = 6371009;
    private static final int SEGMENTS = 10;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Path dataDir;

    /** Thrown by a handler to answer with a status and a JSON error. */
    private static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private StubServer(Path dataDir) throws Exception {
        this.dataDir = dataDir;
        String file = System.getProperty("javax.net.ssl.trustStore");
        if (file == null) {
            throw new IllegalStateException("javax.net.ssl.trustStore is not set");
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(file))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves stubs/data relative to the working directory. */
    public static StubServer start() {
        return start(Paths.get("stubs", "data"));
    }

    public static StubServer start(Path dataDir) {
        try {
            return new StubServer(dataDir);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            body = route(ex);
        } catch (Fail f) {
            status = f.status;
            body = error(f.getMessage());
        } catch (IllegalArgumentException e) { // a malformed %-escape
            status = 400;
            body = error(e.getMessage());
        } catch (Exception e) {
            status = 500;
            body = error(e.toString());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private String route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        switch (path) {
            case "/cities":
                need(method, "GET");
                return read("cities.json");
            case "/message":
                need(method, "GET");
                return read("message.json");
            case "/vehicles":
                if (method.equals("GET")) {
                    return read("vehicles.json");
                }
                need(method, "POST");
                return vehicles(form(ex));
            case "/radar":
                need(method, "POST");
                return radar(form(ex));
            default:
                // Unlike openrouteservice, which routes along roads and requires an API key, this
                // path checks no key and returns eleven evenly spaced points on the straight line
                // from start to end.
                if (path.startsWith("/v2/directions/")) {
                    need(method, "GET");
                    return directions(path.substring("/v2/directions/".length()), query(ex));
                }
                throw new Fail(404, "not found: " + path);
        }
    }

    private static void need(String method, String wanted) throws Fail {
        if (!method.equals(wanted)) {
            throw new Fail(405, "method not allowed: " + method);
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
    }

    private String vehicles(Map<String, List<String>> form) throws IOException {
        List<String> services = form.getOrDefault("service", Collections.emptyList());
        String city = first(form, "city");
        JsonArray out = new JsonArray();
        for (JsonElement e : vehicleArray()) {
            JsonObject v = e.getAsJsonObject();
            if ((services.isEmpty() || services.contains(str(v, "company")))
                    && (city == null || city.equals(str(v, "city")))) {
                out.add(v);
            }
        }
        return out.toString();
    }

    private String radar(Map<String, List<String>> form) throws Exception {
        double lat = number(form, "lat", 90);
        double lon = number(form, "lon", 180);
        int radius;
        try {
            radius = Integer.parseInt(first(form, "radius"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad radius: " + first(form, "radius"));
        }
        List<String> services = form.getOrDefault("service", Collections.emptyList());
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : vehicleArray()) {
            JsonObject v = e.getAsJsonObject();
            Double vLat = num(v, "lat");
            Double vLon = num(v, "lon");
            if (vLat == null || vLon == null || !services.contains(str(v, "company"))) {
                continue;
            }
            double d = haversine(lat, lon, vLat, vLon);
            if (d <= radius && d < bestDistance) {
                best = v;
                bestDistance = d;
            }
        }
        return best == null ? "{}" : best.toString();
    }

    private String directions(String profile, Map<String, List<String>> query) throws Fail {
        double speed;
        // Durations come from fixed speeds, 5 km/h on foot and 40 km/h by car, applied to the
        // great-circle distance, where openrouteservice derives them from the road network; for
        // example, 10 km on foot always gives 7200 s here.
        if (profile.equals("foot-walking") || profile.equals("foot-hiking")) {
            speed = 5 / 3.6;
        } else if (profile.equals("driving-car") || profile.equals("driving-hgv")) {
            speed = 40 / 3.6;
        } else {
            throw new Fail(400, "unknown profile: " + profile);
        }
        double[] start = point(first(query, "start"), "start");
        double[] end = point(first(query, "end"), "end");
        JsonArray coordinates = new JsonArray();
        for (int i = 0; i <= SEGMENTS; i++) {
            double f = (double) i / SEGMENTS;
            JsonArray p = new JsonArray();
            p.add(i == SEGMENTS ? end[0] : start[0] + (end[0] - start[0]) * f);
            p.add(i == SEGMENTS ? end[1] : start[1] + (end[1] - start[1]) * f);
            coordinates.add(p);
        }
        double distance = haversine(start[1], start[0], end[1], end[0]);
        JsonObject summary = new JsonObject();
        summary.addProperty("distance", distance);
        summary.addProperty("duration", distance / speed);
        JsonObject properties = new JsonObject();
        properties.add("summary", summary);
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "LineString");
        geometry.add("coordinates", coordinates);
        JsonObject feature = new JsonObject();
        feature.addProperty("type", "Feature");
        feature.add("geometry", geometry);
        feature.add("properties", properties);
        JsonArray features = new JsonArray();
        features.add(feature);
        JsonObject collection = new JsonObject();
        collection.addProperty("type", "FeatureCollection");
        collection.add("features", features);
        return collection.toString();
    }

    /** "lon,lat" as {lon, lat}. */
    private static double[] point(String value, String name) throws Fail {
        String[] parts = value == null ? new String[0] : value.split(",", -1);
        try {
            if (parts.length == 2) {
                double lon = Double.parseDouble(parts[0].trim());
                double lat = Double.parseDouble(parts[1].trim());
                if (Math.abs(lat) <= 90 && Math.abs(lon) <= 180) {
                    return new double[] {lon, lat};
                }
            }
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new Fail(400, "bad point " + name + ": " + value);
    }

    private JsonArray vehicleArray() throws IOException {
        return new JsonParser().parse(read("vehicles.json")).getAsJsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static double number(Map<String, List<String>> form, String key, double limit) throws Fail {
        String value = first(form, key);
        try {
            double d = Double.parseDouble(value);
            if (Math.abs(d) <= limit) {
                return d;
            }
        } catch (NullPointerException | NumberFormatException ignored) {
            // answered below
        }
        throw new Fail(400, "bad " + key + ": " + value);
    }

    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Map<String, List<String>> form(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, List<String>> query(HttpExchange ex) {
        return parse(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, List<String>> parse(String encoded) {
        Map<String, List<String>> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }
}
