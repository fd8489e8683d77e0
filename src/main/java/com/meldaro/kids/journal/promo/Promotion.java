/*
 * Matches an incoming deep link against the promo table and, for the first matching promo whose
 * journal is in the activity's catalog scheme, marks that journal purchased. It then shows an
 * indefinite snackbar whose action opens the journal's description, and refreshes the catalog
 * fragment if one is attached.
 */
package com.meldaro.kids.journal.promo;

import android.net.Uri;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.meldaro.kids.journal.R;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.catalog.catalog.CatalogFragment;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.utils.AppUtils;
import com.meldaro.kids.journal.utils.TextUtils;
import com.meldaro.kids.journal.utils.UIUtils;

public class Promotion {

    public static final Promo[] PROMOS = new Promo[0];

    /**
     * Pairs a deep-link string with the id of the journal it unlocks.
     */
    static class Promo {

        private final String deepLink;
        private final String journalId;

        Promo(String deepLink, String journalId) {
            this.deepLink = deepLink;
            this.journalId = journalId;
        }
    }

    public static void handleDeepLink(final StructuredCatalogActivity activity, Uri uri) {
        if (uri != null) {
            for (Promo promo : PROMOS) {
                // Entries with an empty journal id are skipped, and the URI string must equal the
                // deep link exactly, with no normalisation.
                if (TextUtils.isNotEmpty(promo.journalId) && promo.deepLink.equals(uri.toString())) {
                    final JournalInfo info = activity.getScheme().findInfoById(promo.journalId);
                    if (info != null) {
                        // The purchase is recorded before the fragment refresh below, so the
                        // refresh runs after the change.
                        AppUtils.purchased(info, activity, true);
                        Snackbar.make(activity.findViewById(R.id.container), "Для вас второй выпуск бесплатно", Snackbar.LENGTH_INDEFINITE).setAction("Открыть", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.showDescriptionFragment(activity.getSupportFragmentManager(), null, info);
                            }
                        }).show();

                        // The fragment is found by its class name used as tag; if it is not
                        // attached nothing is refreshed. The return stops at the first match, so
                        // later promos with the same link are ignored.
                        CatalogFragment fragment = (CatalogFragment) activity.getSupportFragmentManager().findFragmentByTag(CatalogFragment.class.getName());
                        if (fragment != null) {
                            fragment.update();
                        }
                        return;
                    }
                }
            }
        }
    }
}
