/*
 * Logs errors to the Android log under the single tag "Journal", with or without a throwable's
 * stack trace.
 */
package com.meldaro.kids.journal.utils;

import android.util.Log;

public class L {
    private static final String TAG = "Journal";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
