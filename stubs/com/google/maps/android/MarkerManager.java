// Stand-in for maps-utils' MarkerManager: made for a map; the stand-in manages nothing.
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;

public class MarkerManager {

    public MarkerManager(GoogleMap map) {
    }
}
