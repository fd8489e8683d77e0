/*
 * Notified when a task, such as a page's set of pairs, is finished.
 */
package com.meldaro.kids.journal.viewer.page;

public interface ICompletable {
    void completed();
}
