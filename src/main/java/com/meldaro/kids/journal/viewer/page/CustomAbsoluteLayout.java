/*
 * A ViewGroup that places children by absolute coordinates held in their own LayoutParams.
 * Measuring forces each child to its stored width and height, and layout puts the child's top-left
 * corner at its stored x, y.
 */
package com.meldaro.kids.journal.viewer.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places each child at its LayoutParams' x, y with exactly its LayoutParams' size.
 */
public class CustomAbsoluteLayout extends ViewGroup {

    public CustomAbsoluteLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // With EXACTLY the child gets its stored size whatever it asks for; each child must
            // carry this class's LayoutParams, or the cast above throws.
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        // The layout takes the size its parent's spec offers (0 when unspecified), independent of
        // its children, so children may lie outside its bounds.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Uses the measured size from onMeasure, so the right edge is x + width and the bottom
            // edge is y + height.
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;

        public LayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.x = x;
            this.y = y;
        }
    }
}
