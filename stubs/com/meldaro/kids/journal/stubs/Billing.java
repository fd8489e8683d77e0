package com.meldaro.kids.journal.stubs;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which can't be had here. Every purchase answers
 * unpaid; only a test may make it answer paid.
 */
public class Billing {

    public interface PurchaseListener {
        void onPurchaseFinished(boolean paid);
    }

    private static boolean paid = false;

    public static void purchase(Activity activity, String journalId, PurchaseListener listener) {
        listener.onPurchaseFinished(paid);
    }

    /**
     * For tests only.
     */
    public static void setPaidForTest(boolean paid) {
        Billing.paid = paid;
    }
}
