/*
 * Binds one JournalInfo to an InfoViewHolder, either for a catalog cell or, with isDescription,
 * for the description screen. A loader is made for each bind, and setShowDescription must come
 * before load for the long description to be filled. The buy button's label and its click action
 * follow the same order of checks. A started download or a paid purchase ends in the activity's
 * refresh, so the activity must implement IRefreshable.
 */
package com.meldaro.kids.journal.catalog.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.meldaro.kids.journal.R;
import com.meldaro.kids.journal.analytics.firstlaunch.FirstLaunchFunnel;
import com.meldaro.kids.journal.build.Build;
import com.meldaro.kids.journal.catalog.main.IRefreshable;
import com.meldaro.kids.journal.download.DownloadManager;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.stubs.Billing;
import com.meldaro.kids.journal.utils.AppUtils;
import com.meldaro.kids.journal.utils.EntityUtils;
import com.meldaro.kids.journal.utils.FileUtils;
import com.meldaro.kids.journal.viewer.JournalActivity;
import com.meldaro.library.common.utils.LocaleUtils;

/**
 * Fills a holder from a journal info. On the description screen it also sets up the buy button,
 * which reads an installed journal, downloads a purchased or free one and buys the others.
 */
public class InfoToHolderLoader {
    private final Activity activity;
    private final JournalInfo info;
    private final InfoViewHolder holder;
    private final boolean isDescription;
    /**
     * Defaults to false, so the long description is left untouched unless asked for.
     */
    private boolean showDescription;

    public InfoToHolderLoader(Activity activity, JournalInfo info, InfoViewHolder holder, boolean isDescription) {
        this.activity = activity;
        this.info = info;
        this.holder = holder;
        this.isDescription = isDescription;
    }

    public InfoToHolderLoader setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
        return this;
    }

    public void load() {
        // The icon is read from the current language's catalog archive, named by the journal id
        // plus _icon.jpg.
        holder.icon.setImageBitmap(FileUtils.getBitmapFromCatalogZip(info.id + "_icon.jpg", LocaleUtils.getLang(activity)));
        holder.title.setText(info.title);
        holder.shortDescription.setText(info.shortDescription);
        if (showDescription) {
            holder.description.setText(info.longDescription);
        }
        // The build setting decides whether prices are shown at all.
        if (Build.HIDE_PRICE()) {
            holder.price.setVisibility(View.GONE);
        } else {
            holder.price.setText(info.price);
        }
        if (isDescription) {
            loadBuyButton();
        }
    }

    private void loadBuyButton() {
        // A running download comes before every other state; the button is disabled, so the
        // listener below is not reached while it lasts.
        boolean isDownloading = DownloadManager.getInstance().isDownloading(info.id);
        holder.buyButton.setEnabled(!isDownloading);
        if (isDownloading) {
            holder.buyButton.setText(R.string.catalog_state_downloading);
        } else if (info.installed) {
            holder.buyButton.setText(R.string.catalog_action_read);
        } else if (info.purchased || EntityUtils.isFree(info)) {
            holder.buyButton.setText(R.string.catalog_action_download);
        } else {
            holder.buyButton.setText(R.string.catalog_action_buy);
        }
        // The listener checks the info again when clicked instead of reusing the label's state, so
        // it acts on the flags as they are at that moment.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (info.installed) {
                    activity.startActivity(new Intent(activity, JournalActivity.class)
                            .putExtra(JournalActivity.EXTRA_ID, info.id));
                } else if (info.purchased || EntityUtils.isFree(info)) {
                    DownloadManager.getInstance().download(activity, info);
                    // Redraws at once and now shows the downloading state, since download
                    // registers the task in DownloadManager before starting it.
                    loadBuyButton();
                } else {
                    FirstLaunchFunnel.getInstance().journalPurchaseStart();
                    Billing.purchase(activity, info.id, new Billing.PurchaseListener() {
                        @Override
                        public void onPurchaseFinished(boolean paid) {
                            // Only a paid result changes anything; a failed or abandoned purchase
                            // leaves the button as it is. The cast below throws ClassCastException
                            // if the activity is not IRefreshable.
                            if (paid) {
                                // Runs before refresh, so the refreshed screens see its result.
                                AppUtils.purchased(info, activity, true);
                                FirstLaunchFunnel.getInstance().journalPurchaseSuccess();
                                ((IRefreshable) activity).refresh();
                            }
                        }
                    });
                }
            }
        });
    }
}
