/*
 * Tests the launcher screen's automatic sign-in, which uses whatever an earlier sign-in saved.
 * Each test first signs in, through a sign-in service button on `LoginActivity` or through
 * `Screens.logIn`. It then simulates the next start of the app with `startUntilMain`, which
 * records every activity the launcher starts. After that it checks the cached user and the
 * "islogin" flag. A saved password that the cloud now refuses must still lead to `MainActivity`,
 * with the server's message shown and the flag cleared.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.ui.activity.Screens.logIn;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.MyApplication;
import com.xc.hdscreen.novicamkit.bean.UserInfo;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cloudstub.CloudServer;
import cloudstub.CloudState;

/** The launcher's sign-in with what an earlier sign-in saved. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * The same singleton the app writes to, holding the "userInfo" object and the "islogin" flag
     * checked below.
     */
    private final StringCache cache = StringCache.getInstance();

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @Before
    public void setUp() {
        Screens.reset();
    }

    private String userId() {
        // Reads the user id of whoever the app last saved as signed in.
        return ((UserInfo) cache.getBusinessDate("userInfo")).getUserId();
    }

    /** Signs in through the login screen's button for a sign-in service and returns the cloud's user id. */
    private String signInWith(int button) {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        c.get().findViewById(button).performClick();
        // Sign-in counts as done only when the login screen is finishing and
        // `MyApplication.registerJni` is set.
        waitFor(() -> c.get().isFinishing() && MyApplication.registerJni);
        // Destroyed so this screen is gone before the next start is simulated.
        c.destroy();
        return userId();
    }

    /** The next start of the app, until its launcher screen has opened MainActivity, once, and closed. */
    private void startUntilMain() {
        // Called before the launcher is built, so that start sees a new process with only the
        // saved state.
        Screens.newProcess();
        ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class).setup();
        LoadingActivity loading = c.get();
        List<String> started = new ArrayList<>();
        waitFor(() -> {
            // Every started intent is drained and recorded on each poll, so a second start of
            // `MainActivity` would show up in the list.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                started.add(next.getComponent().getClassName());
            }
            // In the refused case no native registration follows, so the wait also ends when
            // "islogin" is false.
            return loading.isFinishing() && (MyApplication.registerJni || !cache.getBooleanPreference("islogin"));
        });
        // Its condition already holds, so this call only lets queued work run before the checks.
        Screens.waitFor(() -> true);
        // Exactly one start, and only of `MainActivity`.
        assertEquals(Collections.singletonList(MainActivity.class.getName()), started);
        c.destroy();
    }

    @Test
    public void aSavedWechatOrFacebookTokenSignsInAgain() {
        String wechatUser = signInWith(R.id.weixin_login);
        startUntilMain();
        assertEquals(wechatUser, userId());
        assertTrue(cache.getBooleanPreference("islogin"));

        String facebookUser = signInWith(R.id.facebook_login);
        // Two different cloud users, so the check below proves the Facebook token replaced the
        // WeChat one.
        assertFalse(facebookUser.equals(wechatUser));
        startUntilMain();
        assertEquals(facebookUser, userId());
    }

    @Test
    public void aSavedPasswordTheCloudNowRefusesShowsItsMessageAndStillOpensMain() {
        CloudState.Account jo = CloudState.addAccount("jo@mail.example", "secret1");
        logIn("jo@mail.example", "secret1");
        // Gives this account the other account's stored password, so the password saved on the
        // device no longer matches.
        jo.password = CloudState.addAccount("other@mail.example", "secret2").password;

        startUntilMain();
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        // The refused sign-in clears the flag, even though `MainActivity` still opened.
        assertFalse(cache.getBooleanPreference("islogin"));
    }
}
