/*
 * Supplies a Bitmap on request to whoever holds the provider.
 */
package com.meldaro.kids.journal.utils;

import android.graphics.Bitmap;

public interface IBitmapProvider {
    Bitmap getBitmap();
}
