/*
 * Animates a detail screen opening out of a tapped icon and closing back into it. The constructor
 * keeps a snapshot of the original icon and finds three views in the parent: the content, the
 * destination icon and an overlay image. enter() puts the overlay over the original icon, then
 * moves and scales it onto the destination icon while the content fades in. exit() runs the
 * reverse and pops the fragment back stack when it ends. Without a snapshot, or when transitions
 * are off, both methods show the content or pop the back stack at once.
 */
package com.meldaro.kids.journal.catalog.description;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.meldaro.kids.journal.R;
import com.meldaro.kids.journal.utils.AppUtils;
import com.meldaro.library.common.animation.AnimationAdapter;

public class FragmentsTansition {

    private static final int ANIMATION_DURATION = 300;
    /**
     * Evaluated once, when the class loads; when false, enter() and exit() skip every animation.
     */
    private static final boolean isTransitionSupported = AppUtils.isGreaterThan11();

    private ImageViewInfo originalViewInfo;
    private View fragmentView;
    private ImageView iconView;
    private ImageView transitionView;
    /**
     * Action bar height plus status bar height, in pixels; it is subtracted from screen y
     * coordinates whenever the overlay is positioned.
     */
    private int actionBarSize;

    public FragmentsTansition(View parentView, ImageViewInfo originalViewInfo) {
        this.originalViewInfo = originalViewInfo;
        this.actionBarSize = getActionBarSize(parentView.getContext()) + getStatusBarHeight(parentView.getContext());
        this.fragmentView = parentView.findViewById(R.id.description_view);
        this.iconView = (ImageView) parentView.findViewById(R.id.journal_icon);
        this.transitionView = (ImageView) parentView.findViewById(R.id.transition_view);
    }

    /**
     * Looks the status bar height up by name among the platform's dimension resources and returns
     * 0 when no such resource exists.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void enter() {
        if (originalViewInfo == null || !isTransitionSupported) {
            fragmentView.setVisibility(View.VISIBLE);
            transitionView.setVisibility(View.GONE);
            return;
        }
        iconView.setVisibility(View.INVISIBLE);
        transitionView.setImageDrawable(originalViewInfo.drawable);
        setTransitionViewParams(originalViewInfo.width, originalViewInfo.height,
                originalViewInfo.x, originalViewInfo.y);
        // Offsets and scale factors carry the overlay from the original icon onto this one; an
        // original 100px wide and a destination 150px wide give sx = 1.5. The scale pivots on the
        // top-left corner, so moving that corner keeps the edges aligned.
        int locations[] = new int[2];
        iconView.getLocationOnScreen(locations);
        float dx = locations[0] - transitionView.getX();
        float dy = locations[1] - transitionView.getY() - actionBarSize;
        float sx = iconView.getWidth() * 1.0f / originalViewInfo.width;
        float sy = iconView.getHeight() * 1.0f / originalViewInfo.height;
        fragmentView.startAnimation(createAlphaAnimation(0f, 1f));
        transitionView.startAnimation(createTransitionAnimation(dx, dy, 1f, sx, 1f, sy, new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Fill-after would keep the animated end state, so the animations are cleared and
                // the real content and icon take over from the overlay.
                transitionView.setVisibility(View.GONE);
                transitionView.clearAnimation();
                fragmentView.clearAnimation();
                fragmentView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
            }
        }));
    }

    private void setTransitionViewParams(int width, int height, float x, float y) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) transitionView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        transitionView.setLayoutParams(lp);
        transitionView.setX(x);
        transitionView.setY(y - actionBarSize);
    }

    public void exit(final FragmentManager fragmentManager) {
        // An animation still attached to the content means a transition is running, so repeated
        // calls are ignored until it is cleared.
        if (fragmentView.getAnimation() != null) return;
        if (originalViewInfo == null || !isTransitionSupported) {
            fragmentManager.popBackStack();
            return;
        }

        // The overlay starts over the destination icon, scaled down from the original size to the
        // icon's size, then grows back to 1 while moving to the original position.
        int locations[] = new int[2];
        iconView.getLocationOnScreen(locations);
        setTransitionViewParams(originalViewInfo.width, originalViewInfo.height,
                locations[0], locations[1]);
        iconView.setVisibility(View.INVISIBLE);
        transitionView.setVisibility(View.VISIBLE);
        fragmentView.startAnimation(createAlphaAnimation(1f, 0f));
        transitionView.startAnimation(createTransitionAnimation(
                originalViewInfo.x - locations[0],
                originalViewInfo.y - locations[1],
                iconView.getWidth() * 1.0f / originalViewInfo.width,
                1,
                iconView.getHeight() * 1.0f / originalViewInfo.height,
                1, new AnimationAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The content is left invisible so it doesn't reappear at full opacity
                        // once its animation is cleared, and the back stack is popped only after
                        // the transition finishes.
                        fragmentView.setVisibility(View.INVISIBLE);
                        fragmentView.clearAnimation();
                        fragmentManager.popBackStack();
                    }
                }));
    }

    private Animation createTransitionAnimation(float dx, float dy,
                                                float sx1, float sx2,
                                                float sy1, float sy2,
                                                Animation.AnimationListener listener) {
        // The set shares one duration and interpolator across the move and the scale, and keeps
        // its end state until the caller clears it.
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, dx, 0f, dy);
        ScaleAnimation scaleAnimation = new ScaleAnimation(sx1, sx2, sy1, sy2);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(scaleAnimation);
        set.setFillAfter(true);
        set.setDuration(ANIMATION_DURATION);
        set.setAnimationListener(listener);
        return set;
    }

    private Animation createAlphaAnimation(float r1, float r2) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(r1, r2);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(ANIMATION_DURATION);
        return alphaAnimation;
    }

    private int getActionBarSize(Context context) {
        TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // Yields -1 when the theme doesn't set actionBarSize.
        int actionBarSize = styledAttributes.getDimensionPixelSize(0, -1);
        styledAttributes.recycle();
        return actionBarSize;
    }
}
