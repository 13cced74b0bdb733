/*
 * Tests `MainActivity`'s drawer menu through an `AppRunner` launch and the `CloudServer` stub.
 * `launch` waits until the top activity is `MainActivity` with a content fragment, then keeps it
 * and its `DrawerLayout` in fields that the tests share. Because the drawer's slide only moves
 * when the window is drawn, `settle` advances the main looper and draws the decor view into a
 * bitmap, and every drawer assertion comes after it. The tests cover each menu item's fragment and
 * highlight, content sliding and orientation locking, landscape locking the drawer, and the double
 * back press that exits.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.ui.fragment.DemoFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.DeviceManagerFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.DirectFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.ImageFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.PanoramicVRFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.PlaybackFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.PrewVideoFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.SnLoginFragment;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import cloudstub.CloudServer;

/** The home shell: the drawer menu and the screens it shows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final AppRunner app = new AppRunner();
    private MainActivity main;
    private DrawerLayout drawer;

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @Before
    public void clean() {
        // The cloud stub and the "isfirststart_1" preference are set before each launch, so every
        // test starts from the same state.
        CloudServer.reset();
        StringCache.getInstance().saveBooleanPreference("isfirststart_1", true);
    }

    private void launch() {
        app.launch();
        // Both conditions are needed: the activity can be on top before its first fragment is
        // attached.
        assertTrue(app.waitFor(() -> app.top() instanceof MainActivity
                && ((MainActivity) app.top()).getContentFragment() != null));
        main = (MainActivity) app.top();
        drawer = (DrawerLayout) main.findViewById(R.id.drawerlayout);
    }

    /** A second of frames: the drawer's slide moves when the screen is drawn. */
    private void settle() {
        // A 480 by 800 target is used only so the decor view has something to draw into.
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            // Ten passes of 100 ms make one second, and each pass advances the looper and then
            // draws a frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            main.getWindow().getDecorView().draw(new Canvas(frame));
        }
    }

    @Test
    public void eachMenuItemShowsItsScreenHighlightedAndTheDrawerCloses() {
        launch();
        // Before any menu item is tapped, the preview fragment is shown.
        assertTrue(main.getContentFragment() instanceof PrewVideoFragment);
        // Each row pairs a menu item id with the fragment class it must show; the last row returns
        // to the first screen, so every item is tapped after a different one.
        Object[][] items = {{R.id.playback, PlaybackFragment.class}, {R.id.dev_manager, DeviceManagerFragment.class},
                {R.id.direct, DirectFragment.class}, {R.id.img_manager, ImageFragment.class},
                {R.id.vr, PanoramicVRFragment.class}, {R.id.serial_login, SnLoginFragment.class},
                {R.id.demo, DemoFragment.class}, {R.id.prew_video, PrewVideoFragment.class}};
        int chosen = main.getColor(R.color.choose_true);
        TextView before = null;
        for (Object[] item : items) {
            // Reopened every round because tapping an item closes the drawer.
            main.openMenu();
            settle();
            assertTrue(drawer.isDrawerOpen(Gravity.START));
            TextView v = (TextView) main.findViewById((Integer) item[0]);
            v.performClick();
            settle();
            Fragment shown = main.getContentFragment();
            // The class is the failure message, so a failing row names its screen.
            assertTrue(item[1].toString(), ((Class<?>) item[1]).isInstance(shown));
            assertTrue(shown.isVisible());
            // The chosen item's background must be a `ColorDrawable` in the `choose_true` colour;
            // any other drawable fails the cast.
            assertEquals(chosen, ((ColorDrawable) v.getBackground()).getColor());
            // The second child of the item's parent is shown for the chosen item and hidden again
            // for the previous one.
            assertEquals(View.VISIBLE, ((ViewGroup) v.getParent()).getChildAt(1).getVisibility());
            if (before != null) {
                assertEquals(View.GONE, ((ViewGroup) before.getParent()).getChildAt(1).getVisibility());
            }
            assertFalse(drawer.isDrawerOpen(Gravity.START));
            before = v;
        }
        // This item starts `WebviewActivity` instead of swapping the content fragment.
        main.findViewById(R.id.dataStatis).performClick();
        assertEquals(WebviewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerSlidesTheContentHoldsTheScreensRotationAndLocksInLandscape() {
        launch();
        main.openMenu();
        // Switches to the direct screen first, so the drawer checks below run with that screen
        // shown.
        main.findViewById(R.id.direct).performClick();
        settle();
        main.openMenu();
        settle();
        // Child 0 is the content, which slides right while the drawer is open.
        assertTrue(drawer.getChildAt(0).getTranslationX() > 0);
        // With the drawer open the orientation is locked, and closing the drawer returns it to
        // unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, main.getRequestedOrientation());
        drawer.closeDrawer(Gravity.START);
        settle();
        assertEquals(0f, drawer.getChildAt(0).getTranslationX(), 0f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());

        // Rotating to landscape locks the drawer closed, and rotating back to portrait unlocks it.
        app.rotate(main, "+land");
        settle();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        app.rotate(main, "+port");
        settle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        launch();
        main.onBackPressed();
        // The first back press only shows the hint and keeps the activity.
        assertEquals(main.getString(R.string.twopress), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // Installed only around the second press: `checkExit` turns `System.exit` into an
        // exception, and the empty `checkPermission` lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
        } catch (SecurityException expected) {
            // The second press within two seconds calls `System.exit` with status 1.
            assertEquals("exit 1", expected.getMessage());
        } finally {
            // Always restored, so later tests run without this manager.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }
}
