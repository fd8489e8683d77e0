/*
 * Reports each step of an app's first launch as a tracking event: app start, catalog download and
 * initialization, description view, journal download, purchase and view. init creates the single
 * instance and sends the start event at once. Until init runs, or after release, getInstance
 * returns a NotFirstLaunchFunnel whose calls do nothing, so callers can report steps without
 * checking any state. Each step is passed to AppUtils.trackEvent with the fixed pair "first" and
 * "launch" and the step name.
 */
package com.meldaro.kids.journal.analytics.firstlaunch;

import android.content.Context;

import com.meldaro.kids.journal.utils.AppUtils;
import com.meldaro.kids.journal.utils.L;

public class FirstLaunchFunnel implements IFirstLaunchFunnel {
    /**
     * Non-null only between init and release; isIniailized checks exactly this.
     */
    private static FirstLaunchFunnel instance;
    private Context context;

    private FirstLaunchFunnel() {
    }

    private FirstLaunchFunnel(Context context) {
        this.context = context;
    }

    /**
     * A second call only logs an error and keeps the first instance and its context, so the start
     * event goes out once per init and release cycle.
     */
    public static void init(Context context) {
        if (!isIniailized()) {
            instance = new FirstLaunchFunnel(context);
            instance.launch();
        } else {
            L.e("FirstLaunchFunnel instance already initialized!!");
        }
    }

    /**
     * Returns a new no-op funnel on each call while uninitialized, so a caller that keeps this
     * result will not start reporting after a later init.
     */
    public static IFirstLaunchFunnel getInstance() {
        return isIniailized() ? instance : new NotFirstLaunchFunnel();
    }

    private static boolean isIniailized() {
        return instance != null;
    }

    /**
     * After this, step calls made through getInstance do nothing, and a new init sends the start
     * event again.
     */
    public static void release() {
        instance = null;
    }

    @Override
    public void launch() {
        sendAction("1_first_launch_start_app");
    }

    @Override
    public void catalogDownloadStart() {
        sendAction("2_first_launch_catalog_download_start");
    }

    @Override
    public void catalogDownloadSuccess() {
        sendAction("3_first_launch_catalog_download_success");
    }

    @Override
    public void catalogInitializeSuccess() {
        sendAction("3_1_first_launch_catalog_initialize_success");
    }

    @Override
    public void catalogInitializeFailed() {
        sendAction("3_1_first_launch_catalog_initialize_failed");
    }

    @Override
    public void descriptionView() {
        sendAction("4_first_launch_description_view");
    }

    @Override
    public void journalDownloadStart() {
        sendAction("5_first_launch_journal_download_start");
    }

    @Override
    public void journalDownloadSuccess() {
        sendAction("6_first_launch_journal_download_success");
    }

    @Override
    public void journalPurchaseStart() {
        sendAction("7_first_launch_journal_purchase_start");
    }

    @Override
    public void journalPurchaseSuccess() {
        sendAction("8_first_launch_journal_purchase_success");
    }

    @Override
    public void journalView() {
        sendAction("9_first_launch_journal_view");
    }

    /**
     * Every event uses the context captured by init.
     */
    private void sendAction(String action) {
        AppUtils.trackEvent(context,
                "first",
                "launch",
                action);
    }
}
