/*
 * Looks up a journal's views once by id in one inflated layout, so InfoToHolderLoader can fill
 * them without more lookups.
 */
package com.meldaro.kids.journal.catalog.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaro.kids.journal.R;

/**
 * The views of one journal. A catalog cell has no long description and no buy button.
 */
public class InfoViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView shortDescription;
    public TextView description;
    public TextView price;
    public Button buyButton;

    /**
     * findViewById returns null for any id a layout lacks, so the fields for views that layout
     * doesn't have stay null and callers must not touch them.
     */
    public InfoViewHolder(View view) {
        icon = (ImageView) view.findViewById(R.id.journal_icon);
        title = (TextView) view.findViewById(R.id.journal_title);
        shortDescription = (TextView) view.findViewById(R.id.journal_short_description);
        description = (TextView) view.findViewById(R.id.journal_description);
        price = (TextView) view.findViewById(R.id.journal_price);
        buyButton = (Button) view.findViewById(R.id.journal_buy_button);
    }
}
