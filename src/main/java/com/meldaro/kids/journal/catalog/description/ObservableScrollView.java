/*
 * Wraps ScrollView with one settable listener. Both callbacks are skipped while the listener is
 * null, and neither changes how the view scrolls or consumes touches.
 */
package com.meldaro.kids.journal.catalog.description;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change, and the end of a scroll when the finger lifts.
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);

        void onEndScroll(ObservableScrollView scrollView);
    }

    /**
     * One listener at a time: setting another replaces it, and null turns reporting off.
     */
    private OnScrollListener onScrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first, so the view's own scroll handling is done before the listener
        // sees the new offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onEndScroll fires when the touch ends even if nothing moved, and further onScrollChanged
        // calls can follow it while a fling continues.
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        if (onScrollListener != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            onScrollListener.onEndScroll(this);
        }
        return handled;
    }
}
