/*
 * Plays an element's sound through the shared AudioPlayer on each tap.
 */
package com.meldaro.kids.journal.viewer.page.click;

import android.content.Context;
import android.view.View;

import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.sound.players.AudioPlayer;
import com.meldaro.kids.journal.utils.TextUtils;
import com.meldaro.kids.journal.viewer.BlockableViewPager;

/**
 * A tap on an element plays the element's sound, if it has one.
 */
public class ElementClickListener implements View.OnClickListener {
    private final Context context;
    private final PageElement element;

    public ElementClickListener(Context context, PageElement element, BlockableViewPager pager) {
        this.context = context;
        this.element = element;
    }

    @Override
    public void onClick(View v) {
        // An element with a null or empty sound is silent, though taps still reach this listener.
        if (TextUtils.isNotEmpty(element.sound)) {
            // Each tap starts a new MediaPlayer through the single shared AudioPlayer.
            AudioPlayer.getInstance(context).playSound(element.sound);
        }
    }
}
