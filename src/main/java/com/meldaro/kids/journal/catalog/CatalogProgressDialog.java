/*
 * Shows the catalog-downloading message from resources in a progress dialog that the back key
 * cannot cancel.
 */
package com.meldaro.kids.journal.catalog;

import android.app.ProgressDialog;
import android.content.Context;

import com.meldaro.kids.journal.R;

public class CatalogProgressDialog extends ProgressDialog {

    public CatalogProgressDialog(Context context) {
        super(context);
        setCancelable(false);
        String updatingText = context.getString(R.string.catalog_state_downloading);
        setMessage(updatingText);
    }

}
