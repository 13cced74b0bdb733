/*
 * Exercises the direct-connection screen against the player stub, using one device registered with
 * NativeMediaPlayer. The helpers chain together. chooser() starts ChooseDeviceActivity from the
 * intent that a tap on an empty tile sent. fill() picks a form tab and types into the form the
 * last click opened. addGate() adds a two-channel device and then pauses and resumes the chooser
 * so it reloads. The tests cover saving to the DAO, validation of the form, editing and deleting
 * via long press, and the toolbar's screen count, stream, record and close-or-reconnect buttons.
 * They also cover the quit broadcast stopping playback and the bars hiding when the phone turns to
 * landscape.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.bean.RtspDeviceInfo;
import com.xc.hdscreen.novicamkit.db.DAO;
import com.xc.hdscreen.novicamkit.ui.activity.ChooseDeviceActivity;
import com.xc.hdscreen.novicamkit.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.novicamkit.ui.player.PlayerRig;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectFragmentTest {

    private PlayerRig rig;
    private DirectFragment direct;
    private FrameLayoutScreenView screens;
    private ActivityController<ChooseDeviceActivity> chooser;

    @Before
    public void showDirect() {
        rig = new PlayerRig();
        // Registers the device with the native stub under the same address, port and credentials
        // that fill() types, so a device saved from the form has a matching entry there.
        NativeMediaPlayer.addDevice("192.168.1.20:554", "{name:'gate',channels:4,streams:2,user:'admin',pwd:'1234'}");
        direct = rig.show(R.id.direct);
        screens = (FrameLayoutScreenView) view(R.id.screen_frame);
    }

    private View view(int id) {
        return direct.getView().findViewById(id);
    }

    /** Opens the direct device chooser from an empty screen. */
    private ChooseDeviceActivity chooser() {
        // The tile click only records an intent on the application's shadow, so the activity is
        // built from that intent by hand. The controller is kept in a field so addGate and the
        // tests can pause and resume it.
        screens.getChildAt(0).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        chooser = Robolectric.buildActivity(ChooseDeviceActivity.class, open).setup();
        return chooser.get();
    }

    /** Fills the form DirectAddDeviceActivity shows. */
    private android.app.Activity fill(int tab, String name, String channels) {
        android.app.Activity form = rig.app.follow();
        // The tab is clicked first so the fields below are filled on that device kind's form;
        // add_xvr leads to a saved type of "NVR".
        form.findViewById(tab).performClick();
        // values and fields are paired by index: name, address, RTSP port, user name, password,
        // channel count.
        String[] values = {name, "192.168.1.20", "554", "admin", "1234", channels};
        int[] fields = {R.id.device_name, R.id.device_address, R.id.device_rtsp, R.id.device_username, R.id.device_psw, R.id.device_channel_number};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        return form;
    }

    private void addGate() {
        chooser().findViewById(R.id.title_right_text).performClick();
        fill(R.id.add_xvr, "gate", "2").findViewById(R.id.save_btn).performClick();
        // Pausing and resuming makes the chooser re-read its device list after the form has saved.
        chooser.pause().resume();
    }

    @Test
    public void aDeviceAddedInTheChooserPlaysTheChosenChannel() {
        addGate();
        ListView list = (ListView) chooser.get().findViewById(R.id.choose_list);
        // A two-channel device gives one row per channel, and row 1 reads "gate  CH2" with two
        // spaces before the channel.
        assertEquals(2, list.getCount());
        assertEquals("gate  CH2", list.getItemAtPosition(1));
        list.setItemChecked(1, true);
        // rig.answer hands the chooser, with row 1 checked, back to the fragment as its result.
        rig.answer(chooser.get());
        assertTrue(rig.app.waitFor(() -> screens.isChoosePlaying()));
        List<RtspDeviceInfo> saved = new DAO(direct.getContext()).selectAllDevice();
        assertEquals("NVR", saved.get(0).getDeviceType());
        // 36 is the length of a standard hyphenated UUID string.
        assertEquals(36, saved.get(0).getUuid().length());
    }

    @Test
    public void theFormRefusesMissingFieldsAndTooManyChannels() {
        chooser().findViewById(R.id.title_right_text).performClick();
        android.app.Activity form = fill(R.id.add_dvr, "", "40");
        // The channel count "40" is refused as soon as it is typed: the inputchannel message is
        // formatted with the limit 32 and the field is emptied. The empty name is then refused on
        // save with rtspInputError, and nothing reaches the DAO.
        assertEquals(direct.getString(R.string.inputchannel, 32), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) form.findViewById(R.id.device_channel_number)).getText().toString());
        ((EditText) form.findViewById(R.id.device_channel_number)).setText("8");
        form.findViewById(R.id.save_btn).performClick();
        assertEquals(direct.getString(R.string.rtspInputError), ShadowToast.getTextOfLatestToast());
        assertTrue(new DAO(direct.getContext()).selectAllDevice().isEmpty());
    }

    @Test
    public void aLongPressEditsTheDeviceWhoseFormAlsoDeletesIt() {
        addGate();
        ListView list = (ListView) chooser.get().findViewById(R.id.choose_list);
        // The long-click listener is invoked directly for position 0, which opens the edit form
        // for the first row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        android.app.Activity form = rig.app.follow();
        assertEquals("gate", ((EditText) form.findViewById(R.id.device_name)).getText().toString());
        ((EditText) form.findViewById(R.id.device_name)).setText("back gate");
        form.findViewById(R.id.save_btn).performClick();
        assertEquals(direct.getString(R.string.change_info_success), ShadowToast.getTextOfLatestToast());
        chooser.pause().resume();
        // After the chooser reloads, the same list reference shows the new name on channel 1.
        assertEquals("back gate  CH1", list.getItemAtPosition(0));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // On the edit form, the title's right button deletes the device, so afterwards the DAO
        // holds no devices.
        rig.app.follow().findViewById(R.id.title_right_text).performClick();
        assertTrue(new DAO(direct.getContext()).selectAllDevice().isEmpty());
    }

    @Test
    public void theToolbarChangesStreamRecordsAndClosesAndQuittingFreesTheScreens() {
        addGate();
        ((ListView) chooser.get().findViewById(R.id.choose_list)).setItemChecked(0, true);
        rig.answer(chooser.get());
        assertTrue(rig.app.waitFor(() -> screens.isChoosePlaying()));

        view(R.id.sixteen_screen).performClick();
        assertEquals(16, screens.getScreenSize());
        view(R.id.flunt).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bd_resolution).performClick();
        // After the bd_resolution entry is picked from the stream popup, the stub must report
        // state 1 at index 0 for the chosen screen, and the button's label becomes bd_text.
        assertTrue(rig.app.waitFor(() -> NativeMediaPlayer.getStreamState(screens.getChooseID())[0] == 1));
        assertEquals(direct.getString(R.string.bd_text), ((TextView) view(R.id.flunt)).getText().toString());
        view(R.id.video_direct).performClick();
        assertTrue(screens.isRecording());

        // close_all_direct works as a toggle. The first click closes playback and relabels the
        // button reconnection; the second reconnects, so the chosen screen plays again.
        view(R.id.close_all_direct).performClick();
        assertEquals(direct.getString(R.string.reconnection), ((TextView) view(R.id.close_all_direct)).getText().toString());
        view(R.id.close_all_direct).performClick();
        assertTrue(rig.app.waitFor(() -> screens.isChoosePlaying()));
        // The quit broadcast, once the main looper has processed it, stops every screen, and a
        // later reConnect does not start playback again.
        Action.actionBroadcast(direct.getContext(), 0, "com.longse.freeip.action.quitapp");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(screens.isPlaying());
        screens.reConnect();
        assertFalse(screens.isPlaying());
    }

    @Test
    public void turningTheAutoRotatingPhoneHidesTheBars() {
        // Auto-rotation is switched on in system settings before the host is turned to landscape;
        // the title and bottom bars are then expected to be GONE.
        Settings.System.putInt(direct.getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        rig.app.rotate(rig.host, "+land");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, direct.getResources().getConfiguration().orientation);
        assertEquals(View.GONE, view(R.id.direvt_title).getVisibility());
        assertEquals(View.GONE, view(R.id.bottom_view).getVisibility());
    }
}
