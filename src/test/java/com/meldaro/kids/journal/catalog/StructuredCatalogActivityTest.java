/*
 * Drives the catalog screen through Robolectric to check its launch paths. These are writing
 * catalog_en.dat into empty storage, reporting a failed write with a dialog, and reading an
 * already stored catalog together with saved per-journal preferences. They also cover a promo deep
 * link that grants nothing, and destroying an activity restored from state before any view was
 * built. Each test starts from its own temporary storage folder via TestSupport.reset, and
 * startCatalog runs queued background tasks so assertions see the finished load.
 */
package com.meldaro.kids.journal.catalog;

import static com.meldaro.kids.journal.TestSupport.events;
import static com.meldaro.kids.journal.TestSupport.startCatalog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.meldaro.kids.journal.R;
import com.meldaro.kids.journal.TestSupport;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.utils.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StructuredCatalogActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() {
        TestSupport.reset(storage);
    }

    /**
     * Reads every page title from the catalog pager's adapter in order, so the whole tab list can
     * be compared at once.
     */
    private static List<String> tabs(StructuredCatalogActivity activity) {
        ViewPager pager = activity.findViewById(R.id.catalog_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /**
     * Default shared preferences of the Robolectric application; the assertions here show the
     * activity keeps its catalog version and per-journal flags there.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Also the README's start command: it leaves a picture of the window in target/screen.png.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstLaunchCopiesCatalogThenShowsTabs() throws Exception {
        // A null intent is a plain launch with no deep link.
        StructuredCatalogActivity activity = startCatalog(null);

        // Storage starts empty, so this file existing proves the first launch wrote it.
        assertTrue(new File(FileUtils.getSdCardPath("catalog_en.dat", null)).exists());
        // A version is recorded on this copy path; the later-launch test, which supplies its own
        // catalog, expects 0 here instead.
        assertEquals(2.61f, preferences().getFloat("current_version_en", 0), 0);
        // A dialog was created during start-up but is no longer showing once loading has finished.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Featured", "Drawing", "My library"), tabs(activity));
        // findViewById returns the first grid in the hierarchy, the Featured page, which holds two
        // journals.
        assertEquals(2, ((GridView) activity.findViewById(R.id.journals_grid)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());
        assertTrue(events().contains("1_first_launch_start_app"));
        assertTrue(events().contains("3_1_first_launch_catalog_initialize_success"));

        // The bitmap takes the laid-out size of the decor view, and drawing real pixels relies on
        // the NATIVE graphics mode set on this method.
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        screen.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
    }

    @Test
    public void failedCopyShowsDialog6() throws Exception {
        // Storage is a plain file, so the catalog can't be written into it.
        FileUtils.FILES_PATH = storage.newFile().getPath();

        StructuredCatalogActivity activity = startCatalog(null);

        // The message is compared with the string resource, so rewording the resource does not
        // break the test.
        assertEquals(activity.getString(R.string.catalog_install_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(events().contains("3_1_first_launch_catalog_initialize_failed"));
        // With the catalog not written, no pager is inflated at all.
        assertNull(activity.findViewById(R.id.catalog_pager));
    }

    @Test
    public void laterLaunchReadsStoredCatalogAndSavedState() throws Exception {
        // Seeds a catalog archive holding one scheme.xml: a category with journal a at version 2,
        // and a category with no journals that must not become a tab.
        TestSupport.zip(FileUtils.getSdCardPath("catalog_en.dat", null), "scheme.xml",
                "<scheme><categories>"
                        + "<category id='catg0001' title='Stored' position='1'><journals><id>a</id></journals>"
                        + "<journalsInfo><journalInfo id='a' version='2' price='5'/></journalsInfo></category>"
                        + "<category id='catg0002' title='Empty' position='2'/>"
                        + "</categories><subsAndPacks/></scheme>");
        // Installed at version 1 and already bought, so loading should mark a as installed,
        // purchased and updatable, since 2 > 1.
        preferences().edit().putFloat("a_installed_version", 1).putBoolean("a_purchased", true).commit();

        StructuredCatalogActivity activity = startCatalog(null);

        assertNull(ShadowDialog.getLatestDialog());
        // A stored catalog is read as it is: nothing is copied, so no version is written.
        assertEquals(0, preferences().getFloat("current_version_en", 0), 0);
        // The empty category is dropped and the library tab is appended after the stored one.
        assertEquals(Arrays.asList("Stored", "My library"), tabs(activity));
        JournalInfo info = activity.getScheme().findInfoById("a");
        assertTrue(info.installed && info.hasUpdate && info.purchased);
        // The library category holds the very same JournalInfo object, so flag changes show in
        // both places.
        assertSame(info, activity.getScheme().getInstalledCategory().journalsInfo.get(0));
        // Without a "catgmain" category the first one is the main one and shows the banner.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void deepLinkWithoutPromoGrantsNothing() {
        // The link has only a scheme and host, with no path or query.
        StructuredCatalogActivity activity = startCatalog(new Intent(Intent.ACTION_VIEW, Uri.parse("kidsjournal://promo")));

        // 0002 is a priced journal from the catalog written at first launch, and it stays
        // unpurchased both in memory and in preferences.
        assertFalse(activity.getScheme().findInfoById("0002").purchased);
        assertFalse(preferences().contains("0002_purchased"));
    }

    @Test
    public void catalogRestoredWithoutItsViewCanBeDestroyed() {
        // A first launch makes the catalog exist before the two activities below are built.
        startCatalog(null);
        Bundle state = new Bundle();
        // Builds a fully set-up activity only to capture its saved state, then destroys it.
        Robolectric.buildActivity(StructuredCatalogActivity.class).setup().saveInstanceState(state).destroy();

        // Restored in the background and destroyed before it is shown, so no view was built.
        Robolectric.buildActivity(StructuredCatalogActivity.class).create(state).destroy();
    }
}
