/*
 * Exercises the device details screen reached from a device manager row. Devices, groups and
 * sharing accounts are set up in the stub cloud through DevCloud helpers. AppRunner tracks the
 * started activities: follow returns the one the last action opened, and waitFor polls until a
 * condition holds. A test opens a row, waits for the member count as the sign that the details
 * loaded, and edits through a child screen whose result returnResult hands back. It then checks
 * the details screen, the cloud record and the reloaded device list.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.DevCloud.bound;
import static com.xc.hdscreen.novicamkit.DevCloud.clickRow;
import static com.xc.hdscreen.novicamkit.DevCloud.deviceManager;
import static com.xc.hdscreen.novicamkit.DevCloud.returnResult;
import static com.xc.hdscreen.novicamkit.DevCloud.rows;
import static com.xc.hdscreen.novicamkit.DevCloud.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudState;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsActivityTest {

    /**
     * A fresh runner for each test instance, holding that test's activity stack.
     */
    private final AppRunner app = new AppRunner();
    /**
     * Kept so that tests can check the device list the details screen reloads after a change.
     */
    private Activity manager;
    private CloudState.Account ann;
    /**
     * Id of the second group, the target of the move in the group test.
     */
    private String garage;

    /** ann's NVR in her group "Home", shared with bob and cat; opened from the device manager. */
    private Activity openNvr() {
        ann = signIn("ann");
        CloudState.Device nvr = bound(ann, "NVR0000000002", "NVR", true);
        // useS3 shows the cloud picture row and VIP badge checked below; channelSum gives the
        // channel count "4" and the rows CH1 to CH4.
        nvr.useS3 = true;
        nvr.channelSum = 4;
        // Home is created before Garage, so the group list reads Default, Home, Garage in that
        // order.
        nvr.cateId = CloudState.addGroup(ann, "Home").id;
        garage = CloudState.addGroup(ann, "Garage").id;
        // Two sharing accounts with upper-cased nicknames: they give the member count "2" and the
        // member grid rows.
        for (String name : new String[]{"bob", "cat"}) {
            CloudState.Account a = CloudState.addAccount(name, "secret2");
            a.nickname = name.toUpperCase();
            nvr.sharedWith.add(a);
        }
        return open("cam NVR0000000002");
    }

    private Activity open(String name) {
        manager = deviceManager(app);
        clickRow((ListView) manager.findViewById(R.id.device_list), name);
        Activity details = app.follow();
        // An empty member-count text means the details have not arrived yet; tests read the screen
        // only after it is filled.
        assertTrue(app.waitFor(() -> !text(details, R.id.dev_share).isEmpty()));
        return details;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Activity tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Clicks a row of the details screen and returns the child screen it started.
        return app.follow();
    }

    @Test
    public void showsTheDeviceFromTheListWithItsMemberCount() {
        Activity d = openNvr();
        // The fields are joined into one string so that a single failure shows all six; "2" is the
        // two sharing accounts and "4" is channelSum.
        assertEquals("Serial number: NVR0000000002|NVR|cam NVR0000000002|Home|2|4",
                text(d, R.id.device_serial) + "|" + text(d, R.id.device_type) + "|" + text(d, R.id.device_name) + "|"
                        + text(d, R.id.group) + "|" + text(d, R.id.dev_share) + "|" + text(d, R.id.dev_channel));
        assertEquals(View.VISIBLE, d.findViewById(R.id.img_vip).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.cloud_picture).getVisibility());
        assertEquals(R.drawable.net_add_dev_state_on_3x,
                shadowOf(((ImageView) d.findViewById(R.id.device_online_status)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anIpcInTheDefaultGroupHasNoShareChannelOrCloudRows() {
        // The last argument false leaves the camera offline, as the offline test shows, and no
        // group is set, so it sits in the default group.
        bound(signIn("ann"), "IPC0000000001", "IPC", false);
        Activity d = open("cam IPC0000000001");
        assertEquals(View.GONE, d.findViewById(R.id.dev_share_layout).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.dev_channel_layout).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.cloud_picture).getVisibility());
        assertEquals(R.drawable.ipc_detail,
                shadowOf(((ImageView) d.findViewById(R.id.device_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void alarmIsWrittenToTheDeviceAndReadBackOnTheNextVisit() {
        bound(signIn("ann"), "IPC0000000011", "IPC", true);
        Activity d = open("cam IPC0000000011");
        ImageView alarm = (ImageView) d.findViewById(R.id.alert_check);
        // Level 0 is the alarm off and 1 is on.
        assertEquals(0, alarm.getDrawable().getLevel());
        alarm.performClick();
        // The switch changes only after the write to the device comes back, hence the wait.
        assertTrue(app.waitFor(() -> alarm.getDrawable().getLevel() == 1));
        d.finish();

        // A new details screen shows level 1 again, so the state is read back from the device and
        // not carried over from the closed screen.
        Activity again = open("cam IPC0000000011");
        ImageView shown = (ImageView) again.findViewById(R.id.alert_check);
        assertTrue(app.waitFor(() -> shown.getDrawable().getLevel() == 1));
    }

    @Test
    public void anOfflineDeviceRefusesTheAlarmSwitch() {
        bound(signIn("ann"), "IPC0000000012", "IPC", false);
        Activity d = open("cam IPC0000000012");
        d.findViewById(R.id.alert_check).performClick();
        // The offline toast comes straight from the click, and the level stays 0.
        assertEquals("The device is offline", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ImageView) d.findViewById(R.id.alert_check)).getDrawable().getLevel());
    }

    @Test
    public void aDeviceWhoseAccountWasChangedRefusesTheAlarm() {
        bound(signIn("ann"), "IPC0000000013", "IPC", true);
        // Gives the player an entry for this device whose password is 'changed'; the alarm request
        // then fails, its wait dialog closes, and the switch stays off.
        NativeMediaPlayer.addDevice("IPC0000000013", "{name:'cam',user:'admin',pwd:'changed'}");
        Activity d = open("cam IPC0000000013");
        d.findViewById(R.id.alert_check).performClick();
        assertTrue(app.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(0, ((ImageView) d.findViewById(R.id.alert_check)).getDrawable().getLevel());

        // With this password the same click turns the alarm on, so only the credentials made the
        // difference.
        NativeMediaPlayer.addDevice("IPC0000000013", "{name:'cam',user:'admin',pwd:'pwIPC0000000013'}");
        d.findViewById(R.id.alert_check).performClick();
        assertTrue(app.waitFor(() -> ((ImageView) d.findViewById(R.id.alert_check)).getDrawable().getLevel() == 1));
    }

    @Test
    public void renameSavesTheNameOnTheCloudAndReloadsTheList() {
        Activity d = openNvr();
        // The name row opens an input screen; its title-bar text saves.
        Activity input = tap(d, R.id.device_name_layout);
        ((EditText) input.findViewById(R.id.input)).setText("Porch");
        input.findViewById(R.id.title_right_text).performClick();
        assertTrue(app.waitFor(input::isFinishing));
        // Delivers the finished input screen's result to the details screen, which then shows the
        // new name.
        returnResult(d, input);
        assertEquals("Porch", text(d, R.id.device_name));
        assertEquals("Porch", CloudState.device("NVR0000000002").name);
        ListView list = (ListView) manager.findViewById(R.id.device_list);
        // The manager list reloads in the background, so it is polled until it shows the new name.
        assertTrue(app.waitFor(() -> rows(list).contains("Porch")));
    }

    @Test
    public void changeGroupListsTheGroupsAndMovesTheDevice() {
        Activity d = openNvr();
        Activity choose = tap(d, R.id.group_layout);
        ListView groups = (ListView) choose.findViewById(R.id.group_list);
        // Default comes first, then the account's groups in creation order.
        assertTrue(app.waitFor(() -> rows(groups).equals("Default|Home|Garage")));
        clickRow(groups, "Garage");
        assertTrue(app.waitFor(choose::isFinishing));
        returnResult(d, choose);
        assertEquals("Garage", text(d, R.id.group));
        assertEquals(garage, CloudState.device("NVR0000000002").cateId);
        ListView list = (ListView) manager.findViewById(R.id.device_list);
        // The moved device now comes last, under the Garage header.
        assertTrue(app.waitFor(() -> rows(list).endsWith("Garage|cam NVR0000000002")));
    }

    @Test
    public void channelsAreListedAndOneIsRenamed() {
        Activity d = openNvr();
        Activity channels = tap(d, R.id.dev_channel_layout);
        ListView list = (ListView) channels.findViewById(R.id.channel_listview);
        // Four rows from channelSum 4, with default names.
        assertEquals("CH1|CH2|CH3|CH4", rows(list));
        clickRow(list, "CH2");
        Activity input = app.follow();
        ((EditText) input.findViewById(R.id.input)).setText("Gate");
        input.findViewById(R.id.title_right_text).performClick();
        assertTrue(app.waitFor(input::isFinishing));
        returnResult(channels, input);
        assertEquals("CH1|Gate|CH3|CH4", rows(list));
        // Index 1 in the cloud's channel names is the second channel, CH2.
        assertEquals("Gate", CloudState.device("NVR0000000002").channelNames.get(1));
    }

    @Test
    public void membersShowTheQrCodeAndSelectedOnesAreRemoved() {
        Activity d = openNvr();
        Activity members = tap(d, R.id.dev_share_layout);
        GridView grid = (GridView) members.findViewById(R.id.member_gv);
        // The adapter is set only once the members have loaded, so it is checked for null first.
        assertTrue(app.waitFor(() -> grid.getAdapter() != null && rows(grid).equals("BOB|CAT")));
        assertTrue(((ImageView) members.findViewById(R.id.qr_to_show)).getDrawable() instanceof BitmapDrawable);

        // The title-bar image turns on member selection.
        members.findViewById(R.id.title_right_img).performClick();
        // getView with no convertView builds the first member's row; clicking its member_rl
        // selects that member.
        View bob = grid.getAdapter().getView(0, null, grid);
        bob.findViewById(R.id.member_rl).performClick();
        // Passing the first row's view as convertView for position 1 rebinds it to the second
        // member, whose choose mark is invisible, so the mark follows the member and not the
        // reused view.
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(1, bob, grid).findViewById(R.id.choose_user).getVisibility());
        members.findViewById(R.id.delete_btn).performClick();
        // Only the selected member is removed, and the cloud record drops to one sharing account.
        assertTrue(app.waitFor(() -> rows(grid).equals("CAT")));
        assertEquals(1, CloudState.device("NVR0000000002").sharedWith.size());

        members.findViewById(R.id.title_right_img).performClick();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.member_rl).performClick();
        members.findViewById(R.id.delete_btn).performClick();
        assertTrue(app.waitFor(() -> rows(grid).isEmpty()));
        // With no members left, the larger QR view is shown.
        assertEquals(View.VISIBLE, members.findViewById(R.id.biger_qr).getVisibility());
    }

    @Test
    public void deleteUnbindsTheDeviceClosesAndReloadsTheList() {
        Activity d = openNvr();
        d.findViewById(R.id.del_dev).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(app.waitFor(d::isFinishing));
        // Unbinding clears the device's owner in the cloud.
        assertNull(CloudState.device("NVR0000000002").owner);
        ListView list = (ListView) manager.findViewById(R.id.device_list);
        // Only the three group headers remain, so the device is gone from the list.
        assertTrue(app.waitFor(() -> rows(list).equals("Default|Home|Garage")));
    }
}
