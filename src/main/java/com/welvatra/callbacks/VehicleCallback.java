/*
 * Retrofit callback that turns a list of Vehicle objects into Google Map markers, each tagged with
 * its Vehicle and appended to a marker list shared with the caller. It reports success or failure
 * through an optional OnVehiclesPopulatedCallback. Every marker added here starts invisible, so
 * showing them is left to whoever reads the list.
 */
package com.welvatra.callbacks;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welvatra.MarkerBitmapFactory;
import com.welvatra.model.Vehicle;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class VehicleCallback implements Callback<List<Vehicle>> {

    public interface OnVehiclesPopulatedCallback {
        /**
         * failed is false after the markers were added and true when the request itself failed.
         */
        void onVehiclesPopulated(boolean failed);
    }

    private GoogleMap mMap;
    /**
     * The caller owns this list; this class only appends to it.
     */
    private List<Marker> markers;
    private MarkerBitmapFactory markerBitmapFactory;
    private OnVehiclesPopulatedCallback callback;

    public VehicleCallback(GoogleMap mMap, List<Marker> markers, MarkerBitmapFactory markerBitmapFactory, OnVehiclesPopulatedCallback callback) {
        this.mMap = mMap;
        this.markers = markers;
        this.markerBitmapFactory = markerBitmapFactory;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<List<Vehicle>> call, Response<List<Vehicle>> response) {
        // A non-2xx response returns without adding markers and without calling the callback.
        if(!response.isSuccessful()) return;
        List<Vehicle> vehicles = response.body();
        for(Vehicle vehicle : vehicles) {
            // A vehicle is skipped when it lacks a position, a company, or a marker bitmap for
            // that company.
            if(vehicle.getLat() == null || vehicle.getLon() == null) continue;
            if(vehicle.getCompany() == null) continue;
            LatLng pos = new LatLng(vehicle.getLat(), vehicle.getLon());
            Bitmap marker = markerBitmapFactory.getMarkerBitmap(vehicle.getCompany(), "_marker");
            if(marker == null) continue;
            // The z-index set next gives 0 to vehicles that have both stationBases and
            // stationVehicles and 1 to all others, so where markers overlap, vehicles without
            // station data are drawn on top.
            Marker m = mMap.addMarker(new MarkerOptions().position(pos).icon(BitmapDescriptorFactory.fromBitmap(marker)).title(vehicle.getCompany()));
            // Station vehicles start hidden
            m.setZIndex((vehicle.getStationBases() != null && vehicle.getStationVehicles() != null) ? 0.0f : 1.0f);
            m.setVisible(false);
            // The tag lets code that handles a marker recover its Vehicle.
            m.setTag(vehicle);
            markers.add(m);
        }
        if(callback != null) callback.onVehiclesPopulated(false);
    }

    @Override
    public void onFailure(Call<List<Vehicle>> call, Throwable t) {
        if(callback != null) callback.onVehiclesPopulated(true);
    }

}
