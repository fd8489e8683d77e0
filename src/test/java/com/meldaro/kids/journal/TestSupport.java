package com.meldaro.kids.journal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.meldaro.kids.journal.analytics.firstlaunch.FirstLaunchFunnel;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.stubs.Billing;
import com.meldaro.kids.journal.utils.FileUtils;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each test gets its own storage (FileUtils.FILES_PATH is static and outlives Robolectric's own
 * folders), no funnel, unpaid billing, and AsyncTasks that run only in runTasks().
 */
public class TestSupport {
    /**
     * A new executor is made in every reset(), so tasks queued in one test never run in the next.
     */
    private static PausedExecutorService executor;

    public static void reset(TemporaryFolder storage) {
        // Everything FileUtils.getSdCardPath returns resolves under this folder from here on.
        FileUtils.FILES_PATH = storage.getRoot().getPath();
        FirstLaunchFunnel.release();
        Billing.setPaidForTest(false);
        executor = new PausedExecutorService();
        // From here on, AsyncTasks wait in this executor until runTasks() runs them.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    public static StructuredCatalogActivity startCatalog(Intent intent) {
        StructuredCatalogActivity activity = Robolectric.buildActivity(StructuredCatalogActivity.class, intent).setup().get();
        // Tasks started during setup() have not run yet. Running them here means callers get the
        // activity with its catalog loaded.
        runTasks();
        return activity;
    }

    /**
     * The executor runs first, then the main looper. AsyncTask results are posted to the main
     * thread, so idling the looper first would miss them.
     */
    public static void runTasks() {
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Entries are given as name, content pairs; content is a String or a byte[].
     */
    public static void zip(String path, Object... entries) throws IOException {
        // Creates any missing folders, such as a journal's own folder under storage.
        new File(path).getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path));
        // Entries are read two at a time, so they must come as complete name, content pairs.
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry((String) entries[i]));
            out.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes("UTF-8") : (byte[]) entries[i + 1]);
        }
        out.close();
    }

    /**
     * A 4x2 picture, left half in one colour and right half in the other.
     */
    public static byte[] png(int left, int right) {
        // Pixels are given row by row, and each row is left, left, right, right.
        Bitmap bitmap = Bitmap.createBitmap(new int[]{left, left, right, right, left, left, right, right}, 4, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so decoding gives back the same 4x2 pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The analytics stand-in's log lines, one per event.
     */
    public static String events() {
        StringBuilder events = new StringBuilder();
        // Only the Analytics tag is read, in logging order, so tests can compare exact sequences.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            events.append(item.msg).append('\n');
        }
        return events.toString();
    }
}
