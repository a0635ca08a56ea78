/*
 * Robolectric tests for the app's network callbacks and map cluster pieces. They run against a
 * local StubServer and a map hosted in a plain activity. The vehicle and cities tests send
 * requests through ApiClient into VehicleCallback and CitiesCallback. They check what a successful
 * answer, an error answer and an unreachable server each produce. The cluster test checks that
 * MyClusterManager forwards camera-idle events and how MyClusterRenderer fills in each vehicle's
 * marker.
 */
package com.welvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.welvatra.api.ApiClient;
import com.welvatra.api.routeservice.OpenRouteService;
import com.welvatra.callbacks.CitiesCallback;
import com.welvatra.callbacks.VehicleCallback;
import com.welvatra.model.City;
import com.welvatra.model.Vehicle;
import com.welvatra.view.MyClusterManager;
import com.welvatra.view.MyClusterRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

import stubserver.StubServer;

/** The rules the jobs rest on: parsing numbers, the callbacks of the server's answers, the cluster pieces. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The server a test started, so tearDown can stop it even after a failed assertion; null means
     * there is nothing to stop.
     */
    private StubServer server;

    @After
    public void tearDown() {
        // The cluster test never starts a server, and tests that stop it early set this field to
        // null so it is not stopped twice.
        if (server != null) {
            server.stop();
        }
    }

    /** A map from a SupportMapFragment hosted in a plain activity. */
    private static GoogleMap hostedMap() {
        // setup() takes the activity through create, start and resume, so its fragment manager
        // accepts a commit.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so Phone.map can look it up by container id
        // straight away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SupportMapFragment()).commitNow();
        return Phone.map(host, android.R.id.content);
    }

    /**
     * Builds a Madrid vehicle at 40.4170, -3.7040 in which only the id, company and station counts
     * vary; the cluster test checks the rendered position against these numbers.
     */
    private static Vehicle vehicle(String id, String company, String stationVehicles, String stationBases) {
        return new Vehicle(id, company, "madrid", 50, 0, null, 40.4170, -3.7040, null, null,
                stationVehicles, stationBases, null, null, null);
    }

    private static void assertIcon(String company, Marker m) {
        // A fresh factory draws the expected art from the company plus "_marker", and sameAs
        // compares pixels, so a separately built bitmap of the same art counts as a match.
        Bitmap expected = new MarkerBitmapFactory(RuntimeEnvironment.getApplication()).getMarkerBitmap(company, "_marker");
        assertTrue(company + " marker", m.getIcon().getBitmap().sameAs(expected));
    }

    @Test
    public void vehiclesParseThroughTheAppsGsonAndOnlyDrawableOnesGetMarkers() throws IOException {
        // Five cases: n1 has a null latitude, n2 a non-numeric string, n3 a numeric string plus
        // station counts given as strings, n4 a plain number, and n5 a company with no marker art.
        server = StubServer.start(Phone.data("vehicles.json", "["
                + "{\"id\":\"n1\",\"company\":\"zity\",\"city\":\"madrid\",\"lat\":null,\"lon\":-3.7040},"
                + "{\"id\":\"n2\",\"company\":\"zity\",\"city\":\"madrid\",\"lat\":\"cerca\",\"lon\":-3.7040},"
                + "{\"id\":\"n3\",\"company\":\"bicimad\",\"city\":\"madrid\",\"lat\":\"40.4180\",\"lon\":-3.7020,"
                + "\"stationVehicles\":\"12\",\"stationBases\":\"20\"},"
                + "{\"id\":\"n4\",\"company\":\"lime\",\"city\":\"madrid\",\"lat\":40.4165,\"lon\":-3.7045},"
                + "{\"id\":\"n5\",\"company\":\"wind\",\"city\":\"madrid\",\"lat\":40.4171,\"lon\":-3.7036}]"));
        GoogleMap map = hostedMap();
        Application app = RuntimeEnvironment.getApplication();
        List<Marker> markers = new ArrayList<>();
        List<Boolean> reports = new ArrayList<>();
        // Every report the callback makes lands in reports; a successful load adds false, and the
        // failures below add true.
        VehicleCallback callback = new VehicleCallback(map, markers, new MarkerBitmapFactory(app), reports::add);

        ApiClient.getVehicleService().getVehiclesByCnServices(List.of("zity", "bicimad", "lime", "wind"), "madrid")
                .enqueue(callback);
        // enqueue answers asynchronously, so the test polls until the first report arrives.
        Phone.await("vehicles", () -> !reports.isEmpty());
        assertEquals(List.of(false), reports);
        // null and "cerca" give no position; "40.4180" and 40.4165 do; wind has no marker art.
        assertEquals(List.of("n3", "n4"), markers.stream().map(m -> ((Vehicle) m.getTag()).getId()).collect(Collectors.toList()));
        // Markers follow the order of the answer, so index 0 is the bicimad station n3 and index 1
        // is the lime vehicle n4.
        Marker station = markers.get(0);
        assertEquals(40.4180, station.getPosition().latitude, 0);
        assertEquals("bicimad", station.getTitle());
        assertIcon("bicimad", station);
        // The station marker starts hidden and sits at z-index 0, below the lime marker at 1, so a
        // free vehicle is drawn over a station where they overlap.
        assertTrue(!station.isVisible());
        assertEquals(0f, station.getZIndex(), 0f);
        assertEquals(1f, markers.get(1).getZIndex(), 0f);
        // The list the callback fills matches the map's own markers, so every marker added to the
        // map is also kept.
        assertEquals(map.getMarkers(), markers);

        // No company: skipped. An unsuccessful answer: nothing, not even a report.
        callback.onResponse(null, Response.success(List.of(vehicle("x1", null, null, null))));
        callback.onResponse(null, Response.error(500, ResponseBody.create(MediaType.get("application/json"), "{}")));
        // After the two direct calls, markers still number 2. Reports grow only from [false] to
        // [false, false]: the success with a company-less vehicle still reports false, and the 500
        // answer adds nothing.
        assertEquals(2, markers.size());
        assertEquals(List.of(false, false), reports);

        // A route refused by openrouteservice is reported.
        OpenRouteService route = new OpenRouteService();
        // The route failure feeds the same reports list, so a third entry shows the refusal was
        // reported.
        route.setOnGetRouteFailedCallback(() -> reports.add(true));
        route.getRouteAsync(new LatLng(Double.NaN, 0), station.getPosition(), OpenRouteService.WALKING);
        Phone.await("route failure", () -> reports.size() == 3);

        // A request that fails is reported.
        server.stop();
        server = null;
        ApiClient.getVehicleService().getVehiclesByCnService("lime", "madrid").enqueue(callback);
        Phone.await("failure reported", () -> reports.size() == 4);
        // The fourth report is true, and no marker was added or removed.
        assertEquals(true, reports.get(3));
        assertEquals(2, markers.size());
    }

    @Test
    public void citiesGetEachCategoryCopiedOutOfServices() {
        server = StubServer.start();
        List<List<City>> populated = new ArrayList<>();
        List<Throwable> failures = new ArrayList<>();
        // Populated lists and failures are collected separately, so each can be counted after the
        // other kind of answer.
        CitiesCallback callback = new CitiesCallback(new CitiesCallback.OnCitiesPopulatedCallback() {
            @Override
            public void onCitiesPopulated(List<City> cities) {
                populated.add(cities);
            }

            @Override
            public void onFailure(Throwable t) {
                failures.add(t);
            }
        });
        ApiClient.getCitiesService().getCities().enqueue(callback);
        Phone.await("cities", () -> !populated.isEmpty());
        List<City> cities = populated.get(0);
        // The server's default data holds three cities, with Madrid first and Sevilla third.
        assertEquals(3, cities.size());
        City madrid = cities.get(0);
        // Each category comes back as a JsonArray and is compared in its JSON text form.
        assertEquals("[\"zity\",\"ubeeqo\"]", madrid.getCar().toString());
        assertEquals("[\"ecooltra\",\"acciona\"]", madrid.getMoto().toString());
        assertEquals("[\"mobike\",\"bicimad\"]", madrid.getBike().toString());
        assertEquals("[\"lime\",\"wind\"]", madrid.getScooter().toString());
        City sevilla = cities.get(2);
        // A city with no cars gets an empty array rather than null.
        assertEquals(new JsonArray(), sevilla.getCar());
        assertEquals("[\"acciona\"]", sevilla.getMoto().toString());

        // An unsuccessful answer tells nothing; an unreachable server tells the failure.
        callback.onResponse(null, Response.error(503, ResponseBody.create(MediaType.get("application/json"), "{}")));
        assertEquals(1, populated.size());
        assertTrue(failures.isEmpty());
        server.stop();
        server = null;
        ApiClient.getCitiesService().getCities().enqueue(callback);
        // Once the server is stopped, the request ends in onFailure once, and no second list is
        // populated.
        Phone.await("failure", () -> failures.size() == 1);
        assertEquals(1, populated.size());
    }

    @Test
    public void clusterPiecesForwardCameraIdleAndDrawEachVehicleAsItsCompany() {
        GoogleMap map = hostedMap();
        Application app = RuntimeEnvironment.getApplication();
        MyClusterManager manager = new MyClusterManager(app, map);
        List<String> idle = new ArrayList<>();
        manager.setOnCameraIdleListener(() -> idle.add("idle"));
        // The map's idle listener is the manager, which passes each idle event on to the listener
        // set just above.
        map.setOnCameraIdleListener(manager);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.4168, -3.7038), 16f));
        Phone.await("camera idle", () -> idle.size() == 1);
        // Once the listener is cleared to null, the zoom-17 move must add nothing and must not
        // throw; settle lets pending work run before the count is checked.
        manager.setOnCameraIdleListener(null);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.4168, -3.7038), 17f));
        Phone.settle();
        assertEquals(1, idle.size());

        // The subclass below calls the render hooks directly, so the test needs no clustering
        // engine.
        Renderer renderer = new Renderer(app, map, manager);
        Vehicle lime = vehicle("l1", "lime", null, null);
        Vehicle station = vehicle("b1", "bicimad", "12", "20");
        Marker limeMarker = renderer.render(lime);
        Marker stationMarker = renderer.render(station);
        // Positions are compared through toString, so they must match exactly, without a
        // tolerance.
        assertEquals(new LatLng(40.4170, -3.7040).toString(), limeMarker.getPosition().toString());
        assertEquals("lime", limeMarker.getTitle());
        assertSame(lime, limeMarker.getTag());
        assertIcon("lime", limeMarker);
        assertEquals(1f, limeMarker.getZIndex(), 0f);
        assertEquals("bicimad", stationMarker.getTitle());
        assertSame(station, stationMarker.getTag());
        assertIcon("bicimad", stationMarker);
        assertEquals(0f, stationMarker.getZIndex(), 0f);
        // Different companies must get different art, not one shared icon.
        assertTrue(!limeMarker.getIcon().getBitmap().sameAs(stationMarker.getIcon().getBitmap()));
    }

    /** Calls the renderer's two hooks as the clustering engine does around adding a marker. */
    private static final class Renderer extends MyClusterRenderer {
        /**
         * Kept because this subclass adds markers to the map itself.
         */
        private final GoogleMap map;

        Renderer(Application app, GoogleMap map, MyClusterManager manager) {
            super(app, map, manager);
            this.map = map;
        }

        Marker render(Vehicle v) {
            MarkerOptions options = new MarkerOptions();
            // The options are filled before the marker exists; the after-hook then receives the
            // marker that was actually added.
            onBeforeClusterItemRendered(v, options);
            Marker m = map.addMarker(options);
            onClusterItemRendered(v, m);
            return m;
        }
    }
}
