package com.meldaro.library.common.animation;

import android.view.animation.Animation;

/**
 * Empty listener, so callers override only what they need.
 */
public class AnimationAdapter implements Animation.AnimationListener {
    /**
     * Every method is empty, so callers override only the events they need.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
