/*
 * Turns marker names into bitmaps for map markers and caches them by name plus type suffix. On a
 * cache miss, getMarkerBitmap either draws the drawable resource named by that key into a square
 * sized by canvas_marker_size, or, for the dot type, tints the dot_marker shape with the color
 * resource named by the marker and draws it at 15x15 pixels. The cache lives as long as the
 * factory instance. scaleBitmap is a static helper that redraws any bitmap at a requested size.
 */
package com.welvatra;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import androidx.core.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class MarkerBitmapFactory {

    /**
     * Each suffix is appended to a marker name to form the resource name, e.g. "car" + MARKER
     * gives "car_marker".
     */
    public final static String MARKER = "_marker";
    public final static String CIRCLE = "_circle";
    public final static String DOT = "_marker_dot";
    public final static String MARKER_CLICKED = "_marker_clicked";

    private Context context;
    private Map<String, Bitmap> bitmaps;
    private String lastType;

    /**
     * Restricts markerType arguments to the four suffixes during lint checks only; source
     * retention means there is no runtime check.
     */
    @StringDef({MARKER, CIRCLE, DOT, MARKER_CLICKED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MarkerType {}

    public MarkerBitmapFactory(Context context){
        this.context = context;
        bitmaps = new HashMap<>();
        lastType = null;
    }

    private Bitmap createBitmap(@NonNull final String markerName){
        Bitmap bitmap;
        @NonNull Canvas canvas;
        @NonNull Drawable drawable;
        // getIdentifier returns 0 when no drawable has this name; getDrawable then throws
        // NotFoundException, and the method returns null.
        int resourceId = context.getResources().getIdentifier(markerName, "drawable",
                context.getPackageName());
        int size = context.getResources().getDimensionPixelSize(R.dimen.canvas_marker_size);

        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        try {
            drawable = context.getResources().getDrawable(resourceId, context.getTheme());
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
        } catch (Resources.NotFoundException e){
            return null;
        }

        return bitmap;
    }

    private Bitmap createDotBitmap(@NonNull final String markerName){
        @NonNull Bitmap bitmap;
        @NonNull Canvas canvas;
        @NonNull Drawable drawable;

        // Dots use a fixed 15x15 pixel size rather than the canvas_marker_size dimension.
        bitmap = Bitmap.createBitmap(15, 15, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        drawable = context.getResources().getDrawable(R.drawable.dot_marker, context.getTheme());
        GradientDrawable gradientDrawable = (GradientDrawable) drawable;

        // The tint comes from a color resource named by the bare marker name, without the DOT
        // suffix.
        gradientDrawable.setColor(ContextCompat.getColor(context, context.getResources().getIdentifier(markerName,
                "color", context.getPackageName())));

        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap scaleBitmap(@NonNull final Bitmap bitmap, int width, int height) {
        @NonNull Bitmap scaleBitmap;
        @NonNull Canvas canvas;
        @NonNull Matrix m = new Matrix();
        scaleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(scaleBitmap);

        // Each axis is scaled separately, e.g. a 100x50 source drawn into 50x50 gets factors 0.5
        // and 1.0, so the aspect ratio is not kept.
        m.setScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        canvas.drawBitmap(bitmap, m, new Paint());

        return scaleBitmap;
    }

    @Nullable
    public Bitmap getMarkerBitmap(@NonNull final String markerName, @MarkerType final String markerType){
        // The key is both the cache key and, for non-dot types, the drawable resource name.
        String key = markerName + markerType;
        Bitmap bitmap = bitmaps.get(key);
        lastType = markerType;
        // A null result is stored too, but get returns null for it, so a missing resource is
        // looked up again on every call.
        if (bitmap == null){
            bitmap = markerType.equals(DOT) ?
                    createDotBitmap(markerName) : createBitmap(key);
            bitmaps.put(key, bitmap);
        }
        return bitmap;
    }
}
