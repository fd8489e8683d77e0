/*
 * A floating action button whose show() and hide() slide it down below its own bottom edge and
 * back, instead of using the base class's behaviour. Both calls go through toggle(). On API 12 and
 * up it uses the framework property animator; below that it uses the NineOldAndroids animator. If
 * that animator throws, it falls back to a plain visibility change.
 */
package com.meldaro.kids.journal.catalog.description;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class HidableFloatingActionButton extends FloatingActionButton {

    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    public HidableFloatingActionButton(Context context) {
        super(context);
    }

    public HidableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HidableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void show() {
        toggle(true);
    }

    @Override
    public void hide() {
        toggle(false);
    }

    private void toggle(final boolean visible) {
        // Hiding slides the button down past its bottom margin
        int translationY = visible ? 0 : getHeight() + getMarginBottom();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            animate().translationY(translationY)
                    .setInterpolator(mInterpolator)
                    .setDuration(200);
        } else {
            try {
                ViewPropertyAnimator.animate(this).setInterpolator(mInterpolator).setDuration(200).
                        translationY(translationY);
            } catch (IllegalAccessError | Exception e) {
                // Only on this fallback does the visibility change, and it changes instantly,
                // without animation.
                setVisibility(visible ? VISIBLE : GONE);
            }

        }
    }

    /**
     * Returns 0 when the layout params carry no margins; a 56px button with a 16px bottom margin
     * is moved 72px down when hidden.
     */
    private int getMarginBottom() {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }
}
