/*
 * Drives a drag-to-reorder list with real touch events sent at the middle of rows, and runs the
 * looper after each touch so the list reacts. Two long presses are needed: the first starts drag
 * mode and the second lifts the row. Dropping the row on another one swaps the two items in the
 * adapter and leaves the rows between them where they were.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.xc.hdscreen.novicamkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private TestActivity activity;
    private ListView list;

    /** Window coordinates of the middle of row position, and a touch there. */
    private void touch(int action, int position) {
        // The row must be on screen: getChildAt counts from the first visible position, and a
        // hidden row gives null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Same down and event time, metaState 0, at the row's centre in window coordinates, as
        // dispatchTouchEvent expects.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + row.getWidth() / 2f,
                at[1] + row.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void longPress(int position) {
        touch(MotionEvent.ACTION_DOWN, position);
        // Twice the long-press timeout, so the long press surely fires with no up event in
        // between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
    }

    @Test
    public void longPressLiftsARowAndDroppingItSwapsItWithTheRowUnderTheFinger() {
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Idles once so the list lays out its rows before any touch.
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) activity.findViewById(R.id.listview_tree);
        // The first long press starts drag mode, the second lifts the row.
        longPress(2);
        touch(MotionEvent.ACTION_UP, 2);
        longPress(2);
        // The lifted row is hidden while it is dragged.
        assertEquals(View.INVISIBLE, list.getChildAt(2 - list.getFirstVisiblePosition()).getVisibility());
        touch(MotionEvent.ACTION_MOVE, 5);
        touch(MotionEvent.ACTION_UP, 5);

        // Items were "0", "1", … in order, so "5" at 2 and "2" at 5 is a swap; "3" unmoved at 3
        // shows the rows between did not shift.
        assertEquals("5", list.getAdapter().getItem(2));
        assertEquals("2", list.getAdapter().getItem(5));
        assertEquals("3", list.getAdapter().getItem(3));
        assertEquals(View.VISIBLE, list.getChildAt(2 - list.getFirstVisiblePosition()).getVisibility());
    }
}
