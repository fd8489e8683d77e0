/*
 * Supplies one MainFragment page per category, with a banner on pages whose category is marked
 * isMain, and uses the category names as tab titles. It tracks the page fragments that are
 * currently instantiated, adding them in instantiateItem and removing them in destroyItem.
 * releaseCache can then remove exactly those fragments from a fragment manager in one transaction.
 */
package com.meldaro.kids.journal.catalog.catalog;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.meldaro.kids.journal.catalog.main.MainFragment;
import com.meldaro.kids.journal.entity.Category;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CatalogPagerAdapter extends FragmentStatePagerAdapter {
    
    /**
     * Held rather than copied: getCount, titles and pages all read the caller's list.
     */
    private List<Category> categories;
    private Set<Fragment> cache = new HashSet<>();

    public CatalogPagerAdapter(FragmentManager fm, List<Category> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        MainFragment fragment = new MainFragment(categories.get(position));
        if (categories.get(position).isMain) {
            fragment.setShowBanner(true);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // The base class may return a fragment it already holds for this position; being a
        // HashSet, the cache keeps it only once.
        cache.add((Fragment) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        cache.remove(object);
        super.destroyItem(container, position, object);
    }
    
    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }

    public Category getCategory(int position) {
        return categories.get(position);
    }

    public void clearCache() {
        cache.clear();
    }

    public void releaseCache(FragmentManager fm) {
        FragmentTransaction tr = fm.beginTransaction();
        for (Fragment f : cache) {
            tr.remove(f);
        }
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, as can happen during onDestroy.
        tr.commitAllowingStateLoss();
        clearCache();
    }
    
}
