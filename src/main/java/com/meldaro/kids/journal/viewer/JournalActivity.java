/*
 * Opens one journal from its archive, turns each page XML into a page view inside a swipeable
 * pager, and remembers the last page shown. onCreate sets the static projectId first, because
 * readPages and the page views' bitmap loading both read it. The adapter builds a drawing or
 * drag-and-drop view for each position and recycles that view's bitmaps when the pager drops it.
 * Page views call pageCompleted back, which stores the progress and offers a replay.
 */
package com.meldaro.kids.journal.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meldaro.kids.journal.JournalApplication;
import com.meldaro.kids.journal.R;
import com.meldaro.kids.journal.analytics.firstlaunch.FirstLaunchFunnel;
import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.utils.FileUtils;
import com.meldaro.kids.journal.utils.L;
import com.meldaro.kids.journal.viewer.page.JournalPageView;
import com.meldaro.kids.journal.viewer.page.dragndrop.DragNDropJournalPageView;
import com.meldaro.kids.journal.viewer.page.draw.DrawJournalPageView;

import org.simpleframework.xml.core.Persister;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shows the pages of an installed journal, one page view per page, starting at the page saved in
 * "<id>_start_page".
 */
public class JournalActivity extends Activity {
    public static final String EXTRA_ID = "journal_id";
    /**
     * Static and shared: page views and AudioPlayer read the current journal id from here, so it
     * holds the id given to the most recently created activity.
     */
    public static String projectId;

    private SharedPreferences preferences;
    private BlockableViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectId = getIntent().getStringExtra(EXTRA_ID);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once, before the adapter exists; if the archive cannot be read, the list is empty
        // and the pager shows no pages.
        final List<JournalPage> pages = readPages();

        pager = new BlockableViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so a view
                // matches only itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                JournalPage page = pages.get(position);
                // Pages are designed for the app's device resolution.
                int width = JournalApplication.DEVICE.width;
                int height = JournalApplication.DEVICE.height;
                // Any page type other than "draw", including null, gets a drag-and-drop page.
                JournalPageView view = "draw".equals(page.type)
                        ? new DrawJournalPageView(JournalActivity.this, page, pager, width, height)
                        : new DragNDropJournalPageView(JournalActivity.this, page, pager, width, height);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is removed before its bitmaps are recycled, because drawing a recycled
                // bitmap throws. If the pager needs the page again, instantiateItem builds a new
                // view that loads its bitmaps afresh.
                container.removeView((View) object);
                ((JournalPageView) object).recycleBitmaps();
            }
        });
        // The saved page is restored without animation. ViewPager clamps an index past the end, so
        // a saved 7 with 5 pages opens index 4.
        pager.setCurrentItem(preferences.getInt(projectId + "_start_page", 0), false);
        // Added after setCurrentItem, so restoring the start page does not write it back;
        // afterwards every page change is saved at once under "<id>_start_page".
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                preferences.edit().putInt(projectId + "_start_page", position).commit();
            }
        });
        setContentView(pager);
        // A null bundle means a fresh start rather than a recreation such as after rotation, so
        // the funnel counts each opening of a journal once.
        if (savedInstanceState == null) {
            FirstLaunchFunnel.getInstance().journalView();
        }
    }

    /**
     * Reads page_1.xml, page_2.xml, ... from the journal archive until one is missing.
     */
    private List<JournalPage> readPages() {
        List<JournalPage> pages = new ArrayList<JournalPage>();
        ZipFile zipFile = null;
        try {
            // The archive is "idata.dat" at the path FileUtils builds for this journal id.
            zipFile = new ZipFile(FileUtils.getSdCardPath("idata.dat", projectId));
            ZipEntry entry;
            // Entries are numbered from 1 and read only while the numbers are consecutive: with
            // page_1, page_2 and page_4 present, two pages load; with no page_1, none do.
            while ((entry = zipFile.getEntry("page_" + (pages.size() + 1) + ".xml")) != null) {
                // A parse error leaves the loop through the catch, and the pages read before it
                // are still returned.
                pages.add(new Persister().read(JournalPage.class, zipFile.getInputStream(entry)));
            }
        } catch (Exception e) {
            L.e("Cannot read journal " + projectId, e);
        } finally {
            // Runs on success and failure alike; zipFile is still null here if opening the archive
            // failed.
            FileUtils.close(zipFile);
        }
        return pages;
    }

    /**
     * Called by the current page when it is completed: saves it as the progress and offers to play
     * it again.
     */
    public void pageCompleted(final JournalPageView view) {
        // Progress is the pager's zero-based current index. It is stored before the dialog
        // appears, so it is kept even if the dialog is dismissed.
        preferences.edit().putInt(projectId + "_progress", pager.getCurrentItem()).commit();
        new AlertDialog.Builder(this)
                .setTitle(R.string.viewer_page_completed)
                .setPositiveButton(R.string.viewer_play_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The replay itself is left to the page view.
                        view.playAgain();
                    }
                })
                .show();
    }
}
