package com.meldaro.kids.journal;

import android.app.Application;

import com.meldaro.kids.journal.entity.enums.Device;

/**
 * Holds app-wide state in a static field that any screen may replace.
 */
public class JournalApplication extends Application {
    /**
     * The device whose resolution previews and journal pages are laid out for.
     */
    public static Device DEVICE = Device.getDefaultDevice();
}
