/*
 * Runs one drag at a time inside a page layout. The page feeds it touch events, startDrag adds a
 * floating DragView copy, moves translate that copy with the finger, and the drop targets under
 * the finger receive enter, over, exit and drop calls. Calls must come in order:
 * onInterceptTouchEvent on ACTION_DOWN records the grab point, startDrag begins the drag, and
 * onTouchEvent handles the moves and the final up or cancel. The DragListener is told at the start
 * and the end, and the source learns whether its piece was dropped.
 */
package com.meldaro.kids.journal.viewer.page.dragndrop;

import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meldaro.kids.journal.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a DragView over the layout with the finger and drops it on the DropTarget under the
 * finger. All points are in the layout's coordinates.
 */
public class DragController {

    /**
     * setDragListener must be called before the first drag, because startDrag and onTouchEvent
     * call the listener without a null check.
     */
    public interface DragListener {
        void onDragStart(DragSource source, Object info);

        void onDragEnd();
    }

    private final Context context;
    private final ViewGroup layout;
    private final List<DropTarget> dropTargets = new ArrayList<>();
    /**
     * Reused by findDropTarget for every hit test, so no Rect is allocated per move event.
     */
    private final Rect hitRect = new Rect();
    private DragListener dragListener;
    /**
     * True from startDrag until endDrag; while it is true the controller intercepts and consumes
     * every touch.
     */
    private boolean dragging;
    /**
     * Finger position at the last ACTION_DOWN, in layout coordinates.
     */
    private int motionDownX;
    private int motionDownY;
    /**
     * Grab point inside the piece: a touch at 130, 80 on a piece whose left/top is 100, 50 gives
     * 30, 30.
     */
    private int xOffset;
    private int yOffset;
    private DragSource dragSource;
    private Object dragInfo;
    private DragView dragView;
    /**
     * Target under the finger at the previous move, used to detect enter and exit; null when the
     * finger was over no target.
     */
    private DropTarget lastTarget;
    /**
     * Finger point relative to the target that findDropTarget found last.
     */
    private int targetX;
    private int targetY;

    public DragController(Context context, ViewGroup layout) {
        this.context = context;
        this.layout = layout;
    }

    /**
     * The DragView is drawn inside the layout, not in a window of its own, so the token is not
     * needed.
     */
    public void setWindowToken(IBinder token) {
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    public void removeAllDropTargets() {
        dropTargets.clear();
    }

    /**
     * Called from the view's touch listener on ACTION_DOWN, after onInterceptTouchEvent has
     * recorded the down point.
     */
    public void startDrag(View view, DragSource source, Object dragInfo, boolean drawShadow) {
        dragging = true;
        dragSource = source;
        this.dragInfo = dragInfo;
        // The down point must already be recorded, otherwise the offsets come from an earlier
        // touch.
        xOffset = motionDownX - view.getLeft();
        yOffset = motionDownY - view.getTop();
        // The copy starts exactly over the piece and is drawn on top of the layout's other
        // children.
        dragView = new DragView(context, view);
        layout.addView(dragView);
        if (drawShadow) {
            // With a shadow, the piece stays visible at half opacity; without one, it is hidden
            // but keeps its place in the layout.
            UIUtils.setTransparent(view);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        dragListener.onDragStart(source, dragInfo);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are swallowed only while a drag is running.
        return dragging;
    }

    public boolean dispatchUnhandledMove(View focused, int direction) {
        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            motionDownX = (int) event.getX();
            motionDownY = (int) event.getY();
        }
        // Once a drag is running, intercepting sends the rest of the gesture to onTouchEvent
        // instead of to the children.
        return dragging;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Looked up for every event, including up and cancel; targetX and targetY then describe
        // this event's point.
        DropTarget target = findDropTarget(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Translation is relative to the down point, so the copy keeps its grab offset:
                // moving the finger from 130, 80 to 200, 120 shifts the copy by 70, 40.
                dragView.setTranslationX(x - motionDownX);
                dragView.setTranslationY(y - motionDownY);
                // The exit point is recomputed against the old target, since targetX and targetY
                // now belong to the new target or to none.
                if (lastTarget != null && lastTarget != target) {
                    View last = (View) lastTarget;
                    lastTarget.onDragExit(dragSource, x - last.getLeft(), y - last.getTop(), xOffset, yOffset, dragView, dragInfo);
                }
                if (target != null && target != lastTarget) {
                    // A new target gets enter instead of over; the same target gets over on each
                    // later move.
                    target.onDragEnter(dragSource, targetX, targetY, xOffset, yOffset, dragView, dragInfo);
                } else if (target != null) {
                    target.onDragOver(dragSource, targetX, targetY, xOffset, yOffset, dragView, dragInfo);
                }
                lastTarget = target;
                break;
            case MotionEvent.ACTION_UP:
                // The copy leaves the layout before the target sees the drop, so onDrop receives a
                // DragView that is no longer in the layout.
                endDrag();
                if (target != null && target.acceptDrop(dragSource, targetX, targetY, xOffset, yOffset, dragView, dragInfo)) {
                    target.onDrop(dragSource, targetX, targetY, xOffset, yOffset, dragView, dragInfo);
                    // With no target under the finger, the else branch passes a null view and
                    // false to the source.
                    dragSource.onDropCompleted((View) target, true);
                } else {
                    dragSource.onDropCompleted((View) target, false);
                }
                dragListener.onDragEnd();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                // A cancel reports no target and consults no drop target.
                dragSource.onDragCancelled(null);
                dragListener.onDragEnd();
                break;
        }
        return true;
    }

    /**
     * Also sets targetX, targetY to the point relative to the target found.
     */
    private DropTarget findDropTarget(int x, int y) {
        for (DropTarget target : dropTargets) {
            View view = (View) target;
            view.getHitRect(hitRect);
            // getHitRect is in the parent's coordinates, so a point matches only when the target
            // is a direct child of the layout. Targets are tried in the order they were added, so
            // among overlapping targets the earlier one wins.
            if (view.getVisibility() == View.VISIBLE && hitRect.contains(x, y)) {
                targetX = x - view.getLeft();
                targetY = y - view.getTop();
                return target;
            }
        }
        return null;
    }

    private void endDrag() {
        // The original piece's visibility and opacity are left as startDrag set them.
        dragging = false;
        lastTarget = null;
        layout.removeView(dragView);
    }
}
