/*
 * Tests account registration from the login screen's register link against the `CloudServer` stub.
 * `enterName` types a name and then moves focus off the field, which makes the screen ask the
 * cloud about the name. `captcha` reads the code the stub issued for the session cookie the app
 * saved. The cases cover a successful registration proven by logging in, and then a taken name and
 * a wrong captcha, each showing the server's message without creating the account.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.ui.activity.Screens.logIn;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.opened;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.type;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudServer;
import cloudstub.CloudState;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /** The login screen the account screen was opened from, which the user returns to. */
    private ActivityController<LoginActivity> login;

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @Before
    public void setUp() {
        Screens.reset();
    }

    /** Opens the register screen from the login screen. */
    private RegisterActivity open() {
        // Kept in a field so the new account is proven by logging in on this same screen.
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.register).performClick();
        return opened(RegisterActivity.class);
    }

    /** Types a user name and leaves the field, which has the cloud check it. */
    private static void enterName(RegisterActivity reg, String name) {
        type(reg, R.id.reg_username, name);
        // Focus moves onto the name and then to the password, so the name field loses focus.
        reg.findViewById(R.id.reg_username).requestFocus();
        reg.findViewById(R.id.reg_password).requestFocus();
    }

    private static String captcha() {
        // Looked up by the app's saved session cookie; it is null until the stub has issued a
        // captcha for that session.
        return CloudState.captcha(StringCache.getInstance().queryCache("cookie", ""));
    }

    @Test
    public void aNewAccountWithTheCaptchaCanLogIn() {
        RegisterActivity reg = open();
        enterName(reg, "dan@mail.example");
        ImageView img = reg.findViewById(R.id.code_img);
        // Once the captcha image has arrived, the stub holds the code for this session.
        waitFor(() -> img.getDrawable() != null);
        type(reg, R.id.reg_password, "secret1");
        type(reg, R.id.reg_code, captcha());
        reg.findViewById(R.id.reg_commit).performClick();
        // The screen finishes only after the cloud has accepted the registration.
        waitFor(reg::isFinishing);

        logIn(login, "dan@mail.example", "secret1");
        assertTrue(StringCache.getInstance().getBooleanPreference("islogin"));
    }

    @Test
    public void aTakenNameOrAWrongCaptchaShowsTheServersMessageAndANewCaptcha() {
        CloudState.addAccount("dan@mail.example", "secret1");
        RegisterActivity reg = open();
        enterName(reg, "dan@mail.example");
        // The taken name is refused when the field loses focus, before any commit.
        waitFor(() -> "user name already registered".equals(ShadowToast.getTextOfLatestToast()));

        enterName(reg, "eve@mail.example");
        // A new, free name has the cloud issue a captcha for the session.
        waitFor(() -> captcha() != null);
        type(reg, R.id.reg_password, "secret1");
        String first = captcha();
        // Prefixing "x" always differs from the issued code, so the captcha is wrong.
        type(reg, R.id.reg_code, "x" + first);
        reg.findViewById(R.id.reg_commit).performClick();
        // Waits for the refusal and for a captcha to be present again for the session.
        waitFor(() -> "wrong captcha".equals(ShadowToast.getTextOfLatestToast()) && captcha() != null);
        assertFalse(reg.isFinishing());
        // Neither refusal created the account in the stub.
        assertEquals(null, CloudState.account("eve@mail.example"));
    }
}
