package com.welvatra.callbacks;

import android.graphics.Bitmap;

import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.b_2;
import com.google.android.gms.maps.model.j_2;
import com.google.android.gms.maps.model.k;
import com.welvatra.MarkerBitmapFactory;
import com.welvatra.model.Vehicle;

import j.d_2;
import j.f_2;
import j.t;

import java.util.List;

/**
 * Puts a map marker on the map for each vehicle received and reports whether the request failed.
 */
public class VehicleCallback implements f_2<List<Vehicle>> {

    public interface OnVehiclesPopulatedCallback {
        void onVehiclesPopulated(boolean failed);
    }

    private c_2 mMap;
    private List<j_2> markers;
    private MarkerBitmapFactory markerBitmapFactory;
    private OnVehiclesPopulatedCallback callback;

    public VehicleCallback(c_2 mMap, List<j_2> markers, MarkerBitmapFactory markerBitmapFactory, OnVehiclesPopulatedCallback callback) {
        this.mMap = mMap;
        this.markers = markers;
        this.markerBitmapFactory = markerBitmapFactory;
        this.callback = callback;
    }

    @Override
    public void onResponse(d_2<List<Vehicle>> call, t<List<Vehicle>> response) {
        // An unsuccessful response returns without telling the callback, while a network failure
        // calls it with true.
        if(!response.c()) return;
        List<Vehicle> vehicles = response.a();
        for(Vehicle vehicle : vehicles) {
            // Vehicles missing a position or a company are skipped, because both are needed to
            // place and draw the marker.
            if(vehicle.getLat() == null || vehicle.getLon() == null) continue;
            if(vehicle.getCompany() == null) continue;
            LatLng pos = new LatLng(vehicle.getLat(), vehicle.getLon());
            Bitmap marker = markerBitmapFactory.getMarkerBitmap(vehicle.getCompany(), "_marker");
            // If there is no bitmap for the company, the vehicle gets no marker and is dropped
            // without notice.
            if(marker == null) continue;
            j_2 m = mMap.a(new k().a(pos).a(b_2.a(marker)).b(vehicle.getCompany()));
            // Station vehicles start hidden
            m.a((vehicle.getStationBases() != null && vehicle.getStationVehicles() != null) ? 0.0f : 1.0f);
            m.a(false);
            m.a(vehicle);
            // Markers are added to the list passed in, and existing entries stay in it.
            markers.add(m);
        }
        if(callback != null) callback.onVehiclesPopulated(false);
    }

    @Override
    public void onFailure(d_2<List<Vehicle>> call, Throwable t) {
        if(callback != null) callback.onVehiclesPopulated(true);
    }

}
