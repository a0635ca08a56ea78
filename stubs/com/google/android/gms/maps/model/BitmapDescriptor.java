// Stand-in for the Google Maps SDK's BitmapDescriptor: a marker icon, holding its bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The bitmap this icon was made from. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
