/*
 * Drives the change-password screen under Robolectric against the stub cloud server. Each test
 * starts from a fresh screen stack with one registered, logged-in account and opens the screen the
 * way a user would, from the profile page. save fills the three password fields and returns the
 * toast. One test proves a successful change by logging in again with the new password. The other
 * checks which validation message wins when more than one input is bad.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.ui.activity.Screens.fromMine;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.logIn;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.opened;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.type;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudServer;
import cloudstub.CloudState;

@RunWith(RobolectricTestRunner.class)
public class ChangePswActivityTest {

    private ChangePswActivity screen;

    @BeforeClass
    public static void cloud() {
        // The server is started once for the class; per-test state is reset in setUp instead.
        CloudServer.start();
    }

    @Before
    public void setUp() {
        Screens.reset();
        CloudState.addAccount("hal@mail.example", "secret1");
        logIn("hal@mail.example", "secret1");
        // The profile page comes from the mine page's about_me entry, and its change-password row
        // starts this screen; opened then hands back the activity that the click started.
        fromMine(R.id.about_me, UserMessageActivity.class).findViewById(R.id.changepsw_rel).performClick();
        screen = opened(ChangePswActivity.class);
    }

    /** Fills the old, new and repeated password and saves; returns the toast. */
    private String save(String old, String neu, String again) {
        type(screen, R.id.input_before_psw, old);
        type(screen, R.id.input_new_psw, neu);
        type(screen, R.id.input_sure_psw, again);
        // The title bar's right-hand text acts as the save button.
        screen.findViewById(R.id.title_right_text).performClick();
        // This is the newest toast overall, so a save that shows no toast of its own would return
        // an earlier one.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theNewPasswordIsSetAndLogsIn() {
        save("secret1", "secret2", "secret2");
        // The wait ends only once the screen is finishing, so the toast read next belongs to the
        // finished request, not to an earlier one.
        waitFor(screen::isFinishing);
        assertEquals("password changed", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password and finding the islogin flag set shows that the cloud
        // stored the change.
        logIn(Screens.openedController(LoginActivity.class), "hal@mail.example", "secret2");
        assertTrue(StringCache.getInstance().getBooleanPreference("islogin"));
    }

    @Test
    public void theChecksRunInTheCodesOrder() {
        // Each save gets past the checks before it and fails one later check: first the old
        // password is empty; then the repeat differs; then everything matches but the old password
        // is wrong; last the old password is right but "abc" is too short.
        assertEquals(screen.getString(R.string.psw_null), save("", "abc", "abc"));
        assertEquals(screen.getString(R.string.two_psw_same), save("wrong1", "abc", "abd"));
        // A mismatch clears the repeat field; the next save types it again.
        assertEquals("", ((EditText) screen.findViewById(R.id.input_sure_psw)).getText().toString());
        assertEquals(screen.getString(R.string.before_psw_wrong), save("wrong1", "abc", "abc"));
        assertEquals(screen.getString(R.string.psw_short), save("secret1", "abc", "abc"));
    }
}
