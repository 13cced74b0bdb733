/*
 * Tests the event message list screen under Robolectric, driving it through the cloudstub classes
 * (`EventCloud`, `EventApi`, `CloudState`) that hold cameras and events. A test first registers
 * the account's cameras and events, then opens the list through the device manager and waits on
 * the `AppRunner` until the adapter count reaches the expected size. The cases cover paging by ten
 * with a "more" row, pull-to-refresh, opening a detail screen, the empty panel, and
 * swipe-to-delete including a delete the cloud refuses.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.view.SwipeMenuLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudState;
import cloudstub.EventApi;

@RunWith(RobolectricTestRunner.class)
public class EventMessageListActivityTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own
     * `AppRunner`.
     */
    private final AppRunner app = new AppRunner();

    @After
    public void close() {
        // Runs after every test, so no test leaves its runner open for the next.
        app.close();
    }

    private EventMessageListActivity open() {
        // Reaches the list as a user would, from the device manager screen's event button; the
        // cast holds only if that button started this activity.
        return (EventMessageListActivity) EventCloud.fromDeviceManager(app, R.id.event_msg);
    }

    private static ListView list(EventMessageListActivity a) {
        return a.findViewById(R.id.listview);
    }

    @Test
    public void listsNewestFirstRefreshesAndPagesOnFromTheLastEvent() {
        // The second camera has an empty name, and the list shows its id instead: row 0 reads
        // "CAM2", while CAM1 reads "Door".
        EventCloud.signedInWith("CAM1", "Door", "CAM2", "");
        // Even i goes to CAM1 and odd i to CAM2, one minute apart; i = 11 (CAM2) is the newest, so
        // it is row 0, and i = 10 (CAM1, "Door") is row 1.
        for (int i = 0; i < 12; i++) {
            EventCloud.report(i % 2 == 0 ? "CAM1" : "CAM2", EventCloud.T0 + i * 60000);
        }
        EventMessageListActivity a = open();
        ListView list = list(a);
        // one page of 10, and the "more" row
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 11));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("CAM2", EventCloud.text(app, list, 0, R.id.name));
        assertEquals("Door", EventCloud.text(app, list, 1, R.id.name));
        assertEquals("Mar 5, 2024", EventCloud.text(app, list, 0, R.id.time));

        // at the bottom nothing more comes by itself: "more" is tapped
        EventCloud.drag(list, 380, 20);
        EventCloud.drag(list, 380, 20);
        // Lets the two drags finish before counting, so the unchanged 11 shows that reaching the
        // bottom loaded nothing.
        EventCloud.settle();
        assertEquals(11, list.getAdapter().getCount());
        list.findViewById(R.id.list_more).performClick();
        // The remaining 2 of the 12 events arrive: 12 event rows plus the extra row make 13.
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 13));

        // This event is a day newer than the rest and is added after loading, so only a refresh
        // can show it.
        EventCloud.report("CAM1", EventCloud.T0 + EventCloud.DAY);
        list.setSelection(0);
        app.waitFor(() -> list.getFirstVisiblePosition() == 0);
        // Dragging downward from y 10 to y 300 with the first row showing is the pull that
        // refreshes the list.
        EventCloud.drag(list, 10, 300);
        // The refresh starts over at page one: 10 of the 13 events plus the "more" row give 11,
        // and the day-newer event is now first.
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 11
                && "Mar 6, 2024".equals(((TextView) list.getChildAt(0).findViewById(R.id.time)).getText().toString())));

        // Row 0 is now the CAM1 event, so the detail screen must show its name "Door".
        list.getChildAt(0).findViewById(R.id.group_content).performClick();
        EventDetailActivity detail = (EventDetailActivity) app.follow();
        assertEquals("Door", ((TextView) detail.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void noEventsShowsTheEmptyPanel() {
        EventCloud.signedInWith("CAM1", "Door");
        EventMessageListActivity a = open();
        // Waits for the latest dialog to close, meaning the load has answered, before checking
        // which panel is shown.
        assertTrue(app.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(View.GONE, list(a).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_img_and_video).getVisibility());
    }

    @Test
    public void swipeDeleteAsksThenDeletesInTheCloudAndReloads() {
        EventCloud.signedInWith("CAM1", "Door");
        EventCloud.report("CAM1", EventCloud.T0);
        // Kept so the test can check that the cloud no longer holds it after the delete.
        EventApi.Event newer = EventCloud.report("CAM1", EventCloud.T0 + EventCloud.DAY);
        EventMessageListActivity a = open();
        ListView list = list(a);
        // Two events plus the "more" row.
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 3));

        // Newest first, so row 0 is the day-newer event, the one deleted below.
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(0);
        EventCloud.swipeLeft(list, row);
        // A positive horizontal scroll means the swipe opened the row's menu.
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.del_text).performClick();
        assertEquals(a.getString(R.string.del_tips),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_logout).performClick();
        // The reload after the delete leaves one event and the "more" row.
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 2));
        assertNull(EventApi.event(newer.amId));
        // Only the older event remains, showing the first day's date.
        assertEquals("Mar 5, 2024", EventCloud.text(app, list, 0, R.id.time));

        // the camera was unbound meanwhile: the cloud refuses, the list stays
        CloudState.device("CAM1").owner = null;
        list.getChildAt(0).findViewById(R.id.del_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_logout).performClick();
        assertTrue(app.waitFor(() -> a.getString(R.string.del_error).equals(ShadowToast.getTextOfLatestToast())));
        // A refused delete leaves the adapter as it was, with no reload.
        assertEquals(2, list.getAdapter().getCount());
    }
}
