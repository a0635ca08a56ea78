/*
 * Robolectric tests of the nearest-vehicles list that the map's drawer opens. Each test starts a
 * StubServer and prepares the Phone. It then opens MapsActivity and waits for its markers, selects
 * "proximos", and builds VehicleListActivity from the intent MapsActivity started for a result.
 * The "nearVehicleList" extra of that intent holds what the list shows. A tapped row finishes the
 * list with a "Vehicle" result, and the test hands it back to MapsActivity through receiveResult
 * to check the camera. The tall "h900dp" screen is there so that every row the first test reads by
 * index is laid out as a RecyclerView child.
 */
package com.welvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.welvatra.model.Vehicle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** The drawer's "proximos": the nearest vehicles of the current city, and a tap that centres the map on one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class ListTest {
    /**
     * Each test starts its own server and tearDown stops it.
     */
    private StubServer server;

    @After
    public void tearDown() {
        // The field stays null if a test fails before its server starts.
        if (server != null) {
            server.stop();
        }
    }

    /** Selects "proximos" as the NavigationView does and opens the list screen it started for a result. */
    private static VehicleListActivity openList(MapsActivity maps, ShadowActivity.IntentForResult[] started) {
        NavigationView nav = maps.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.proximos, 0);
        // This takes the queued intent. It is written into the one-slot array so the caller can
        // read its extras later and return a result for it through receiveResult.
        started[0] = shadowOf(maps).getNextStartedActivityForResult();
        // MapsActivity starts the list with request code 1, and the result it receives later must
        // carry the same code.
        assertEquals(1, started[0].requestCode);
        VehicleListActivity list = Robolectric.buildActivity(VehicleListActivity.class, started[0].intent).setup().get();
        // setup() has run create, start and resume, and settle lets work the list posts finish
        // before rows are read.
        Phone.settle();
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theNearestVehiclesAreListedAndATapCentresTheMapOnOne() {
        server = StubServer.start();
        Phone.setUp(true);
        MapsActivity maps = Phone.openMap(new Intent(), true);
        GoogleMap map = Phone.map(maps, R.id.map);
        // The one-slot array works as an out parameter for openList.
        ShadowActivity.IntentForResult[] started = {null};
        VehicleListActivity list = openList(maps, started);

        RecyclerView rv = list.findViewById(R.id.rv);
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.vehicleListText).getVisibility());
        // Madrid's vehicles with a marker (no ubeeqo, mobike, wind, nor the one without a position), nearest first.
        List<String> plates = new ArrayList<>();
        // Only rows that are laid out are children, so this reads the screen and not the adapter.
        for (int i = 0; i < rv.getChildCount(); i++) {
            plates.add(text(rv.getChildAt(i), R.id.lblPlate));
        }
        // The rows are ordered by distance from (LAT, LON), and an empty string is a row whose
        // plate label is empty.
        assertEquals(List.of("1234ABC", "", "0001JKL", "0003KLM", "", "5678DEF", "0002JKL"), plates);

        View first = rv.getChildAt(0);
        float[] metres = new float[1];
        // The expected label uses the same platform call and is truncated to whole metres the way
        // the label is, so no distance is hard-coded.
        Location.distanceBetween(Phone.LAT, Phone.LON, 40.4170, -3.7040, metres);
        assertEquals((int) metres[0] + "m", text(first, R.id.lblDistance));
        // A vehicle with a battery shows it as a percentage.
        assertEquals("57%", text(first, R.id.lblCharge));
        assertEquals("90%", text(rv.getChildAt(1), R.id.lblCharge));
        View third = rv.getChildAt(2);
        // The ecooltra one has a range and no battery: "<range>m".
        assertEquals("4500m", text(third, R.id.lblCharge));
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) first.findViewById(R.id.logo)).getDrawable();
        // sameAs compares pixels, so the row's logo must equal the "_circle" marker art built for
        // that vehicle's company.
        assertTrue(icon.getBitmap().sameAs(new MarkerBitmapFactory(list).getMarkerBitmap("zity", "_circle")));

        // A tap on the third row returns its vehicle, and the map centres on it at zoom 19.
        long t = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the RecyclerView, so this is the row's centre in the
        // coordinates of the view that receives the events.
        float x = third.getLeft() + third.getWidth() / 2f;
        float y = third.getTop() + third.getHeight() / 2f;
        // A down and an up at the same point 40 ms apart make a tap that the row's click handling
        // sees.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        // The result carries a list that holds only the tapped vehicle.
        ArrayList<Vehicle> chosen = result.getParcelableArrayListExtra("Vehicle");
        assertEquals(1, chosen.size());
        assertEquals("e1", chosen.get(0).getId());

        // MapsActivity receives the result as if the list had returned it, keyed by the intent it
        // started.
        shadowOf(maps).receiveResult(started[0].intent, Activity.RESULT_OK, result);
        Phone.settle();
        // The camera target is the chosen vehicle's position, which is not the phone's position or
        // the first row's position.
        assertEquals(40.4175, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-3.7030, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(19f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void atMostThirtyAreListedNearestFirst() throws IOException {
        // Zity cars north of the phone, car k at (k + 1) * 10 m: cars 1..30 in a scrambled order fill the
        // list, then come one farther than all, the nearest, and the other far ones.
        List<Integer> order = new ArrayList<>();
        // Because 7 and 30 share no factor, i * 7 % 30 visits 0..29 once each, so cars 1..30 each
        // appear once: i = 0, 1, 2, 5 give 1, 8, 15, 6.
        for (int i = 0; i < 30; i++) {
            order.add(1 + (i * 7) % 30);
        }
        // Car 0 is the nearest car, and cars 31..35 are farther than all thirty.
        order.addAll(List.of(35, 0, 33, 31, 32, 34));
        StringBuilder json = new StringBuilder("[");
        for (int k : order) {
            // The comma is skipped only when the builder still holds just the opening bracket.
            json.append(json.length() == 1 ? "" : ",").append("{\"id\":\"c").append(k)
                    .append("\",\"company\":\"zity\",\"city\":\"madrid\",\"battery\":50,\"lat\":")
                    .append(Phone.LAT + 0.00009 * (k + 1)).append(",\"lon\":").append(Phone.LON).append("}");
        }
        // Phone.data copies the server's data files and swaps in this vehicles.json.
        server = StubServer.start(Phone.data("vehicles.json", json.append("]").toString()));
        Phone.setUp(true);
        MapsActivity maps = Phone.openMap(new Intent(), true);
        ShadowActivity.IntentForResult[] started = {null};
        VehicleListActivity list = openList(maps, started);

        List<Vehicle> near = started[0].intent.getParcelableArrayListExtra("nearVehicleList");
        List<String> expected = new ArrayList<>();
        for (int k = 0; k < 30; k++) {
            expected.add("c" + k);
        }
        // Only the thirty nearest are kept, in distance order, so car 0 comes first even though it
        // arrived late, and cars 30..35 are dropped.
        assertEquals(expected, near.stream().map(Vehicle::getId).collect(Collectors.toList()));
        // The adapter count is used because thirty rows need not all be laid out.
        assertEquals(30, ((RecyclerView) list.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void outsideACityOrWithoutALocationOnlyTheMessageShows() {
        server = StubServer.start();
        // No address is given, so the map stays on its city markers.
        Phone.setUp(false);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // This clears the location that Phone.setUp simulated, so the app has no last known
        // position.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MapsActivity maps = Phone.openMap(new Intent(), false);
        GoogleMap map = Phone.map(maps, R.id.map);
        ShadowActivity.IntentForResult[] started = {null};

        // Outside a city.
        VehicleListActivity list = openList(maps, started);
        // Outside a city the intent carries no list, and the screen shows only its message.
        assertNull(started[0].intent.getParcelableArrayListExtra("nearVehicleList"));
        assertEquals(View.GONE, list.findViewById(R.id.rv).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.vehicleListText).getVisibility());

        // In Madrid (through its city marker) but with no known location.
        Marker madrid = Phone.visible(map).get(0);
        // The listener the app gave the map is read by reflection and called directly, as a tap on
        // the marker would call it.
        GoogleMap.OnMarkerClickListener click = Phone.field(map, "markerClickListener");
        click.onMarkerClick(madrid);
        // Vehicle markers appearing means Madrid's vehicles have loaded.
        Phone.await("Madrid's vehicles", () -> !Phone.companies(map).isEmpty());
        // openList overwrites started[0] with the new request.
        list = openList(maps, started);
        // Being in a city is not enough, because without a known location there is still no list.
        assertNull(started[0].intent.getParcelableArrayListExtra("nearVehicleList"));
        assertEquals(View.GONE, list.findViewById(R.id.rv).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.vehicleListText).getVisibility());
    }
}
