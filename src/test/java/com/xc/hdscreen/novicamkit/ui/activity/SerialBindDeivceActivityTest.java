/*
 * Walks through adding a camera by serial number, from the device manager's add action through the
 * serial screen to the name-edit screen, with the cloud's device record set up first. Whether the
 * cloud already ties the camera to another account decides between the two outcomes: the camera is
 * bound and listed, or the cloud's refusal shows as a toast and the edit screen stays open. A
 * third case checks a serial refused for its length when the screen starts.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.DevCloud.addDevice;
import static com.xc.hdscreen.novicamkit.DevCloud.deviceManager;
import static com.xc.hdscreen.novicamkit.DevCloud.rows;
import static com.xc.hdscreen.novicamkit.DevCloud.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudState;

@RunWith(RobolectricTestRunner.class)
public class SerialBindDeivceActivityTest {

    private final AppRunner app = new AppRunner();
    /**
     * Kept so the tests can read its device list after the edit screen has closed.
     */
    private Activity manager;

    /** A camera the cloud knows, with its own account admin / cam123; the user adds it by serial from the device manager. */
    private Activity addBySerial(boolean boundToBob) {
        signIn("ann");
        CloudState.Device cam = new CloudState.Device("IPC0000000031", "factory name");
        cam.localUser = "admin";
        cam.localPwd = "cam123";
        // With an owner set, the cloud refuses the bind; with null, the camera is free to bind to
        // the signed-in account.
        cam.owner = boundToBob ? CloudState.addAccount("bob", "secret2") : null;
        CloudState.addDevice(cam);
        manager = deviceManager(app);
        // Entry 0 of the add action leads to the serial screen that follow() returns next.
        addDevice(manager, 0);
        Activity serial = app.follow();
        ((EditText) serial.findViewById(R.id.serial_input)).setText("IPC0000000031");
        ((EditText) serial.findViewById(R.id.device_account_input)).setText("admin");
        ((EditText) serial.findViewById(R.id.device_password_input)).setText("cam123");
        // The entered serial and the camera's own account must match the cloud record; only then
        // does the edit screen follow.
        serial.findViewById(R.id.commit).performClick();
        Activity edit = app.follow();
        ((EditText) edit.findViewById(R.id.device_name)).setText("Porch");
        edit.findViewById(R.id.save_btn).performClick();
        // The edit screen is returned so each test can check whether saving closed it.
        return edit;
    }

    @Test
    public void aDeviceAddedBySerialIsBoundAndListed() {
        Activity edit = addBySerial(false);
        assertTrue(app.waitFor(edit::isFinishing));
        assertEquals("ann", CloudState.device("IPC0000000031").owner.userName);
        ListView list = (ListView) manager.findViewById(R.id.device_list);
        // rows joins the list's rows with "|", so the added camera shows up after the existing
        // "Default" row.
        assertTrue(app.waitFor(() -> rows(list).equals("Default|Porch")));
    }

    @Test
    public void aSerialAlreadyBoundIsRefusedWithTheCloudsMessage() {
        Activity edit = addBySerial(true);
        assertTrue(app.waitFor(() -> "the device is already bound to an account".equals(ShadowToast.getTextOfLatestToast())));
        // A refused bind leaves the edit screen open, so the user can change the entry.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aShortSerialShowsTheLengthError() {
        signIn("ann");
        // "LAN0001" has only 7 characters, and the screen shows the length error as soon as it is
        // created.
        SerialBindDeivceActivity.startSerialBindDeivceActivity(deviceManager(app), "LAN0001", 2, "", 0);
        app.follow();
        assertEquals("The serial number is too short", ShadowToast.getTextOfLatestToast());
    }
}
