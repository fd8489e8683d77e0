/*
 * Shows one category as a grid of journal cells, each filled by InfoToHolderLoader without
 * buy-button handling. The category and banner flag come from the constructor and setShowBanner on
 * first creation, and from saved state after recreation, so onSaveInstanceState must keep writing
 * both. A tapped cell passes its icon view and its journal to UIUtils.showDescriptionFragment. The
 * adapter reads the category's journal list on every call, so changes made to that same list show
 * when the grid redraws.
 */
package com.meldaro.kids.journal.catalog.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.meldaro.kids.journal.R;
import com.meldaro.kids.journal.catalog.description.ImageViewInfo;
import com.meldaro.kids.journal.catalog.ui.InfoToHolderLoader;
import com.meldaro.kids.journal.catalog.ui.InfoViewHolder;
import com.meldaro.kids.journal.entity.Category;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.utils.UIUtils;

/**
 * One catalog page: a grid of the category's journals. A tap opens the journal's description.
 */
public class MainFragment extends BaseFragment {

    /**
     * Saved-state keys for the category and the banner flag.
     */
    private static final String KEY_CATEGORY = "key_category";
    private static final String KEY_SHOW_BANNER = "key_show_banner";
    /**
     * Serializable, so it fits the saved-state bundle; it must be set before onCreate or be
     * present in saved state.
     */
    private Category category;
    private boolean showBanner;

    public MainFragment() {
    }

    public MainFragment(Category category) {
        this.category = category;
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the no-arg constructor runs, and the page is read back from saved state.
        if (category == null) {
            // Needs a saved state when no category was passed: a fragment created with no
            // arguments and added fresh has a null savedInstanceState here.
            category = (Category) savedInstanceState.get(KEY_CATEGORY);
            showBanner = savedInstanceState.getBoolean(KEY_SHOW_BANNER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // The banner view is in every page layout and is hidden unless this page was asked to show
        // it.
        rootView.findViewById(R.id.banner).setVisibility(showBanner ? View.VISIBLE : View.GONE);
        GridView grid = (GridView) rootView.findViewById(R.id.journals_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Read live from the category, so the installed tab's refilled list is picked up
                // on redraw.
                return category.journalsInfo.size();
            }

            @Override
            public JournalInfo getItem(int position) {
                return category.journalsInfo.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Cells are reused; load rewrites icon, title, short description and price
                    // each time, so a reused cell does not keep the previous journal's values.
                    convertView = getLayoutInflater().inflate(R.layout.item_journal, parent, false);
                }
                // false skips the buy button, and setShowDescription is not called, so the long
                // description is not set.
                new InfoToHolderLoader(getActivity(), getItem(position), new InfoViewHolder(convertView), false).load();
                return convertView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list getItem reads, so the journal opened is the one
                // the cell shows.
                UIUtils.showDescriptionFragment(getActivity().getSupportFragmentManager(),
                        new ImageViewInfo((ImageView) view.findViewById(R.id.journal_icon)),
                        category.journalsInfo.get(position));
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are written so that onCreate can restore them after recreation.
        outState.putSerializable(KEY_CATEGORY, category);
        outState.putBoolean(KEY_SHOW_BANNER, showBanner);
        super.onSaveInstanceState(outState);
    }
}
