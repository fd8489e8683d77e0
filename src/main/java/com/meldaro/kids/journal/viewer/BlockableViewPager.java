/*
 * A ViewPager whose swiping can be turned off, so that while paging is disabled the gestures
 * inside a page go to the page's own views.
 */
package com.meldaro.kids.journal.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off, e.g. while a piece is dragged.
 */
public class BlockableViewPager extends ViewPager {
    /**
     * Starts enabled; only setPagingEnabled changes it.
     */
    private boolean pagingEnabled = true;

    public BlockableViewPager(Context context) {
        super(context);
    }

    public BlockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false means the pager never takes a gesture away from its children, so a drag
        // inside a page is not turned into a swipe.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While paging is disabled, touches that reach the pager directly are ignored too, and
        // super is not called, so the pager's scroll state stays as it was.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
