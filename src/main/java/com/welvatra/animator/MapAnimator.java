package com.welvatra.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * MapAnimator animates route from the start point to the stop point in Google Maps
 */
public class MapAnimator {

    static final int FOREGROUND_COLOR = Color.parseColor("#ff6961");
    static final int BACKGROUND_COLOR = Color.parseColor("#8C2818");

    private Polyline foregroundPolyline;
    private Polyline backgroundPolyline;
    private PolylineOptions optionsForeground;

    private AnimatorSet firstRunAnimSet;
    private AnimatorSet secondLoopRunAnimSet;

    /**
     * Created on first call and shared by all callers, so a new route always replaces the previous
     * route's animation.
     */
    private static MapAnimator mapAnimator;


    /**
     * Private constructor for singleton class
     */
    private MapAnimator() {}


    /**
     * @return mapAnimator singleton class pattern
     */
    public static MapAnimator getInstance() {
        if (mapAnimator == null) {
            mapAnimator = new MapAnimator();
        }
        return mapAnimator;
    }


    /**
     * This method animates route from the start point to the stop point in Google Maps.
     * @param map Google Maps to draw polylines in.
     * @param route list of LatLng from start to stop point.
     */
    public void animateRoute(GoogleMap map, List<LatLng> route) {
        // Stop any previous run before creating new animator sets
        if (firstRunAnimSet != null) {
            // Listeners are removed before end(), because end() fires onAnimationEnd, which would
            // otherwise start the loop set again.
            firstRunAnimSet.removeAllListeners();
            firstRunAnimSet.end();
            firstRunAnimSet.cancel();
        }
        firstRunAnimSet = new AnimatorSet();
        if (secondLoopRunAnimSet != null) {
            // This set restarts itself from its own end listener, so its listeners must go before
            // ending it.
            secondLoopRunAnimSet.removeAllListeners();
            secondLoopRunAnimSet.end();
            secondLoopRunAnimSet.cancel();
        }
        secondLoopRunAnimSet = new AnimatorSet();
        resetPolylines();  //Removes previous animation (if any)

        // Background polyline that indicates the full path from pick up to drop off
        PolylineOptions lineOptions = new PolylineOptions();
        // Both polylines start with only the first route point; an empty route throws here.
        lineOptions
                .add(route.get(0))
                .color(BACKGROUND_COLOR)
                .width(13.0F);
        backgroundPolyline = map.addPolyline(lineOptions);

        // Foreground polyline animation from the pickup to drop off using update listener
        optionsForeground = new PolylineOptions();
        optionsForeground
                .add(route.get(0))
                .color(FOREGROUND_COLOR)
                .width(13.0F);
        foregroundPolyline = map.addPolyline(optionsForeground);

        // Shrink the foreground polyline from the start of the route
        ValueAnimator reverseAnimator = ValueAnimator.ofInt(0, 100);
        reverseAnimator.setDuration(1000);
        reverseAnimator.setInterpolator(new DecelerateInterpolator());
        reverseAnimator.addUpdateListener(animation -> {
            List<LatLng> points = backgroundPolyline.getPoints();
            // The animated value is an Integer from 0 to 100, scaled to a fraction from 0 to 1.
            float percentageCompletion = (float) (int) animation.getAnimatedValue() / 100;

            //Clean up polyline
            points.subList(0, (int) (points.size() * percentageCompletion)).clear();
            foregroundPolyline.setPoints(points);
        });
        reverseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end, the foreground takes the background colour and the full path again,
                // ready for the colour fade.
                foregroundPolyline.setColor(BACKGROUND_COLOR);
                foregroundPolyline.setPoints(backgroundPolyline.getPoints());
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });

        // Change foreground polyline colour from background to foreground colour
        ValueAnimator colorAnimator = ValueAnimator.ofObject(
                new ArgbEvaluator(), BACKGROUND_COLOR, FOREGROUND_COLOR);
        colorAnimator.setInterpolator(new AccelerateInterpolator());
        colorAnimator.setDuration(600);
        colorAnimator.addUpdateListener(animation -> foregroundPolyline.setColor((Integer) animation.getAnimatedValue()));

        // Increase the foreground polyline
        ObjectAnimator objAnimatorForeward = ObjectAnimator.ofObject(
                this,
                "routeIncreaseForward",
                new RouteEvaluator(),
                route.toArray()
        );

        objAnimatorForeward.setInterpolator(new AccelerateDecelerateInterpolator());
        objAnimatorForeward.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once fully drawn, the foreground points become the background path used by the
                // shrink step.
                backgroundPolyline.setPoints(foregroundPolyline.getPoints());
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        objAnimatorForeward.setDuration(800);

        // Setup animator set for the first run
        firstRunAnimSet.playSequentially(objAnimatorForeward, reverseAnimator);
        firstRunAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                secondLoopRunAnimSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });

        // Setup animator set for the second loop
        secondLoopRunAnimSet.playSequentially(colorAnimator, reverseAnimator);
        // The delay applies on every restart. Each loop therefore lasts 200 + 600 + 1000 = 1.8 s,
        // matching the first run of 800 + 1000 ms.
        secondLoopRunAnimSet.setStartDelay(200);
        secondLoopRunAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Restarting on end makes this loop run until the next animateRoute removes its
                // listeners.
                secondLoopRunAnimSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        firstRunAnimSet.start();
    }


    /**
     * Cleans up polylines if there were animation previously.
     */
    public void resetPolylines() {
        if (foregroundPolyline != null) {
            foregroundPolyline.remove();
        }
        if (backgroundPolyline != null) {
            backgroundPolyline.remove();
        }
    }


    /**
     * Setter used by the ObjectAnimator for animation.
     *
     * @param nextPoint next point in the route
     */
    public void setRouteIncreaseForward(LatLng nextPoint) {
        // Appends one interpolated point per animation frame, so the point count depends on frame
        // rate, not on route size.
        List<LatLng> points = foregroundPolyline.getPoints();
        points.add(nextPoint);
        foregroundPolyline.setPoints(points);
    }
}
