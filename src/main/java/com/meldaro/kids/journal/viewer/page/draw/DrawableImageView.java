/*
 * A transparent overlay the child draws strokes on, checked against a list of target rectangles.
 * Touch down and move events draw line segments and dots onto an off-screen bitmap, which
 * onSizeChanged creates. Each point's dirty box removes every target it intersects; when none are
 * left, check sets stop and calls ICompletable.completed. stop blocks further checks until
 * setPoints resets it. Paging on the pager is switched off while a stroke is handled and back on
 * by any other action. setPoints loads the targets and clears the drawing, and
 * setThicknessAndColor sets the brush.
 */
package com.meldaro.kids.journal.viewer.page.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.page.CustomAbsoluteLayout;
import com.meldaro.kids.journal.viewer.page.ICompletable;
import com.meldaro.library.common.utils.Preconditions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawableImageView extends ImageView {
    private BlockableViewPager pager;

    public DrawableImageView(BlockableViewPager pager, Context c, ICompletable iCompletable) {
        super(c);

        this.pager = pager;
        this.iCompletable = Preconditions.checkNotNull(iCompletable, "iConpletable cannot be null");

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // Default brush until setThicknessAndColor is called.
        mPaint.setStrokeWidth(5);
        mPaint.setColor(0x99349AFF);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A new bitmap on each size change, so earlier strokes are lost. ARGB_8888 keeps the
        // transparency.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas();

        c.setBitmap(bitmap);
        c.drawColor(Color.TRANSPARENT);
        c.drawBitmap(bitmap, 0, 0, null);

        mBitmap = bitmap;
        mCanvas = c;

        clearCanvas();
    }

    protected void clearCanvas() {
        // CLEAR erases to fully transparent pixels. The null check covers setPoints running before
        // the view has a size.
        if (mCanvas != null) mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the ImageView's own drawable is never shown, only the
        // stroke bitmap.
        if (mBitmap != null) canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Only down and move continue a stroke. Up, cancel and any other action end it.
        mCurDown = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        if (!mCurDown) {
            pager.setPagingEnabled(true);
            return cancelTouchEvent(event);
        }

        boolean handled = processTouchEvent(event);
        // processTouchEvent returns true here, so paging stays off while drawing. A subclass
        // returning false leaves it on.
        pager.setPagingEnabled(!handled);
        return handled;
    }

    protected boolean cancelTouchEvent(MotionEvent event) {
        // -1 marks "no previous point", so the next touch starts a new stroke instead of joining
        // the last one.
        mCurX = mCurY = -1;
        return true;
    }

    protected boolean processTouchEvent(MotionEvent event) {

        // We are receiving a stream of motion events. For generating a smooth
        // line, we draw a line from the previous to the current point.
        final int count = event.getHistorySize();

        // draw all historical points. The user may be drawing fast and we may
        // have many historical x,y points. We pass all these points to the
        // drawPoint() function.
        for (int i = 0; i < count; i++)
            drawPoint((int) event.getHistoricalX(i), (int)
                    event.getHistoricalY(i), event.getHistoricalSize(i));

        // Draw the current point
        drawPoint((int) event.getX(), (int) event.getY(), event.getSize());

        return true;
    }

    private void drawPoint(int x, int y, float size) {
        // Joins to the previous point. The dirty box spans the segment widened by half the width,
        // so (10,10) to (50,20) at width 30 gives (-5,-5,65,35).
        if (mCurX != -1 && mCurY != -1) {
            mCanvas.drawLine(mCurX, mCurY, x, y, mPaint);
            mRect.set(Math.min(mCurX, x) - mCurWidth / 2, Math.min(mCurY, y) - mCurWidth / 2,
                    Math.max(mCurX, x) + mCurWidth / 2, Math.max(mCurY, y) + mCurWidth / 2);
        } else {
            // The first point of a stroke gets a box of twice the width around it: x=100 at width
            // 30 spans 70 to 130.
            mRect.set(x - mCurWidth, y - mCurWidth, x + mCurWidth, y + mCurWidth);
        }

        // The dot rounds the joints between segments.
        mCanvas.drawCircle(x, y, mCurWidth / 2, mPaint);
        mCurX = x;
        mCurY = y;

        // Drawing goes on after completion, but targets are no longer checked.
        if (!stop) {
            checkRect(mRect);
        }

        // redraw the touched area
        invalidate(mRect);
    }

    private void checkRect(Rect rect) {
        // Removes through the iterator so the list can shrink during the loop.
        Iterator<DrawJournalPageView.OrderedRect> it = points.iterator();

        while (it.hasNext()) {
            DrawJournalPageView.OrderedRect point = it.next();

            // intersects or contains?
            if (Rect.intersects(rect, point.rect)) {
                it.remove();
            }
        }

        // Runs after every point, so completion comes on the point that clears the last target.
        check();
    }

    protected void check() {
        if (points.isEmpty()) {
            stop = true;
            iCompletable.completed();
        }
    }

    public void setPoints(List<DrawJournalPageView.OrderedRect> points, boolean normalize) {
        this.points.clear();

        // The layout params must be CustomAbsoluteLayout params. x and y are this view's offset on
        // the page.
        CustomAbsoluteLayout.LayoutParams lparams = (CustomAbsoluteLayout.LayoutParams) getLayoutParams();
        int offsetX = lparams.x;
        int offsetY = lparams.y;

        // translate rectangles
        if (normalize) {
            for (DrawJournalPageView.OrderedRect point : points) {
                // Stores the shifted copy back into the caller's OrderedRect, so a second call
                // with normalize true would shift it twice. A page rect at (300,400) with the view
                // at (100,150) becomes (200,250).
                Rect rect = new Rect(point.rect);
                rect.offset(-offsetX, -offsetY);
                point.rect = rect;

                this.points.add(point);
            }
        } else {
            // The rects must already be in this view's coordinates.
            this.points.addAll(points);
        }

        clearCanvas();

        // Re-enables checking after a previous completion.
        stop = false;

        invalidate();
    }

    public void setThicknessAndColor(int thickness, int color) {
        // mCurWidth also sizes the dots and dirty boxes.
        mCurWidth = thickness;
        mPaint.setStrokeWidth(thickness);
        mPaint.setColor(color);
    }

    private final Paint mPaint;
    private final Rect mRect = new Rect();
    private int mCurX;
    private int mCurY;
    private boolean mCurDown;
    private int mCurWidth = 30;
    protected volatile boolean stop = false;
    protected Canvas mCanvas;
    private Bitmap mBitmap;

    /**
     * A separate working list: removing hits here leaves the caller's list whole, so playAgain can
     * pass it in again.
     */
    protected final List<DrawJournalPageView.OrderedRect> points = new ArrayList<DrawJournalPageView.OrderedRect>();
    protected final ICompletable iCompletable;

    {
        // Runs before the constructor body, so the first touch starts a fresh stroke.
        mCurX = mCurY = -1;
    }

}
