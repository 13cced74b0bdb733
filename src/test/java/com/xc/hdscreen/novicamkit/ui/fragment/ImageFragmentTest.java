/*
 * Launches the main screen over a player rig with one camera, fills the album through the live
 * view, then checks the album fragment. shoot() records clips and takes snapshots and returns the
 * saved row names, which carry a time after '!' with ',' in place of ':'. Each row's picture and
 * recording are files under p2p on external storage, named after the row. The tests cover
 * newest-first ordering and which cells show a play icon, the empty panel, choosing and deleting
 * with the select-all toggle, and browsing pictures by swiping. They also cover playing a
 * recording and reaching the album from the avatar's screen; the app is closed after every test.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.ImageInfo;
import com.xc.hdscreen.novicamkit.db.DAO;
import com.xc.hdscreen.novicamkit.manage.UserControllerManager;
import com.xc.hdscreen.novicamkit.ui.activity.ImageActivity;
import com.xc.hdscreen.novicamkit.ui.activity.ImageBrowseActivity;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.novicamkit.ui.player.PlayerRig;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageFragmentTest {

    private PlayerRig rig;
    private BaseActivity main;

    @Before
    public void mainScreen() {
        rig = new PlayerRig();
        rig.camera("C1", "porch", "IPC", "1001", 1, 3);
        main = rig.launch();
    }

    @After
    public void close() {
        rig.app.close();
    }

    /**
     * Idles the main looper first so pending fragment changes are applied before the lookup by
     * tag; a fragment that has not been added yields null here, and getView then throws.
     */
    private View fragment(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Through the live view: plays the porch camera, then per letter records a clip (r) or takes a
     * snapshot (s), a second apart as the player counts taps. Returns the album's names, oldest first.
     */
    private List<String> shoot(String steps) throws InterruptedException {
        View live = fragment(MainActivity.PREW_VIDEO_FRAGMENT_TAG);
        FrameLayoutScreenView screens = live.findViewById(R.id.screen_frame);
        rig.add(screens, 0, "porch  CH1");
        assertTrue(rig.app.waitFor(screens::isChoosePlaying));
        for (char step : steps.toCharArray()) {
            // Each step waits over a second of real time, so the names, which are ordered by their
            // time part, get distinct times.
            Thread.sleep(1100);
            if (step == 'r') {
                live.findViewById(R.id.video_prew).performClick();
                // Starts a recording, runs two seconds of scheduled main-thread work and waits
                // over a second more of real time, then taps again to stop it.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                Thread.sleep(1100);
                live.findViewById(R.id.video_prew).performClick();
            } else {
                live.findViewById(R.id.screen_prew).performClick();
            }
        }
        List<String> names = new ArrayList<>();
        for (ImageInfo row : new DAO(main).selectAllImage()) {
            names.add(row.getTime());
        }
        // Sorts by the part after '!', so index 0 is the oldest. For "rss", index 0 is the
        // recording and indexes 1 and 2 are the snapshots.
        Collections.sort(names, (a, b) -> a.split("!")[1].compareTo(b.split("!")[1]));
        return names;
    }

    private static File file(String dir, String name) {
        // Tests call this with dir "image" or "video" and a row name plus ".jpeg" or ".mp4".
        return new File(Environment.getExternalStorageDirectory(), "p2p/" + dir + "/" + name);
    }

    /** The menu's album, as a user opens it: the menu button, then the album item. */
    private View album() {
        fragment(MainActivity.PREW_VIDEO_FRAGMENT_TAG).findViewById(R.id.title_left).performClick();
        main.findViewById(R.id.img_manager).performClick();
        return fragment(MainActivity.IMAGE_FRAGMENT_TAG);
    }

    /** The album's cells once shown. */
    private GridView grid(View album) {
        ListView rows = album.findViewById(R.id.album_lv);
        // Waits for the album list to have exactly one row whose inner grid has laid out at least
        // one cell.
        assertTrue(rig.app.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 1
                && ((GridView) rows.getChildAt(0).findViewById(R.id.album_grid)).getChildCount() > 0));
        return rows.getChildAt(0).findViewById(R.id.album_grid);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A tap on a cell, once the screen shows what came before. */
    private static void tap(GridView grid, int cell) {
        shadowOf(Looper.getMainLooper()).idle();
        // The cell index is passed as both position and id.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
    }

    private static String time(String name) {
        // For example, a time part of "10,20,30" becomes "10:20:30".
        return name.split("!")[1].replace(",", ":");
    }

    @Test
    public void showsThePlayersPicturesAndRecordingsNewestFirst() throws InterruptedException {
        List<String> names = shoot("rss");
        // Deleting the middle snapshot's picture leaves two cells, so a row whose picture file is
        // gone is not shown. The newest snapshot comes first, and the recording comes second with
        // the play icon and the camera's name.
        file("image", names.get(1) + ".jpeg").delete();
        View album = album();
        GridView grid = grid(album);
        assertEquals(2, grid.getChildCount());
        assertEquals(time(names.get(2)), text(grid.getChildAt(0), R.id.media_time));
        assertEquals(time(names.get(0)), text(grid.getChildAt(1), R.id.media_time));
        assertEquals("porch", text(grid.getChildAt(1), R.id.image_name));
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.play_img).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.play_img).getVisibility());
        // The album's section tag shows today's date as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(album, R.id.album_tag));
        assertEquals(View.VISIBLE, album.findViewById(R.id.title_right_text).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.no_img_and_video).getVisibility());

        // a cell reused for a picture that no longer loads shows no picture, not the one before
        ImageView recording = grid.getChildAt(1).findViewById(R.id.grid_image);
        assertTrue(rig.app.waitFor(() -> recording.getDrawable() != null));
        file("image", names.get(2) + ".jpeg").delete();
        // Asks the adapter for position 0, whose picture was just deleted, while reusing cell 1's
        // view as the recycled view; once the looper runs, the image must be empty instead of
        // still showing the recording's picture.
        grid.getAdapter().getView(0, grid.getChildAt(1), grid);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recording.getDrawable());
    }

    @Test
    public void nothingSavedShowsThePanelAndNoEditUntilTheNextShowingFindsASnapshot() throws InterruptedException {
        View album = album();
        // With nothing saved, the empty panel shows, the list is GONE and the edit button is not
        // visible.
        assertTrue(rig.app.waitFor(() -> album.findViewById(R.id.no_img_and_video).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, album.findViewById(R.id.album_lv).getVisibility());
        assertFalse(album.findViewById(R.id.title_right_text).getVisibility() == View.VISIBLE);

        // Returns to the live view through the menu before shooting, then reopens the album; the
        // last assertion reads the edit button from the album view of the first opening.
        album.findViewById(R.id.title_left).performClick();
        main.findViewById(R.id.prew_video).performClick();
        shoot("s");
        assertEquals(1, grid(album()).getChildCount());
        assertEquals(View.VISIBLE, album.findViewById(R.id.title_right_text).getVisibility());
    }

    @Test
    public void chooseThenDeleteRemovesThePicturesRecordingsAndRows() throws InterruptedException {
        List<String> names = shoot("rs");
        View album = album();
        GridView grid = grid(album);
        TextView all = album.findViewById(R.id.selece_all);
        // Edit mode shows the bottom bar, and a delete with nothing chosen only shows the
        // select_photos toast.
        album.findViewById(R.id.title_right_text).performClick();
        assertEquals(View.VISIBLE, album.findViewById(R.id.image_bottom_ll).getVisibility());
        album.findViewById(R.id.delete_btn).performClick();
        assertEquals(main.getString(R.string.select_photos), ShadowToast.getTextOfLatestToast());

        // The label reads select_all while not every cell is chosen and select_null once both are.
        // The three clicks on the label go all, none, all, so both items end up chosen for the
        // delete.
        tap(grid, 0);
        assertEquals(main.getString(R.string.select_all), all.getText().toString());
        tap(grid, 1);
        assertEquals(main.getString(R.string.select_null), all.getText().toString());
        tap(grid, 1);
        assertEquals(main.getString(R.string.select_all), all.getText().toString());
        all.performClick();
        all.performClick();
        all.performClick();
        assertEquals(main.getString(R.string.select_null), all.getText().toString());
        // Deleting both items clears the DAO rows and both files of the recording, including its
        // picture, as well as the snapshot's picture.
        album.findViewById(R.id.delete_btn).performClick();
        assertTrue(rig.app.waitFor(() -> album.findViewById(R.id.no_img_and_video).getVisibility() == View.VISIBLE));
        assertEquals(0, new DAO(main).selectAllImage().size());
        assertFalse(file("image", names.get(0) + ".jpeg").exists());
        assertFalse(file("video", names.get(0) + ".mp4").exists());
        assertFalse(file("image", names.get(1) + ".jpeg").exists());
    }

    @Test
    public void tappingAPictureBrowsesTheAlbumsPicturesFromIt() throws InterruptedException {
        // With "srs" the cells, newest first, are snapshot, recording, snapshot. Cell 2 is the
        // oldest snapshot. The browser gets only the pictures, newest first, and opens at the
        // tapped one, shown as "2/2".
        List<String> names = shoot("srs");
        tap(grid(album()), 2);
        ImageBrowseActivity b = (ImageBrowseActivity) rig.app.follow();
        assertEquals(Arrays.asList(file("image", names.get(2) + ".jpeg").getPath(), file("image", names.get(0) + ".jpeg").getPath()),
                b.getIntent().getStringArrayListExtra("images"));
        assertEquals("2/2", text(b.getWindow().getDecorView(), R.id.title_text));
        // a swipe to the right goes back a picture
        View img = b.findViewById(R.id.browse_img);
        // Dragging from x=50 to x=250 at the same height within 20 ms makes a rightward swipe.
        img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 200, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 200, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 250, 200, 0));
        assertEquals("1/2", text(b.getWindow().getDecorView(), R.id.title_text));
    }

    @Test
    public void tappingARecordingPlaysItsVideo() throws InterruptedException {
        List<String> names = shoot("r");
        tap(grid(album()), 0);
        // A recording cell does not open the browser; it starts an ACTION_VIEW intent for its mp4
        // file with type video/mp4.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(Uri.fromFile(file("video", names.get(0) + ".mp4")), play.getData());
    }

    @Test
    public void minesAlbumRowOpensTheAlbumAsAScreen() throws InterruptedException {
        shoot("s");
        // Fetches the user info and waits until StringCache holds "userInfo" before the avatar is
        // tapped.
        UserControllerManager.getInstance().getUserInfoaction();
        assertTrue(rig.app.waitFor(() -> StringCache.getInstance().getBusinessDate("userInfo") != null));
        main.findViewById(R.id.head_img_layout).performClick();
        Activity mine = rig.app.follow();
        mine.findViewById(R.id.img_set).performClick();
        ImageActivity album = (ImageActivity) rig.app.follow();
        // In ImageActivity the album sits inside image_content, and grid() works on any view that
        // contains album_lv.
        assertEquals(1, grid(album.findViewById(R.id.image_content)).getChildCount());
    }
}
