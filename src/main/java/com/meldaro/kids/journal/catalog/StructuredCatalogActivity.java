/*
 * Launches the journal catalog. If the catalog archive for the current language is not on external
 * storage yet, CopyCatalog runs first and the first-launch funnel starts. Otherwise the activity
 * goes straight to reading scheme.xml from the archive into a Scheme. Each journal's installed,
 * hasUpdate and purchased flags are then set from default shared preferences, and the installed
 * category is rebuilt before the catalog fragment is added. Download and purchase code call
 * refresh through IRefreshable, which rebuilds the installed category and redraws the catalog and
 * any open description.
 */
package com.meldaro.kids.journal.catalog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.meldaro.kids.journal.R;
import com.meldaro.kids.journal.analytics.firstlaunch.FirstLaunchFunnel;
import com.meldaro.kids.journal.catalog.catalog.CatalogFragment;
import com.meldaro.kids.journal.catalog.catalog.CatalogPagerAdapter;
import com.meldaro.kids.journal.catalog.description.DescriptionFragment;
import com.meldaro.kids.journal.catalog.main.IRefreshable;
import com.meldaro.kids.journal.download.CopyCatalog;
import com.meldaro.kids.journal.entity.Category;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.entity.Scheme;
import com.meldaro.kids.journal.promo.Promotion;
import com.meldaro.kids.journal.utils.FileUtils;
import com.meldaro.library.common.utils.LocaleUtils;

import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * The start: copies the bundled catalog on first launch, then shows the catalog's tabs.
 */
public class StructuredCatalogActivity extends AppCompatActivity implements IRefreshable {

    /**
     * Zip entry that loadScheme reads the catalog structure from.
     */
    private static final String SCHEME_ENTRY = "scheme.xml";
    /**
     * Id given to a newly made installed category; showMyLib finds its tab by this id.
     */
    private static final String INSTALLED_CATEGORY_ID = "my_lib";
    /**
     * Dialog id answered by onCreateDialog with a dialog whose OK button finishes the activity.
     */
    public static final int DIALOG_CATALOG_FAILED = 6;

    /**
     * Null until showCatalog runs; on first launch that is only after the copy task calls back, so
     * getScheme returns null before then.
     */
    private Scheme scheme;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);
        // On a recreation, savedInstanceState is non-null and the catalog fragment already exists,
        // so showCatalog only reloads the scheme and does not add the fragment again.
        if (new File(getCatalogPath()).exists()) {
            showCatalog(savedInstanceState == null);
        } else {
            FirstLaunchFunnel.init(this);
            // The copy runs asynchronously, and its callback always passes true because no catalog
            // fragment has been added yet.
            new CopyCatalog(this, new Runnable() {
                @Override
                public void run() {
                    showCatalog(true);
                }
            }).execute();
        }
    }

    private String getCatalogPath() {
        // The archive name depends on the current language, so a language change points to another
        // file, which may not exist yet and then gets copied.
        return FileUtils.getSdCardPath(FileUtils.getCatalogName(LocaleUtils.getLang(this)), null);
    }

    /**
     * Reads the scheme and the journals' saved state. A new catalog page and a deep link are
     * handled only on a fresh start; after recreation the fragments restore themselves.
     */
    private void showCatalog(boolean isFreshStart) {
        scheme = loadScheme();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        for (Category category : scheme.categories) {
            for (JournalInfo info : category.journalsInfo) {
                // A stored version of 0, the default when nothing was saved, means not installed.
                // Example: stored 1.0 with catalog version 1.2 gives installed and hasUpdate;
                // stored 1.2 gives installed without an update.
                float installedVersion = preferences.getFloat(info.id + "_installed_version", 0);
                info.installed = installedVersion > 0;
                info.hasUpdate = info.installed && installedVersion < info.version;
                info.purchased = preferences.getBoolean(info.id + "_purchased", false);
            }
        }
        // isMain has no XML annotation, so it is set here after each read.
        scheme.getMainCategory().isMain = true;
        // Must run after the loop above, because it picks journals by the installed flag just set.
        updateInstalledCategory();
        if (isFreshStart) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new CatalogFragment(scheme.getNonEmptyCategories()), CatalogFragment.class.getName())
                    .commit();
            Promotion.handleDeepLink(this, getIntent().getData());
        }
    }

    private Scheme loadScheme() {
        ZipFile zipFile = null;
        try {
            // Any failure becomes an IllegalStateException that propagates out of showCatalog: a
            // missing file, a missing scheme entry (getEntry returns null and getInputStream then
            // throws), or a parse error.
            zipFile = new ZipFile(getCatalogPath());
            return new Persister().read(Scheme.class, zipFile.getInputStream(zipFile.getEntry(SCHEME_ENTRY)));
        } catch (Exception e) {
            throw new IllegalStateException("Catalog can't be read", e);
        } finally {
            // Runs after read has consumed the stream, and also when opening or reading failed.
            FileUtils.close(zipFile);
        }
    }

    /**
     * The installed category keeps its object, so the pages that show it see the new list.
     */
    private void updateInstalledCategory() {
        Category installed = scheme.getInstalledCategory();
        if (installed == null) {
            installed = new Category();
            installed.id = INSTALLED_CATEGORY_ID;
            installed.title = getString(R.string.catalog_my_lib);
        }
        // Cleared and refilled rather than replaced, so the list object that pages hold stays the
        // same.
        installed.journalsInfo.clear();
        for (Category category : scheme.categories) {
            // Skipping the installed category itself stops its old entries being added back; a
            // journal listed in two categories is added once for each.
            if (category != installed) {
                for (JournalInfo info : category.journalsInfo) {
                    if (info.installed) {
                        installed.journalsInfo.add(info);
                    }
                }
            }
        }
        // Needed for a newly made category, which nothing else holds yet.
        scheme.setInstalledCategory(installed);
    }

    public Scheme getScheme() {
        return scheme;
    }

    /**
     * Only the catalog fragment found by its class-name tag is updated; before that fragment is
     * added, only the installed list changes.
     */
    public void refreshGridView() {
        updateInstalledCategory();
        CatalogFragment catalogFragment = (CatalogFragment) getSupportFragmentManager().findFragmentByTag(CatalogFragment.class.getName());
        if (catalogFragment != null) {
            catalogFragment.update();
        }
    }

    @Override
    public void refresh() {
        refreshGridView();
        DescriptionFragment descriptionFragment = getDescriptionFragment();
        if (descriptionFragment != null) {
            descriptionFragment.refresh();
        }
    }

    private DescriptionFragment getDescriptionFragment() {
        return (DescriptionFragment) getSupportFragmentManager().findFragmentByTag(DescriptionFragment.FRAGMENT_TAG);
    }

    /**
     * Closes a shown description and selects the my library tab.
     */
    public void showMyLib(View view) {
        DescriptionFragment descriptionFragment = getDescriptionFragment();
        if (descriptionFragment != null) {
            descriptionFragment.hide();
        }
        // The loop does not stop at a match, so if several tabs carry the installed id, the last
        // one is selected.
        ViewPager pager = (ViewPager) findViewById(R.id.catalog_pager);
        CatalogPagerAdapter adapter = (CatalogPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (INSTALLED_CATEGORY_ID.equals(adapter.getCategory(i).id)) {
                pager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open description and leaves the activity only when none is open.
        DescriptionFragment descriptionFragment = getDescriptionFragment();
        if (descriptionFragment != null) {
            descriptionFragment.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Not cancelable, so OK, which finishes the activity, is the only way out.
        if (id == DIALOG_CATALOG_FAILED) {
            return new AlertDialog.Builder(this)
                    .setMessage(R.string.catalog_install_failed)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The first-launch funnel ends with the session that started it.
        if (isFinishing()) {
            // Skipped on a configuration-change recreation, where isFinishing is false.
            FirstLaunchFunnel.release();
        }
    }
}
