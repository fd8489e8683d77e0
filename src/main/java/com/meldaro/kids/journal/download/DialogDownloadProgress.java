package com.meldaro.kids.journal.download;

import android.app.Activity;

import com.meldaro.kids.journal.catalog.CatalogProgressDialog;

/**
 * Shows the catalog progress dialog while a task runs.
 */
public class DialogDownloadProgress extends CatalogProgressDialog {

    public DialogDownloadProgress(Activity activity) {
        super(activity);
    }

    /**
     * started and finished let a task show and close the dialog.
     */
    public void started() {
        show();
    }

    public void finished() {
        dismiss();
    }
}
