/*
 * Exercises the journal description screen opened from the catalog grid. It checks the title,
 * price and buy button, and the options menu offered for each purchase and install state. It also
 * covers buying through Billing, downloading archives from a local HTTP content server,
 * interrupting, deleting, resetting and re-fetching journals, and the floating button that jumps
 * to My library. setUp starts a catalog on fresh storage and serves only 0001's archive, so a 0001
 * download can succeed while the server runs. idle advances the main looper by a second so
 * fragment transactions and posted work settle, and runTasks completes queued background tasks.
 */
package com.meldaro.kids.journal.catalog.description;

import static com.meldaro.kids.journal.TestSupport.events;
import static com.meldaro.kids.journal.TestSupport.runTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.viewpager.widget.ViewPager;

import com.meldaro.kids.journal.R;
import com.meldaro.kids.journal.TestSupport;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.catalog.details.DetailsPreviewPagerAdapter;
import com.meldaro.kids.journal.download.DownloadManager;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.stubs.Billing;
import com.meldaro.kids.journal.stubs.ContentServer;
import com.meldaro.kids.journal.utils.FileUtils;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.JournalActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DescriptionFragmentTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /**
     * A second folder holds what the content server serves, kept apart from app storage.
     */
    @Rule
    public TemporaryFolder content = new TemporaryFolder();

    /**
     * Built fresh by setUp for each test.
     */
    private StructuredCatalogActivity activity;
    private SharedPreferences preferences;
    /**
     * Stopped in tearDown; a test that needs a failing download stops it before tapping.
     */
    private HttpServer server;
    /**
     * Set by open() from the fragment manager, so it is null if the tap opened no description.
     */
    private DescriptionFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset(storage);
        activity = TestSupport.startCatalog(null);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The content server has 0001's archive only.
        TestSupport.zip(new File(content.getRoot(), "0001/idata.dat").getPath(), "page_1.xml", "<page type='draw'/>");
        // Serves the content root on a fixed port; the only archive there is 0001/idata.dat,
        // zipped with a single page_1.xml.
        server = ContentServer.start(8089, content.getRoot());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Taps a journal of the "Featured" page: 0 is the free 0001, 1 the paid 0002 with a demo.
     */
    private void open(int position) {
        GridView grid = activity.findViewById(R.id.journals_grid);
        // Passes the position as both position and row id, as the grid's item click listener
        // receives them.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The description fragment arrives through a fragment transaction, so the looper must run
        // before it can be found by tag.
        idle();
        fragment = (DescriptionFragment) activity.getSupportFragmentManager().findFragmentByTag(DescriptionFragment.FRAGMENT_TAG);
    }

    private void idle() {
        // Advancing the clock, not just idling, also runs messages posted with a delay of up to a
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private TextView view(int id) {
        return fragment.getView().findViewById(id);
    }

    private String button() {
        return view(R.id.journal_buy_button).getText().toString();
    }

    private JournalInfo info(String id) {
        return activity.getScheme().findInfoById(id);
    }

    /**
     * Taps the buy button and finishes the resulting background work, so on return the download
     * has either completed or failed.
     */
    private void download() {
        view(R.id.journal_buy_button).performClick();
        runTasks();
    }

    /**
     * Goes through the activity's menu dispatch, then lets the resulting UI work settle.
     */
    private void clickMenu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /**
     * The menu items a user can use now: visible and enabled.
     */
    private List<Integer> actions() {
        // Rebuilds the menu the way the framework would: inflate it with onCreateOptionsMenu, then
        // let onPrepareOptionsMenu hide or disable items for the current state.
        MenuBuilder menu = new MenuBuilder(activity);
        fragment.onCreateOptionsMenu(menu, new MenuInflater(activity));
        fragment.onPrepareOptionsMenu(menu);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden and disabled items are both left out, so the list holds only what a user
            // could tap.
            if (item.isVisible() && item.isEnabled()) {
                ids.add(item.getItemId());
            }
        }
        return ids;
    }

    private static boolean takesSwipe(ViewPager pager) {
        // Sends a down event at (10, 10); true means the pager consumed the touch and can be
        // swiped.
        return pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void openShowsJournalAndBackReturnsToCatalog() {
        // Position 1 is the paid 0002, so the button offers a purchase.
        open(1);

        assertEquals("Colours", view(R.id.journal_title).getText().toString());
        assertEquals("1.99", view(R.id.journal_price).getText().toString());
        assertEquals("Buy", button());
        BlockableViewPager previews = fragment.getView().findViewById(R.id.preview_pager);
        // 0002 has two previews and its pager accepts swipes, unlike the free 0001's pager in the
        // download test.
        assertEquals(2, previews.getAdapter().getCount());
        assertTrue(takesSwipe(previews));
        assertTrue(events().contains("4_first_launch_description_view"));
        ObservableScrollView scrollView = fragment.getView().findViewById(R.id.description_scroll_view);
        View fab = fragment.getView().findViewById(R.id.fab);
        // Scrolling down by 50 pushes the floating button away with a positive translation, and
        // scrolling back to the top restores it to 0.
        scrollView.scrollTo(0, 50);
        idle();
        assertTrue(fab.getTranslationY() > 0);
        scrollView.scrollTo(0, 0);
        idle();
        assertEquals(0, fab.getTranslationY(), 0);

        // Back pops the description fragment and returns to the catalog.
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DescriptionFragment.FRAGMENT_TAG));
    }

    @Test
    public void buyAnswersUnpaidUntilBillingPays() {
        open(1);

        // Item 14 is tapped while Billing is unpaid, so the purchase starts and logs but grants
        // nothing.
        clickMenu(14);
        assertFalse(info("0002").purchased);
        assertEquals("Buy", button());
        assertTrue(events().contains("click_menu_buy"));
        assertTrue(events().contains("7_first_launch_journal_purchase_start"));

        // Once Billing reports paid, a tap on the button persists 0002_purchased and turns the
        // button into Download.
        Billing.setPaidForTest(true);
        view(R.id.journal_buy_button).performClick();
        assertTrue(preferences.getBoolean("0002_purchased", false));
        assertEquals("Download", button());
        assertTrue(events().contains("8_first_launch_journal_purchase_success"));
    }

    @Test
    public void downloadInstallsJournalAndReadOpensIt() {
        open(0);
        // The free 0001's preview pager refuses the swipe.
        assertFalse(takesSwipe((ViewPager) fragment.getView().findViewById(R.id.preview_pager)));

        // The tap starts the download; until runTasks the button reads Downloading… and the menu
        // offers only item 11.
        view(R.id.journal_buy_button).performClick();
        assertEquals("Downloading…", button());
        assertEquals(Arrays.asList(11), actions());
        runTasks();

        // The installed version is stored as 1 and the archive is saved as idata.dat in the 0001
        // folder.
        assertEquals(1f, preferences.getFloat("0001_installed_version", 0), 0);
        assertTrue(new File(FileUtils.getSdCardPath("idata.dat", "0001")).exists());
        assertEquals("Read", button());
        // The library category now holds exactly 0001's info object.
        assertEquals(Arrays.asList(info("0001")), activity.getScheme().getInstalledCategory().journalsInfo);
        assertTrue(events().contains("6_first_launch_journal_download_success"));

        // Once installed, the same button starts the journal viewer with the journal id as an
        // extra.
        view(R.id.journal_buy_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(JournalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("0001", started.getStringExtra(JournalActivity.EXTRA_ID));
    }

    @Test
    public void failedDownloadLeavesJournalNotInstalled() {
        // With the server down before the tap, the download must fail.
        server.stop(0);
        open(0);

        download();

        assertFalse(info("0001").installed);
        // getSdCardPath(null, id) is the journal's folder, and a failed download leaves no folder
        // behind.
        assertFalse(new File(FileUtils.getSdCardPath(null, "0001")).exists());
        assertEquals("Download", button());
    }

    @Test
    public void interruptStopsDownloadAndDeletesJournal() {
        open(0);
        // The download is started but not completed, so its background tasks are still queued.
        view(R.id.journal_buy_button).performClick();

        // Item 11 stops the download before the queued tasks run, and running them afterwards
        // installs nothing.
        clickMenu(11);
        assertFalse(DownloadManager.getInstance().isDownloading("0001"));
        runTasks();

        assertFalse(info("0001").installed);
        assertFalse(new File(FileUtils.getSdCardPath("idata.dat", "0001")).exists());
        assertEquals("Download", button());
    }

    @Test
    public void menuOffersActionsForJournalState() {
        open(1);
        JournalInfo info = info("0002");
        // For 0002, unpurchased shows only 14 and purchased only 13; installed shows 12, 9 and 8,
        // and an update plus an installed demo swap 9 for 10 and add 15.
        assertEquals(Arrays.asList(14), actions());
        // Flags are set directly on the shared JournalInfo, and actions() prepares the menu afresh
        // on each call.
        info.purchased = true;
        assertEquals(Arrays.asList(13), actions());
        info.installed = true;
        assertEquals(Arrays.asList(12, 9, 8), actions());
        info.hasUpdate = true;
        preferences.edit().putBoolean("0002demo_installed", true).commit();
        assertEquals(Arrays.asList(12, 10, 8, 15), actions());
        // A fragment marked to be destroyed offers no actions at all.
        fragment.setToBeDestroyed(true);
        assertEquals(new ArrayList<Integer>(), actions());
    }

    @Test
    public void deleteRemovesJournalFilesAndState() {
        open(0);
        download();
        // Seeds reading progress so the delete can be shown to clear it.
        preferences.edit().putInt("0001_progress", 2).putInt("0001_start_page", 1).commit();

        clickMenu(8);

        // Delete stores version 0 instead of removing the key, because the -1 default is not
        // returned.
        assertEquals(0, preferences.getFloat("0001_installed_version", -1), 0);
        assertFalse(preferences.contains("0001_progress") || preferences.contains("0001_start_page"));
        assertFalse(new File(FileUtils.getSdCardPath(null, "0001")).exists());
        assertEquals("Download", button());
        // The delete also drops 0001 from the library category.
        assertTrue(activity.getScheme().getInstalledCategory().journalsInfo.isEmpty());
        assertTrue(events().contains("click_menu_delete_journal"));
    }

    @Test
    public void deleteDemoRemovesDemoOnly() {
        open(1);
        preferences.edit().putBoolean("0002demo_installed", true).commit();
        // The demo folder is created by hand, since 0002 itself was never downloaded.
        new File(FileUtils.getSdCardPath(null, "0002demo")).mkdirs();

        clickMenu(15);

        assertFalse(preferences.getBoolean("0002demo_installed", true));
        assertFalse(new File(FileUtils.getSdCardPath(null, "0002demo")).exists());
        // The catalog file in the storage root survives, so removing the demo did not clear the
        // root.
        assertTrue(new File(FileUtils.getSdCardPath("catalog_en.dat", null)).exists());
    }

    @Test
    public void resetRemovesProgressAndOpensJournal() {
        open(0);
        download();
        preferences.edit().putInt("0001_progress", 2).putInt("0001_start_page", 1).commit();

        // Item 12 clears the progress and start page, then starts the journal viewer.
        clickMenu(12);

        assertFalse(preferences.contains("0001_progress") || preferences.contains("0001_start_page"));
        assertEquals(JournalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateRedownloadAndDownloadFetchAgainUnderOwnLabels() {
        open(0);
        download();

        // Each of these items fetches 0001 again: a download is running right after the click, and
        // 0001 is installed again once tasks have run.
        for (int id : new int[]{10, 9, 13}) {
            clickMenu(id);
            assertTrue(DownloadManager.getInstance().isDownloading("0001"));
            runTasks();
            assertTrue(info("0001").installed);
        }
        // Each item logs its own click event, though all three end in a download.
        assertTrue(events().contains("click_menu_update"));
        assertTrue(events().contains("click_menu_redownload"));
        assertTrue(events().contains("click_menu_download"));
    }

    @Test
    public void previewGalleryGivesOneCellPerPreview() {
        DetailsPreviewPagerAdapter adapter = new DetailsPreviewPagerAdapter(activity, "0002", 2, false);

        assertEquals(2, adapter.getCount());
        ImageView cell = (ImageView) adapter.getView(1, null, null);
        // The cell's layout width, 400, is twice the width of the bitmap it shows, 200.
        assertEquals(400, cell.getLayoutParams().width);
        assertEquals(200, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void fabsShowMyLibrary() {
        ViewPager pager = activity.findViewById(R.id.catalog_pager);
        // The catalog's floating button switches the pager to index 2, the My library tab after
        // Featured and Drawing.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Returns to page 0 so the check below can show the description's button switching pages
        // again.
        pager.setCurrentItem(0);

        open(0);
        // The description's own floating button marks the fragment to be destroyed, removes it and
        // also lands on index 2.
        fragment.getView().findViewById(R.id.fab).performClick();
        idle();

        assertTrue(fragment.isToBeDestroyed());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DescriptionFragment.FRAGMENT_TAG));
        assertEquals(2, pager.getCurrentItem());
    }
}
