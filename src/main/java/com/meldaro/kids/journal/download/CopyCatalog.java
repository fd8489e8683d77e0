/*
 * Copies the catalog bundled as an app asset into the storage directory and records a catalog
 * version in the default shared preferences, on a background thread. AsyncTask drives the order:
 * onPreExecute starts the progress dialog, doInBackground copies and saves the version, and
 * onPostExecute closes the dialog on the UI thread. On success it logs the funnel event and runs
 * the caller's action; otherwise it logs the failure event and shows the catalog-failed dialog.
 */
package com.meldaro.kids.journal.download;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.meldaro.kids.journal.R;
import com.meldaro.kids.journal.analytics.firstlaunch.FirstLaunchFunnel;
import com.meldaro.kids.journal.build.Build;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.utils.FileUtils;
import com.meldaro.kids.journal.utils.L;
import com.meldaro.library.common.utils.LocaleUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the bundled catalog into storage, records its version, then runs the action on success or
 * shows the catalog-failed dialog on failure.
 */
public class CopyCatalog extends AsyncTask<Void, Void, Boolean> {
    private Activity activity;
    private final DialogDownloadProgress progressDialog;
    private Runnable action;

    public CopyCatalog(Activity activity, Runnable action) {
        this.activity = activity;
        this.action = action;
        progressDialog = new DialogDownloadProgress(activity);
    }

    protected void onPreExecute() {
        progressDialog.started();
    }

    protected Boolean doInBackground(Void... unused) {
        try {
            final String catalogFileName = FileUtils.getCatalogResource("ru").fileName;
            final String catalogTargetFileName = FileUtils.getCatalogResource(activity).fileName;

            final File destDir = new File(FileUtils.getSdCardPath(null, null));

            //noinspection ResultOfMethodCallIgnored
            destDir.mkdirs();


            final InputStream in = activity.getAssets().open(catalogFileName);
            final FileOutputStream out = new FileOutputStream(new File(destDir, catalogTargetFileName));
            FileUtils.copy(in , out);
            // The version is stored only after the copy returns without an IOException, so a
            // failed copy leaves the stored version unchanged.
            saveVersion();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            L.e("Error copying catalog on first launch", e);
        }

        return false;
    }

    protected void onPostExecute(Boolean isSuccess) {
        progressDialog.finished();

        if (isSuccess) {
            FirstLaunchFunnel.getInstance().catalogInitializeSuccess();
            action.run();
        } else {
            FirstLaunchFunnel.getInstance().catalogInitializeFailed();
            showDialog(StructuredCatalogActivity.DIALOG_CATALOG_FAILED);
        }
    }

    /**
     * BadTokenException is thrown when the activity's window is no longer valid, for example if
     * the activity finished before the task completed; the dialog is then simply not shown.
     */
    private void showDialog(int id) {
        try {
            activity.showDialog(id);
        } catch (WindowManager.BadTokenException ignored) {}
    }

    private void saveVersion() {
        final String lang = LocaleUtils.getLang(activity);
        final boolean isRu = "ru".equals(lang);
        // Journal builds get 2.33 for "ru" and 1.51 otherwise, tales builds get 1.34 or 1.62, and
        // any other build gets 2.61.
        final float version =
                Build.IS_JOURNAL() ?
                        isRu ? 2.33f : 1.51f
                        :
                        Build.IS_TALES() ?
                        isRu ? 1.34f : 1.62f
                        :
                        2.61f;
        // The key is the key_current_version string with the language appended, so each language
        // keeps its own version; commit writes synchronously, on the worker thread here.
        PreferenceManager.getDefaultSharedPreferences(activity)
                .edit()
                .putFloat(activity.getString(R.string.key_current_version) + lang, version)
                .commit();
    }
}
