/*
 * Runs one journal download as an AsyncTask. The archive is streamed to idata.dat in the journal's
 * folder on a background thread, and the result is applied on the UI thread. On success, the
 * installed version goes to default shared preferences and the info's flags change in place, so
 * every screen holding that same info sees them. The DownloadManager entry is removed by finished
 * when the task ends and by interrupt when it is cancelled. The activity must implement
 * IRefreshable.
 */
package com.meldaro.kids.journal.download;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.meldaro.kids.journal.R;
import com.meldaro.kids.journal.analytics.firstlaunch.FirstLaunchFunnel;
import com.meldaro.kids.journal.catalog.main.IRefreshable;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.utils.FileUtils;
import com.meldaro.kids.journal.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Fetches a journal archive from the content server (R.string.content_server_url) into the
 * journal's folder. An interrupted task is cancelled: nothing is saved, the screens are only
 * refreshed.
 */
public class DownloadFile extends AsyncTask<Void, Void, Boolean> {

    public enum DownloadableResource {
        CATALOG("catalog.dat"),
        CATALOG_EN("catalog_en.dat"),
        CATALOG_TH("catalog_th.dat");

        public final String fileName;

        DownloadableResource(String fileName) {
            this.fileName = fileName;
        }
    }

    private final Activity activity;
    private final JournalInfo info;

    /**
     * Package-private: tasks are made through DownloadManager.download, which tracks them by id.
     */
    DownloadFile(Activity activity, JournalInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    protected void onPreExecute() {
        FirstLaunchFunnel.getInstance().journalDownloadStart();
    }

    @Override
    protected Boolean doInBackground(Void... unused) {
        // mkdirs creates the journal folder if it is missing; its result is ignored because an
        // existing folder also returns false.
        File file = new File(FileUtils.getSdCardPath("idata.dat", info.id));
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        try {
            // The URL is the server string with the id and /idata.dat appended, so the string must
            // end with a slash: a base ending in content/ and id abc give content/abc/idata.dat.
            URL url = new URL(activity.getString(R.string.content_server_url) + info.id + "/idata.dat");
            // MalformedURLException is an IOException, so a bad server string also ends here with
            // false.
            FileUtils.copy(url.openStream(), new FileOutputStream(file));
            return true;
        } catch (IOException e) {
            L.e("Error downloading journal " + info.id, e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        // Runs first on either result, so isDownloading is already false when the refresh redraws
        // the button.
        DownloadManager.getInstance().finished(info.id);
        if (isSuccess) {
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit()
                    .putFloat(info.id + "_installed_version", info.version)
                    .commit();
            info.installed = true;
            info.hasUpdate = false;
            FirstLaunchFunnel.getInstance().journalDownloadSuccess();
        } else {
            // No version is written on failure, so the journal stays not installed after the
            // refresh.
            FileUtils.clearProjectFolder(info.id);
        }
        ((IRefreshable) activity).refresh();
    }

    /**
     * Called instead of onPostExecute after cancel, so finished is not called here; interrupt has
     * already removed the entry.
     */
    @Override
    protected void onCancelled(Boolean isSuccess) {
        ((IRefreshable) activity).refresh();
    }
}
