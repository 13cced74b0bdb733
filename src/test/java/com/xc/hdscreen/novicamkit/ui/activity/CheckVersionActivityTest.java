/*
 * Tests the version-check screen opened from the mine page, against a stub cloud that publishes
 * one version record with its notes and package bytes. A newer version brings an offer dialog
 * whose positive button downloads the package behind a progress dialog. A package not signed like
 * the app is refused, and its file is removed. A published version equal to the installed one is
 * reported as the latest. With nothing published, the progress dialog closes and the check fails.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.ui.activity.Screens.fromMine;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cloudstub.CloudServer;
import cloudstub.CloudState;

@RunWith(RobolectricTestRunner.class)
public class CheckVersionActivityTest {

    private CheckVersionActivity screen;

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @Before
    public void setUp() {
        Screens.reset();
        screen = fromMine(R.id.version_look, CheckVersionActivity.class);
    }

    @Test
    public void aNewerVersionIsOfferedAndADownloadNotSignedLikeTheAppIsDeleted() {
        // 5000 bytes that the test treats as a package not signed like the app; its length also
        // sets the expected progress maximum.
        byte[] apk = new byte[5000];
        // "1.1" is above the installed "1.0", and the notes become the offer dialog's message.
        CloudState.setVersion("1.1", "Faster live view", apk, "0");
        screen.findViewById(R.id.check_version_btn).performClick();
        // The check first shows a ProgressDialog, which is also an AlertDialog, so the wait skips
        // past it and stops at the offer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster live view", shadowOf(offer).getMessage().toString());

        // Accepting starts the download; the upfailed toast marks that it ended with the package
        // refused.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String upfailed = screen.getString(R.string.upfailed);
        waitFor(() -> upfailed.equals(ShadowToast.getTextOfLatestToast()));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Max and progress both equal 5000, so the whole file arrived before it was refused.
        assertEquals(apk.length, progress.getMax());
        assertEquals(apk.length, progress.getProgress());
        // The downloaded file under the app's files dir is gone after the refusal.
        assertFalse(new File(screen.getFilesDir(), "p2p/apk/NOVIcamKIT.apk").exists());
    }

    @Test
    public void theSameVersionIsTheLatest() {
        // The installed version shown on the screen, against which the published one is compared.
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.version_text)).getText().toString());
        CloudState.setVersion("1.0", "", new byte[1], "0");
        screen.findViewById(R.id.check_version_btn).performClick();
        String latest = screen.getString(R.string.nowLastVersion);
        waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast()));

        // "1.0.0" is also reported as the latest, so the comparison treats it as equal to "1.0"
        // even though the strings differ.
        CloudState.setVersion("1.0.0", "", new byte[1], "0");
        // Without this reset, the wait below would pass at once on the first check's toast.
        ShadowToast.reset();
        screen.findViewById(R.id.check_version_btn).performClick();
        waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withNoVersionPublishedTheDialogClosesAndTheCheckFails() {
        screen.findViewById(R.id.check_version_btn).performClick();
        // Taken right after the click, while the request is still pending, so that it can be
        // checked as dismissed once the failure arrives.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        String failed = screen.getString(R.string.versionFailed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }
}
