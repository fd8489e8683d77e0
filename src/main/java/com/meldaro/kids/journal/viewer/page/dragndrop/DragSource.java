package com.meldaro.kids.journal.viewer.page.dragndrop;

import android.view.View;

/**
 * Interface defining an object that can originate a drag.
 */
public interface DragSource {
    /**
     * Notify this drag source that the drop has completed.
     */
    void onDropCompleted (View target, boolean success);

    /**
     * Notify this drag source that the drag has been cancelled.
     */
    void onDragCancelled (View target);
}
