/*
 * Drives the playback fragment through PlayerRig. Each test signs in, shows the fragment with two
 * cameras, ticks channels in the chooser and checks the back_screen_layout grid. The setup
 * registers three porch recordings relative to 08:00 today: two on today and one on the day
 * before. That lets the tests compare the record-list size and the play position as exact
 * milliseconds. The position is read with played(), the grid's back-play clock. The tests cover a
 * drag seek on the ruler, the date picker, the toolbar buttons, the toolbar's scroll arrows and
 * the device-login dialog.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import static com.xc.hdscreen.novicamkit.ui.player.PlayerRig.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.novicamkit.ui.player.PlayerRig;
import com.xc.hdscreen.novicamkit.ui.views.ChangedDeviceAccoutInfoDialog;
import com.xc.hdscreen.view.MyHorizontalScrollView;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import cloudstub.CloudState;

@RunWith(RobolectricTestRunner.class)
public class PlaybackFragmentTest {

    private PlayerRig rig;
    private PlaybackFragment playback;
    private FrameLayoutScreenView screens;
    /**
     * 08:00 today in the default time zone, with seconds and milliseconds cleared, so recording
     * bounds and played times can be compared exactly.
     */
    private long today;

    @Before
    public void showPlayback() {
        rig = new PlayerRig();
        rig.camera("C1", "porch", "IPC", "1001", 1, 2);
        rig.camera("C2", "yard", "DVR_4", "2001", 4, 2);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        today = c.getTimeInMillis();
        // The porch recordings run 08:00–09:00 and 13:00–14:00 today, and 11:00–12:00 on the day
        // before (today minus 21 hours).
        NativeMediaPlayer.addRecord("C1", today, today + 3600000);
        NativeMediaPlayer.addRecord("C1", today + 5 * 3600000, today + 6 * 3600000);
        NativeMediaPlayer.addRecord("C1", today - 21 * 3600000, today - 20 * 3600000);
        playback = rig.show(R.id.playback);
        screens = (FrameLayoutScreenView) view(R.id.back_screen_layout);
    }

    private View view(int id) {
        return playback.getView().findViewById(id);
    }

    /**
     * Milliseconds of the grid's current back-play time, which the tests compare with today plus
     * an offset.
     */
    private long played() {
        return screens.getBackPlayNowTime().getTimeInMillis();
    }

    @Test
    public void anAddedCameraPlaysItsDayWhichTheRulerFollowsAndSeeks() {
        rig.add(screens, 0, "porch  CH1");
        assertTrue(rig.app.waitFor(() -> screens.isChoosePlaying()));
        // Only today's two recordings are listed, and play starts at the first one's start, 08:00,
        // not at midnight.
        assertEquals(2, screens.getChooseBackplayRecordTime().size());
        assertEquals(today, played());
        // Three seconds of main-looper time move the play clock on by about 3000 ms; the check
        // allows 1000 ms either way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(today + 3000, played(), 1000);

        View ruler = view(R.id.scalePanel);
        float x = ruler.getWidth() / 2f;
        // The drag goes from the ruler's middle to x 0, a leftward move of half its width. The
        // check below expects this to land one hour after the position before the drag, with the
        // same 3 s already played.
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 10, 0));
        assertEquals(today + 3600000 + 3000, played(), 2000);
    }

    @Test
    public void anotherDayFromTheDatePickerPlaysThatDaysRecordings() {
        rig.add(screens, 0, "porch  CH1");
        assertTrue(rig.app.waitFor(() -> screens.isChoosePlaying()));
        playback.getView().findViewById(R.id.title_right_img).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        // 24 hours before 08:00 today; only its year, month and day are passed to the picker.
        yesterday.setTimeInMillis(today - 24 * 3600000);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(rig.app.waitFor(() -> screens.isChoosePlaying()));
        // The day before holds one recording, 11:00 to 12:00, and play begins at its start.
        assertEquals(1, screens.getChooseBackplayRecordTime().size());
        assertEquals(today - 21 * 3600000, played());
    }

    @Test
    public void theToolbarSwitchesScreensMutesClosesAndReconnects() {
        rig.add(screens, 0, "porch  CH1", "yard  CH3");
        assertTrue(rig.app.waitFor(() -> playing(screens, 0)));
        // playing() taps the slot as well as reading it, so each call also moves the chosen
        // screen. Slot 1 is checked first, then slot 0 is chosen again before the toolbar buttons
        // act on it.
        assertFalse(playing(screens, 1));
        assertTrue(playing(screens, 0));
        // The switch button goes to a single screen, and its label then offers the multi-screen
        // view.
        view(R.id.switch_playback).performClick();
        assertEquals(1, screens.getScreenSize());
        assertEquals(playback.getString(R.string.multi), ((TextView) view(R.id.switch_playback)).getText().toString());
        view(R.id.mute_playback).performClick();
        // Index 1 of the chosen stream's state is 1 after one tap on mute.
        assertEquals(1, NativeMediaPlayer.getStreamState(screens.getChooseID())[1]);
        // close_all toggles: the first tap stops every screen, and the second reconnects the
        // chosen one.
        view(R.id.close_all_playback).performClick();
        assertFalse(screens.isPlaying());
        view(R.id.close_all_playback).performClick();
        assertTrue(rig.app.waitFor(() -> screens.isChoosePlaying()));
        // Closing the one playing screen leaves nothing playing, and the close-all button then
        // reads as reconnection.
        view(R.id.close_playback).performClick();
        assertTrue(rig.app.waitFor(() -> !screens.isPlaying()));
        assertEquals(playback.getString(R.string.reconnection), ((TextView) view(R.id.close_all_playback)).getText().toString());
    }

    @Test
    public void theToolbarsArrowsShowWhereItScrolls() {
        // Idles the main looper so that posted layout work runs before the arrows are read.
        shadowOf(Looper.getMainLooper()).idle();
        MyHorizontalScrollView bar = (MyHorizontalScrollView) view(R.id.scroller);
        assertEquals(View.INVISIBLE, view(R.id.navigation_left).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.navigation_right).getVisibility());
        // 10000 goes far past the bar's width, so it ends at its right edge: only the left arrow
        // shows, and going back to 0 reverses this.
        bar.scrollTo(10000, 0);
        assertEquals(View.VISIBLE, view(R.id.navigation_left).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.navigation_right).getVisibility());
        bar.scrollTo(0, 0);
        assertEquals(View.INVISIBLE, view(R.id.navigation_left).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.navigation_right).getVisibility());
    }

    @Test
    public void aRefusedDeviceLoginIsMendedThroughTheDialog() {
        rig.add(screens, 0, "porch  CH1");
        assertTrue(rig.app.waitFor(() -> screens.isChoosePlaying()));
        // Stops playback first. The device is then re-registered with password new1 and the cloud
        // record changed to match, so the next reconnect, still using the saved pwC1, is refused.
        view(R.id.close_all_playback).performClick();
        NativeMediaPlayer.addDevice("C1", "{name:'porch',channels:1,streams:2,user:'admin',pwd:'new1'}");
        NativeMediaPlayer.addRecord("C1", today, today + 3600000);
        CloudState.device("C1").localPwd = "new1";
        view(R.id.close_all_playback).performClick();
        assertTrue(rig.app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChangedDeviceAccoutInfoDialog));
        ChangedDeviceAccoutInfoDialog dialog = (ChangedDeviceAccoutInfoDialog) ShadowDialog.getLatestDialog();
        // An empty form is turned away with the account_is_null toast.
        dialog.findViewById(R.id.complete).performClick();
        assertEquals(playback.getString(R.string.account_is_null), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.account)).setText("admin");
        ((EditText) dialog.findViewById(R.id.password)).setText("new1");
        // With the new account filled in, the screen plays again and reports success.
        dialog.findViewById(R.id.complete).performClick();
        assertTrue(rig.app.waitFor(() -> screens.isChoosePlaying()));
        assertEquals(playback.getString(R.string.action_success), ShadowToast.getTextOfLatestToast());
    }
}
