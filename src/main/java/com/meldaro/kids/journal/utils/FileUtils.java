/*
 * Builds file paths under one external-storage root and picks the catalog file, download resource
 * and version file for a language. It also reads bitmaps or copies entries out of zip archives,
 * and deletes or measures stored project folders. Per-project files sit in a subfolder named by
 * the project id, while shared ones such as the catalog sit at the root. Bitmap reads go through
 * doGetBitmapFromZip and tryCatchOutOfMemory, which retry a decode once after an OutOfMemoryError.
 * Deleting a journal clears its preference keys and flags, then its folder and its demo's folder.
 */
package com.meldaro.kids.journal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.meldaro.kids.journal.build.Build;
import com.meldaro.kids.journal.download.DownloadFile;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.library.common.utils.LocaleUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    /**
     * Root for every path this class builds: the app-data files directory of the named package on
     * external storage.
     */
    public static String FILES_PATH = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + "com.meldaro.kids.neposeda" + File.separator + "files";

    /**
     * An empty projectId leaves out the subfolder and an empty fileName leaves out the name. For
     * example ("idata.dat", "42") gives FILES_PATH/42/idata.dat, while ("", "42") gives
     * FILES_PATH/42/ with a trailing separator.
     */
    public static String getSdCardPath(String fileName, String projectId) {
        return FILES_PATH + File.separator + (TextUtils.isEmpty(projectId) ? "" : projectId + File.separator) + (TextUtils.isEmpty(fileName) ? "" : fileName);
    }

    /**
     * The build flag overrides the language; otherwise "ru" and "th" get their own files and every
     * other language, including null, falls back to English. getCatalogResource and getVersionFile
     * use the same branches and must stay in step with this one.
     */
    public static String getCatalogName(String lang) {
        if (Build.IS_DIBICAST()) {
            return "catalog_en.dat";
        }
        if ("ru".equals(lang)) {
            return "catalog.dat";
        }
        if ("th".equals(lang)) {
            return "catalog_th.dat";
        }
        return "catalog_en.dat";
    }

    public static DownloadFile.DownloadableResource getCatalogResource(Context context) {
        String lang = LocaleUtils.getLang(context);
        return getCatalogResource(lang);
    }

    public static DownloadFile.DownloadableResource getCatalogResource(String lang) {
        if (Build.IS_DIBICAST()) {
            return DownloadFile.DownloadableResource.CATALOG_EN;
        }
        if ("ru".equals(lang)) {
            return DownloadFile.DownloadableResource.CATALOG;
        }
        if ("th".equals(lang)) {
            return DownloadFile.DownloadableResource.CATALOG_TH;
        }
        return DownloadFile.DownloadableResource.CATALOG_EN;
    }

    public static Bitmap getBitmapFromCatalogZip(String path, String lang) {
        try {
            return doGetBitmapFromZip(path, getSdCardPath(getCatalogName(lang), null));
        } catch (Exception e) {
            return doGetBitmapFromZip(path, getSdCardPath(getCatalogName(lang), null));
        }
    }

    /**
     * Each project's images live in the idata.dat archive inside that project's folder.
     */
    public static Bitmap getBitmapFromZip(String path, String projectId) {
        return doGetBitmapFromZip(path, getSdCardPath("idata.dat", projectId));
    }


    /**
     * Returns null for an empty path, a missing entry, an IOException or two OutOfMemoryErrors in
     * a row. Decoding finishes inside tryCatchOutOfMemory before the finally block closes the
     * archive and with it the entry's streams.
     */
    private static Bitmap doGetBitmapFromZip(String path, String zipPath) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            ZipEntry entry = zipFile.getEntry(path);
            if (entry != null) {
                // A final copy is needed so the anonymous provider can capture the archive.
                final ZipFile entryZip = zipFile;
                return tryCatchOutOfMemory(new IBitmapProvider() {
                    @Override
                    public Bitmap getBitmap() {
                        // Each attempt reads the entry from its start; a failed one has used up
                        // part of its stream. Closing the archive closes these streams.
                        try {
                            return BitmapFactory.decodeStream(entryZip.getInputStream(entry));
                        } catch (IOException e) {
                            return null;
                        }
                    }
                });
            }

        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            close(zipFile);
        }
        return null;
    }


    /**
     * Calls the provider at most twice, running System.gc between attempts. The provider must be
     * able to start over on the second call, and any other exception passes straight through.
     */
    public static Bitmap tryCatchOutOfMemory(IBitmapProvider bitmapProvider) {
        try {
            return bitmapProvider.getBitmap();
        } catch (OutOfMemoryError e) {
            L.e("OutOfMemory1");
            System.gc();
            try {
                return bitmapProvider.getBitmap();
            } catch (OutOfMemoryError e1) {
                L.e("OutOfMemory2");
            }
        }
        return null;
    }

    /**
     * The copy lands two levels above the archive. For zipPath FILES_PATH/42/idata.dat the file
     * becomes FILES_PATH/fileName, the same place removeTempAudioFile deletes from. Returns null
     * when the entry is missing or an IOException occurs.
     */
    public static File copyStreamToTempFile(String path, String zipPath, String fileName) {
        ZipFile zipFile = null;
        InputStream stream = null;
        FileOutputStream fos = null;
        try {
            zipFile = new ZipFile(zipPath);
            ZipEntry entry = zipFile.getEntry(path);
            if (entry != null) {
                stream = zipFile.getInputStream(entry);
                byte[] buf = new byte[16384];
                int b;
                File file = new File(new File(zipPath).getParentFile().getParentFile(), fileName);
                fos = new FileOutputStream(file);
                // Copies in 16 KB chunks until read returns -1 at end of stream.
                while ((b = stream.read(buf)) != -1) {
                    fos.write(buf, 0, b);
                }
                return file;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(zipFile);
            close(stream);
            close(fos);
        }
        return null;
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * More specific than the Closeable overload, so ZipFile arguments resolve here.
     */
    private static void close(ZipFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void removeTempAudioFile(String fileName) {
        new File(getSdCardPath(fileName, null)).delete();
    }

    public static void clearProjectFolder(String id) {
        // Without this guard an empty id would resolve to FILES_PATH itself and wipe every
        // project.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        File file = new File(getSdCardPath("", id));
        if (file.exists()) {
            // The folder is emptied first because File.delete fails on a directory that still has
            // contents.
            removeAllFilesFromfolder(file);
            file.delete();
        }
    }

    /**
     * Recurses depth-first so each subdirectory is already empty by the time it is deleted.
     */
    private static void removeAllFilesFromfolder(File file) {
        for (File listFile : file.listFiles()) {
            if (listFile.isDirectory()) {
                removeAllFilesFromfolder(listFile);
            }
            listFile.delete();
        }
    }

    public static void deleteCatalog(Context context) {
        File file = new File(getSdCardPath(getCatalogName(LocaleUtils.getLang(context)), null));
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteJournal(JournalInfo info, SharedPreferences preferences) {
        // Resets the installed version to 0 and drops the saved progress and start page. commit
        // writes synchronously before the flags and files change.
        preferences.edit().
                putFloat(info.id + "_installed_version", 0).
                remove(info.id + "_progress").
                remove(info.id + "_start_page").
                commit();
        info.installed = false;
        info.hasUpdate = false;
        // Only free journals, whose price is the string "0", lose their purchased flag, so paid
        // purchases survive deletion.
        if ("0".equals(info.price)) {
            info.purchased = false;
        }
        clearProjectFolder(info.id);
        deleteDemo(info.demo, preferences);
    }


    /**
     * Does nothing for an empty demo id; otherwise marks the demo not installed and removes its
     * folder.
     */
    public static void deleteDemo(String demoId, SharedPreferences preferences) {
        if (TextUtils.isNotEmpty(demoId)) {
            preferences.edit().putBoolean(demoId + "_installed", false).commit();
            clearProjectFolder(demoId);
        }
    }

    public static void deleteJournal(String journal_id) {
        clearProjectFolder(journal_id);
    }

    public static String getVersionFile(String defaultLang) {
        if (Build.IS_DIBICAST()) {
            return "version_en.txt";
        }
        if ("ru".equals(defaultLang)) {
            return "version.txt";
        }
        if ("th".equals(defaultLang)) {
            return "version_th.txt";
        }
        return "version_en.txt";
    }


    /**
     * Stops when read returns zero or less and closes both streams, so callers must not use them
     * afterwards.
     */
    public static void copy(InputStream src, OutputStream dest) throws IOException {
        byte[] buff = new byte[4096];
        int len;
        while ((len = src.read(buff)) > 0) {
            dest.write(buff, 0, len);
        }
        src.close();
        dest.close();
    }

    /**
     * On a plain file it returns that file's length; on a directory it sums the sizes of all
     * nested files recursively.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = dir.length();
        }
        return size;
    }

}
