/*
 * Tests `MainActivity`'s version check at start against a version published with
 * `CloudState.setVersion`. The last argument is "0" in the two offered cases and "1" in the forced
 * one. `offer` waits for an alert dialog that is not a progress dialog, which is how the update
 * offer is told apart from loading dialogs. The cases cover a decline followed by a second start
 * the same day, a version string with more parts that must not be offered, and a forced update
 * whose download is rejected and deleted before the app exits.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.ui.activity.Screens.launch;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

import cloudstub.CloudServer;
import cloudstub.CloudState;

/** MainActivity's own version check, once a day at start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUpdateTest {

    /**
     * A new runner per test, closed in `tearDown`.
     */
    private final AppRunner app = new AppRunner();

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @Before
    public void setUp() {
        Screens.reset();
    }

    @After
    public void tearDown() {
        app.close();
    }

    private static AlertDialog offer() {
        // `ProgressDialog` extends `AlertDialog`, so without the `instanceof` check a loading
        // dialog would count as the offer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aNewerVersionIsOfferedOnceADay() {
        CloudState.setVersion("1.1", "Faster live view", new byte[10], "0");
        launch(app);
        AlertDialog offer = offer();
        // The offer shows the release notes published with the version.
        assertEquals("Faster live view", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A second start on the same day builds another `MainActivity`.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Its condition already holds, so this call only lets that start's queued work run.
        waitFor(() -> true);
        // The latest alert is still the declined one, so the second start offered nothing.
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theSameVersionWithMorePartsIsNotOffered() {
        CloudState.setVersion("1.0.0", "Same", new byte[10], "0");
        launch(app);
        // The check's result is written to the "checkVersion" cache entry; once it is non-empty,
        // the check has run.
        waitFor(() -> !StringCache.getInstance().queryCache("checkVersion", "").isEmpty());
        // After the check the latest dialog is still a progress dialog, so no offer was shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void aForcedUpdateNotSignedLikeTheAppIsDeletedAndTheAppExits() {
        CloudState.setVersion("1.1", "Required", new byte[3000], "1");
        launch(app);
        AlertDialog offer = offer();
        // A forced offer hides the decline button.
        assertFalse(offer.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // An array, so the anonymous manager can hand the exit status back to the test.
        int[] exit = {-1};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Records the status and throws, so `System.exit` cannot end the test process.
                exit[0] = status;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The exception may surface from inside this wait, when the looper runs the download's
            // handler.
            waitFor(() -> exit[0] != -1);
        } catch (SecurityException expected) {
            // System.exit, from the download's handler
        } finally {
            System.setSecurityManager(old);
        }
        assertEquals(1, exit[0]);
        assertNull(app.top());
        // The rejected download is reported with the `upfailed` text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.upfailed), ShadowToast.getTextOfLatestToast());
        // The downloaded file under the app's files directory is deleted after the rejection.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "p2p/apk/NOVIcamKIT.apk").exists());
    }
}
