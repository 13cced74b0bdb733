/*
 * Checks the event detail screen opened from the device manager's event messages. A single event
 * reported at T0 for a camera with an empty name must show its picture, the camera id as its name,
 * and its time in the phone's zone. Tapping the picture opens the image browser with the event's
 * full picture address. The default zone is saved when the test object is built and restored
 * afterwards.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.TimeZone;

import cloudstub.EventApi;

@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {

    private final AppRunner app = new AppRunner();
    /**
     * Captured when the test object is built, before signedInWith switches to UTC, so that close
     * puts back the zone the runner had.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void close() {
        app.close();
        TimeZone.setDefault(zone);
    }

    @Test
    public void showsThePictureDeviceAndTimeInThePhonesZoneAndOpensThePictureInTheBrowser() {
        // The camera's empty name makes the detail screen fall back to showing its id, CAM2.
        EventCloud.signedInWith("CAM2", "");
        // Set after signing in because signedInWith forces UTC. T0 is 10:00 UTC, which is 18:00 at
        // UTC+8, shown in twelve-hour form, hence "6:00:00" below.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        EventApi.Event e = EventCloud.report("CAM2", EventCloud.T0);
        ListView list = EventCloud.fromDeviceManager(app, R.id.event_msg).findViewById(R.id.listview);
        // Two children: the day header and the one event row.
        assertTrue(app.waitFor(() -> list.getChildCount() == 2));
        assertEquals("Mar 5, 2024", EventCloud.text(app, list, 0, R.id.time));
        list.getChildAt(0).findViewById(R.id.group_content).performClick();
        EventDetailActivity detail = (EventDetailActivity) app.follow();
        ImageView img = detail.findViewById(R.id.img);
        assertTrue(app.waitFor(() -> img.getDrawable() != null));
        assertEquals("CAM2", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        String time = ((TextView) detail.findViewById(R.id.time)).getText().toString();
        assertTrue(time, time.contains("Mar 5, 2024") && time.contains("6:00:00"));

        img.performClick();
        ImageBrowseActivity browser = (ImageBrowseActivity) app.follow();
        // The browser receives the cloud host prefix joined to the event's relative pic path, as a
        // one-element list.
        assertEquals(Collections.singletonList("http://www.camhost.example" + e.pic),
                browser.getIntent().getStringArrayListExtra("images"));
        // The title reads position over total, here the only picture.
        assertEquals("1/1", ((TextView) browser.findViewById(R.id.title_text)).getText().toString());
        ImageView shown = browser.findViewById(R.id.browse_img);
        assertTrue(app.waitFor(() -> shown.getDrawable() != null));
    }
}
