/*
 * An image on a drag-and-drop page that acts both as a piece the child drags and as a slot that
 * takes pieces. A slot accepts a piece only when the piece's PageElement position was registered
 * with addTarget. On a drop, the slot's DropInfo flags decide whether the piece is placed on or
 * near the slot, whether a see-through copy stays where the piece was, and whether the slot swaps
 * its own image. The piece's DropInfo supplies an optional sound. onDropCompleted, run on the
 * piece, counts each piece/slot pair once through the PairsController and decides whether the
 * piece stays draggable.
 */
package com.meldaro.kids.journal.viewer.page.dragndrop;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.sound.players.AudioPlayer;
import com.meldaro.kids.journal.utils.AppUtils;
import com.meldaro.kids.journal.utils.FileUtils;
import com.meldaro.kids.journal.utils.TextUtils;
import com.meldaro.kids.journal.utils.UIUtils;
import com.meldaro.kids.journal.viewer.JournalActivity;
import com.meldaro.kids.journal.viewer.page.CustomAbsoluteLayout;
import com.meldaro.kids.journal.viewer.page.JournalPageView;
import com.meldaro.kids.journal.viewer.page.PairsController;

import java.util.HashSet;
import java.util.Set;

public class DropTargetImageView extends ImageView implements DropTarget, DragSource {
    private PairsController pairsController;
    /**
     * Positions of the PageElements this view accepts as a slot. It starts empty, which accepts
     * nothing.
     */
    private Set<Integer> targets;
    /**
     * May be null. Every is* helper below then reports false, so a view without DropInfo does none
     * of the optional drop actions.
     */
    private DragNDropJournalPageView.DropInfo dropInfo;
    /**
     * Used two ways. As a slot, it records the pieces that already left a placeholder copy here.
     * As a piece, it records the slots it has already been paired with.
     */
    private Set<View> droppedViews = new HashSet<>();
    /**
     * Kept here because View offers no getter for its touch listener. onDrop needs it to make the
     * placeholder copy draggable with the same listener.
     */
    private OnTouchListener onTouchListener;

    public DropTargetImageView(Context context, PairsController pairsController) {
        super(context);
        this.pairsController = pairsController;
        targets = new HashSet<>();
    }

    public void addTarget(int target) {
        targets.add(target);
    }

    public OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.onTouchListener = l;
        super.setOnTouchListener(l);
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        AppUtils.vibrate(getContext());
        // Any drag source dropped here must be a DropTargetImageView, or this cast throws.
        DropTargetImageView elementImageView = (DropTargetImageView) source;

        // These flags come from the slot's DropInfo. The sound below uses the piece's DropInfo
        // instead.
        if (isDrawOnDrop()) {
            CustomAbsoluteLayout.LayoutParams targetLayoutParams = (CustomAbsoluteLayout.LayoutParams) getLayoutParams();
            CustomAbsoluteLayout.LayoutParams elementLayoutParams = (CustomAbsoluteLayout.LayoutParams) elementImageView.getLayoutParams();

            // The set check leaves at most one placeholder per piece per slot, even if the same
            // piece is dropped here again.
            if (!droppedViews.contains(elementImageView) && isDrawShadow()) {
                droppedViews.add(elementImageView);

                // Background placeholder
                DropTargetImageView backgroundImageView = new DropTargetImageView(getContext(), pairsController);
                // Requires the piece's drawable to be a BitmapDrawable.
                backgroundImageView.setImageBitmap(((BitmapDrawable) elementImageView.getDrawable()).getBitmap());
                // The copy takes the piece's current LayoutParams object. Both branches below give
                // the piece a different object, so the copy stays where the piece was laid out
                // before the drop.
                backgroundImageView.setLayoutParams(elementLayoutParams);
                backgroundImageView.dropInfo = elementImageView.dropInfo;
                // Copies share the piece's completed targets, so a pair is counted once for all.
                backgroundImageView.droppedViews = elementImageView.droppedViews;
                // Only a renewable slot makes the copy draggable, by reusing the piece's own touch
                // listener.
                if (isRenewable()) {
                    backgroundImageView.setOnTouchListener(elementImageView.getOnTouchListener());
                }
                UIUtils.setTransparent(backgroundImageView);

                ((CustomAbsoluteLayout) getParent()).addView(backgroundImageView);
            }

            UIUtils.setOpaque(elementImageView);

            // The piece takes the slot's exact bounds and loses its touch listener, so it can no
            // longer be dragged out.
            if (isPutInside()) {
                elementImageView.setLayoutParams(getLayoutParams());
                elementImageView.setOnTouchListener(null);
            } else {
                // The piece keeps its size and is placed at the slot origin plus the drop point
                // minus the grab offset. For example, slot (100,200), drop (40,30) and offset
                // (10,5) give (130,225).
                elementImageView.setLayoutParams(new CustomAbsoluteLayout.LayoutParams(
                        elementLayoutParams.width, elementLayoutParams.height,
                        targetLayoutParams.x + x - xOffset, targetLayoutParams.y + y - yOffset));
            }
            // Draws the piece above the slot and above any placeholder copy.
            elementImageView.bringToFront();
        }

        if (isDrawNewImage()) {
            // The slot's new image is read from the project archive named by
            // JournalActivity.projectId.
            setImageBitmap(FileUtils.getBitmapFromZip(dropInfo.targetImage, JournalActivity.projectId));
        }

        if (TextUtils.isNotEmpty(elementImageView.dropInfo.playSound)) {
            AudioPlayer.getInstance(getContext()).playSound(elementImageView.dropInfo.playSound);
        }
    }

    /**
     * Each flag helper reads dropInfo and returns false when it is null.
     */
    private boolean isRenewable() {
        return dropInfo != null && dropInfo.renewable;
    }

    private boolean isDrawOnDrop() {
        return dropInfo != null && dropInfo.drawOnDrop;
    }

    private boolean isPutInside() {
        return dropInfo != null && dropInfo.putInside;
    }

    private boolean isDrawShadow() {
        return dropInfo != null && dropInfo.drawShadow;
    }

    private boolean isDrawNewImage() {
        return dropInfo != null && !TextUtils.isEmpty(dropInfo.targetImage);
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // Debug aid only. It tints the slot red while an acceptable piece hovers over it.
        if (JournalPageView.VIEWS_DEBUG && isAccaptable(dragInfo)) {
            setBackgroundColor(0xaaff0000);
        }
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        if (JournalPageView.VIEWS_DEBUG) {
            // Resets the debug tint on exit whether or not the piece was acceptable.
            setBackgroundColor(0x324B9AE9);
        }
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        return isAccaptable(dragInfo);
    }

    private boolean isAccaptable(Object dragInfo) {
        // dragInfo must be a PageElement. Acceptance is just membership of its position in
        // targets.
        return targets.contains(((PageElement) dragInfo).position);
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
        return null;
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {

    }

    /**
     * Runs on the dragged piece, with target being the slot. pairCompleted fires only the first
     * time this piece (or one of its copies) lands on that slot. Afterwards the piece is locked if
     * its own DropInfo has neither drawOnDrop nor renewable; otherwise it is shown again.
     */
    @Override
    public void onDropCompleted(View target, boolean success) {
        if (success) {
            if (!droppedViews.contains(target)) {
                droppedViews.add(target);
                pairsController.pairCompleted();
            }
            if (!isDrawOnDrop() && !isRenewable()) {
                this.setOnTouchListener(null);
            } else {
                restoreViewVisibility();
            }
        } else {
            restoreViewVisibility();
        }
    }

    @Override
    public void onDragCancelled(View source) {
        restoreViewVisibility();
    }

    /**
     * Makes the view fully visible and opaque, whatever state the drag left it in.
     */
    private void restoreViewVisibility() {
        setVisibility(View.VISIBLE);
        UIUtils.setOpaque(this);
    }

    public void setDropInfo(DragNDropJournalPageView.DropInfo dropInfo) {
        this.dropInfo = dropInfo;
    }
}
