/*
 * Tests the list of devices that have events and the per-device event list it opens. Events are
 * reported for cameras at fixed times from T0. The group list shows the newest ten events under
 * day headers with a "more" row, loads the rest when dragged to the bottom, and reloads when
 * pulled down at the top. A refused device list is reported with the cloud's own message.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.DevCloud;
import com.xc.hdscreen.novicamkit.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventDeviceActivityTest {

    private final AppRunner app = new AppRunner();

    @After
    public void close() {
        app.close();
    }

    @Test
    public void devicesWithEventsOpenTheirEventsGroupedByDay() {
        EventCloud.signedInWith("CAM1", "Door", "CAM2", "Yard", "CAM3", "Gate");
        // One event for CAM2, twelve for CAM1 and none for CAM3, so CAM3 (Gate) is left out of the
        // device list.
        EventCloud.report("CAM2", EventCloud.T0);
        // every two hours from 10:00: seven on the 5th, five on the 6th
        for (int i = 0; i < 12; i++) {
            // The newest is i = 11, at 08:00 on the second day; i = 6, at 22:00, is the newest on
            // the first day.
            EventCloud.report("CAM1", EventCloud.T0 + i * 2 * 3600000L);
        }
        ListView devices = EventCloud.fromDeviceManager(app, R.id.event_device).findViewById(R.id.event_device_list);
        assertTrue(app.waitFor(() -> devices.getAdapter().getCount() == 2));
        assertEquals("Yard", EventCloud.text(app, devices, 0, R.id.device_name));
        assertEquals("Door", EventCloud.text(app, devices, 1, R.id.device_name));

        devices.getChildAt(1).performClick();
        EventGroupActivity g = (EventGroupActivity) app.follow();
        ListView list = g.findViewById(R.id.event_group_list);
        // the newest ten: a day header, five, a day header, five, and the "more" row
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 13));
        // Text position 0 is the header of the newest day; passing id 0 reads the header row
        // itself.
        assertEquals("Mar 6, 2024", EventCloud.text(app, list, 0, 0));
        assertEquals("08:00", EventCloud.text(app, list, 1, R.id.time));
        assertEquals("Door", EventCloud.text(app, list, 1, R.id.name));
        assertEquals("Mar 5, 2024", EventCloud.text(app, list, 6, 0));
        // Row 6 is the second header (1 header plus 5 rows before it), and row 7 is the first
        // day's newest event, 22:00.
        assertEquals("22:00", EventCloud.text(app, list, 7, R.id.time));

        // at the bottom the rest comes by itself, under the same day's header
        EventCloud.drag(list, 380, 20);
        // Two drags bring the list to its bottom; the two remaining first-day events join the
        // existing header, taking the count from 13 to 15.
        EventCloud.drag(list, 380, 20);
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 15));

        EventCloud.report("CAM1", EventCloud.T0 + 2 * EventCloud.DAY);
        // Reading row 0 scrolls the list back to the top, so the next drag pulls down from the
        // top.
        EventCloud.text(app, list, 0, 0);
        // Pulling down reloads the newest ten: 3 headers plus 1, 5 and 4 events plus the "more"
        // row makes 14, headed by the third day.
        EventCloud.drag(list, 10, 300);
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 14
                && "Mar 7, 2024".equals(((TextView) list.getChildAt(0)).getText().toString())));

        list.getChildAt(1).findViewById(R.id.group_content).performClick();
        EventDetailActivity detail = (EventDetailActivity) app.follow();
        assertTrue(((TextView) detail.findViewById(R.id.time)).getText().toString().contains("Mar 7, 2024"));
    }

    @Test
    public void aRefusedListIsToldWithTheCloudsMessage() {
        EventCloud.signedInWith("CAM1", "Door");
        DevCloud.deviceManager(app);
        // Resetting the server drops the session, so the device list request is refused and its
        // message is shown as a toast.
        cloudstub.CloudServer.reset();
        app.top().findViewById(R.id.event_device).performClick();
        assertTrue(app.waitFor(() -> "not signed in".equals(ShadowToast.getTextOfLatestToast())));
    }
}
