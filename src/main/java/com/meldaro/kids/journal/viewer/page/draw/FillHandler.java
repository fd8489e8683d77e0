package com.meldaro.kids.journal.viewer.page.draw;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Fills regions of an image. The regions are the connected areas of one colour in the map, which
 * has the image's size; the image itself is kept unchanged and a painted copy is shown.
 */
public class FillHandler {
    private final Bitmap image;
    private final Bitmap map;
    private Bitmap result;
    private int color;

    /**
     * The map must have the same size as the image, because fill uses the map's size for the
     * painted copy too.
     */
    public FillHandler(Bitmap image, Bitmap map, int color) {
        this.image = image;
        this.map = map;
        this.color = color;
        result = image.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void fill(ImageView view, MotionEvent event) {
        int width = map.getWidth();
        int height = map.getHeight();
        // Each fill copies whole bitmaps into three int arrays of width * height entries.
        int[] regions = new int[width * height];
        map.getPixels(regions, 0, width, 0, 0, width, height);
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);

        // Maps the touch from view to bitmap pixels, e.g. a tap at 300,200 on a 600 x 400 view of
        // a 300 x 200 map gives pixel 150,100, index 100 * 300 + 150 = 30150.
        int start = (int) (event.getY() * height / view.getHeight()) * width + (int) (event.getX() * width / view.getWidth());
        int region = regions[start];
        int[] stack = new int[width * height];
        int size = 0;
        stack[size++] = start;
        // A pixel is marked as taken by giving it a colour other than the region's.
        regions[start] = ~region;
        while (size > 0) {
            int i = stack[--size];
            // Only the copy in result is painted. regions is an array copy, so the map bitmap
            // stays untouched.
            pixels[i] = color;
            // Left and right neighbours are cut off at row edges, so the fill does not wrap into
            // the next row. Up and down neighbours outside the array are dropped by the check
            // below.
            int[] neighbours = {i % width > 0 ? i - 1 : -1, i % width < width - 1 ? i + 1 : -1, i - width, i + width};
            for (int n : neighbours) {
                if (n >= 0 && n < regions.length && regions[n] == region) {
                    regions[n] = ~region;
                    stack[size++] = n;
                }
            }
        }

        result.setPixels(pixels, 0, width, 0, 0, width, height);
        view.setImageBitmap(result);
        view.invalidate();
    }

    public void reset(ImageView view) {
        // The view shows the original image again, and the next fill paints on a fresh copy.
        result.recycle();
        result = image.copy(Bitmap.Config.ARGB_8888, true);
        view.setImageBitmap(image);
    }

    public void recycle() {
        // The handler must not be used after this.
        image.recycle();
        map.recycle();
        result.recycle();
    }
}
