package com.xc.hdscreen.novicamkit.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.bean.ImageInfo;
import com.xc.hdscreen.novicamkit.db.DAO;
import com.xc.hdscreen.novicamkit.ui.activity.ImageActivity;
import com.xc.hdscreen.novicamkit.ui.activity.ImageBrowseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageFragmentTest {

    private final AppRunner app = new AppRunner();

    @After
    public void close() {
        app.close();
    }

    private static File file(String dir, String name) {
        return new File(Environment.getExternalStorageDirectory(), "p2p/" + dir + "/" + name);
    }

    /** What the player leaves for a snapshot (name "<prefix>_<n>!HH,mm,ss") or a recording ("thum_<n>!HH,mm,ss"). */
    private static void saved(String name, String device) throws IOException {
        String[] dirs = name.startsWith("thum") ? new String[]{"image/.jpeg", "video/.mp4", "h264/.h264"} : new String[]{"image/.jpeg"};
        for (String d : dirs) {
            File f = file(d.split("/")[0], name + d.split("/")[1]);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{1});
            }
        }
        ImageInfo info = new ImageInfo();
        info.setTime(name);
        info.setTag("2024-03-05");
        info.setdName(device);
        info.setUser("ann@mail.example");
        info.setDeviceId(device + "-ID");
        new DAO(RuntimeEnvironment.getApplication()).addImage(info);
    }

    private Activity open() {
        return app.start(new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class));
    }

    /** The album's cells once shown. */
    private GridView grid(Activity a) {
        ListView album = a.findViewById(R.id.album_lv);
        assertTrue(app.waitFor(() -> album.getAdapter() != null && album.getChildCount() == 1
                && ((GridView) album.getChildAt(0).findViewById(R.id.album_grid)).getChildCount() > 0));
        return album.getChildAt(0).findViewById(R.id.album_grid);
    }

    private static String text(GridView grid, int cell, int id) {
        return ((TextView) grid.getChildAt(cell).findViewById(id)).getText().toString();
    }

    /** A tap on a cell, once the screen shows what came before. */
    private static void tap(GridView grid, int cell) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
    }

    @Test
    public void showsSavedPicturesAndRecordingsNewestFirst() throws IOException {
        saved("screen_1!09,00,00", "Door");
        saved("thum_2!10,00,00", "Door");
        saved("thum_3!10,00,00", "Door");
        saved("screen_5!08,00,00", "Yard");
        saved("screen_4!11,00,00", "Yard");
        file("image", "screen_4!11,00,00.jpeg").delete();
        Activity a = open();
        GridView grid = grid(a);
        assertEquals(3, grid.getChildCount());
        assertEquals(Arrays.asList("10:00:00", "09:00:00", "08:00:00"),
                Arrays.asList(text(grid, 0, R.id.media_time), text(grid, 1, R.id.media_time), text(grid, 2, R.id.media_time)));
        assertEquals("Yard", text(grid, 2, R.id.image_name));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.play_img).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.play_img).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.title_right_text).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.no_img_and_video).getVisibility());
    }

    @Test
    public void nothingSavedShowsThePanelAndNoEdit() {
        Activity a = open();
        assertTrue(app.waitFor(() -> a.findViewById(R.id.no_img_and_video) != null
                && a.findViewById(R.id.no_img_and_video).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.album_lv).getVisibility());
        assertFalse(a.findViewById(R.id.title_right_text).getVisibility() == View.VISIBLE);
    }

    @Test
    public void chooseThenDeleteRemovesThePicturesRecordingsAndRows() throws IOException {
        saved("screen_1!09,00,00", "Door");
        saved("thum_2!10,00,00", "Door");
        saved("screen_3!08,00,00", "Yard");
        Activity a = open();
        GridView grid = grid(a);
        TextView all = a.findViewById(R.id.selece_all);
        a.findViewById(R.id.title_right_text).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_bottom_ll).getVisibility());
        a.findViewById(R.id.delete_btn).performClick();
        assertEquals(a.getString(R.string.select_photos), ShadowToast.getTextOfLatestToast());

        tap(grid, 0);
        tap(grid, 1);
        assertEquals(a.getString(R.string.select_all), all.getText().toString());
        tap(grid, 2);
        assertEquals(a.getString(R.string.select_null), all.getText().toString());
        tap(grid, 2);
        assertEquals(a.getString(R.string.select_all), all.getText().toString());
        all.performClick();
        all.performClick();
        all.performClick();
        assertEquals(a.getString(R.string.select_null), all.getText().toString());
        a.findViewById(R.id.delete_btn).performClick();
        assertTrue(app.waitFor(() -> a.findViewById(R.id.no_img_and_video).getVisibility() == View.VISIBLE));
        assertEquals(0, new DAO(a).selectAllImage().size());
        assertFalse(file("image", "thum_2!10,00,00.jpeg").exists());
        assertFalse(file("video", "thum_2!10,00,00.mp4").exists());
        assertFalse(file("h264", "thum_2!10,00,00.h264").exists());
        assertFalse(file("image", "screen_3!08,00,00.jpeg").exists());
    }

    @Test
    public void tappingAPictureBrowsesTheAlbumsPicturesFromIt() throws IOException {
        saved("screen_1!09,00,00", "Door");
        saved("thum_2!10,00,00", "Door");
        saved("screen_3!08,00,00", "Yard");
        GridView grid = grid(open());
        tap(grid, 2);
        ImageBrowseActivity b = (ImageBrowseActivity) app.follow();
        assertEquals(Arrays.asList(file("image", "screen_1!09,00,00.jpeg").getPath(), file("image", "screen_3!08,00,00.jpeg").getPath()),
                b.getIntent().getStringArrayListExtra("images"));
        assertEquals("2/2", ((TextView) b.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void tappingARecordingPlaysItsVideo() throws IOException {
        saved("thum_2!10,00,00", "Door");
        tap(grid(open()), 0);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(Uri.fromFile(file("video", "thum_2!10,00,00.mp4")), play.getData());
    }
}
