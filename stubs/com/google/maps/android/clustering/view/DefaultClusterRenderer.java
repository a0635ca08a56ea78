// Stand-in for maps-utils' DefaultClusterRenderer: the hooks a subclass overrides to style an item's
// marker; there is no rendering engine, so nothing calls them here.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public class DefaultClusterRenderer<T extends ClusterItem> {

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
    }

    /** Called before an item's marker is added, to fill in its options. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Called after an item's marker was added. */
    protected void onClusterItemRendered(T item, Marker marker) {
    }
}
