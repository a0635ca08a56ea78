package com.welvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.ui.res.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    @Test
    public void withNetworkPlayServicesAndGpsTheMapOpens() {
        Phone.setUp(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.settle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No tienes internet", ((TextView) dialog.findViewById(Ids.tvTitle)).getText().toString());
        assertEquals(null, shadowOf(main).peekNextStartedActivity());

        dialog.findViewById(Ids.btnPositive).performClick();
        assertTrue(main.isFinishing());
        assertTrue(!dialog.isShowing());
    }
}
