/*
 * Clusters vehicles on a map and forwards each camera-idle event to an optional listener once the
 * base class has handled it.
 */
package com.welvatra.view;

import android.content.Context;

import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.ClusterManager;

import com.google.android.gms.maps.GoogleMap;
import com.welvatra.model.Vehicle;

public class MyClusterManager extends ClusterManager<Vehicle> {

    private OnCameraIdleListener listener;

    public MyClusterManager(final Context context, final GoogleMap map) {
        super(context, map);
    }

    public MyClusterManager(final Context context, final GoogleMap map, final MarkerManager markerManager) {
        super(context, map, markerManager);
    }

    @Override
    public void onCameraIdle() {
        // Calling super first lets clustering react to the new camera position before the listener
        // runs.
        super.onCameraIdle();

        if (listener != null) {
            listener.onCameraIdle();
        }
    }

    /**
     * Holds at most one listener; passing null stops forwarding.
     */
    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.listener = listener;
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

}
