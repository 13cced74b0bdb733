/*
 * Shared setup and gestures for the event-screen tests. signedInWith signs in an account with
 * online IPC cameras and forces the default zone to UTC, so tests that want another zone set it
 * afterwards and restore it. report posts an event with a picture the way a camera would. The
 * drag, swipe and row-text helpers drive ListViews with synthetic touches and scroll rows into
 * view. settle drains the main looper so that stray requests land before an assertion.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.DevCloud;

import java.util.TimeZone;


import cloudstub.CloudState;
import cloudstub.EventApi;

/** The event tests' cloud: an account with cameras, signed in through the app; events reported as a camera does. */
final class EventCloud {

    /**
     * One day in milliseconds.
     */
    static final long DAY = 86400000L;
    /** 2024-03-05 10:00 UTC. */
    static final long T0 = 1709632800000L;

    private EventCloud() {
    }

    /** A fresh cloud with the account's cameras ({id, name} pairs), signed in through the app's login. */
    static void signedInWith(String... cameras) {
        // This changes the JVM-wide default zone, which lasts beyond the test unless the test
        // restores it.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        CloudState.Account a = DevCloud.signIn("ann@mail.example");
        // The arguments alternate id and name, so i steps by two and an even count is required.
        for (int i = 0; i < cameras.length; i += 2) {
            // Each camera is bound online as an IPC and then renamed; an empty name is kept as
            // given.
            DevCloud.bound(a, cameras[i], "IPC", true).name = cameras[i + 1];
        }
    }

    /** The screen the device manager's entry (event_msg, event_device) opens. */
    static Activity fromDeviceManager(AppRunner app, int entry) {
        DevCloud.deviceManager(app).findViewById(entry).performClick();
        return app.follow();
    }

    static EventApi.Event report(String deviceId, long time) {
        // Every event carries the same picture from DevCloud.jpeg.
        return EventApi.report(deviceId, time, DevCloud.jpeg());
    }

    /** A slow vertical drag (no fling) over a list, in steps. */
    static void drag(View list, int fromY, int toY) {
        // All events share the down time t. Ten moves spaced 100 ms apart keep the drag too slow
        // to fling. From 380 to 20, each step moves 36 px: 344, 308 and so on down to 20.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** The text of view id in a list row, or of the row itself (id 0), scrolled into view first. */
    static String text(AppRunner app, ListView list, int row, int id) {
        // setSelection takes effect at the next layout on the looper, hence the wait for the row
        // to become visible.
        list.setSelection(row);
        app.waitFor(() -> list.getFirstVisiblePosition() <= row && row <= list.getLastVisiblePosition());
        // The child index is relative to the first visible row: row 6 with row 3 first visible is
        // child 3.
        android.view.View v = list.getChildAt(row - list.getFirstVisiblePosition());
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    /** Lets a request that should not have been made come back, if it was. */
    static void settle() {
        // Ten rounds of idling plus a 50 ms sleep, about half a second, let background replies
        // post to the main thread; the final idle runs whatever arrived last.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes a list row to the left, as a finger on the row would. */
    static void swipeLeft(View list, View row) {
        long t = SystemClock.uptimeMillis();
        // The vertical middle of the row. The touch moves from x 300 to 100 within 150 ms, with a
        // first small step of 40 px before the large one.
        int y = row.getTop() + row.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 260, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y, 0));
    }
}
