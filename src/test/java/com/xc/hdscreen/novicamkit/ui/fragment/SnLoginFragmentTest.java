/*
 * Tests the serial-number login screen. Two devices are registered with NativeMediaPlayer, each
 * with an hour-long recording that ended an hour ago. logIn() fills in serial, user and password
 * and submits. It returns the SNLoginActivity that opens, or null when a toast comes instead.
 * screens() takes the grid from whichever fragment sits in sn_content, so a test can follow a
 * device from live view or panorama into playback and back.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.ui.activity.SNLoginActivity;
import com.xc.hdscreen.novicamkit.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.novicamkit.ui.player.PlayerRig;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SnLoginFragmentTest {

    private PlayerRig rig;
    private SnLoginFragment login;

    @Before
    public void showSerialLogin() {
        rig = new PlayerRig();
        long now = System.currentTimeMillis();
        // Neither device goes through rig.camera, so neither is bound to the account in the cloud
        // state; they exist only in NativeMediaPlayer's list.
        NativeMediaPlayer.addDevice("D8", "{name:'shop',type:'DVR_8',model:'2101',channels:8,streams:2,user:'admin',pwd:'pw8'}");
        NativeMediaPlayer.addDevice("F1", "{name:'hall',type:'IPC_5',model:'1005',channels:1,streams:1,user:'admin',pwd:'pwF'}");
        for (String id : new String[]{"D8", "F1"}) {
            // One recording per device, from two hours ago to one hour ago.
            NativeMediaPlayer.addRecord(id, now - 7200000, now - 3600000);
        }
        login = rig.show(R.id.serial_login);
    }

    private SNLoginActivity logIn(String sn, String pwd) {
        String[] values = {sn, "admin", pwd};
        int[] fields = {R.id.sn_number, R.id.sn_user, R.id.sn_pwd};
        for (int i = 0; i < 3; i++) {
            ((EditText) login.getView().findViewById(fields[i])).setText(values[i]);
        }
        login.getView().findViewById(R.id.sn_login).performClick();
        // The wait ends on either outcome and asserts nothing; the callers read the top activity
        // or the toast.
        rig.app.waitFor(() -> rig.app.top() instanceof SNLoginActivity || ShadowToast.getLatestToast() != null);
        Activity top = rig.app.top();
        // Null means the login was refused; the refusal test reads only the toast.
        return top instanceof SNLoginActivity ? (SNLoginActivity) top : null;
    }

    private static FrameLayoutScreenView screens(SNLoginActivity a, int id) {
        // Runs 400 ms of main-looper time so that fragment changes posted by the last click take
        // effect before sn_content is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.sn_content);
        return (FrameLayoutScreenView) f.getView().findViewById(id);
    }

    @Test
    public void aDevicesGridKeepsItsPageAndChosenScreenBetweenLiveAndPlayback() {
        SNLoginActivity device = logIn("D8", "pw8");
        FrameLayoutScreenView live = screens(device, R.id.screen_frame);
        assertTrue(rig.app.waitFor(() -> live.isChoosePlaying()));
        // Page 1 and slot 5 of the eight-channel recorder's grid; playback must open on the same
        // page with the same chosen slot.
        live.setmPage(1);
        live.getChildAt(5).performClick();
        // title_right_img switches the device screen to playback, and title_left below returns to
        // live view.
        device.findViewById(R.id.title_right_img).performClick();

        FrameLayoutScreenView back = screens(device, R.id.back_screen_layout);
        assertEquals(1, back.getmPage());
        assertEquals(5, back.getmScreenPosition());
        // A non-null back-play time marks a playback grid; the live grid after returning has none.
        assertTrue(rig.app.waitFor(() -> back.isChoosePlaying() && back.getBackPlayNowTime() != null));

        device.findViewById(R.id.title_left).performClick();
        FrameLayoutScreenView again = screens(device, R.id.screen_frame);
        assertEquals(5, again.getmScreenPosition());
        assertTrue(rig.app.waitFor(() -> again.isChoosePlaying() && again.getBackPlayNowTime() == null));
    }

    @Test
    public void aFisheyeOpensInThePanoramaAndItsPlaybackStaysOneScreen() {
        SNLoginActivity device = logIn("F1", "pwF");
        // The fisheye opens in vr_screen with one screen, and its playback stays one screen even
        // after the switch button.
        FrameLayoutScreenView vr = screens(device, R.id.vr_screen);
        assertTrue(rig.app.waitFor(() -> vr.isChoosePlaying()));
        assertEquals(1, vr.getScreenSize());
        device.findViewById(R.id.title_right_img).performClick();

        FrameLayoutScreenView back = screens(device, R.id.back_screen_layout);
        assertTrue(rig.app.waitFor(() -> back.isChoosePlaying()));
        device.findViewById(R.id.switch_playback).performClick();
        assertEquals(1, back.getScreenSize());
        device.findViewById(R.id.title_left).performClick();
        // screens() is called anew on each poll, so the wait reads whatever grid sn_content holds
        // at that moment.
        assertTrue(rig.app.waitFor(() -> screens(device, R.id.vr_screen).isChoosePlaying()));
    }

    @Test
    public void aWrongAccountOrUnknownSerialIsRefused() {
        // A known serial with a wrong password gives username_error; an unknown serial gives
        // findnodevice.
        logIn("D8", "guess");
        assertEquals(login.getString(R.string.username_error), ShadowToast.getTextOfLatestToast());
        // Reset so that the second logIn's wait does not end on the first toast.
        ShadowToast.reset();
        logIn("X9", "pw8");
        assertEquals(login.getString(R.string.findnodevice), ShadowToast.getTextOfLatestToast());
    }
}
