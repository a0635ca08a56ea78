/*
 * Robolectric tests of vehicle selection on a phone-sized screen in Madrid. Tapping a vehicle
 * marker swaps its bitmap for the clicked variant, raises its z-index and fills the bottom sheet's
 * rows by vehicle kind; a near vehicle also gets a walking route drawn by an animation with two
 * polylines. A map gesture, a hide after a drag and a pause each undo the selection. Every test
 * calls open(), which starts the StubServer, waits for vehicles and then pauses the Choreographer,
 * so frames advance only through run(). Further tests resolve the sheet's buttons against fake
 * installed packages, move the camera with the location button, follow the order in which back
 * undoes state, and cover a missing location or a failed route request.
 */
package com.welvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welvatra.model.Vehicle;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A phone's screen (1080 x 1920 px): a route framed with 150 px of padding stays in the city. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    /**
     * Nulled by a test that stops it early, so tearDown skips it.
     */
    private StubServer server;
    private MapsActivity maps;
    private GoogleMap map;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Opens the map in Madrid at the device's location and waits for the vehicles. */
    private ActivityController<MapsActivity> open() {
        Phone.setUp(true);
        server = StubServer.start();
        ActivityController<MapsActivity> c = Robolectric.buildActivity(MapsActivity.class).setup();
        maps = c.get();
        map = Phone.map(maps, R.id.map);
        // Waits for the vehicles before the Choreographer is paused, because the load still needs
        // frames to run freely.
        Phone.await("vehicles shown", () -> !Phone.companies(map).isEmpty());
        // The route animation loops for ever: frames now come only as time passes (run), so idling ends.
        ShadowChoreographer.setPaused(true);
        // Returned so a test can drive the lifecycle, e.g. pause() then resume().
        return c;
    }

    /** Taps a visible marker as the map does: through the activity's marker-click listener. */
    private Marker tap(String id) {
        // get() throws if no visible vehicle marker has this id, which fails the test.
        Marker m = Phone.visible(map).stream()
                .filter(x -> x.getTag() instanceof Vehicle && id.equals(((Vehicle) x.getTag()).getId())).findFirst().get();
        maps.onMarkerClick(m);
        // Gives the selection's camera and sheet animations half a second.
        run(500);
        return m;
    }

    /** Lets ms of time pass, one 16 ms frame at a time. */
    private static void run(long ms) {
        // Steps in 16 ms frames, so run(500) makes 32 steps (t = 0 to 496) and advances 512 ms in
        // all.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private String text(int id) {
        return ((TextView) maps.findViewById(id)).getText().toString();
    }

    private List<Integer> visibility(int... ids) {
        // Visibilities come back in the order of the ids, so they compare directly with lists of V
        // and G.
        return Arrays.stream(ids).map(id -> maps.findViewById(id).getVisibility()).boxed().collect(Collectors.toList());
    }

    private BottomSheetBehavior<View> sheet() {
        return BottomSheetBehavior.from(maps.findViewById(R.id.bottom_sheet));
    }

    private Bitmap icon(String company, String type) {
        // Reads the private markerBitmapFactory by reflection; assertSame on a marker's bitmap
        // relies on the factory returning the same Bitmap object for a company and type.
        return ((MarkerBitmapFactory) Phone.field(maps, "markerBitmapFactory")).getMarkerBitmap(company, type);
    }

    private int image(int id) {
        // The resource id the ImageView's drawable was created from.
        return shadowOf(((ImageView) maps.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertUnselected(Marker m) {
        // Lets the deselection animation finish before the marker, sheet and route are checked.
        run(500);
        assertSame(icon(((Vehicle) m.getTag()).getCompany(), "_marker"), m.getIcon().getBitmap());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet().getState());
        assertTrue(map.getPolylines().isEmpty());
    }

    private void assertCamera(LatLng target, float zoom) {
        // Compares the printed forms, so target and zoom must match as printed, with no tolerance.
        assertEquals(new CameraPosition(target, zoom).toString(), map.getCameraPosition().toString());
    }

    private void awaitRoute() {
        // The walking row is shown once the route answer has been applied.
        Phone.await("walking route", () -> maps.findViewById(R.id.layout_walk).getVisibility() == V);
    }

    private static final int V = View.VISIBLE, G = View.GONE;
    /**
     * Row order is charge, helmets, cost, plate, station vehicles, station bases, button; the
     * visibility lists below follow it.
     */
    private static final int[] ROWS = {R.id.layout_charge, R.id.layout_helmet, R.id.layout_cost, R.id.layout_plate,
            R.id.layout_stationVehicles, R.id.layout_stationBases, R.id.button};

    @Test
    public void tappingAVehicleSelectsItAndShowsItsDetails() {
        open();
        // A vehicle too far for a walking route is only centred, at zoom 19.
        Marker far = tap("z2");
        assertCamera(new LatLng(40.43, -3.70), 19f);

        Marker z1 = tap("z1");
        assertSame(icon("zity", "_marker_clicked"), z1.getIcon().getBitmap());
        // The selected marker is raised to z-index 2; deselected it drops back to 1.
        assertEquals(2f, z1.getZIndex(), 0);
        assertSame(icon("zity", "_marker"), far.getIcon().getBitmap());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet().getState());
        // A car shows charge, cost, plate and the app button, but no helmet or station rows.
        assertEquals(List.of(V, G, V, V, G, G, V), visibility(ROWS));
        assertEquals("57%", text(R.id.textCharge));
        assertEquals("0,26 €/min 1234ABC", text(R.id.textCost) + " " + text(R.id.textPlate));
        assertEquals(R.drawable.ic_zity_logo_large, image(R.id.imageViewLogo));
        assertEquals(R.drawable.ic_zity_moto, image(R.id.imageViewVehicle));

        tap("e1");
        assertEquals(1f, z1.getZIndex(), 0);
        assertSame(icon("zity", "_marker"), z1.getIcon().getBitmap());
        // A motorbike also shows the helmet row.
        assertEquals(List.of(V, V, V, V, G, G, V), visibility(ROWS));
        assertEquals("4500 2", text(R.id.textCharge) + " " + text(R.id.textHelmets));
        assertEquals(R.drawable.ic_ecooltra_logo_large, image(R.id.imageViewLogo));

        tap("b1");
        // A station shows only its vehicle and base counts, with no app button.
        assertEquals(List.of(G, G, G, G, V, V, G), visibility(ROWS));
        assertEquals("12 20", text(R.id.stationVehicles) + " " + text(R.id.stationBases));
    }

    @Test
    public void aNearVehicleGetsAWalkingRouteUntilItIsLetGo() throws Exception {
        ActivityController<MapsActivity> c = open();
        Marker b1 = tap("b1");
        awaitRoute();
        assertEquals("2 min", text(R.id.textWalk));
        LatLng here = new LatLng(Phone.LAT, Phone.LON);
        // MapAnimator's two lines; its forward run (RouteEvaluator) draws the route to the vehicle.
        assertEquals(2, map.getPolylines().size());
        // 900 ms lets the forward run draw the whole route, from the device's location to the
        // vehicle with points in between.
        run(900);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(here, route.get(0));
        assertEquals(b1.getPosition(), route.get(route.size() - 1));
        assertTrue(route.size() > 2);
        // The camera is centred on the midpoint of location and vehicle: twice each centre
        // coordinate equals their sum within 1e-4 degrees.
        LatLng mid = map.getCameraPosition().target;
        assertEquals(here.latitude + b1.getPosition().latitude, 2 * mid.latitude, 1e-4);
        assertEquals(here.longitude + b1.getPosition().longitude, 2 * mid.longitude, 1e-4);
        assertTrue(map.getCameraPosition().zoom > 17.5f);

        // A gesture on the map clears the selection.
        map.startGesture();
        assertUnselected(b1);

        tap("b1");
        awaitRoute();
        // setStateInternal is private; reflection puts the sheet into DRAGGING, so the hide that
        // follows comes after a drag state, as with a swipe.
        Method drag = BottomSheetBehavior.class.getDeclaredMethod("setStateInternal", int.class);
        drag.setAccessible(true);
        drag.invoke(sheet(), BottomSheetBehavior.STATE_DRAGGING);
        sheet().setState(BottomSheetBehavior.STATE_HIDDEN);
        assertUnselected(b1);

        tap("b1");
        awaitRoute();
        // Pausing and resuming the activity also clears the selection.
        c.pause().resume();
        assertUnselected(b1);
    }

    private static void install(String pkg, IntentFilter filter) {
        // Registers a fake package with one activity named pkg + ".Main" answering the filter, so
        // the activity's package queries find it.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, filter);
    }

    private Intent press(int button) {
        maps.findViewById(button).performClick();
        // Pops the next started activity's intent, or null when none was started.
        return shadowOf(maps).getNextStartedActivity();
    }

    @Test
    public void theSheetsButtonsOpenTheOperatorsAppAndGoogleMapsOrTheirStorePages() {
        open();
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        install("com.example.zity", launcher);
        install("com.example.ecooltra", launcher);

        tap("z1");
        // With the car app installed, its button opens a deep link carrying the vehicle id.
        assertEquals("zity://vehicle/z1", press(R.id.button).getDataString());
        tap("e1");
        // With the motorbike app installed, the button starts that app's launcher activity.
        assertEquals(new ComponentName("com.example.ecooltra", "com.example.ecooltra.Main"),
                press(R.id.button).getComponent());
        tap("a1");
        // With the second motorbike app missing, the button opens its store page.
        assertEquals("market://details?id=com.example.acciona", press(R.id.button).getDataString());

        // Without the maps app the button opens its store page; once an app answers geo intents,
        // the intent targets that package with the vehicle's coordinates.
        assertEquals("market://details?id=com.google.android.apps.maps", press(R.id.buttonMaps).getDataString());
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        install("com.google.android.apps.maps", geo);
        Intent gmm = press(R.id.buttonMaps);
        assertEquals("com.google.android.apps.maps", gmm.getPackage());
        assertEquals("geo:0,0?q=40.416,-3.705", gmm.getDataString());
    }

    @Test
    public void theLocationButtonGoesToTheAddressAndTagsThePushSdk() {
        open();
        LatLng away = new LatLng(40.42, -3.69);
        // Moves the camera away at zoom 16, so a return to the location shows as a change to 17.5.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(away, 16f));
        ShadowLog.clear();
        maps.findViewById(R.id.locationFab).performClick();
        // Zoom 17.5 marks the end of the camera move.
        Phone.await("camera at the location", () -> map.getCameraPosition().zoom == 17.5f);
        assertCamera(new LatLng(Phone.LAT, Phone.LON), 17.5f);
        List<String> tags = ShadowLog.getLogsForTag("OneSignal").stream().map(l -> l.msg).collect(Collectors.toList());
        // Three tags are logged in this order: region, postcode, then location.
        assertEquals(List.of("tag region = Madrid", "tag postcode = 28013", "tag location = Calle Mayor 1"), tags);

        // Without an address the camera stays and nothing is tagged.
        PhoneGeocoder.ADDRESSES.clear();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(away, 16f));
        ShadowLog.clear();
        maps.findViewById(R.id.locationFab).performClick();
        Phone.settle();
        assertCamera(away, 16f);
        assertTrue(ShadowLog.getLogsForTag("OneSignal").isEmpty());
    }

    @Test
    public void backClosesTheFilterThenTheDetailsThenLeavesTheCityThenTheApp() {
        open();
        FloatingActionButton fab = maps.findViewById(R.id.fab);
        fab.performClick();
        Phone.await("filter sheet open", fab::isExpanded);
        // With the filter sheet open, back only collapses it.
        maps.onBackPressed();
        assertFalse(fab.isExpanded());

        Marker z2 = tap("z2");
        // Back next hides the details and restores the plain marker bitmap.
        maps.onBackPressed();
        run(500);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet().getState());
        assertSame(icon("zity", "_marker"), z2.getIcon().getBitmap());

        // Back then leaves the city for the wide view at zoom 5 without finishing; only the fourth
        // back finishes the activity.
        maps.onBackPressed();
        run(100);
        assertCamera(new LatLng(40.463667, -3.749220), 5f);
        assertFalse(maps.isFinishing());
        maps.onBackPressed();
        assertTrue(maps.isFinishing());
    }

    @Test
    public void withoutALocationOrARouteTheVehicleIsOnlyShown() {
        // No location: the camera stays out of the cities; tap Madrid, then a vehicle: centred at zoom 19.
        Phone.setUp(true);
        // A null last-known location leaves the app without a device position.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        server = StubServer.start();
        maps = Phone.openMap(new Intent(), false);
        map = Phone.map(maps, R.id.map);
        maps.onMarkerClick(Phone.visible(map).get(0));
        Phone.await("vehicles shown", () -> !Phone.companies(map).isEmpty());
        Marker z1 = tap("z1");
        Phone.settle();
        assertCamera(z1.getPosition(), 19f);
        assertEquals(G, maps.findViewById(R.id.layout_walk).getVisibility());
        assertTrue(map.getPolylines().isEmpty());

        // A location but no answer from openrouteservice: details without a route, the camera stays.
        server.stop();
        server = null;
        open();
        server.stop();
        server = null;
        LatLng before = map.getCameraPosition().target;
        tap("z1");
        // The failed route request is reported with the connection toast.
        Phone.await("route failure warned", () -> "Problema de conexión".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet().getState());
        assertEquals("57%", text(R.id.textCharge));
        assertEquals(G, maps.findViewById(R.id.layout_walk).getVisibility());
        assertTrue(map.getPolylines().isEmpty());
        // The camera keeps its target when no route arrives.
        assertEquals(before, map.getCameraPosition().target);
    }
}
