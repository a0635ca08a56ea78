/*
 * Robolectric tests of start-up through MainActivity and the first MapsActivity launch. With
 * network, Play services and location, MainActivity starts MapsActivity; with no network it shows
 * a dialog whose button finishes the app; without Phone.setUp a Play services dialog shows and no
 * map starts. With both location providers off, the location settings are opened for a result with
 * request code 100, and only RESULT_OK leads to the map. With location permissions refused, the
 * map still loads, but with no location layer and no fused location client. Dialog views are found
 * through Ids, the ids AlertDialogBuilderHost looks up.
 */
package com.welvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.robolectric.RuntimeEnvironment;

import app.ui.res.Ids;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void withNetworkPlayServicesAndGpsTheMapOpens() {
        Phone.setUp(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until MainActivity's checks have run and it has started an activity.
        Phone.await("map started", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), started.getComponent().getClassName());

        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, started).setup().get();
        assertNotNull(maps.findViewById(R.id.drawer_layout));
        assertNotNull(maps.findViewById(R.id.bottom_sheet));
    }

    @Test
    public void withoutNetworkTheDialogClosesTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the connectivity check fail.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.settle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No tienes internet", ((TextView) dialog.findViewById(Ids.tvTitle)).getText().toString());
        // No activity may start while the dialog is up.
        assertEquals(null, shadowOf(main).peekNextStartedActivity());

        // The positive button both finishes the activity and dismisses the dialog.
        dialog.findViewById(Ids.btnPositive).performClick();
        assertTrue(main.isFinishing());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void withoutPlayServicesTheirDialogShowsAndTheMapDoesNotOpen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void withLocationOffTheSettingsAreAskedAndOnlyOkOpensTheMap() {
        Application app = Phone.setUp(false);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Each result gets a new MainActivity, because a canceled one finishes.
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Phone.await("settings asked", () -> shadowOf(main).peekNextStartedActivity() != null);
            ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(100, asked.requestCode);
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
            assertEquals(asked.intent, shadowOf(main).getNextStartedActivity()); // the same start, in the plain list

            // Delivers the settings answer to the activity as the result of request 100.
            shadowOf(main).receiveResult(asked.intent, result, null);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (result == Activity.RESULT_OK) {
                assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
                assertTrue(!main.isFinishing());
            } else {
                // After a cancel nothing starts and the activity finishes.
                assertEquals(null, next);
                assertTrue(main.isFinishing());
            }
        }
    }

    @Test
    public void withLocationRefusedTheMapLoadsWithoutTheLocationLayer() {
        server = StubServer.start();
        Application app = Phone.setUp(false);
        // Both location permissions are refused before MapsActivity is created.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        Phone.settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(maps).getLastRequestedPermission();
        // The map is not set up while permission request 1234 is pending.
        assertEquals(1234, asked.requestCode);
        assertEquals(null, Phone.field(maps, "mMap"));

        // Answering the request, even with two denials, lets the map load.
        maps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        GoogleMap map = Phone.map(maps, R.id.map);
        Phone.await("city markers", () -> !Phone.visible(map).isEmpty());
        assertEquals(map, Phone.field(maps, "mMap"));
        // Read by reflection from the map: the location layer stays off.
        assertEquals(false, Phone.field(map, "myLocationEnabled"));
        assertEquals(null, Phone.field(maps, "mFusedLocationClient"));
    }
}
