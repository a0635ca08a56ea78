/*
 * Circular-reveal container that, on every draw, restyles the icons of its grid children according
 * to stored per-service, per-city flags. Icons whose flag is on, or missing, are shown at full
 * opacity and size; those turned off are drawn at 40% opacity and 75% scale.
 */
package com.welvatra.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.google.android.material.circularreveal.CircularRevealLinearLayout;

import com.welvatra.R;

import java.util.ArrayList;
import java.util.List;

public class MyCircularRevealLinearLayout extends CircularRevealLinearLayout {

    private List<ImageView> views = new ArrayList<>();

    public MyCircularRevealLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCircularRevealLinearLayout(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        SharedPreferences pref = getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The preference is read on each draw, so a flag change shows on the next redraw.
        for (ImageView iv : views) {
            float opacity;
            float size;

            // The key is "<TAG_SERVICE tag>_<TAG_CITY tag>", with both tags taken from the icon.
            if (pref.getBoolean(iv.getTag(R.id.TAG_SERVICE) + "_" + iv.getTag(R.id.TAG_CITY), true)) {
                opacity = 1.0f;
                size = 1.0f;
            } else {
                opacity = 0.4f;
                size = 0.75f;
            }

            iv.setAlpha(opacity);
            iv.setScaleX(size);
            iv.setScaleY(size);
        }

    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only the children a GridLayout holds when it is added are tracked. Every one of them
        // must be an ImageView, or the cast throws.
        if (child instanceof GridLayout) {
            final ViewGroup grid = (ViewGroup) child;
            for (int index = 0; index < grid.getChildCount(); index++) {
                views.add((ImageView) grid.getChildAt(index));
            }
        }
    }

}
