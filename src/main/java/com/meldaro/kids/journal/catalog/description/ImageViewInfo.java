/*
 * Holds an ImageView's drawable, size and on-screen top-left position, all read once when it is
 * constructed. FragmentsTansition uses it as the far end of its enter and exit animations.
 */
package com.meldaro.kids.journal.catalog.description;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewInfo {

    public Drawable drawable;
    public int width;
    public int height;
    public int x;
    public int y;

    public ImageViewInfo(ImageView iconView) {
        drawable = iconView.getDrawable();

        width = iconView.getWidth();
        height = iconView.getHeight();

        int locations[] = new int[2];
        iconView.getLocationOnScreen(locations);
        x = locations[0];
        y = locations[1];
    }
}
