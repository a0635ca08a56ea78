// Stand-in for maps-utils' ClusterItem: an item with a position, title and snippet that a
// ClusterManager can place on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
