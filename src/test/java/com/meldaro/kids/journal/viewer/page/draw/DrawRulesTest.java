/*
 * Tests two drawing rules on bare views: how DrawableImageView moves target rects into its own
 * coordinates and detects a touch inside them, and how FillHandler fills one connected map region
 * in a copy of the image.
 */
package com.meldaro.kids.journal.viewer.page.draw;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.page.CustomAbsoluteLayout;
import com.meldaro.kids.journal.viewer.page.ICompletable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DrawRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void targetRectsAreShiftedIntoTheCanvasOnceAndMatchStrokesThere() {
        final int[] completed = {0};
        DrawableImageView view = new DrawableImageView(new BlockableViewPager(context), context, new ICompletable() {
            @Override
            public void completed() {
                completed[0]++;
            }
        });
        // The last two values, 30 and 40, are the offsets the view subtracts from target rects.
        view.setLayoutParams(new CustomAbsoluteLayout.LayoutParams(100, 100, 30, 40));
        view.layout(0, 0, 100, 100);
        DrawJournalPageView.OrderedRect point = new DrawJournalPageView.OrderedRect(0, new Rect(80, 90, 90, 100), new PageElement(), null);

        // Calling setPoints twice must not shift the same rect twice. (80,90,90,100) minus (30,40)
        // gives (50,50,60,60), and it stays there.
        view.setPoints(Collections.singletonList(point), true);
        view.setPoints(Collections.singletonList(point), false);
        assertEquals(new Rect(50, 50, 60, 60), point.rect);

        // (55,55) lies inside the shifted rect, so this one touch completes the single target.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 55, 55, 0));
        assertEquals(1, completed[0]);
    }

    @Test
    public void fillPaintsOnlyTheConnectedMapRegionUnderTheTouch() {
        Bitmap image = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        // Pixels 0 and 2 share a map colour but are split by the blue pixel, so they are not
        // connected.
        Bitmap map = Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE, Color.RED}, 3, 1, Bitmap.Config.ARGB_8888);
        ImageView view = new ImageView(context);
        // The 30x10 view is ten times the 3x1 bitmap, so the touch at (5,5) maps to pixel (0,0).
        view.layout(0, 0, 30, 10);

        new FillHandler(image, map, Color.GREEN).fill(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));

        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(Color.GREEN, shown.getPixel(0, 0));
        assertEquals(Color.WHITE, shown.getPixel(1, 0));
        // Pixel 2 stays white because the fill does not cross the blue pixel, even though the
        // colour matches.
        assertEquals(Color.WHITE, shown.getPixel(2, 0));
        // The source image is untouched, so the fill was drawn on a separate bitmap.
        assertEquals(Color.WHITE, image.getPixel(0, 0));
    }
}
