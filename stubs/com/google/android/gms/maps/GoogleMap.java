// Stand-in for the Google Maps SDK's GoogleMap: keeps the camera, the markers, polylines and circles
// it made, and its listeners. A camera update sets the camera at once and then, if it moved, tells the
// move-started listener (reason 3, developer animation) and the idle listener on the main thread.
// The visible region is what the camera shows of the map view (256 px web-mercator tiles).
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private static final float MAX_ZOOM = 21f;
    private static final int FALLBACK_WIDTH = 1080;
    private static final int FALLBACK_HEIGHT = 1920;
    private static final int TILE_SIZE = 256;

    /** The map's view, set by SupportMapFragment once it exists. */
    View view;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private float minZoom = 2f;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private boolean myLocationEnabled;
    private MapStyleOptions style;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMapClickListener mapClickListener;

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Animates the camera: here it is set at once. */
    public void animateCamera(CameraUpdate update) {
        apply(update, null);
    }

    /** Animates the camera over durationMs: here it is set at once and the callback told it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        apply(update, callback);
    }

    public void moveCamera(CameraUpdate update) {
        apply(update, null);
    }

    /** Projection of the current camera. */
    public Projection getProjection() {
        return new Projection(new VisibleRegion(visibleBounds()));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Least zoom the camera may have; a camera below it is raised to it. */
    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        if (camera.zoom < minZoom) {
            camera = new CameraPosition(camera.target, minZoom);
        }
    }

    /** Shows or hides the my-location layer (the stand-in draws nothing). */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Padding in pixels: the part of the view that is covered, left out when fitting bounds and of the visible region. */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Host side: the user starts a gesture on the map, so the move-started listener hears reason 1. */
    public void startGesture() {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(1);
        }
    }

    /** Hands a bitmap of the map view to the callback on the main thread. */
    public void snapshot(SnapshotReadyCallback callback) {
        mainHandler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
            if (view != null) {
                view.draw(new Canvas(bitmap));
            }
            callback.onSnapshotReady(bitmap);
        });
    }

    /** The markers this map made. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The polylines this map made that are not removed. */
    public List<Polyline> getPolylines() {
        List<Polyline> shown = new ArrayList<>();
        for (Polyline polyline : polylines) {
            if (!polyline.isRemoved()) {
                shown.add(polyline);
            }
        }
        return shown;
    }

    /** The circles this map made that are not removed. */
    public List<Circle> getCircles() {
        List<Circle> shown = new ArrayList<>();
        for (Circle circle : circles) {
            if (!circle.isRemoved()) {
                shown.add(circle);
            }
        }
        return shown;
    }

    private void apply(CameraUpdate update, CancelableCallback callback) {
        LatLng target = update.target;
        float zoom = update.zoom;
        if (update.bounds != null) {
            LatLng sw = update.bounds.southwest;
            LatLng ne = update.bounds.northeast;
            double lonSpan = ne.longitude - sw.longitude;
            if (lonSpan < 0) {
                lonSpan += 360;
            }
            double south = mercatorY(sw.latitude);
            double north = mercatorY(ne.latitude);
            double fitWidth = Math.max(1, areaWidth() - 2 * update.padding);
            double fitHeight = Math.max(1, areaHeight() - 2 * update.padding);
            double zoomX = lonSpan > 0 ? log2(fitWidth * 360 / (TILE_SIZE * lonSpan)) : MAX_ZOOM;
            double zoomY = north > south ? log2(fitHeight * 2 * Math.PI / (TILE_SIZE * (north - south))) : MAX_ZOOM;
            target = new LatLng(latitude((south + north) / 2), sw.longitude + lonSpan / 2);
            zoom = (float) Math.min(zoomX, zoomY);
        }
        CameraPosition before = camera;
        camera = new CameraPosition(target, Math.max(minZoom, Math.min(MAX_ZOOM, zoom)));
        // An update to where the camera already is moves nothing: no move or idle event.
        boolean moved = !camera.target.equals(before.target) || camera.zoom != before.zoom;
        mainHandler.post(() -> {
            if (moved && cameraMoveStartedListener != null) {
                cameraMoveStartedListener.onCameraMoveStarted(3);
            }
            if (callback != null) {
                callback.onFinish();
            }
            if (moved && cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    private LatLngBounds visibleBounds() {
        double worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        double halfLon = areaWidth() / 2.0 * 360 / worldSize;
        double halfY = areaHeight() / 2.0 * 2 * Math.PI / worldSize;
        double centerY = mercatorY(camera.target.latitude);
        double west = camera.target.longitude - halfLon;
        double east = camera.target.longitude + halfLon;
        if (halfLon >= 180) {
            west = -180;
            east = 180;
        }
        return new LatLngBounds(new LatLng(latitude(centerY - halfY), west),
                new LatLng(latitude(centerY + halfY), east));
    }

    private int width() {
        return view != null && view.getWidth() > 0 && view.getHeight() > 0 ? view.getWidth() : FALLBACK_WIDTH;
    }

    private int height() {
        return view != null && view.getWidth() > 0 && view.getHeight() > 0 ? view.getHeight() : FALLBACK_HEIGHT;
    }

    private int areaWidth() {
        return Math.max(1, width() - paddingLeft - paddingRight);
    }

    private int areaHeight() {
        return Math.max(1, height() - paddingTop - paddingBottom);
    }

    /** Web-mercator y of a latitude, in radians (the world spans -pi to pi). */
    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(mercatorY)));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** reason: 1 a user gesture, 2 an API animation, 3 a developer animation (every update here). */
    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }
}
