// Stand-in for AVLoadingIndicatorView (com.wang.avi.AVLoadingIndicatorView), written from its callers
// in MapsActivity and the layouts: a plain view that is shown and hidden, with no animation.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
