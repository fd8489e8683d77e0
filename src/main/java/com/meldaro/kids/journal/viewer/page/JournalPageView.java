/*
 * Base view for one journal page: it scales each element's geometry from the design resolution to
 * the screen and places the element as an image view in the absolute layout. The constructor fixes
 * the order init, element views, postInit, and subclasses shape each element through createView
 * and setListener. completed() reaches JournalActivity.pageCompleted only when the subclass
 * reports that the page can be completed, and recycleBitmaps frees the children's bitmaps when the
 * pager discards the page.
 */
package com.meldaro.kids.journal.viewer.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.utils.FileUtils;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.JournalActivity;
import com.meldaro.kids.journal.viewer.page.click.ElementClickListener;

import java.util.List;

/**
 * A page laid out from its elements. Subclasses set up their state in init(), which runs before
 * the element views are created, and finish in postInit(), which runs after.
 */
public abstract class JournalPageView extends CustomAbsoluteLayout implements ICompletable {
    public static final boolean VIEWS_DEBUG = false;

    protected Context context;
    protected JournalPage page;
    protected BlockableViewPager pager;
    /**
     * Screen pixels per pixel of the design resolution.
     */
    protected float xPix;
    /**
     * The same ratio for the vertical axis. The two ratios differ when the screen's aspect ratio
     * differs from the design's, and elements are then stretched.
     */
    protected float yPix;

    public JournalPageView(Context context, JournalPage page, BlockableViewPager pager, int resX, int resY) {
        super(context);
        this.context = context;
        this.page = page;
        this.pager = pager;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Float division: a 1920-pixel-wide screen with resX 1280 gives xPix 1.5.
        xPix = (float) metrics.widthPixels / resX;
        yPix = (float) metrics.heightPixels / resY;
        // init and postInit run from this constructor, before a subclass's own field initialisers
        // and constructor body, so any field with an initialiser is set again after they return.
        init();
        addElementViews(page.getElements());
        postInit();
    }

    protected abstract void init();

    protected abstract void postInit();

    public abstract boolean isCompletable();

    /**
     * Subclasses can override this to return another kind of ImageView for an element.
     */
    protected ImageView createView(PageElement element) {
        return new ImageView(context);
    }

    /**
     * By default a tap plays the element's sound.
     */
    protected void setListener(PageElement element, ImageView imageView) {
        imageView.setOnClickListener(new ElementClickListener(context, element, pager));
    }

    /**
     * The bitmap and LayoutParams are set before setListener, which may read them.
     */
    protected void addElementViews(List<PageElement> elements) {
        for (PageElement element : elements) {
            ImageView view = createView(element);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageBitmap(getBitmap(element.image));
            // Each value is scaled and rounded: an element at x 100 with width 50 and xPix 1.5
            // lands at 150 with width 75.
            view.setLayoutParams(new LayoutParams(Math.round(element.width * xPix), Math.round(element.height * yPix),
                    Math.round(element.x * xPix), Math.round(element.y * yPix)));
            addView(view);
            setListener(element, view);
        }
    }

    /**
     * Does nothing here; a subclass that can restart its page overrides it.
     */
    public void playAgain() {
    }

    public void recycleBitmaps() {
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is cast to ImageView, as every view added by addElementViews is.
            Drawable drawable = ((ImageView) getChildAt(i)).getDrawable();
            // A view with no image holds a BitmapDrawable without a bitmap.
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
        }
    }

    /**
     * Loads the named entry from the archive of the journal whose id JournalActivity.projectId
     * holds.
     */
    protected Bitmap getBitmap(String name) {
        return FileUtils.getBitmapFromZip(name, JournalActivity.projectId);
    }

    @Override
    public void completed() {
        // context must be the JournalActivity that created this view; the activity is told only
        // when the subclass marks the page as completable.
        if (isCompletable()) {
            ((JournalActivity) context).pageCompleted(this);
        }
    }
}
