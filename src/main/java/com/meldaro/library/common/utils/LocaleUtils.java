package com.meldaro.library.common.utils;

import android.content.Context;

public class LocaleUtils {

    /**
     * The language of the app's current configuration, e.g. "ru" or "en".
     */
    public static String getLang(Context context) {
        // Language code only. The country part, e.g. of en_US, is dropped.
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
