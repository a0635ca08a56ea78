/*
 * Extends the material FAB-to-sheet transformation so the host activity's controls change together
 * with the animation. When collapsing starts, it hides the filter text, overlay and back button,
 * shows the location and tool buttons and restores the filter icon. When expanding starts, it
 * shows the filter text and overlay and hides the location and tool buttons; when expanding ends,
 * it clears the main button's icon and shows the back button. onExpandedStateChange records the
 * requested state before delegating.
 */
package com.welvatra.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.FabTransformationSheetBehavior;
import com.welvatra.R;

public class MyFabTransformationSheetBehavior extends FabTransformationSheetBehavior {

    private boolean expanded;
    private Context context;

    public MyFabTransformationSheetBehavior () {

    }

    /**
     * Only this constructor sets context, and the animation listener casts it to Activity, so the
     * behavior must come from an Activity's layout.
     */
    public MyFabTransformationSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected AnimatorSet onCreateExpandedStateChangeAnimation(View child, View dependency, boolean expanded, boolean isAnimating) {
        // The base class builds the transformation; attaching a listener times the visibility
        // changes to its start and end.
        AnimatorSet animatorSet = super.onCreateExpandedStateChangeAnimation(child, dependency, expanded, isAnimating);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Here expanded is the parameter of this call, captured by the listener, not the
                // field.
                if (!expanded) {
                    ((Activity) context).findViewById(R.id.filterText).setVisibility(View.INVISIBLE);
                    ((Activity) context).findViewById(R.id.imageOverlay).setVisibility(View.INVISIBLE);
                    ((Activity) context).findViewById(R.id.locationFab).setVisibility(View.VISIBLE);
                    ((Activity) context).findViewById(R.id.toolFab).setVisibility(View.VISIBLE);
                    ((Activity) context).findViewById(R.id.backFab).setVisibility(View.INVISIBLE);

                    ((FloatingActionButton) ((Activity) context).findViewById(R.id.fab)).setImageResource(R.drawable.ic_filter);
                } else {
                    ((Activity) context).findViewById(R.id.filterText).setVisibility(View.VISIBLE);
                    ((Activity) context).findViewById(R.id.imageOverlay).setVisibility(View.VISIBLE);
                    ((Activity) context).findViewById(R.id.locationFab).setVisibility(View.INVISIBLE);
                    ((Activity) context).findViewById(R.id.toolFab).setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The back button appears only after expansion finishes, while collapsing hides it
                // at the start.
                if (expanded) {
                    // Clear the fab icon once the sheet is fully expanded
                    ((FloatingActionButton) ((Activity) context).findViewById(R.id.fab)).setImageResource(0);
                    ((Activity) context).findViewById(R.id.backFab).setVisibility(View.VISIBLE);
                }
            }
        });
        return animatorSet;
    }

    @Override
    protected boolean onExpandedStateChange(View child, View dependency, boolean expanded, boolean isAnimating) {
        // Records the requested state before the base class starts the transition.
        this.expanded = expanded;
        return super.onExpandedStateChange(child, dependency, expanded, isAnimating);
    }
}
