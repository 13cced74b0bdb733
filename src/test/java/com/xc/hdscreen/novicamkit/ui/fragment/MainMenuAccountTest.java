/*
 * Tests the menu's account actions against the stub cloud, which is started once for the class.
 * Before each test, Screens is reset and an account with a nickname is added. Logging in from the
 * avatar must finish the login screen and register the account with NativeMediaPlayer. It must
 * also return to the same single MainActivity and store the login flag, the user info and the
 * login history. Logging out after a saved sign-in must clear the flag and tokens, drop the native
 * registration, send the quitapp broadcast and reset the name label. A later login must then
 * register the new account natively.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import static com.xc.hdscreen.novicamkit.ui.activity.Screens.launch;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.logIn;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.type;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.MyApplication;
import com.xc.hdscreen.novicamkit.bean.UserInfo;
import com.xc.hdscreen.novicamkit.ui.activity.LoginActivity;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.ui.activity.Screens;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cloudstub.CloudServer;
import cloudstub.CloudState;

/** The menu's account entries: the avatar that logs in, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuAccountTest {

    private final AppRunner app = new AppRunner();
    /**
     * Shared singleton, read after each flow to see what login and logout stored.
     */
    private final StringCache cache = StringCache.getInstance();

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @Before
    public void setUp() {
        Screens.reset();
        CloudState.addAccount("lee@mail.example", "secret1").nickname = "Lee";
    }

    @After
    public void tearDown() {
        app.close();
    }

    private static String userName(MainActivity main) {
        return ((TextView) main.findViewById(R.id.user_name)).getText().toString();
    }

    @Test
    public void theAvatarLogsInAndLeadsBackToTheMainScreen() {
        MainActivity main = launch(app);
        main.findViewById(R.id.head_img_layout).performClick();
        LoginActivity login = (LoginActivity) app.follow();
        type(login, R.id.username, "lee@mail.example");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.login).performClick();

        assertTrue(app.waitFor(() -> login.isFinishing() && "lee@mail.example".equals(NativeMediaPlayer.getUser())));
        assertTrue(app.waitFor(() -> true));
        // Exactly one unfinished MainActivity remains and it is the original, so the login flow
        // returns to the existing screen rather than stacking another.
        assertEquals(1, app.unfinished(MainActivity.class));
        assertSame(main, app.top());
        assertEquals("lee@mail.example", userName(main));
        assertEquals("Lee", ((UserInfo) cache.getBusinessDate("userInfo")).getSubName());
        assertTrue(cache.getBooleanPreference("islogin"));
        // The login history in the p2pUser preferences must begin with this account followed by a
        // comma.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("p2pUser", Context.MODE_PRIVATE)
                .getString("history", "").startsWith("lee@mail.example,"));
    }

    @Test
    public void logOutClearsTheSignInAndTheNativeRegistrationAndTellsTheScreens() {
        wechatSignIn();
        // newProcess is called between the sign-in and the launch, so the main screen starts from
        // what the sign-in left saved.
        Screens.newProcess();
        MainActivity main = launch(app);
        List<String> heard = new ArrayList<>();
        // Registered through Action on the main activity to record the quitapp broadcast that
        // logout is expected to send.
        Action.registerReceiver(main, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("com.longse.freeip.action.quitapp"));

        main.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_logout).performClick();
        // Logout finishes in the background, so the test waits until registerJni is false, the
        // native library reports it is not initialised, and the broadcast has been heard.
        waitFor(() -> !MyApplication.registerJni && !NativeMediaPlayer.isAppInit() && !heard.isEmpty());
        assertFalse(cache.getBooleanPreference("islogin"));
        assertEquals("", cache.queryCache("refresh_token", "x"));
        assertEquals("", cache.queryCache("token", "x"));
        assertEquals(main.getString(R.string.please_login), userName(main));

        // the next account registers with the native library in its own name
        logIn("lee@mail.example", "secret1");
        // A fresh login after logout must register the new account's name with the native library.
        assertEquals("lee@mail.example", NativeMediaPlayer.getUser());
    }

    /** A WeChat sign-in on the login screen, which leaves a refresh_token to sign in with at start. */
    private static void wechatSignIn() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        c.get().findViewById(R.id.weixin_login).performClick();
        // Waits for the login screen to finish and registerJni to become true, then destroys the
        // controller before the test goes on.
        waitFor(() -> c.get().isFinishing() && MyApplication.registerJni);
        c.destroy();
        assertFalse(StringCache.getInstance().queryCache("refresh_token", "").isEmpty());
    }
}
