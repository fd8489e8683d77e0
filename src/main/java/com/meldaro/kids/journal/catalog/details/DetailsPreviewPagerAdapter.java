/*
 * Supplies a Gallery with one ImageView per journal preview. Each image comes either from a
 * drawable resource bundled with the app or from the catalog zip for the current language.
 */
package com.meldaro.kids.journal.catalog.details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.meldaro.kids.journal.JournalApplication;
import com.meldaro.kids.journal.utils.EntityUtils;
import com.meldaro.kids.journal.utils.FileUtils;
import com.meldaro.library.common.utils.LocaleUtils;

public class DetailsPreviewPagerAdapter extends BaseAdapter {

    private Context context;
    private String journalId;
    private int numberOfPreviews;
    private boolean isProgrammatical;

    public DetailsPreviewPagerAdapter(Context context,
                                      String journalId,
                                      int numberOfPreviews,
                                      boolean isProgrammatical) {
        this.context = context;
        this.journalId = journalId;
        this.numberOfPreviews = numberOfPreviews;
        this.isProgrammatical = isProgrammatical;
    }

    @Override
    public int getCount() {
        return numberOfPreviews;
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are just the position itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call, and convertView is never reused; each view is sized
        // at twice the device's preview size.
        ImageView imageView = new ImageView(context);
        EntityUtils.Size previewSize = EntityUtils.getPreviewSize(JournalApplication.DEVICE);
        imageView.setLayoutParams(new Gallery.LayoutParams(previewSize.width * 2, previewSize.height * 2));
        // Preview numbers are 1-based, so position 0 maps to preview number 1.
        String previewKey = journalId
                + "_"
                + EntityUtils.getPreviewTitle(position + 1);
        if (isProgrammatical) {
            // The resource is found by name; journal id j1 at position 0 resolves the drawable
            // j1_preview_1 in the app's own package.
            imageView.setImageResource(context.getResources().getIdentifier(this.journalId
                    + "_preview_"
                    + (position + 1), "drawable", context.getPackageName()));
        } else {
            // Otherwise the bitmap comes from the catalog zip, keyed by the journal id, an
            // underscore and the preview title, for the device's current language.
            imageView.setImageBitmap(FileUtils.getBitmapFromCatalogZip(
                    previewKey,
                    LocaleUtils.getLang(context)));
        }
        return imageView;
    }

}
