package com.meldaro.kids.journal.viewer.page.dragndrop;

import android.graphics.Rect;

/**
 * A view that can receive dragged pieces. x, y is the finger point relative to the target's
 * left/top; xOffset, yOffset is the point where the piece was grabbed, relative to its left/top.
 */
public interface DropTarget {
    /**
     * Implementations must be Views, because DragController casts targets to View.
     */
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    /**
     * Asked on ACTION_UP. onDrop runs only when this returns true.
     */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle);
}
