/*
 * Exercises the live-view fragment (R.id.prew_video) with a one-channel, three-stream porch camera
 * and a four-channel, two-stream yard recorder. Tests add channels through PlayerRig's chooser,
 * then check the screen_frame grid: which slots play, the grid size and paging, and the close and
 * reconnect buttons. They also cover the resolution popup, recordings and snapshots written for
 * the album database, mute and PTZ, the login dialog after a password change, and the layout after
 * rotation. Toolbar state is read from a button's label, or from its top compound drawable's
 * resource id through top().
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import static com.xc.hdscreen.novicamkit.ui.player.PlayerRig.playing;
import static com.xc.hdscreen.novicamkit.ui.player.PlayerRig.res;
import static com.xc.hdscreen.novicamkit.ui.player.PlayerRig.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.bean.ImageInfo;
import com.xc.hdscreen.novicamkit.db.DAO;
import com.xc.hdscreen.novicamkit.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.novicamkit.ui.player.PlayerRig;
import com.xc.hdscreen.novicamkit.ui.views.ChangedDeviceAccoutInfoDialog;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloudstub.CloudState;

@RunWith(RobolectricTestRunner.class)
public class PrewVideoFragmentTest {

    private PlayerRig rig;
    private PrewVideoFragment live;
    private FrameLayoutScreenView screens;

    @Before
    public void showLiveView() {
        rig = new PlayerRig();
        rig.camera("C1", "porch", "IPC", "1001", 1, 3);
        rig.camera("C2", "yard", "DVR_4", "2001", 4, 2);
        live = rig.show(R.id.prew_video);
        screens = (FrameLayoutScreenView) view(R.id.screen_frame);
    }

    private View view(int id) {
        return live.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Index 1 of getCompoundDrawables is the top drawable, and res() turns it into the resource id
     * it was loaded from.
     */
    private int top(int id) {
        return res(((TextView) view(id)).getCompoundDrawables()[1]);
    }

    private void playPorch() {
        rig.add(screens, 0, "porch  CH1");
        assertTrue(rig.app.waitFor(() -> screens.isChoosePlaying()));
    }

    @Test
    public void anEmptyScreenOpensTheChooserAndTheChosenChannelsPlayThere() {
        // Chosen from slot 1, the two channels land in slots 1 and 2, and slot 0 stays empty.
        rig.add(screens, 1, "porch  CH1", "yard  CH2");
        assertTrue(rig.app.waitFor(() -> playing(screens, 2) && playing(screens, 1)));
        assertFalse(playing(screens, 0));
        // Tapping slot 1 chooses it, and a chosen screen's background takes the find_text colour.
        screens.getChildAt(1).performClick();
        int chosen = ((ColorDrawable) screens.getChildAt(1).getBackground()).getColor();
        assertEquals(live.getResources().getColor(R.color.find_text), chosen);
    }

    @Test
    public void moreChannelsThanScreensGrowTheGridWhichPagesClosesAndReconnects() {
        // Five channels grow the grid to nine screens, and the nine-screen button shows the
        // selected background.
        rig.add(screens, 0, "yard  CH1", "yard  CH2", "yard  CH3", "yard  CH4", "porch  CH1");
        assertEquals(9, screens.getScreenSize());
        assertEquals(R.drawable.bg_shap, res(view(R.id.nine_screen).getBackground()));
        assertTrue(rig.app.waitFor(() -> playing(screens, 4) && playing(screens, 0)));

        // Back to one screen per page: a leftward swipe of half the width turns to page 1, where
        // slot 1 is visible and slot 4 is hidden.
        view(R.id.one_screen).performClick();
        swipe(screens, -screens.getWidth() / 2f, 0);
        assertEquals(1, screens.getmPage());
        assertEquals(View.GONE, screens.getChildAt(4).getVisibility());
        assertEquals(View.VISIBLE, screens.getChildAt(1).getVisibility());
        assertTrue(screens.isChoosePlaying());

        // close_prew stops only the chosen screen; close_all then stops the rest, and its label
        // turns to reconnection.
        view(R.id.close_prew).performClick();
        assertFalse(screens.isChoosePlaying());
        view(R.id.close_all_prew).performClick();
        assertFalse(screens.isPlaying());
        assertEquals(live.getString(R.string.reconnection), text(R.id.close_all_prew));
        // Reconnecting brings back the screens that were playing when all were closed, not the one
        // closed earlier: slots 0 and 4 play again while slot 1 stays stopped.
        view(R.id.close_all_prew).performClick();
        assertTrue(rig.app.waitFor(() -> playing(screens, 0) && playing(screens, 4)));
        assertFalse(playing(screens, 1));
        assertEquals(live.getString(R.string.close_all), text(R.id.close_all_prew));
    }

    @Test
    public void theResolutionPopupOffersTheDevicesStreamsAndTheLabelFollowsTheChange() {
        rig.add(screens, 0, "porch  CH1", "yard  CH1");
        assertTrue(rig.app.waitFor(() -> playing(screens, 1) && playing(screens, 0)));
        // The waitFor above taps slot 1 and then slot 0, so the porch camera in slot 0 is chosen
        // when the popup opens, and its popup shows the flu row.
        view(R.id.flunt).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.flu_resolution).getVisibility());
        pop.findViewById(R.id.bd_resolution).performClick();
        // Picking bd switches the chosen stream, and index 0 of its state becomes 1.
        assertTrue(rig.app.waitFor(() -> NativeMediaPlayer.getStreamState(screens.getChooseID())[0] == 1));

        // The yard channel in slot 1 still shows hd, and the two-stream yard device's popup hides
        // the flu row.
        screens.getChildAt(1).performClick();
        assertEquals(live.getString(R.string.hd_text), text(R.id.flunt));
        view(R.id.flunt).performClick();
        PopupWindow yard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, yard.getContentView().findViewById(R.id.flu_resolution).getVisibility());
        yard.dismiss();
        // Choosing slot 0 again shows its bd choice, so the label follows the chosen screen.
        screens.getChildAt(0).performClick();
        assertEquals(live.getString(R.string.bd_text), text(R.id.flunt));
    }

    @Test
    public void recordingAndSnapshotsGoWhereTheAlbumReadsThem() throws InterruptedException {
        playPorch();
        // The first tap starts recording, and the button's top icon switches to the recording
        // image.
        view(R.id.video_prew).performClick();
        assertEquals(R.drawable.btn_video_hov3x, top(R.id.video_prew));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1100); // record and snapshot taps count once a second
        view(R.id.video_prew).performClick();
        assertEquals(R.drawable.icon_index_video3x, top(R.id.video_prew));
        Thread.sleep(1100);
        view(R.id.screen_prew).performClick();

        // The recording and the snapshot make two album rows. The recording's time starts with
        // thum and has both a .jpeg and a .mp4 under p2p; the snapshot's starts with img and only
        // its .jpeg is checked.
        List<ImageInfo> rows = new DAO(live.getContext()).selectAllImage();
        assertEquals(2, rows.size());
        File ext = Environment.getExternalStorageDirectory();
        for (ImageInfo row : rows) {
            // The time doubles as a file stem: thum or img, an underscore, digits, '!', then
            // hours, minutes and seconds joined by commas, e.g. img_123!08,00,05.
            assertTrue(row.getTime(), row.getTime().matches("(thum|img)_\\d+![0-2]\\d,[0-5]\\d,[0-5]\\d"));
            assertEquals("porch", row.getdName());
            // The user is the signed-in account, ann, set up by PlayerRig.
            assertEquals("ann", row.getUser());
            assertEquals("C1", row.getDeviceId());
            assertTrue(new File(ext, "p2p/image/" + row.getTime() + ".jpeg").length() > 0);
            if (row.getTime().startsWith("thum")) {
                assertTrue(new File(ext, "p2p/video/" + row.getTime() + ".mp4").length() > 0);
            }
        }
    }

    @Test
    public void soundAndPtzActOnTheChosenCamera() {
        playPorch();
        int id = screens.getChooseID();
        // Index 1 of the stream state follows mute: 1 after the first tap with the mute icon on
        // top, and 0 after the second.
        view(R.id.mute_prew).performClick();
        assertEquals(1, NativeMediaPlayer.getStreamState(id)[1]);
        assertEquals(R.drawable.icon_index_mute3x, top(R.id.mute_prew));
        view(R.id.mute_prew).performClick();
        assertEquals(0, NativeMediaPlayer.getStreamState(id)[1]);

        // In PTZ mode a swipe steers the camera instead of paging: the left swipe sets index 2 to
        // -1, the downward one sets index 3 to 1, and the page stays 0.
        view(R.id.ptz_prew).performClick();
        swipe(screens, -screens.getWidth() / 2f, 0);
        swipe(screens, 0, 100);
        assertEquals(-1, NativeMediaPlayer.getStreamState(id)[2]);
        assertEquals(1, NativeMediaPlayer.getStreamState(id)[3]);
        assertEquals(0, screens.getmPage());
    }

    @Test
    public void aRefusedDeviceLoginAsksForTheAccountWhichTheCloudChecksBeforeReplaying() {
        // Closes everything, then changes the device password to new1 in both places, so the
        // reconnect with the saved pwC1 is refused and the account dialog opens.
        playPorch();
        view(R.id.close_all_prew).performClick();
        NativeMediaPlayer.addDevice("C1", "{name:'porch',channels:1,streams:3,user:'admin',pwd:'new1'}");
        CloudState.device("C1").localPwd = "new1";

        List<String> said = new ArrayList<>();
        // The first try, with a wrong password, gets the refusal toast. The second, ' new1 ' with
        // spaces around it, succeeds, so the spaces are dropped before the check.
        for (String pwd : new String[]{"guess", " new1 "}) {
            view(R.id.close_all_prew).performClick();
            // Waits for a dialog that is showing, since the refused reconnect in each round opens
            // it again.
            assertTrue(rig.app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChangedDeviceAccoutInfoDialog
                    && ShadowDialog.getLatestDialog().isShowing()));
            // Clearing toasts before each submit lets the wait below see only this try's toast.
            ShadowToast.reset();
            ChangedDeviceAccoutInfoDialog dialog = (ChangedDeviceAccoutInfoDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.account)).setText("admin");
            ((EditText) dialog.findViewById(R.id.password)).setText(pwd);
            dialog.findViewById(R.id.complete).performClick();
            assertTrue(rig.app.waitFor(() -> ShadowToast.getLatestToast() != null));
            said.add(ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Arrays.asList("wrong device user name or password", live.getString(R.string.action_success)), said);
        assertTrue(rig.app.waitFor(() -> screens.isChoosePlaying()));
        // the checks' threads end once their toasts are done
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Scans every live thread's stack for frames of PrewVideoFragment's nested classes, whose
        // names carry '$'.
        assertTrue(rig.app.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(PrewVideoFragment.class.getName() + "$")))));
    }

    @Test
    public void turningTheAutoRotatingPhoneHidesTheBarsAndLaysTheGridOutAgain() {
        Settings.System.putInt(live.getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // Landscape hides the title and bottom bar and gives the grid height -1 (MATCH_PARENT);
        // portrait shows them and sets the height to 0.
        for (String turn : new String[]{"+land", "+port"}) {
            rig.app.rotate(rig.host, turn);
            boolean land = live.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            assertEquals(land ? View.GONE : View.VISIBLE, view(R.id.title).getVisibility());
            assertEquals(land ? View.GONE : View.VISIBLE, view(R.id.bottom_view).getVisibility());
            assertEquals(land ? -1 : 0, screens.getLayoutParams().height);
        }
    }
}
