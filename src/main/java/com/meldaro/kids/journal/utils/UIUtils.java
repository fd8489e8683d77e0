/*
 * Shared view helpers: wiring the floating button to the library screen, opening the description
 * fragment together with a funnel event, and switching a view between half and full opacity.
 */
package com.meldaro.kids.journal.utils;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.meldaro.kids.journal.R;
import com.meldaro.kids.journal.analytics.firstlaunch.FirstLaunchFunnel;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.catalog.description.DescriptionFragment;
import com.meldaro.kids.journal.catalog.description.ImageViewInfo;
import com.meldaro.kids.journal.entity.JournalInfo;

public class UIUtils {
    private static final float TRANSPARENT_ALPHA = 0.5f;

    /**
     * The button opens my library.
     */
    public static void initFab(final Activity activity, FloatingActionButton fab) {
        // The cast is made on the first tap, not here, so initFab needs a
        // StructuredCatalogActivity; with any other activity the tap throws ClassCastException.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StructuredCatalogActivity) activity).showMyLib(view);
            }
        });
    }

    public static void showDescriptionFragment(FragmentManager fragmentManager, ImageViewInfo viewInfo, JournalInfo info) {
        // The fragment is added over R.id.container rather than replacing its content, and the
        // back stack entry lets Back remove it again.
        fragmentManager.beginTransaction()
                .add(R.id.container, new DescriptionFragment(info, viewInfo), DescriptionFragment.FRAGMENT_TAG)
                .addToBackStack(null)
                .commit();
        // The funnel event is recorded on every call, right after commit; commit only schedules
        // the transaction, so the fragment may not be on screen yet.
        FirstLaunchFunnel.getInstance().descriptionView();
    }

    public static void setTransparent(View view) {
        // Half opacity; DragController uses it for the piece left in place while its copy is
        // dragged.
        view.setAlpha(TRANSPARENT_ALPHA);
    }

    public static void setOpaque(View view) {
        view.setAlpha(1f);
    }
}
