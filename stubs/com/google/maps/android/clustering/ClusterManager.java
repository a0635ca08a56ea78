// Stand-in for maps-utils' ClusterManager: listens for the camera going idle; there is no clustering
// engine, so it does nothing then.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.MarkerManager;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {

    public ClusterManager(Context context, GoogleMap map) {
        this(context, map, new MarkerManager(map));
    }

    public ClusterManager(Context context, GoogleMap map, MarkerManager markerManager) {
    }

    @Override
    public void onCameraIdle() {
    }
}
