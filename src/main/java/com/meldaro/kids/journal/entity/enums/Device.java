/*
 * Lists the screen sizes with a display name, width and height, marking some as designer-only.
 * Build devices are all non-designer constants, and active devices are the build devices whose
 * isEnabled flag is set. isEnabled is mutable state on the shared enum constants, so a change is
 * seen by every caller in the process.
 */
package com.meldaro.kids.journal.entity.enums;

import com.meldaro.kids.journal.utils.CollectionUtils;
import com.meldaro.kids.journal.utils.IPredicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum Device {
    ANDROID_SUPER_SMALL("Super small", 320, 240, false),
    ANDROID_SMALL("iPhone/Android small", 480, 320, false),
    ANDROID("Android", 800, 480, false),
    IPHONE_4("iPhone 4", 960, 640, false),
    IPHONE_5("iPhone 5", 1136, 640, false),
    IPAD("iPad", 1024, 768, false),
    WINDOWS_PHONE("WindowsPhone", 1280, 720, false),
    ANDROID_XLARGE_2("Android xlarge 2", 1280, 752, false),
    WINDOWS_PHONE_2("WindowsPhone (2)", 1280, 768, false),
    ANDROID_XLARGE("Android xlarge", 1280, 800, false),
    PC("PC", 1280, 1024, false),
    WINDOWS_8("Windows 8", 1366, 768, false),
    DESKTOP("Desktop", 1920, 1080, false),
    IPHONE_X("iPhone X (preview only)", 2436, 1125, true),
    ANDROID_WIDE("Android Wide (preview only)", 2160, 1080, true),
    IPAD_4("iPad 3/4", 2048, 1536, false),
    WINDOWS_8_2("Windows 8 (2)", 2560, 1440, false),
    NEXUS_10("Nexus 10", 2560, 1600, false),
    ;

    /**
     * A fixed subset of constants, independent of isEnabled and designerOnly.
     */
    public static final List<Device> win8Devices = Arrays.asList(IPAD, WINDOWS_8, ANDROID_XLARGE, DESKTOP, WINDOWS_8_2);

    public String name;
    public int width, height;
    /**
     * Starts true for every constant and can be changed at runtime; it is not final.
     */
    public boolean isEnabled = true;
    private boolean designerOnly;


    Device(String name, int width, int height, boolean designerOnly) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.designerOnly = designerOnly;
    }

    /**
     * For example, ANDROID prints as "Android (800x480)".
     */
    public String toString() {
        return name + " (" + width + "x" + height + ")";
    }


    public static Device getDefaultDevice() {
        return ANDROID;
    }

    /**
     * Keeps devices whose designerOnly is false; with the constants above, this drops IPHONE_X and
     * ANDROID_WIDE.
     */
    public static List<Device> getBuildDevices() {
        return CollectionUtils.filter(Arrays.asList(values()), new IPredicate<Device>() {
            @Override
            public boolean apply(Device device) {
                return !device.designerOnly;
            }
        });
    }

    /**
     * Applies the same filter as getActiveDevices, so the count always equals the length of that
     * array; both recompute on each call.
     */
    public static int getNumberOfActiveDevices() {
        int count = 0;
        for (Device device : getBuildDevices()) {
            if (device.isEnabled) {
                count++;
            }
        }
        return count;
    }

    public static Device[] getActiveDevices() {
        List<Device> devices = new ArrayList<Device>();
        for (Device device : getBuildDevices()) {
            if (device.isEnabled) {
                devices.add(device);
            }
        }

        return devices.toArray(new Device[0]);
    }
}
