/*
 * Robolectric tests of the radar: RadarActivity, which the drawer opens, and NotificationService,
 * which polls for vehicles near a centre and posts a notification when it finds one. setUp puts
 * the Phone in Madrid, opens the "preferences" store and starts a StubServer. In that store, keys
 * of the form "<company>_<city>_radar" switch the radar on for one company. Tests hand the
 * drawer's intent to RadarActivity, take the service intent its button starts, and run
 * NotificationService through a ServiceController. Looper time is advanced by 60 s to reach the
 * next poll. The found vehicle is posted as notification 2, and the foreground notification is 1.
 */
package com.welvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.welvatra.service.NotificationService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {
    private StubServer server;
    private Application app;
    /**
     * Keys of the form "<company>_<city>_radar" hold the radar switches, and "<company>_<city>"
     * holds the map's own switch.
     */
    private SharedPreferences pref;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = Phone.setUp(true);
        pref = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        nm = app.getSystemService(NotificationManager.class);
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        // A test that restarts the server reassigns this field, so the server that is running at
        // the end is the one stopped.
        server.stop();
    }

    /** Opens the drawer, picks "radar" as the NavigationView does; the intent it starts. */
    private static Intent pickRadar(MapsActivity maps) {
        // The tool button opens the drawer before the menu item is picked.
        maps.findViewById(R.id.toolFab).performClick();
        ((NavigationView) maps.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.radar, 0);
        return shadowOf(maps).getNextStartedActivity();
    }

    private static Intent radarIntent() {
        // The map is opened in Madrid, so the radar intent carries a city and its services.
        return pickRadar(Phone.openMap(new Intent(), true));
    }

    private Intent serviceIntent(String... services) {
        // This is the start intent RadarActivity would send: the Phone's centre, a 500 m radius,
        // and the given services.
        return new Intent(app, NotificationService.class).putExtra("lat", Phone.LAT).putExtra("lon", Phone.LON)
                .putExtra("radius", 500).putExtra("city", "madrid")
                .putStringArrayListExtra("services", new ArrayList<>(List.of(services)));
    }

    private static void idle(int seconds) {
        // idleFor moves the looper clock forward and runs posts that fall due within that time,
        // while idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Title and text of the found-vehicle notification (id 2), or null. */
    private String found() {
        Notification n = shadowOf(nm).getNotification(2);
        // The result reads as "title | text", for example "Vehículo de … encontrado | 57% -
        // 1234ABC".
        return n == null ? null : n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT);
    }

    /** The device's running services: NotificationService or none, as the system would list them. */
    private void running(boolean on) {
        // The app decides what its button shows from the running-services list, so the test sets
        // that list itself.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, NotificationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(on ? List.of(info) : Collections.emptyList());
    }

    @Test
    public void theDrawersRadarGetsTheCameraTheCityAndItsServicesButBikes() {
        MapsActivity maps = Phone.openMap(new Intent(), true);
        GoogleMap map = Phone.map(maps, R.id.map);
        Intent radar = pickRadar(maps);
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        // The radar is centred on where the camera looks.
        assertEquals(map.getCameraPosition().target, new LatLng(radar.getDoubleExtra("lat", 0), radar.getDoubleExtra("lon", 0)));
        assertEquals("madrid", radar.getStringExtra("city"));
        assertEquals(List.of("zity", "ubeeqo", "ecooltra", "acciona", "lime", "wind"),
                radar.getStringArrayListExtra("services"));

        // Outside a city: empty city and list.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Phone.LAT, Phone.LON), 10));
        // idle(0) lets the camera-move handling run before the drawer is used again.
        idle(0);
        radar = pickRadar(maps);
        assertEquals("", radar.getStringExtra("city"));
        assertEquals(List.of(), radar.getStringArrayListExtra("services"));
    }

    @Test
    public void radarScreenShowsServiceIconsTheRadiusAndTheRing() {
        // With this switch preset, the matching icon starts checked.
        pref.edit().putBoolean("ecooltra_madrid_radar", true).commit();
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, radarIntent()).setup().get();
        GoogleMap map = Phone.map(radar, R.id.radarMap);
        idle(1);

        LinearLayout icons = radar.findViewById(R.id.horizontalScrollViewLayout);
        // A checked icon is fully opaque and an unchecked one is at 0.4, and one icon is shown for
        // each service the intent lists.
        assertEquals("zity=0.4 ecooltra=1.0 acciona=0.4 lime=0.4 ", alphas(icons));
        // Each click flips that company's radar switch, so the first turns on and the second,
        // which was preset, turns off.
        icons.getChildAt(0).performClick();
        icons.getChildAt(1).performClick();
        idle(1);
        assertTrue(pref.getBoolean("zity_madrid_radar", false));
        assertFalse(pref.getBoolean("ecooltra_madrid_radar", true));
        assertEquals("zity=1.0 ecooltra=0.4 acciona=0.4 lime=0.4 ", alphas(icons));

        ((SeekBar) radar.findViewById(R.id.radiusBar)).setProgress(800);
        assertEquals("800 metros", ((TextView) radar.findViewById(R.id.radiusText)).getText().toString());
        assertRing(map, new LatLng(Phone.LAT, Phone.LON), 800);

        LatLng tap = new LatLng(40.42, -3.71);
        ((GoogleMap.OnMapClickListener) Phone.field(map, "mapClickListener")).onMapClick(tap);
        idle(0);
        assertRing(map, tap, 800);
        assertEquals(tap, map.getCameraPosition().target);

        LatLng dragged = new LatLng(40.41, -3.69);
        // The ring follows the camera target when the map is moved.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(dragged, 16));
        idle(0);
        assertRing(map, dragged, 800);
    }

    /** Each icon's service and opacity (1 checked, 0.4 not). */
    private static String alphas(LinearLayout icons) {
        String out = "";
        for (int i = 0; i < icons.getChildCount(); i++) {
            // Rounding to tenths smooths float noise: an alpha near 0.4 gives 4.0, rounds to 4,
            // and prints 0.4.
            out += icons.getChildAt(i).getTag(R.id.TAG_SERVICE) + "=" + Math.round(icons.getChildAt(i).getAlpha() * 10) / 10f + " ";
        }
        return out;
    }

    /** The ring and the 10 m centre dot, and nothing else, at that point. */
    private static void assertRing(GoogleMap map, LatLng at, double radius) {
        // The ring comes first, then the 10 m dot, and no other circle is drawn.
        assertEquals(List.of(at + " " + radius, at + " 10.0"),
                map.getCircles().stream().map(c -> c.getCenter() + " " + c.getRadius()).collect(Collectors.toList()));
    }

    @Test
    public void theButtonStartsAndStopsTheServiceAndFollowsIt() {
        // With no services, the button only shows a toast and starts nothing.
        Intent empty = new Intent().putStringArrayListExtra("services", new ArrayList<>());
        Robolectric.buildActivity(RadarActivity.class, empty).setup().get()
                .findViewById(R.id.buttonRadar).performClick();
        assertEquals("No hay servicios cercanos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // Tapped before the map is ready: the opening centre.
        Intent radar = radarIntent();
        // create() alone leaves the map unready, so the service gets the intent's own centre.
        Robolectric.buildActivity(RadarActivity.class, radar).create().get().findViewById(R.id.buttonRadar).performClick();
        // The two different defaults make the check fail if the extra is missing.
        assertEquals(radar.getDoubleExtra("lat", 1), shadowOf(app).getNextStartedService().getDoubleExtra("lat", 0), 0);

        ActivityController<RadarActivity> c = Robolectric.buildActivity(RadarActivity.class, radar).setup();
        Button button = c.get().findViewById(R.id.buttonRadar);
        assertEquals("Activar Radar", button.getText().toString());
        // The centre and radius last drawn, not the opening ones.
        ((GoogleMap.OnMapClickListener) Phone.field(Phone.map(c.get(), R.id.radarMap), "mapClickListener"))
                .onMapClick(new LatLng(40.42, -3.71));
        ((SeekBar) c.get().findViewById(R.id.radiusBar)).setProgress(800);
        // The service gets the last tapped centre and the radius set on the bar.
        button.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        assertEquals(40.42, start.getDoubleExtra("lat", 0), 0);
        assertEquals(-3.71, start.getDoubleExtra("lon", 0), 0);
        assertEquals(800, start.getIntExtra("radius", 0));
        assertEquals("madrid", start.getStringExtra("city"));
        assertEquals("Detener Radar", button.getText().toString());

        // With the service reported as running, the next click asks it to stop.
        running(true);
        button.performClick();
        assertEquals("STOP_ACTION", shadowOf(app).getNextStartedService().getAction());
        assertEquals("Activar Radar", button.getText().toString());

        // A resume reads the running-services list again, and that list still shows the service,
        // so the button goes back to "Detener Radar".
        c.pause().resume();
        assertEquals("Detener Radar", button.getText().toString());
        running(false);
        c.pause().resume();
        assertEquals("Activar Radar", button.getText().toString());
    }

    @Test
    public void theServicePollsTheRadarAndNotifiesTheFoundVehicle() throws Exception {
        pref.edit().putBoolean("zity_madrid_radar", true).commit();
        Robolectric.buildActivity(RadarActivity.class, radarIntent()).setup().get().findViewById(R.id.buttonRadar).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<NotificationService> c = Robolectric.buildService(NotificationService.class, start)
                .create().startCommand(0, 1);
        NotificationService service = c.get();
        Notification fg = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Radar activado", fg.extras.get(Notification.EXTRA_TITLE).toString());
        assertEquals("Detener", fg.actions[0].title.toString());
        // App made the channel at start.
        assertEquals("Radar", nm.getNotificationChannel(fg.getChannelId()).getName().toString());

        // The first found vehicle shows battery and plate.
        Phone.await("zity found", () -> "Vehículo de zity encontrado | 57% - 1234ABC".equals(found()));

        // A minute later, with ecooltra enabled instead, its find replaces the previous one.
        pref.edit().putBoolean("zity_madrid_radar", false).putBoolean("ecooltra_madrid_radar", true).commit();
        // Advancing 60 s brings the next poll.
        idle(60);
        // A vehicle with a range and no battery shows the bare range before the plate.
        Phone.await("ecooltra found", () -> "Vehículo de ecooltra encontrado | 4500 - 0001JKL".equals(found()));
        // The find replaced notification 2, so only it and the foreground one are posted.
        assertEquals(2, shadowOf(nm).size());

        // Nothing enabled: nothing found, nothing posted.
        pref.edit().putBoolean("ecooltra_madrid_radar", false).commit();
        // Cancelling first makes any new post visible to found().
        nm.cancel(2);
        idle(60);
        // settle gives the poll time to answer, and nothing should be posted.
        Phone.settle();
        assertNull(found());

        // Started again, then "Detener": polling and the service stop, as STOP_ACTION does.
        pref.edit().putBoolean("zity_madrid_radar", true).commit();
        // Start id 2 restarts polling with the switch back on.
        c.startCommand(0, 2);
        Phone.await("zity found again", () -> found() != null);
        nm.cancel(2);
        // The Stop action's PendingIntent starts the service with STOP_ACTION, and the test passes
        // that intent to the controller.
        fg.actions[0].actionIntent.send();
        idle(0);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("STOP_ACTION", stop.getAction());
        c.withIntent(stop).startCommand(0, 3);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After stopping, a further minute posts nothing.
        idle(60);
        Phone.settle();
        assertNull(found());
    }

    @Test
    public void aFailedPollOrAVehicleWithoutArtPostsNothingAndPollingGoesOn() {
        // With the server down, the first poll fails.
        server.stop();
        pref.edit().putBoolean("wind_madrid_radar", true).commit();
        Robolectric.buildService(NotificationService.class, serviceIntent("wind", "zity")).create().startCommand(0, 1);
        Phone.settle();
        // The server comes back, so later polls get answers.
        server = StubServer.start();
        // wind is found but has no "_circle" art.
        idle(60);
        Phone.settle();
        assertNull(found());
        pref.edit().putBoolean("zity_madrid_radar", true).commit();
        idle(60);
        Phone.await("zity found", () -> found() != null);
    }

    @Test
    public void tappingTheFoundVehicleOpensTheMapOnItOnce() throws Exception {
        // The company's map switch starts off, and opening on the found vehicle turns it on.
        pref.edit().putBoolean("zity_madrid_radar", true).putBoolean("zity_madrid", false).commit();
        Robolectric.buildService(NotificationService.class, serviceIntent("zity")).create().startCommand(0, 1);
        Phone.await("zity found", () -> found() != null);

        // Tapping the notification starts MapsActivity.
        shadowOf(nm).getNotification(2).contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), open.getComponent().getClassName());
        MapsActivity maps = Phone.openMap(open, true);
        GoogleMap map = Phone.map(maps, R.id.map);
        // Zoom 19 marks that the camera has moved onto the vehicle.
        Phone.await("camera on the vehicle", () -> map.getCameraPosition().zoom == 19f);
        assertEquals(new LatLng(40.4170, -3.7040), map.getCameraPosition().target);
        assertTrue(pref.getBoolean("zity_madrid", false));
        // The extra is removed once used, so the map centres on the vehicle only once.
        assertFalse(maps.getIntent().hasExtra("vehicleFromNotification"));
    }
}
