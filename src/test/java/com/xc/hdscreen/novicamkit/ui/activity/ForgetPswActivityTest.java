/*
 * Tests the forgotten-password flow from the login screen's link to a new working password,
 * against the `CloudServer` stub. `mailSent` walks the steps: it enters the user name on
 * `ForgetPswActivity`, waits for that screen to finish, then returns the `FindPswLastActivity`
 * that asks for the mailed code. The tests read the code from the stub's record of the last reset
 * mail instead of a real mailbox. They then either set a new password and prove it by logging in,
 * or run the resend countdown to its end and request a second mail.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.ui.activity.Screens.logIn;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.opened;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.type;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cloudstub.CloudServer;
import cloudstub.CloudState;

@RunWith(RobolectricTestRunner.class)
public class ForgetPswActivityTest {

    /**
     * The one account both tests reset; `setUp` registers it with its first password.
     */
    private static final String NAME = "fay@mail.example";

    /** The login screen the account screen was opened from, which the user returns to. */
    private ActivityController<LoginActivity> login;

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @Before
    public void setUp() {
        Screens.reset();
        // Registered again after every reset, so each test starts from the first password.
        CloudState.addAccount(NAME, "secret1");
    }

    /** From the login screen's link: the user name, the mail, then the screen for its code. */
    private FindPswLastActivity mailSent() {
        // Kept in a field because success is proven by logging in on this same login screen later.
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.forget_psw).performClick();
        ForgetPswActivity forget = opened(ForgetPswActivity.class);
        type(forget, R.id.forget_username, NAME);
        forget.findViewById(R.id.forget_next).performClick();
        // Waiting for the screen to finish lets the cloud's reply arrive before the next screen is
        // looked up.
        waitFor(forget::isFinishing);
        return opened(FindPswLastActivity.class);
    }

    @Test
    public void theMailedCodeSetsANewPassword() {
        FindPswLastActivity last = mailSent();
        assertEquals(NAME, ((TextView) last.findViewById(R.id.name_mail)).getText().toString());
        // The stub keeps the last reset mail per user, so the test types exactly the code that was
        // sent.
        type(last, R.id.input_yzm, CloudState.lastResetMail(NAME).code);
        type(last, R.id.input_new_psw, "secret2");
        type(last, R.id.input_sure_psw, "secret2");
        last.findViewById(R.id.title_right_text).performClick();
        waitFor(last::isFinishing);

        // Logging in with the new password on the original screen is the proof that the reset took
        // effect.
        logIn(login, NAME, "secret2");
        assertTrue(StringCache.getInstance().getBooleanPreference("islogin"));
    }

    @Test
    public void afterTheCountdownTheCodeCanBeSentAgain() {
        FindPswLastActivity last = mailSent();
        CloudState.ResetMail first = CloudState.lastResetMail(NAME);
        TextView time = last.findViewById(R.id.time_tv);
        // the timer's ticks, without waiting the minute
        Handler ticks = ReflectionHelpers.getField(last, "handler");
        // With i running from 0 to 60, 61 messages are sent, one more than the seconds of the
        // minute the timer counts.
        for (int i = 0; i <= 60; i++) {
            ticks.sendEmptyMessage(8);
        }
        // The time view is enabled again only once the countdown has run out.
        waitFor(() -> time.isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.re_send), time.getText().toString());

        time.performClick();
        // Compared by identity: a different mail object means the resend reached the cloud.
        waitFor(() -> CloudState.lastResetMail(NAME) != first);
    }
}
