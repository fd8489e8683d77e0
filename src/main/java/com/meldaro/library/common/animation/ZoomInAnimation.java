/*
 * Wraps a reusable scale animation that enlarges a view to 1.2 times its size around its centre
 * over 200 ms. setFillAfter returns this, so it can be chained before play.
 */
package com.meldaro.library.common.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Scales a view up around its centre.
 */
public class ZoomInAnimation {
    private static final float SCALE = 1.2f;
    private static final int DURATION = 200;

    private final View view;
    private final ScaleAnimation animation;

    public ZoomInAnimation(Context context, View view) {
        this.view = view;
        // A pivot of 0.5, 0.5 relative to the view keeps its centre fixed: a 100-pixel view grows
        // by 10 pixels on each side.
        animation = new ScaleAnimation(1f, SCALE, 1f, SCALE,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(DURATION);
    }

    public ZoomInAnimation setFillAfter(boolean fillAfter) {
        animation.setFillAfter(fillAfter);
        return this;
    }

    public void play() {
        // The same animation object is restarted on each play; without fill-after, the view
        // returns to its normal size when the animation ends.
        view.startAnimation(animation);
    }
}
