/*
 * Drives the add-device flow that starts with a shake: an accelerometer is added to Robolectric's
 * SensorManager, the shake screen opens from the device manager, and one sensor event sets off a
 * network search. The search's count shows in a PopupWindow, and tapping it opens the results.
 * From a result the tests go on either to binding and Wi-Fi setup followed by a new search, or to
 * local playback. Other cases cover a search that ends after its screen has closed, and a Wi-Fi
 * setup the device refuses because of a wrong device account.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.DevCloud.clickRow;
import static com.xc.hdscreen.novicamkit.DevCloud.addDevice;
import static com.xc.hdscreen.novicamkit.DevCloud.deviceManager;
import static com.xc.hdscreen.novicamkit.DevCloud.parcelStartedIntents;
import static com.xc.hdscreen.novicamkit.DevCloud.rows;
import static com.xc.hdscreen.novicamkit.DevCloud.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.bean.LocalDevice;
import com.xc.hdscreen.novicamkit.ui.player.FrameLayoutScreenView;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest {

    private final AppRunner app = new AppRunner();

    /** From the device manager's add action: shake the phone and open what the search found. */
    private Activity shakeToResults() {
        shake();
        // The search finishes later, so the test waits for the popup to show and not just to
        // exist.
        assertTrue(app.waitFor(() -> popup() != null && popup().isShowing()));
        TextView count = (TextView) popup().getContentView();
        assertEquals("Found 3 devices", count.getText().toString());
        // Tapping the count text is what opens the results screen that follow() returns.
        count.performClick();
        return app.follow();
    }

    /** The shake screen, opened from the device manager's add action, once the phone was shaken. */
    private Activity shake() {
        signIn("ann");
        // Done before any screen starts, so it applies to every Intent that flow starts.
        parcelStartedIntents();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor must be registered before the shake screen opens, or the screen finds no
        // accelerometer to listen to.
        shadowOf(sensors).addSensor(accelerometer);
        // Entry 1 of the add action opens the shake screen, as the next assertion confirms.
        addDevice(deviceManager(app), 1);
        Activity shake = app.follow();
        assertEquals(ShakeActivity.class, shake.getClass());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{20, 3, 9.8f}).build());
        return shake;
    }

    /**
     * The latest popup window the application shadow recorded; null when none was ever shown.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aShakeSearchesTheNetworkAndListsTheDevicesFound() {
        Activity results = shakeToResults();
        assertEquals(SearchResultActivity.class, results.getClass());
        // Each row is the device name, two spaces and its address, in the order the search
        // returned them.
        assertEquals("Front door  192.168.1.64|Hall fisheye  192.168.1.65|Recorder  192.168.1.80",
                rows((ListView) results.findViewById(R.id.search_list)));
    }

    @Test
    public void aSearchEndingAfterTheScreenClosedShowsNothing() {
        shake().finish();
        // A 4 s wait while the looper runs; the lambda only turns true at the deadline, so the
        // result is ignored.
        long end = System.currentTimeMillis() + 4000;
        app.waitFor(() -> System.currentTimeMillis() > end);
        // The search ended after finish(), and no popup was ever created for the closed screen.
        assertNull(popup());
    }

    @Test
    public void aFoundDeviceGetsTheWifiAndIsFoundAgainAfterItsReset() {
        Activity results = shakeToResults();
        clickRow((ListView) results.findViewById(R.id.search_list), "Front door");
        // Item 0 of the dialog opens the bind screen with the found device's serial already in it.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Activity bind = app.follow();
        EditText serial = (EditText) bind.findViewById(R.id.serial_input);
        assertEquals("LANIPC0000001", serial.getText().toString());
        // The serial from the search is shown but cannot be edited.
        assertFalse(serial.isEnabled());
        ((EditText) bind.findViewById(R.id.device_account_input)).setText("admin");
        ((EditText) bind.findViewById(R.id.device_password_input)).setText("front123");
        bind.findViewById(R.id.commit).performClick();

        Activity wifi = app.follow();
        ((EditText) wifi.findViewById(R.id.wifi_name)).setText("home");
        ((EditText) wifi.findViewById(R.id.wifi_pwd)).setText("homepass");
        wifi.findViewById(R.id.next).performClick();
        // After the Wi-Fi is sent, the flow reaches TipsActivity, whose nextSearch button starts a
        // new search.
        assertTrue(app.waitFor(() -> app.top() instanceof TipsActivity));

        app.top().findViewById(R.id.nextSearch).performClick();
        Activity search = app.follow();
        assertEquals(SearchDeviceActivity.class, search.getClass());
        ListView found = (ListView) search.findViewById(R.id.search_list);
        assertTrue(app.waitFor(() -> rows(found).contains("Front door")));
        // The native library's local-device list must hold this serial with wifi "home" in the
        // same object; [^}]* keeps the match from crossing into the next one.
        assertTrue(NativeMediaPlayer.JniGetLocalDevices().matches(".*\"LANIPC0000001\"[^}]*\"wifi\":\"home\".*"));
    }

    @Test
    public void aFoundDevicePlaysOnTheNetwork() {
        Activity results = shakeToResults();
        clickRow((ListView) results.findViewById(R.id.search_list), "Recorder");
        // Item 1 of the dialog opens local playback for the chosen device.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Activity player = app.follow();
        assertEquals(LocalePlayerActivity.class, player.getClass());
        assertEquals("LANNVR0000003", ((LocalDevice) player.getIntent().getParcelableExtra("LocalDevice")).getDeviceId());
        FrameLayoutScreenView screens = (FrameLayoutScreenView) player.findViewById(R.id.screen_frame);
        assertTrue(app.waitFor(() -> screens.isChoosePlaying()));
        // The title's right image is hidden on this local player.
        assertEquals(View.GONE, player.findViewById(R.id.title_right_img).getVisibility());
    }

    @Test
    public void theDeviceRefusesTheWifiWithAWrongDeviceAccount() {
        signIn("ann");
        // The bind screen is started directly with a found device's serial, address and port 8000,
        // without any shake.
        SerialBindDeivceActivity.startSerialBindDeivceActivity(deviceManager(app), "LANNVR0000003", 1,
                "192.168.1.80", 8000);
        Activity bind = app.follow();
        ((EditText) bind.findViewById(R.id.device_account_input)).setText("admin");
        ((EditText) bind.findViewById(R.id.device_password_input)).setText("wrong");
        bind.findViewById(R.id.commit).performClick();
        Activity wifi = app.follow();
        ((EditText) wifi.findViewById(R.id.wifi_name)).setText("home");
        wifi.findViewById(R.id.next).performClick();
        assertTrue(app.waitFor(() -> "Wrong device user name or password".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the Wi-Fi screen stays on top, so the user can try again.
        assertEquals(wifi, app.top());
    }
}
