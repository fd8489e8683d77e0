/*
 * Gives every funnel step an empty body, so code can report steps without checking state.
 * FirstLaunchFunnel.getInstance returns one whenever init has not run or release has cleared the
 * instance.
 */
package com.meldaro.kids.journal.analytics.firstlaunch;

/**
 * Holds no state, so the many instances that getInstance creates are interchangeable.
 */
public class NotFirstLaunchFunnel implements IFirstLaunchFunnel {
    @Override
    public void launch() {
    }

    @Override
    public void catalogDownloadStart() {
    }

    @Override
    public void catalogDownloadSuccess() {
    }

    @Override
    public void catalogInitializeSuccess() {
    }

    @Override
    public void catalogInitializeFailed() {
    }

    @Override
    public void descriptionView() {
    }

    @Override
    public void journalDownloadStart() {
    }

    @Override
    public void journalDownloadSuccess() {
    }

    @Override
    public void journalPurchaseStart() {
    }

    @Override
    public void journalPurchaseSuccess() {
    }

    @Override
    public void journalView() {
    }
}
