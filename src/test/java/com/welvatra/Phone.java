package com.welvatra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.welvatra.model.Vehicle;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;

/** The device a phone gives the app, and the main looper driven until the server's answers arrive. */
final class Phone {
    static final double LAT = 40.4168;
    static final double LON = -3.7038;

    private Phone() {
    }

    /** Play services installed, GPS on at Madrid's centre, location permissions granted, and an address there when asked. */
    static Application setUp(boolean withAddress) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LON);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        PhoneGeocoder.ADDRESSES.clear();
        if (!withAddress) {
            return app;
        }
        Address address = new Address(Locale.getDefault());
        address.setLocality("Madrid");
        address.setPostalCode("28013");
        address.setThoroughfare("Calle Mayor");
        address.setSubThoroughfare("1");
        address.setLatitude(LAT);
        address.setLongitude(LON);
        PhoneGeocoder.ADDRESSES.add(address);
        return app;
    }

    /** Runs the main looper until the condition holds, waiting for background answers. */
    static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                sleep(20);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.getAsBoolean());
    }

    /** Lets background work that should not change anything have its chance, then runs the looper. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Opens the map screen and waits for the city markers (no address) or Madrid's vehicles (with one). */
    static MapsActivity openMap(Intent intent, boolean inMadrid) {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        GoogleMap map = map(maps, R.id.map);
        await(inMadrid ? "vehicles shown" : "city markers shown",
                () -> visible(map).stream().anyMatch(m -> inMadrid != "city".equals(m.getTitle())));
        return maps;
    }

    static List<Marker> visible(GoogleMap map) {
        return map.getMarkers().stream().filter(Marker::isVisible).collect(Collectors.toList());
    }

    /** The companies of the visible vehicle markers, sorted. */
    static List<String> companies(GoogleMap map) {
        return visible(map).stream().filter(m -> m.getTag() instanceof Vehicle)
                .map(m -> ((Vehicle) m.getTag()).getCompany()).sorted().collect(Collectors.toList());
    }

    /** The map that a map screen got from its SupportMapFragment. */
    static GoogleMap map(Activity activity, int fragmentId) {
        SupportMapFragment f = (SupportMapFragment) ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(fragmentId);
        GoogleMap[] map = {null};
        f.getMapAsync(m -> map[0] = m);
        await("map ready", () -> map[0] != null);
        return map[0];
    }

    /** A copy of the stand-in data with one file replaced. */
    static Path data(String file, String text) throws IOException {
        Path dir = Files.createTempDirectory("data");
        for (String f : new String[] {"cities.json", "vehicles.json", "message.json"}) {
            Files.copy(Paths.get("stubs/data", f), dir.resolve(f));
        }
        Files.writeString(dir.resolve(file), text);
        return dir;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
