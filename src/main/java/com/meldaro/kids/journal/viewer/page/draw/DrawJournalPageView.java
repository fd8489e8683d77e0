/*
 * A page where the child either traces over a zone or colours it in; a set draw_SHAPE property
 * selects colouring. In tracing mode the zone element becomes a DrawableImageView, and elements
 * listed in draw_ELEMENTS become OrderedRects holding their page bounds and list index. postInit
 * sorts these and hands them to the view, which completes the page once strokes have touched them
 * all. In fill mode the zone's bitmap and the shape bitmap go to a FillHandler that fills on each
 * touch down, and the page reports itself as not completable. init must run before createView and
 * setListener, and postInit after the last setListener, since each relies on fields set earlier.
 */
package com.meldaro.kids.journal.viewer.page.draw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.meldaro.kids.journal.entity.ElementsList;
import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.page.CustomAbsoluteLayout;
import com.meldaro.kids.journal.viewer.page.JournalPageView;
import com.meldaro.kids.journal.viewer.page.click.ElementClickListener;
import com.meldaro.library.common.animation.ZoomInAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DrawJournalPageView extends JournalPageView {
    /**
     * Element positions to trace. The index of each entry becomes OrderedRect.position.
     */
    private List<Integer> elements;
    private List<Integer> colorChoosers;
    /**
     * Filled by setListener and sorted in postInit.
     */
    private List<OrderedRect> points;
    /**
     * Hex colour without '#', parsed with one prepended, so "FF0000" becomes "#FF0000". It starts
     * from draw_COLOR and is replaced by a chooser's fontColor.
     */
    private String color = null;
    /**
     * Scaled by xPix and rounded, so 0.5 with an xPix of 40 gives a 20-pixel brush.
     */
    private float thickness;
    /**
     * The swatch currently shown zoomed. It is null until the first pick.
     */
    private View selectedColor = null;
    /**
     * Position of the element that becomes the drawing or fill area.
     */
    private int zoneElementId;
    /**
     * Non-null switches the page to fill mode.
     */
    private String drawMap;
    /**
     * fillHandler and fillView are set only in fill mode.
     */
    private FillHandler fillHandler;
    private ImageView fillView;
    /**
     * Set only in tracing mode, by createView for the zone element.
     */
    protected DrawableImageView drawableImageView;

    public DrawJournalPageView(Context context, JournalPage page, BlockableViewPager pager, int pElementsFromResX, int pElementsFromResY) {
        super(context, page, pager, pElementsFromResX, pElementsFromResY);
    }

    @Override
    public boolean isCompletable() {
        return !isFillModeEnabled();
    }

    @Override
    protected void init() {
        ElementsList elementList = (ElementsList) page.getProperty("draw_ELEMENTS");
        // A missing list becomes an empty one, so the contains checks below never see null.
        this.elements = elementList == null ? new ArrayList<Integer>() : elementList.getElements();
        this.points = new ArrayList<>();

        ElementsList coloursElementList = (ElementsList) page.getProperty("draw_COLOR_CHOOSER");
        this.colorChoosers = coloursElementList == null ? new ArrayList<Integer>() : coloursElementList.getElements();

        // The unboxing casts require draw_THICKNESS and draw_ZONE to be present.
        thickness = (Float) page.getProperty("draw_THICKNESS");
        color = (String) page.getProperty("draw_COLOR");
        zoneElementId = (Integer) page.getProperty("draw_ZONE");
        drawMap = (String) page.getProperty("draw_SHAPE");
    }

    @Override
    protected ImageView createView(PageElement pageElement) {
        if (pageElement.position == zoneElementId && !isFillModeEnabled()) {
            // The assignment keeps the drawing view for setPoints and setThicknessAndColor. In
            // fill mode the zone stays a normal image so its bitmap can be filled.
            return drawableImageView = createDrawableImageView();
        } else {
            return createImageView(pageElement);
        }
    }

    protected ImageView createImageView(PageElement pageElement) {
        return super.createView(pageElement);
    }

    protected DrawableImageView createDrawableImageView() {
        return new DrawableImageView(pager, context, this);
    }

    @Override
    protected void setListener(final PageElement pageElement, ImageView imageView) {
        if (isFillModeEnabled() && pageElement.position == zoneElementId) {
            fillView = imageView;
            // The zone's drawable must be a BitmapDrawable. The handler starts with the page
            // colour.
            fillHandler = new FillHandler(((BitmapDrawable) fillView.getDrawable()).getBitmap(), getBitmap(drawMap), Color.parseColor("#" + color));

            fillView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only a touch down fills. Other actions return false and are left unhandled.
                    if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
                    fillHandler.fill((ImageView) v, event);
                    return true;
                }
            });
        } else if (colorChoosers.contains(pageElement.position)) {
            imageView.setOnClickListener(new ElementClickListener(context, pageElement, pager) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    color = pageElement.fontColor;

                    // The colour is applied even when the same swatch is tapped again.
                    setColorAndThickness();

                    if (selectedColor != null) {
                        // Re-tapping the selected swatch keeps its zoom and changes nothing else.
                        if (selectedColor.equals(v)) {
                            return;
                        } else {
                            selectedColor.clearAnimation();
                        }
                    }

                    selectedColor = v;

                    // setFillAfter keeps the swatch zoomed until clearAnimation runs when another
                    // swatch is picked.
                    new ZoomInAnimation(DrawJournalPageView.this.context, selectedColor).setFillAfter(true).play();
                }
            });
        } else {
            super.setListener(pageElement, imageView);
            if (elements.contains(pageElement.position)) {
                // register
                CustomAbsoluteLayout.LayoutParams lp = (CustomAbsoluteLayout.LayoutParams) imageView.getLayoutParams();

                // Scans by index, so an element listed twice gets one OrderedRect per entry. With
                // [7,3,7], element 7 gets indexes 0 and 2.
                for (int i = 0; i < elements.size(); i++) {
                    int position = elements.get(i);
                    if (pageElement.position == position) {
                        // Bounds are in page coordinates. setPoints later shifts them into the
                        // drawing view's coordinates.
                        points.add(new OrderedRect(i, new Rect(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height), pageElement, imageView));
                    }
                }
            }
        }
    }

    @Override
    protected void postInit() {
        // In tracing mode this needs drawableImageView, so the zone element must have been created
        // by now.
        setColorAndThickness();

        // Points arrive in whatever order setListener ran. Sorting by index restores draw_ELEMENTS
        // order.
        Collections.sort(points, new Comparator<OrderedRect>() {
            @Override
            public int compare(OrderedRect lhs, OrderedRect rhs) {
                return Integer.valueOf(lhs.position).compareTo(rhs.position);
            }
        });

        if (!isFillModeEnabled()) {
            // normalize is true only here: setPoints shifts each rect once and stores the shifted
            // copy.
            drawableImageView.setPoints(points, true);
        }
    }

    private void setColorAndThickness() {
        // The local shadows the field. Only the parsed int is used below.
        int color = Color.parseColor("#" + this.color);

        if (isFillModeEnabled()) {
            fillHandler.setColor(color);
        } else {
            drawableImageView.setThicknessAndColor(Math.round(xPix * thickness), color);
        }
    }

    @Override
    public void playAgain() {
        super.playAgain();

        if (isFillModeEnabled()) {
            fillHandler.reset(fillView);
        } else {
            // normalize is false because postInit already replaced each rect with its shifted
            // copy, and shifting again would double the offset.
            drawableImageView.setPoints(points, false);
        }
    }

    private boolean isFillModeEnabled() {
        return drawMap != null;
    }

    @Override
    public void recycleBitmaps() {
        super.recycleBitmaps();

        if (isFillModeEnabled()) {
            fillHandler.recycle();
        }
    }

    /**
     * position is the index in draw_ELEMENTS, not the PageElement position. rect is replaced by
     * DrawableImageView.setPoints.
     */
    public static class OrderedRect {
        public int position;
        public Rect rect;
        public PageElement element;
        public ImageView imageView;

        public OrderedRect(int position, Rect rect, PageElement element, ImageView imageView) {
            this.position = position;
            this.rect = rect;
            this.element = element;
            this.imageView = imageView;
        }

        @Override
        public String toString() {
            return position + ". Element position: " + element.position + ", name: " + element.name;
        }
    }

}
