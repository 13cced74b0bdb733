/*
 * Exercises the demo screen against a stub cloud that holds one demo camera and one stored
 * recording. Setup opens the demo entry from the main screen, keeps the camera list, hour picker
 * and video view, and waits until the list shows the camera's name. Each test then sets an hour
 * and taps the row. Either the video view receives the recording's address, or a toast shows the
 * server's message when that hour has no file.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.VideoView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudServer;
import cloudstub.CloudState;

@RunWith(RobolectricTestRunner.class)
public class DemoFragmentTest {

    private ListView list;
    private NumberPicker hour;
    private VideoView video;
    private final AppRunner app = new AppRunner();

    @Before
    public void showDemoFragment() {
        CloudServer.start();
        // reset clears whatever devices and files the stub may still hold from an earlier test,
        // before this test adds its own.
        CloudServer.reset();
        CloudState.Device cam = new CloudState.Device("D1", "lobby");
        cam.demo = true;
        CloudState.addDevice(cam);
        // The path ends in the camera name and "9_0", matching hour 9 chosen in the first test;
        // hour 10 has no file, which the second test relies on.
        CloudState.putFile("/testDevice/lobby/9_0", "video/mp4", new byte[] {1, 2, 3});
        app.launch();
        assertTrue(app.waitFor(() -> app.top() instanceof MainActivity));
        Activity host = app.top();
        host.findViewById(R.id.demo).performClick();
        // Idling the main looper runs the work the click posted, so the demo views exist before
        // they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) host.findViewById(R.id.demo_list);
        hour = (NumberPicker) host.findViewById(R.id.demo_hour);
        video = (VideoView) host.findViewById(R.id.demo_video);
        assertTrue(app.waitFor(() -> list.getCount() > 0));
        assertEquals("lobby", list.getItemAtPosition(0));
    }

    @Test
    public void choosingADemoCameraAndAnHourPlaysItsRecording() {
        hour.setValue(9);
        shadowOf(list).performItemClick(0);
        assertTrue(app.waitFor(() -> shadowOf(video).getVideoURIString() != null));
        // The video URI is the stored file's path under the cloud host, so the hour picked decides
        // which file plays.
        assertEquals("http://www.camcloud.example/testDevice/lobby/9_0", shadowOf(video).getVideoURIString());
    }

    @Test
    public void aHourWithoutRecordingShowsTheServersMessage() {
        hour.setValue(10);
        shadowOf(list).performItemClick(0);
        assertTrue(app.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals("no recording at that time", ShadowToast.getTextOfLatestToast());
    }
}
