/*
 * Robolectric tests of the map screen at start: the city markers, the dialog showing the server's
 * message, and the failure dialog that closes the app. setUp gives the Phone no address, so
 * openMap waits for city markers and not for vehicles. Each test starts its own StubServer, some
 * with one data file replaced through Phone.data, and tearDown stops it. Phone.await drives the
 * main looper until the dialog the test waits for appears.
 */
package com.welvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import app.ui.res.Ids;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    private StubServer server;

    @Before
    public void setUp() {
        Phone.setUp(false);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void citiesShowOneMarkerEachButTheOneWithoutArt() throws IOException {
        // A message of "false" stands for no message at all.
        server = StubServer.start(Phone.data("message.json", "{\"message\":\"false\"}"));
        MapsActivity maps = Phone.openMap(new Intent(), false);
        GoogleMap map = Phone.map(maps, R.id.map);

        List<Marker> cities = Phone.visible(map);
        assertEquals(2, cities.size());
        List<String> at = cities.stream().map(m -> m.getPosition().latitude + "," + m.getPosition().longitude).collect(Collectors.toList());
        // Only two cities get a marker, in this order.
        assertEquals(List.of("40.4168,-3.7038", "39.4699,-0.3763"), at);
        // The camera is at zoom 15 or below, which is a city-level view.
        assertTrue(map.getCameraPosition().zoom <= 15);
        // "false" shows no message dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theServersMessageIsShown() {
        // The default data carries a message, which shows as a dialog.
        server = StubServer.start();
        Phone.openMap(new Intent(), false);
        Phone.await("message dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bienvenido", text(dialog, Ids.tvTitle));
        assertEquals("Nuevas ciudades disponibles.", text(dialog, Ids.tvDescription));
        // The positive button closes the dialog.
        dialog.findViewById(Ids.btnPositive).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void anUnreachableOrFailingServerClosesTheApp() throws IOException {
        // null means no server at all, so nothing is reachable, while the second case serves a
        // cities.json that answers with an error object.
        for (Path dir : new Path[] {null, Phone.data("cities.json", "{\"error\":\"mantenimiento\"}")}) {
            // Resetting makes sure the dialog found next belongs to this case.
            ShadowDialog.reset();
            server = dir == null ? null : StubServer.start(dir);
            // The activity is built directly because openMap would wait for markers that never
            // come.
            MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
            // Checking the title keeps the wait from ending on some other dialog.
            Phone.await("failure dialog", () -> ShadowDialog.getLatestDialog() != null
                    && "Comunicación fallida con el servidor".equals(text(ShadowDialog.getLatestDialog(), Ids.tvTitle)));
            ShadowDialog.getLatestDialog().findViewById(Ids.btnPositive).performClick();
            // Confirming the failure finishes the map screen.
            assertTrue(maps.isFinishing());
            if (server != null) {
                server.stop();
                // The field is cleared so tearDown does not stop this server again.
                server = null;
            }
        }
    }
}
