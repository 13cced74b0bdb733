/*
 * Tests deleting an event by swiping its row in the per-device event list. Two events on
 * consecutive days give two day headers, each with one row, plus the closing row. Swiping a row,
 * pressing delete and confirming shows a progress dialog. The progress dialog closes once the
 * event is gone from the cloud and the list has reloaded with only the older day.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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

import cloudstub.EventApi;

@RunWith(RobolectricTestRunner.class)
public class EventGroupActivityTest {

    private final AppRunner app = new AppRunner();

    @After
    public void close() {
        app.close();
    }

    @Test
    public void swipeDeleteClosesTheProgressAndReloadsTheDays() {
        EventCloud.signedInWith("CAM1", "Door");
        EventCloud.report("CAM1", EventCloud.T0);
        EventApi.Event newer = EventCloud.report("CAM1", EventCloud.T0 + EventCloud.DAY);
        ListView devices = EventCloud.fromDeviceManager(app, R.id.event_device).findViewById(R.id.event_device_list);
        assertTrue(app.waitFor(() -> devices.getChildCount() == 1));
        devices.getChildAt(0).performClick();
        ListView list = app.follow().findViewById(R.id.event_group_list);
        // Five rows means 2 headers, 2 events and the "more" row; the child count also waits for
        // the layout to catch up.
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 5 && list.getChildCount() == 5));

        // Child 1 is the newer event, under the newest day's header.
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(1);
        // The swipe opens the row's menu, which exposes del_text.
        EventCloud.swipeLeft(list, row);
        row.findViewById(R.id.del_text).performClick();
        // sure_logout is the confirm button in the dialog that del_text opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_logout).performClick();
        // After confirming, the newest dialog is the progress dialog for the delete.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Three rows: one header, the remaining event and the "more" row.
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3));
        assertNull(EventApi.event(newer.amId));
        assertEquals("Mar 5, 2024", ((TextView) list.getChildAt(0)).getText().toString());
        // The progress dialog is closed once the reload has finished.
        assertFalse(progress.isShowing());
    }
}
