/*
 * A lazily made singleton with no synchronization. download registers a task before starting it,
 * DownloadFile removes the task when it finishes, and interrupt removes the task and cancels it.
 */
package com.meldaro.kids.journal.download;

import android.app.Activity;

import com.meldaro.kids.journal.entity.JournalInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the running journal downloads by journal id.
 */
public class DownloadManager {
    private static DownloadManager instance;
    private final Map<String, DownloadFile> downloads = new HashMap<>();

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * The activity is refreshed (IRefreshable) when the download ends.
     */
    public void download(Activity activity, JournalInfo info) {
        DownloadFile task = new DownloadFile(activity, info);
        // A second download for the same id replaces the entry while the earlier task keeps
        // running, and whichever finishes first removes the entry.
        downloads.put(info.id, task);
        task.execute();
    }

    public boolean isDownloading(String id) {
        return downloads.containsKey(id);
    }

    public void interrupt(String id) {
        // Needs a running download for the id: with none, remove returns null and this throws
        // NullPointerException.
        downloads.remove(id).cancel(true);
    }

    void finished(String id) {
        downloads.remove(id);
    }
}
