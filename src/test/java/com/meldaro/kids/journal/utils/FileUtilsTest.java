/*
 * Checks FileUtils against the temporary storage root set by TestSupport.reset. It covers storage
 * paths, language-specific catalog and version names, reading a bitmap out of the catalog archive,
 * clearing a journal folder without touching the root, deleting a journal's files and preferences,
 * and summing folder sizes. The file helper writes a zero-filled file of the given length and
 * creates its parent folders, so sizes are known exactly.
 */
package com.meldaro.kids.journal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.meldaro.kids.journal.TestSupport;
import com.meldaro.kids.journal.entity.JournalInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private String root;

    @Before
    public void setUp() {
        TestSupport.reset(storage);
        root = storage.getRoot().getPath();
    }

    private File file(String path, int length) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[length]);
        out.close();
        return file;
    }

    @Test
    public void pathsAndNamesFollowLanguage() {
        assertEquals(root + "/42/idata.dat", FileUtils.getSdCardPath("idata.dat", "42"));
        // An empty folder name gives a path directly under the root, and a null file name gives
        // the folder path with a trailing slash.
        assertEquals(root + "/catalog.dat", FileUtils.getSdCardPath("catalog.dat", ""));
        assertEquals(root + "/42/", FileUtils.getSdCardPath(null, "42"));
        // ru uses the unsuffixed names, th gets its own suffix, and de maps to the _en names.
        String[][] names = {{"ru", "catalog.dat", "version.txt"}, {"th", "catalog_th.dat", "version_th.txt"},
                {"de", "catalog_en.dat", "version_en.txt"}};
        for (String[] name : names) {
            assertEquals(name[1], FileUtils.getCatalogName(name[0]));
            assertEquals(name[1], FileUtils.getCatalogResource(name[0]).fileName);
            assertEquals(name[2], FileUtils.getVersionFile(name[0]));
        }
    }

    @Test
    public void bitmapFromCatalogZipIsNullWhenMissing() throws Exception {
        // With no catalog archive yet, the call returns null instead of throwing.
        assertNull(FileUtils.getBitmapFromCatalogZip("a.png", "ru"));
        // The ru catalog is catalog.dat, per the name test above, so the picture is zipped there.
        TestSupport.zip(FileUtils.getSdCardPath("catalog.dat", null), "a.png", TestSupport.png(0xFFFF0000, 0xFFFF0000));

        Bitmap bitmap = FileUtils.getBitmapFromCatalogZip("a.png", "ru");
        assertEquals(4, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertNull(FileUtils.getBitmapFromCatalogZip("b.png", "ru"));
        // Unknown and empty entry names both give null.
        assertNull(FileUtils.getBitmapFromCatalogZip("", "ru"));
    }

    @Test
    public void clearProjectFolderNeverClearsTheRoot() throws Exception {
        File catalog = file("catalog.dat", 1);
        File page = file("42/pages/1.png", 1);

        // An empty project id resolves to the storage root, which must be left intact.
        FileUtils.clearProjectFolder("");
        assertTrue(catalog.exists() && page.exists());

        FileUtils.clearProjectFolder("42");
        assertFalse(new File(root, "42").exists());
        assertTrue(catalog.exists());
    }

    @Test
    public void deleteJournalResetsStateAndDemo() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Seeds journal 1 as installed with progress, and its demo d as installed.
        preferences.edit().putFloat("1_installed_version", 2).putInt("1_progress", 3).putInt("1_start_page", 1)
                .putBoolean("d_installed", true).commit();
        File demo = file("d/idata.dat", 1);
        JournalInfo free = new JournalInfo();
        free.id = "1";
        free.price = "0";
        free.demo = "d";
        JournalInfo paid = new JournalInfo();
        paid.id = "2";
        paid.price = "5";
        // The chained assignment sets all four flags to true.
        free.installed = free.hasUpdate = free.purchased = paid.purchased = true;

        // Deleting the free journal 1 clears its flags, progress and demo; deleting the paid
        // journal 2 keeps it purchased.
        FileUtils.deleteJournal(free, preferences);
        FileUtils.deleteJournal(paid, preferences);

        assertFalse(free.installed || free.hasUpdate || free.purchased);
        assertTrue(paid.purchased);
        // The installed version key stays, set to 0, instead of being removed.
        assertTrue(preferences.contains("1_installed_version"));
        assertEquals(0, preferences.getFloat("1_installed_version", -1), 0);
        assertFalse(preferences.contains("1_progress") || preferences.contains("1_start_page"));
        // The demo named by free.demo loses both its preference and its folder.
        assertFalse(preferences.getBoolean("d_installed", true) || demo.exists());
    }

    @Test
    public void folderSizeSumsNestedFiles() throws Exception {
        File single = file("a/1", 3);
        file("a/b/2", 4);

        // 3 + 4 = 7 bytes across the nested folders, and a single file reports its own length.
        assertEquals(7, FileUtils.getFolderSize(new File(root, "a")));
        assertEquals(3, FileUtils.getFolderSize(single));
    }
}
