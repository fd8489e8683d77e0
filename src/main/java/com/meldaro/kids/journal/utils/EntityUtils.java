/*
 * Small helpers over journal data: a preview size derived from a device, a preview file name
 * derived from a number, and a free check on a journal's price.
 */
package com.meldaro.kids.journal.utils;

import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.entity.enums.Device;

public class EntityUtils {

    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * A preview is a quarter of the device's screen on each side.
     */
    public static Size getPreviewSize(Device device) {
        // Integer division truncates: a 1280 by 800 device gives a 320 by 200 preview, and a
        // 1283-wide device still gives 320.
        return new Size(device.width / 4, device.height / 4);
    }

    public static String getPreviewTitle(int number) {
        // Number 3 gives "preview_3.jpg", with no zero padding.
        return "preview_" + number + ".jpg";
    }

    public static boolean isFree(JournalInfo info) {
        // Only the exact string "0" counts as free; "0.00", " 0" and a null price all give false.
        return "0".equals(info.price);
    }
}
