package com.meldaro.kids.journal.viewer.page;

/**
 * Counts completed pairs and reports completion when all of them are done.
 */
public class PairsController {
    private final int pairs;
    private final ICompletable completable;
    private int completedPairs;

    public PairsController(int pairs, ICompletable completable) {
        this.pairs = pairs;
        this.completable = completable;
    }

    public void pairCompleted() {
        completedPairs++;
        // Fires only on the exact count. Further calls go past it and cannot fire again until
        // reset(). With pairs 0, it never fires.
        if (completedPairs == pairs) {
            completable.completed();
        }
    }

    public void reset() {
        completedPairs = 0;
    }
}
