package com.meldaro.kids.journal.catalog.main;

/**
 * Shows the journals' state again after a download or purchase.
 */
public interface IRefreshable {
    /**
     * Activities that download or buy must implement this, since callers cast to it.
     */
    void refresh();
}
