/*
 * Tests the drag-and-drop rules apart from any activity: the defaults DropInfo takes from a bare
 * parsed DragPair, which elements get a touch listener when the page lists ignored answers, and
 * how PairsController counts drops toward completion.
 */
package com.meldaro.kids.journal.viewer.page.dragndrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import com.meldaro.kids.journal.entity.DragPair;
import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.page.ICompletable;
import com.meldaro.kids.journal.viewer.page.PairsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class DragNDropRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dropInfoOfAPairWithoutOptionsIsAllOff() throws Exception {
        // The pair is parsed from XML that gives only first and second, so every option falls back
        // to its default.
        DragNDropJournalPageView.DropInfo info = new DragNDropJournalPageView.DropInfo(
                new Persister().read(DragPair.class, "<pair first='1' second='2'/>"));

        assertFalse(info.drawShadow || info.drawOnDrop || info.putInside || info.renewable);
        assertNull(info.targetImage);
        assertNull(info.playSound);
    }

    @Test
    public void ignoredElementCannotBeDraggedButAnUnpairedOneCan() throws Exception {
        // There are no pairs at all, and element 1 is listed under IGNORE_ANSWER.
        JournalPage page = new Persister().read(JournalPage.class, "<page type='dragNDrop'><elements>"
                + "<element position='1' x='0' y='0' width='10' height='10'/>"
                + "<element position='2' x='0' y='0' width='10' height='10'/></elements><properties>"
                + "<property name='dragNDrop_DRAG_PAIRS'><pairs/></property>"
                + "<property name='dragNDrop_IGNORE_ANSWER'><list><e>1</e></list></property></properties></page>");
        DragNDropJournalPageView view = new DragNDropJournalPageView(context, page, new BlockableViewPager(context), 800, 480);

        // The ignored element gets no touch listener, while element 2 gets one even though it
        // belongs to no pair.
        assertNull(((DropTargetImageView) view.getChildAt(0)).getOnTouchListener());
        assertNotNull(((DropTargetImageView) view.getChildAt(1)).getOnTouchListener());
    }

    @Test
    public void aPieceDroppedTwiceOnOneTargetCountsOnePair() {
        // A one-slot array lets the anonymous listener change the counter.
        final int[] completed = {0};
        // Completion needs two distinct pairs.
        PairsController controller = new PairsController(2, new ICompletable() {
            @Override
            public void completed() {
                completed[0]++;
            }
        });
        DropTargetImageView piece = new DropTargetImageView(context, controller);
        View target = new View(context);

        piece.onDropCompleted(target, true);
        piece.onDropCompleted(target, true);
        // Two drops on the same target count as one pair, so one of two is not complete.
        assertEquals(0, completed[0]);
        piece.onDropCompleted(new View(context), true);
        // A drop on a second target brings the count to two and fires completion exactly once.
        assertEquals(1, completed[0]);
    }
}
