/*
 * Declares the reportable first-launch steps, one method per step; FirstLaunchFunnel sends each
 * one as an event and NotFirstLaunchFunnel ignores them.
 */
package com.meldaro.kids.journal.analytics.firstlaunch;

public interface IFirstLaunchFunnel {
    void launch();

    void catalogDownloadStart();

    void catalogDownloadSuccess();

    void catalogInitializeSuccess();

    void catalogInitializeFailed();

    void descriptionView();

    void journalDownloadStart();

    void journalDownloadSuccess();

    void journalPurchaseStart();

    void journalPurchaseSuccess();

    void journalView();
}
