// Stand-in for the Google Maps SDK's Marker: keeps its position, tag, title, visibility, z-index
// and icon.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private Object tag;
    private boolean visible = true;
    private float zIndex;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    /** Position. */
    public LatLng a() {
        return position;
    }

    /** Tag. */
    public Object b() {
        return tag;
    }

    /** Title. */
    public String c() {
        return title;
    }

    /** Whether it is visible. */
    public boolean d() {
        return visible;
    }

    /** Sets whether it is visible. */
    public void a(boolean visible) {
        this.visible = visible;
    }

    /** Sets the z-index. */
    public void a(float zIndex) {
        this.zIndex = zIndex;
    }

    /** Sets the icon. */
    public void a(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public float getZIndex() {
        return zIndex;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
