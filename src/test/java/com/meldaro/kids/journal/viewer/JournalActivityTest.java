/*
 * Robolectric tests that write a journal archive into a temporary folder, open JournalActivity on
 * it and drive its pages with touch events sent to the page view. The helpers at the bottom are
 * used in a fixed order: open builds the zip and launches the activity; pager and page reach into
 * its view tree; drag, drawAcross and touch send the motion events. The tests check the saved
 * start page, element scaling, sound playback, drag-and-drop placement, drawing completion and
 * region fill. Each touch idles the main looper, so work the page posts has run before any
 * assertion reads the result.
 */
package com.meldaro.kids.journal.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;
import static com.meldaro.kids.journal.TestSupport.png;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldaro.kids.journal.TestSupport;
import com.meldaro.kids.journal.utils.FileUtils;
import com.meldaro.kids.journal.viewer.page.JournalPageView;
import com.meldaro.kids.journal.viewer.page.dragndrop.DropTargetImageView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JournalActivityTest {
    /**
     * Piece 1 is 100x100 at the origin, and target 2 is 200x200 at (400,200) and carries the
     * sound. One pair links them, with drawOnDrop and putInside set. Coordinates are in an
     * 800-wide space that the activity scales to the screen.
     */
    private static final String DRAG_PAGE = "<page type='dragNDrop'><elements>"
            + "<element position='1' image='r.png' x='0' y='0' width='100' height='100'/>"
            + "<element position='2' image='g.png' sound='s.wav' x='400' y='200' width='200' height='200'/>"
            + "</elements><properties><property name='dragNDrop_DRAG_PAIRS'><pairs>"
            + "<pair first='1' second='2' drawOnDrop='true' putInside='true'/></pairs></property></properties></page>";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /**
     * Keys are prefixed with the journal id, here "j", so "j_start_page" and "j_progress" belong
     * to the journal opened as "j".
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Runs before every test, so each one starts against a fresh temporary folder.
        TestSupport.reset(storage);
    }

    @Test
    public void opensAtSavedStartPageAndSavesPageChanges() throws IOException {
        // commit writes synchronously, so the saved start page is already stored when open
        // launches the activity.
        preferences.edit().putInt("j_start_page", 1).commit();
        BlockableViewPager pager = pager(open("j", DRAG_PAGE, DRAG_PAGE, DRAG_PAGE));

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Turning the page is expected to write the new index straight back to the same key.
        pager.setCurrentItem(2);
        assertEquals(2, preferences.getInt("j_start_page", 0));
    }

    @Test
    public void elementIsLaidOutScaledAndItsTapPlaysItsSound() throws IOException {
        JournalActivity activity = open("j", DRAG_PAGE);
        View target = page(activity).getChildAt(1);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // With a 480-pixel-wide screen, x=400 maps to round(400*480/800) = 240, and the width of
        // 200 maps to 120.
        assertEquals(Math.round(400f * screenWidth / 800), target.getLeft());
        assertEquals(Math.round(200f * screenWidth / 800), target.getWidth());

        String copy = FileUtils.getSdCardPath("temp_audio", null);
        // ShadowMediaPlayer needs media info registered for the exact data source it will be
        // given. Here that is a 100 ms track with no preparation delay, played from the temp_audio
        // copy.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy), new ShadowMediaPlayer.MediaInfo(100, 0));
        target.performClick();
        assertTrue(new File(copy).exists());
        // Idling one second runs past the 100 ms duration, so the completion step that deletes the
        // copy has run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(new File(copy).exists());
    }

    @Test
    public void pieceReturnsFromAWrongPlaceAndIsPutInsideItsTarget() throws IOException {
        JournalPageView page = page(open("j", DRAG_PAGE));
        DropTargetImageView piece = (DropTargetImageView) page.getChildAt(0);
        View target = page.getChildAt(1);

        // The top-right corner lies outside the target, so the piece is expected back at left 0,
        // still visible, with no extra child and no dialog.
        drag(page, piece, page.getWidth() - 1, 1);
        assertEquals(View.VISIBLE, piece.getVisibility());
        assertEquals(0, piece.getLeft());
        assertEquals(2, page.getChildCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Dropping one pixel inside the target completes the only pair. putInside gives the piece
        // the target's bounds, its touch listener is removed and the completion dialog appears.
        drag(page, piece, target.getLeft() + 1, target.getTop() + 1);
        assertEquals(target.getLeft(), piece.getLeft());
        assertEquals(target.getWidth(), piece.getWidth());
        assertNull(piece.getOnTouchListener());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aRenewedCopyDroppedOnAFilledTargetCountsNoNewPair() throws IOException {
        // The second, unfinished pair makes the total two. If the renewed copy's drop were counted
        // again, the count would reach two and show the dialog, which the final assertion rules
        // out.
        JournalPageView page = page(open("j", "<page type='dragNDrop'><elements>"
                + "<element position='1' image='r.png' x='0' y='0' width='100' height='100'/>"
                + "<element position='2' image='g.png' x='400' y='200' width='200' height='200'/>"
                + "<element position='3' image='r.png' x='0' y='300' width='100' height='100'/>"
                + "<element position='4' image='g.png' x='600' y='0' width='100' height='100'/>"
                + "</elements><properties><property name='dragNDrop_DRAG_PAIRS'><pairs>"
                + "<pair first='1' second='2' drawOnDrop='true' drawShadow='true' renewable='true'/>"
                + "<pair first='3' second='4'/></pairs></property></properties></page>"));
        View target = page.getChildAt(1);

        drag(page, page.getChildAt(0), target.getLeft() + 1, target.getTop() + 1);
        // The copy left in the piece's place sits below the piece, which was brought to the front.
        View copy = page.getChildAt(page.getChildCount() - 2);
        // The copy sits where piece 1 started, at x=0.
        assertEquals(0, copy.getLeft());
        drag(page, copy, target.getLeft() + 1, target.getTop() + 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void drawingOverAllTargetsCompletesThePageAndPlayAgainRestartsIt() throws IOException {
        // Elements 1 and 2 are the stroke targets, element 3 is the colour chooser and element 4
        // is the 800x400 drawing zone. The stroke is 20 thick and red.
        JournalPageView page = page(open("j", "<page type='draw'><elements>"
                + "<element position='1' image='r.png' x='100' y='100' width='50' height='50'/>"
                + "<element position='2' image='r.png' x='600' y='300' width='50' height='50'/>"
                + "<element position='3' image='g.png' fontColor='00FF00' x='0' y='400' width='80' height='80'/>"
                + "<element position='4' x='0' y='0' width='800' height='400'/></elements><properties>"
                + "<property name='draw_ELEMENTS'><list><e>1</e><e>2</e></list></property>"
                + "<property name='draw_COLOR_CHOOSER'><list><e>3</e></list></property>"
                + "<property name='draw_THICKNESS'><float>20</float></property>"
                + "<property name='draw_COLOR'><string>FF0000</string></property>"
                + "<property name='draw_ZONE'><int>4</int></property></properties></page>"));
        View chooser = page.getChildAt(2);
        chooser.performClick();
        // A tap on the chooser is expected to start an animation on it.
        assertNotNull(chooser.getAnimation());

        // One stroke from the first child to the second is expected to complete the page, store
        // progress 0 and show a dialog.
        drawAcross(page, page.getChildAt(0), page.getChildAt(1));
        assertEquals(0, preferences.getInt("j_progress", -1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The idle lets the restart posted by the positive button run before drawing again.
        shadowOf(getMainLooper()).idle();

        drawAcross(page, page.getChildAt(0), page.getChildAt(1));
        // A dialog other than the first proves that the page was reset and could be completed a
        // second time.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tapFillsTheMapRegionUnderItAndPlayAgainRestoresTheImage() throws IOException {
        // m.png is the region map for the white image w.png. A tap should fill the map region
        // under it with blue in the shown image.
        JournalPageView page = page(open("j", "<page type='draw'><elements>"
                + "<element position='1' image='w.png' x='0' y='0' width='800' height='480'/></elements><properties>"
                + "<property name='draw_SHAPE'><string>m.png</string></property>"
                + "<property name='draw_THICKNESS'><float>1</float></property>"
                + "<property name='draw_COLOR'><string>0000FF</string></property>"
                + "<property name='draw_ZONE'><int>1</int></property></properties></page>"));
        ImageView zone = (ImageView) page.getChildAt(0);
        // The bitmap shown before the tap is kept so that playAgain can be checked to restore that
        // same object.
        Bitmap original = ((BitmapDrawable) zone.getDrawable()).getBitmap();

        touch(page, MotionEvent.ACTION_DOWN, 1, 1);
        Bitmap filled = ((BitmapDrawable) zone.getDrawable()).getBitmap();
        assertEquals(Color.BLUE, filled.getPixel(1, 1));
        // Pixel (2,1) is expected to lie outside the tapped region and stay white.
        assertEquals(Color.WHITE, filled.getPixel(2, 1));

        page.playAgain();
        // assertSame requires the very same Bitmap instance. The next line shows the fill never
        // painted on it.
        assertSame(original, ((BitmapDrawable) zone.getDrawable()).getBitmap());
        assertEquals(Color.WHITE, original.getPixel(1, 1));
    }

    private JournalActivity open(String id, String... pages) throws IOException {
        // Entries alternate between a name in the zip and its content. s.wav is a single byte,
        // which is enough because the media player is shadowed.
        List<Object> entries = new ArrayList<Object>(Arrays.asList("r.png", png(Color.RED, Color.RED),
                "g.png", png(Color.GREEN, Color.GREEN), "w.png", png(Color.WHITE, Color.WHITE),
                "m.png", png(Color.RED, Color.BLACK), "s.wav", new byte[]{1}));
        for (int i = 0; i < pages.length; i++) {
            // Pages are named page_1.xml, page_2.xml and so on, in argument order.
            entries.add("page_" + (i + 1) + ".xml");
            entries.add(pages[i]);
        }
        // The archive is written as idata.dat under the journal id, which the intent passes
        // through EXTRA_ID.
        TestSupport.zip(FileUtils.getSdCardPath("idata.dat", id), entries.toArray());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalActivity.class).putExtra(JournalActivity.EXTRA_ID, id);
        // setup() drives the activity through create, start and resume. The idle then runs any
        // page loading it posted.
        JournalActivity activity = Robolectric.buildActivity(JournalActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static BlockableViewPager pager(JournalActivity activity) {
        // The pager is taken to be the first child of the content view.
        return (BlockableViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static JournalPageView page(JournalActivity activity) {
        // The first child of the pager, which is the only page in the single-page tests that use
        // it.
        return (JournalPageView) pager(activity).getChildAt(0);
    }

    private static void drag(View page, View piece, int x, int y) {
        // The press lands one pixel inside the piece's top-left corner, so it hits the piece and
        // not its edge.
        touch(page, MotionEvent.ACTION_DOWN, piece.getLeft() + 1, piece.getTop() + 1);
        touch(page, MotionEvent.ACTION_MOVE, x, y);
        touch(page, MotionEvent.ACTION_MOVE, x, y);
        touch(page, MotionEvent.ACTION_UP, x, y);
    }

    private static void drawAcross(View page, View from, View to) {
        touch(page, MotionEvent.ACTION_DOWN, from.getLeft() + 1, from.getTop() + 1);
        touch(page, MotionEvent.ACTION_MOVE, to.getLeft() + 1, to.getTop() + 1);
        touch(page, MotionEvent.ACTION_UP, to.getLeft() + 1, to.getTop() + 1);
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and event time are both 0 and the meta state is 0. The coordinates are
        // relative to the view that receives the event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }
}
