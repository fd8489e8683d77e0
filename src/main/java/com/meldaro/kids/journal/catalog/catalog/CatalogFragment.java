/*
 * Shows the catalog categories as tabbed pages: a ViewPager fed by a CatalogPagerAdapter with one
 * page per category, linked to a PagerSlidingTabStrip, plus a floating action button set up by
 * UIUtils. On first creation the category list comes from the constructor. After recreation it
 * comes from the saved bundle, and onSaveInstanceState writes it there again. update rebuilds the
 * adapter over the current view, and onDestroy settles what happens to the page fragments before
 * dropping the list.
 */
package com.meldaro.kids.journal.catalog.catalog;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.meldaro.kids.journal.R;
import com.meldaro.kids.journal.catalog.main.BaseFragment;
import com.meldaro.kids.journal.entity.Category;
import com.meldaro.kids.journal.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CatalogFragment extends BaseFragment {

    private static final String KEY_CATEGORIES = "key_categories";
    private ArrayList<Category> categories;
    private CatalogPagerAdapter adapter;

    /**
     * Set when state is saved; below HONEYCOMB, onDestroy reads this flag in place of
     * isChangingConfigurations.
     */
    private boolean isConfigChanging = false;

    public CatalogFragment() {
    }

    /**
     * Copies into an ArrayList, so later changes to the caller's list do not reach the pages, and
     * the saved value has the type that onCreate casts it back to.
     */
    public CatalogFragment(List<Category> list) {
        categories = new ArrayList<Category>(list);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null only when the no-argument constructor was used, as the framework does when it
        // recreates a fragment; the saved bundle must then be non-null and hold the list.
        if (categories == null)
            categories = (ArrayList<Category>) savedInstanceState.get(KEY_CATEGORIES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_catalog, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        initUI(rootView);

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        UIUtils.initFab(getActivity(), fab);
    }

    /**
     * Each call builds a new adapter over the same list and sets it on the pager; with a null view
     * it does nothing.
     */
    private void initUI(View rootView) {
        if (rootView != null) {
            ViewPager pager = (ViewPager) rootView.findViewById(R.id.catalog_pager);
            // Pages are added to this fragment's own manager rather than a child manager, so they
            // outlive this fragment unless onDestroy removes them.
            adapter = new CatalogPagerAdapter(getFragmentManager(), categories);
            pager.setAdapter(adapter);
            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.catalog_pager_strip);
            tabs.setViewPager(pager);
        }
    }

    /**
     * Has no effect before the view is created or after it is destroyed, since getView is then
     * null.
     */
    public void update() {
        initUI(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_CATEGORIES, categories);
        super.onSaveInstanceState(outState);
        // Once set, this stays true for the rest of this instance's life.
        isConfigChanging = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        boolean releaseAfterDelete;
        // isChangingConfigurations exists only from HONEYCOMB on, so older devices use the flag
        // set in onSaveInstanceState.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            releaseAfterDelete = getActivity().isChangingConfigurations();
        } else {
            releaseAfterDelete = isConfigChanging;
        }
        // Page fragments are removed from the fragment manager only when this fragment goes away
        // for good while the activity lives on. On a rotation or a finishing activity they are
        // only forgotten. If the removal throws, the set is still cleared. A fragment restored
        // without its view never built an adapter, so it has nothing to release.
        if (adapter != null && !releaseAfterDelete && !getActivity().isFinishing()) {
            try {
                adapter.releaseCache(getFragmentManager());
            } catch (Exception ex) {
                adapter.clearCache();
            }
        } else if (adapter != null) {
            adapter.clearCache();
        }
        categories = null;
    }

}
