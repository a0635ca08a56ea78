/*
 * Robolectric tests of the map screen once a city is entered, run against a StubServer started for
 * each test. Each test first writes filter switches into the "preferences" file under keys of the
 * form service + "_madrid", then opens MapsActivity through Phone and checks the filter sheet's
 * views, the vehicle markers on the GoogleMap, toasts and the buttons' visibility. The helpers
 * read the sheet as heading TextViews, each followed by a GridLayout of icons tagged with their
 * service, list vehicle markers by company, and advance the main looper until a condition holds. A
 * test that needs failing requests stops the server itself and nulls it, so tearDown skips it.
 */
package com.welvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welvatra.model.Vehicle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CityTest {
    /**
     * A one-element array keeps the field final while still letting a test stop the server and
     * clear the slot.
     */
    private final StubServer[] server = {StubServer.start()};

    @After
    public void tearDown() {
        // The slot is null when the test already stopped the server, so a second stop is avoided.
        if (server[0] != null) {
            server[0].stop();
        }
    }

    /** Switches a service's filter off for Madrid, as a tap in an earlier session would have. */
    private static void off(String service) {
        // commit() writes at once, so the switch is stored before Phone.setUp and the activity
        // read it; off("x") stores x_madrid = false.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .edit().putBoolean(service + "_madrid", false).commit();
    }

    private static boolean pref(String service) {
        // A missing key reads as true, so a service never switched off counts as on.
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getBoolean(service + "_madrid", true);
    }

    /** The filter sheet's headings and, per grid, its icons' services. */
    private static List<String> sheet(ViewGroup sheet) {
        // The result alternates headings and bracketed service lists, e.g. a heading then "[a,
        // b]"; any child that is not a TextView is cast to GridLayout, so another view type there
        // would throw ClassCastException.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            View v = sheet.getChildAt(i);
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            } else {
                List<String> icons = new ArrayList<>();
                for (int j = 0; j < ((GridLayout) v).getChildCount(); j++) {
                    icons.add((String) ((GridLayout) v).getChildAt(j).getTag(R.id.TAG_SERVICE));
                }
                out.add(icons.toString());
            }
        }
        return out;
    }

    private static ImageView icon(ViewGroup sheet, String service) {
        // Starts at 1 and steps by 2 because the grids sit at the odd indices, after their
        // headings.
        for (int i = 1; i < sheet.getChildCount(); i += 2) {
            GridLayout g = (GridLayout) sheet.getChildAt(i);
            for (int j = 0; j < g.getChildCount(); j++) {
                if (service.equals(g.getChildAt(j).getTag(R.id.TAG_SERVICE))) {
                    return (ImageView) g.getChildAt(j);
                }
            }
        }
        // Fails the test rather than returning null, so a missing icon is reported by service.
        throw new AssertionError("no icon for " + service);
    }

    /** Every vehicle marker's company (visible or not), sorted. */
    private static List<String> all(GoogleMap map) {
        // Markers whose tag is not a Vehicle are dropped; unlike Phone.visible this also counts
        // hidden markers, which shows whether a marker exists at all.
        return map.getMarkers().stream().filter(m -> m.getTag() instanceof Vehicle)
                .map(m -> ((Vehicle) m.getTag()).getCompany()).sorted().collect(Collectors.toList());
    }

    /** Runs the main looper one task at a time until the condition holds. */
    private static void step(String what, BooleanSupplier condition) {
        // At most 500 rounds: a pending main-looper task is run one at a time, otherwise the
        // thread sleeps 10 ms so background work such as a server answer can post its result; the
        // final assert reports `what` on failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Phone.sleep(10);
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static void idleFor(long ms) {
        // Advances the looper's clock by ms and runs every task due in that time, which lets timed
        // animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void enteringACityBuildsItsFilterSheet() {
        // Switched off before Phone.setUp, so the sheet is built with the scooter service already
        // off.
        off("lime");
        Phone.setUp(true);
        MapsActivity maps = Phone.openMap(new Intent(), true);
        ViewGroup sheet = maps.findViewById(R.id.sheet);
        // A heading per category; mobike, ubeeqo (skipped by name) and wind (no wind_circle) get no icon.
        assertEquals(List.of("Coches", "[zity]", "Motos", "[ecooltra, acciona]", "Bicicletas", "[bicimad]",
                "Patinetes", "[lime]"), sheet(sheet));
        // Drawing the sheet dims the icon whose filter is off.
        sheet.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // An off icon ends at alpha 0.4 and scale 0.75, an on icon keeps alpha 1.
        assertEquals(0.4f, icon(sheet, "lime").getAlpha(), 1e-3f);
        assertEquals(0.75f, icon(sheet, "lime").getScaleX(), 0f);
        assertEquals(1f, icon(sheet, "zity").getAlpha(), 1e-3f);
    }

    @Test
    public void enteringACityLoadsItsEnabledVehiclesAndShowsTheChunkAroundTheCamera() {
        // The second motorbike service is switched off, so its vehicles must never get a marker.
        off("acciona");
        Phone.setUp(false);
        MapsActivity maps = Phone.openMap(new Intent(), false);
        View load = maps.findViewById(R.id.loadView);
        View overlay = maps.findViewById(R.id.imageOverlay);
        View fab = maps.findViewById(R.id.fab);
        GoogleMap map = Phone.map(maps, R.id.map);
        // Opened with false, the camera is outside the cities; tapping the first visible marker
        // enters the city and starts the vehicle load.
        maps.onMarkerClick(Phone.visible(map).get(0));
        // step runs one task at a time, so the short-lived loading state can be seen before the
        // load ends.
        step("loading view shown", () -> load.getVisibility() == View.VISIBLE);
        // While loading, the overlay covers the map and the filter button is hidden.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.INVISIBLE, fab.getVisibility());

        Phone.await("loading view ended", () -> load.getVisibility() == View.GONE);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());
        // No marker for acciona (off), z3 (no position), ubeeqo, mobike, wind (no marker art); e2 lies 5 km away.
        assertEquals(List.of("bicimad", "ecooltra", "ecooltra", "lime", "zity", "zity"), all(map));
        // all counts one more motorbike vehicle than Phone.companies: e2 has a marker but lies
        // outside the chunk around the camera, so it stays hidden.
        assertEquals(List.of("bicimad", "ecooltra", "lime", "zity", "zity"), Phone.companies(map));

        // Panning to e2 makes a new chunk around it: only e2 is shown.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.4600, -3.6900), 17.5f));
        Phone.settle();
        List<Marker> shown = Phone.visible(map);
        assertEquals(1, shown.size());
        assertEquals("e2", ((Vehicle) shown.get(0).getTag()).getId());
    }

    @Test
    public void aFailedVehicleRequestWarnsAndEndsTheLoadingView() {
        Phone.setUp(false);
        MapsActivity maps = Phone.openMap(new Intent(), false);
        GoogleMap map = Phone.map(maps, R.id.map);
        // With the server stopped the vehicle request fails; the slot is nulled so tearDown does
        // not stop it again.
        server[0].stop();
        server[0] = null;
        maps.onMarkerClick(Phone.visible(map).get(0));
        Phone.await("connection warning", () -> "Problema de conexión".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, maps.findViewById(R.id.loadView).getVisibility());
        assertEquals(View.INVISIBLE, maps.findViewById(R.id.imageOverlay).getVisibility());
        assertEquals(View.VISIBLE, maps.findViewById(R.id.fab).getVisibility());
        // A failed request leaves no vehicle marker behind.
        assertTrue(all(map).isEmpty());
    }

    @Test
    public void theFilterButtonOpensTheSheetWhoseIconsSwitchServices() {
        off("lime");
        Phone.setUp(true);
        MapsActivity maps = Phone.openMap(new Intent(), true);
        GoogleMap map = Phone.map(maps, R.id.map);
        ViewGroup sheet = maps.findViewById(R.id.sheet);
        FloatingActionButton fab = maps.findViewById(R.id.fab);
        ImageView overlay = maps.findViewById(R.id.imageOverlay);

        // The button opens the filter sheet; the test waits until the FloatingActionButton reports
        // itself expanded.
        fab.performClick();
        Phone.await("sheet expanded", fab::isExpanded);
        assertNotNull(overlay.getDrawable());
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(View.VISIBLE, maps.findViewById(R.id.filterText).getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.INVISIBLE, maps.findViewById(R.id.locationFab).getVisibility());
        assertEquals(View.INVISIBLE, maps.findViewById(R.id.toolFab).getVisibility());
        // The back button shows only after the opening animation, hence the full second of looper
        // time.
        idleFor(1000);
        assertEquals(View.VISIBLE, maps.findViewById(R.id.backFab).getVisibility());

        // Tapping an on icon switches its service off.
        assertTrue(Phone.companies(map).contains("zity"));
        // The car service's icon is on, so one tap switches it off and stores false.
        icon(sheet, "zity").performClick();
        idleFor(500);
        assertFalse(pref("zity"));
        assertEquals(0.4f, icon(sheet, "zity").getAlpha(), 1e-3f);
        assertFalse(Phone.companies(map).contains("zity"));

        // Tapping the off icon of a never fetched service fetches it and shows it; again off and on: no second fetch.
        // The expanded sheet is drawn on the next frame, which dims the off icon.
        sheet.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // The scooter service was off when the city was entered, so its vehicles were never
        // fetched; this tap makes the first request.
        icon(sheet, "lime").performClick();
        Phone.await("lime shown", () -> Phone.companies(map).contains("lime"));
        idleFor(500);
        assertTrue(pref("lime"));
        assertEquals(1f, icon(sheet, "lime").getAlpha(), 1e-3f);
        icon(sheet, "lime").performClick();
        idleFor(500);
        assertFalse(Phone.companies(map).contains("lime"));
        icon(sheet, "lime").performClick();
        Phone.settle();
        // The car service stays hidden from its earlier tap, while the scooter service is back
        // after its second off and on.
        assertEquals(List.of("acciona", "bicimad", "ecooltra", "lime"), Phone.companies(map));
        assertEquals(1, all(map).stream().filter("lime"::equals).count());

        // Back with the sheet open collapses it and restores the map buttons after the closing
        // animation.
        maps.onBackPressed();
        idleFor(1000);
        assertFalse(fab.isExpanded());
        assertEquals(View.INVISIBLE, maps.findViewById(R.id.filterText).getVisibility());
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, maps.findViewById(R.id.locationFab).getVisibility());
    }

    @Test
    public void zoomingOutShowsTheCitiesAndComingBackRebuildsTheSheet() {
        Phone.setUp(true);
        MapsActivity maps = Phone.openMap(new Intent(), true);
        GoogleMap map = Phone.map(maps, R.id.map);
        ViewGroup sheet = maps.findViewById(R.id.sheet);
        // Kept so the later assertNotSame can show that re-entering the city builds new heading
        // views instead of reusing these.
        View heading = sheet.getChildAt(0);
        List<String> vehicles = all(map);

        // Back inside a city zooms out to the city markers; two are expected, both titled "city".
        maps.onBackPressed();
        Phone.settle();
        List<Marker> shown = Phone.visible(map);
        assertEquals(2, shown.size());
        assertTrue(shown.stream().allMatch(m -> "city".equals(m.getTitle())));
        // Outside a city the filter button only warns.
        maps.findViewById(R.id.fab).performClick();
        assertEquals("No existe ningún servicio en esta zona", ShadowToast.getTextOfLatestToast());

        // Tapping a city marker enters it again and reloads its vehicles.
        maps.onMarkerClick(shown.get(0));
        Phone.await("vehicles shown", () -> !Phone.companies(map).isEmpty());
        assertNotSame(heading, sheet.getChildAt(0));
        // Eight children: four headings and four icon grids, the same layout as on first entry.
        assertEquals(8, sheet.getChildCount());
        assertEquals(vehicles, all(map));
        assertTrue(Phone.visible(map).stream().noneMatch(m -> "city".equals(m.getTitle())));

        // Out of the city's bounds and back at street zoom.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41, -3.7), 17.5f));
        Phone.settle();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Phone.LAT, Phone.LON), 17.5f));
        Phone.settle();
        // The same sorted company list as on first entry shows that leaving the bounds and coming
        // back adds no duplicate markers.
        assertEquals(vehicles, all(map));
    }

    @Test
    public void withEveryServiceOffATapOnOneShowsIt() {
        // Every known service switch is off before start-up.
        List.of("zity", "ubeeqo", "ecooltra", "acciona", "mobike", "bicimad", "lime", "wind").forEach(CityTest::off);
        Phone.setUp(true);
        // Built directly rather than through Phone.openMap, so the test waits for the sheet
        // itself.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        GoogleMap map = Phone.map(maps, R.id.map);
        ViewGroup sheet = maps.findViewById(R.id.sheet);
        Phone.await("sheet built", () -> sheet.getChildCount() > 0);
        // The car service's icon is tapped with nothing on; its vehicles must still be fetched and
        // shown.
        icon(sheet, "zity").performClick();
        Phone.await("zity shown", () -> Phone.companies(map).contains("zity"));
    }
}
