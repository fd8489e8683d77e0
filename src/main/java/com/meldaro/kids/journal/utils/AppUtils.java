package com.meldaro.kids.journal.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import com.meldaro.kids.journal.entity.JournalInfo;

public class AppUtils {
    private static final int VIBRATE_MILLIS = 50;

    /**
     * Stand-in for the analytics service, which can't be had here: each event is one log line.
     */
    public static void trackEvent(Context context, String category, String action, String label) {
        Log.i("Analytics", category + " / " + action + " / " + label);
    }

    /**
     * True from API 12 on, because the test is strictly greater than 11.
     */
    public static boolean isGreaterThan11() {
        return Build.VERSION.SDK_INT > 11;
    }

    /**
     * Needs the VIBRATE permission. The vibration lasts VIBRATE_MILLIS, 50 ms.
     */
    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_MILLIS);
    }

    /**
     * Saved under "<id>_purchased", which the catalog reads back when it loads.
     */
    public static void purchased(JournalInfo info, Activity activity, boolean purchased) {
        // The in-memory flag changes first, so the caller's object is updated even before the
        // write below.
        info.purchased = purchased;
        // commit() writes synchronously, so the flag is stored when this method returns.
        PreferenceManager.getDefaultSharedPreferences(activity)
                .edit()
                .putBoolean(info.id + "_purchased", purchased)
                .commit();
    }
}
