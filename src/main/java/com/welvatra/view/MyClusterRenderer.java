/*
 * Draws each vehicle as a single map marker with a company-specific "_marker" bitmap, placed at
 * the vehicle's coordinates and titled with its company. Once rendered, a marker gets a z-index
 * from the vehicle's station data and carries the vehicle as its tag.
 */
package com.welvatra.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welvatra.MarkerBitmapFactory;
import com.welvatra.model.Vehicle;

public class MyClusterRenderer extends DefaultClusterRenderer<Vehicle> {

    private final Context mContext;
    private MarkerBitmapFactory markerBitmapFactory;

    public MyClusterRenderer(final Context context, final GoogleMap map, final ClusterManager<Vehicle> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
        markerBitmapFactory = new MarkerBitmapFactory(context);
    }

    @Override
    protected void onBeforeClusterItemRendered(Vehicle vehicle, MarkerOptions markerOptions) {
        // Both coordinates are read from the vehicle, so it must have a latitude and longitude
        // when rendered.
        LatLng latLng = new LatLng(vehicle.getLat(), vehicle.getLon());
        Bitmap iconBitmap = markerBitmapFactory.getMarkerBitmap(vehicle.getCompany(), "_marker");

        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
        markerOptions.title(vehicle.getCompany());
    }

    @Override
    protected void onClusterItemRendered(Vehicle vehicle, Marker marker) {
        // Vehicles with both station bases and station vehicles get z-index 0. All others get 1.
        marker.setZIndex(vehicle.getStationBases() != null && vehicle.getStationVehicles() != null ? 0.f : 1.f);
        // Storing the vehicle lets click handlers get it back from the marker.
        marker.setTag(vehicle);
    }
}
