/*
 * Builds a drag-and-drop page in which each element is shown as a DropTargetImageView, indexed by
 * its position. Elements named as the first of a drag pair become touch-draggable sources.
 * Elements named as the second become drop targets. Unpaired elements are draggable with no drop
 * info. A single DragController receives the page's touch and key input and reports drag start and
 * end, so pager paging is paused during a drag. init must run before createView and setListener,
 * because both use pairsController, list and elementsToIgnore. postInit then links each target
 * view to its source position.
 */
package com.meldaro.kids.journal.viewer.page.dragndrop;

import android.content.Context;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.meldaro.kids.journal.entity.DragPair;
import com.meldaro.kids.journal.entity.ElementsList;
import com.meldaro.kids.journal.entity.ElementsPair;
import com.meldaro.kids.journal.entity.ElementsPairsList;
import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.page.JournalPageView;
import com.meldaro.kids.journal.viewer.page.PairsController;

import java.util.ArrayList;
import java.util.List;

public class DragNDropJournalPageView extends JournalPageView {

    private PairsController pairsController;
    private DragController dragController;
    private SparseArray<DropTargetImageView> views;
    private ElementsPairsList list;
    private List<Integer> elementsToIgnore;

    public DragNDropJournalPageView(Context context, JournalPage page, BlockableViewPager pager, int width, int height) {
        super(context, page, pager, width, height);
    }

    @Override
    protected void init() {
        dragController = new DragController(context, this);
        dragController.setWindowToken(pager.getWindowToken());
        dragController.setDragListener(new DragController.DragListener() {

            // Time the current drag started, compared in onDragEnd to tell a click from a drag.
            private long start = 0l;
            private View viewBeeingClicked = null;
            // A drag shorter than this (ms) is treated as a click
            private long DELAY = 150;

            @Override
            public void onDragStart(DragSource source, Object info) {
                start = System.currentTimeMillis();
                viewBeeingClicked = (View) source;
                // Paging stays off until onDragEnd, so a horizontal drag moves the element instead
                // of flipping the page.
                pager.setPagingEnabled(false);
            }

            @Override
            public void onDragEnd() {
                pager.setPagingEnabled(true);
                // A press released after 100 ms (less than 150) counts as a tap and fires the
                // view's click handler; one held 300 ms stays a plain drag.
                if ((System.currentTimeMillis() - start) < DELAY)
                {
                    viewBeeingClicked.performClick();
                    viewBeeingClicked = null;
                }
            }
        });
        views = new SparseArray<>();
        // Pairs giving, by element position, which element is dragged (first) and where it is
        // dropped (second).
        list = (ElementsPairsList) page.getProperty("dragNDrop_DRAG_PAIRS");
        elementsToIgnore = new ArrayList<>();
        // Optional list of element positions that receive no drag handling.
        ElementsList listToIgnore = (ElementsList) page.getProperty("dragNDrop_IGNORE_ANSWER");
        if (listToIgnore != null)
        {
            elementsToIgnore.addAll(listToIgnore.getElements());
        }
        // One controller, sized to the pair count, is shared by every view created in createView.
        pairsController = new PairsController(list.getPairsCount(), this);
    }

    @Override
    public void playAgain() {
        super.playAgain();
        // The view map, pair state and drop targets are cleared before views are rebuilt, so only
        // the new views stay registered; postInit then relinks them.
        views.clear();
        pairsController.reset();
        dragController.removeAllDropTargets();
        removeAllViews();
        addElementViews(page.getElements());
        postInit();
    }

    @Override
    protected void postInit() {
        for (ElementsPair pair : list.getPairs()) {
            // Views are keyed by position, so pair.second finds the target view; pairs whose
            // target has no view are skipped.
            DropTargetImageView imageView = views.get(pair.second);
            if (imageView != null) {
                imageView.addTarget(pair.first);
            }
        }
    }

    // Drop settings copied from a drag pair
    static class DropInfo {
        public boolean drawShadow;
        public boolean drawOnDrop;
        public boolean putInside;
        public boolean renewable;
        public String targetImage;
        public String playSound;

        public DropInfo(DragPair pair) {
            drawShadow = pair.drawShadow;
            drawOnDrop = pair.drawOnDrop;
            putInside = pair.putInside;
            // A missing renewable flag is read as false.
            renewable = pair.renewable == null ? false : pair.renewable;
            targetImage = pair.targetImage;
            playSound = pair.playSound;
        }
    }

    @Override
    protected ImageView createView(PageElement element)
    {
        DropTargetImageView imageView = new DropTargetImageView(context, pairsController);
        // A later element with the same position replaces the earlier view in the map.
        views.put(element.position, imageView);
        return imageView;
    }

    @Override
    protected void setListener(final PageElement element, final ImageView imageView)
    {
        super.setListener(element, imageView);
        // Ignored elements keep only the base listener and are neither sources nor targets.
        if (elementsToIgnore.contains(element.position))
        {
            return;
        }
        final DragPair dragPair = (DragPair) list.getPairForElement(element);
        View.OnTouchListener touchListener = new View.OnTouchListener(){

            @Override
            public boolean onTouch (View v, MotionEvent event)
            {
                // Only ACTION_DOWN starts a drag and consumes the event; without a pair, no shadow
                // is drawn.
                return event.getAction() == MotionEvent.ACTION_DOWN
                        ? startDrag(v, dragPair == null ? false : dragPair.drawShadow, element)
                        : false;
            }

        };
        // An element outside every pair is draggable but carries no DropInfo.
        if (dragPair == null)
        {
            imageView.setOnTouchListener(touchListener);
        }
        else if (element.position == dragPair.first)
        {
            imageView.setOnTouchListener(touchListener);
            ((DropTargetImageView) imageView).setDropInfo(new DropInfo(dragPair));
        }
        else if (element.position == dragPair.second)
        {
            // Target elements get no touch listener; they only receive drops.
            dragController.addDropTarget((DropTarget) imageView);
            ((DropTargetImageView) imageView).setDropInfo(new DropInfo(dragPair));
        }
    }

    public boolean startDrag(View view, Boolean drawShadow, PageElement element)
    {
        // The view is both the dragged view and its DragSource, so every view passed here must
        // implement DragSource.
        dragController.startDrag(view, (DragSource) view, element, drawShadow);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The drag controller sees key events first; the default handling runs only if it
        // declines.
        return dragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Interception is decided wholly by the drag controller, so it can take over touches that
        // began on a child.
        return dragController.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dragController.onTouchEvent(event);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction)
    {
        return dragController.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public boolean isCompletable() {
        return true;
    }
}
