/*
 * Shared helpers for the account-screen tests, built around one order: reset before each test, a
 * sign-in through the real login screen, and then screens reached the way the app reaches them.
 * Each step that starts a screen leaves its Intent with Robolectric's application shadow, and
 * opened pops the next one and builds that activity from it. The cloud's replies arrive on
 * okhttp's threads, so waitFor keeps running the main looper until the expected state shows up.
 * Static state in MyApplication, NativeMediaPlayer and StringCache lives across tests in the same
 * JVM, and newProcess clears it.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.MyApplication;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import cloudstub.CloudServer;
import cloudstub.CloudState;

/** What the account screens' tests share: a clean start, waiting for replies, following the app to its next screen. */
public final class Screens {

    private Screens() {
    }

    /** A clean cloud, and nothing left in this JVM by an earlier test (see newProcess). */
    public static void reset() {
        // The cloud is cleared first so nothing the app does while newProcess runs can reach stale
        // accounts.
        CloudServer.reset();
        newProcess();
    }

    /**
     * What a new process of the app would have: no sign-in in memory or in the native library, no
     * screen waiting to start. Saved preferences stay.
     */
    public static void newProcess() {
        // Cleared here so logIn's wait on this flag proves that this test's login registered, not
        // an earlier one.
        MyApplication.registerJni = false;
        NativeMediaPlayer.JniAppExit();
        // Dropping the cached user info is what makes fromMine sign in again.
        StringCache.getInstance().saveBusinessDate("userInfo", null);
        // Empties the queue of started Intents, so the next opened() sees only a screen the test
        // itself caused to start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Runs the main looper until cond holds: the cloud's replies come from okhttp's threads. */
    public static void waitFor(BooleanSupplier cond) {
        // Wall-clock deadline of 10 s: the replies come from other threads, so looper time alone
        // would never move them forward.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The main looper runs before every check, so posted callbacks from a reply run before
            // the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep gives the network threads time to deliver between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen the app started last, which must be cls, created from the Intent the app built. */
    public static <T extends Activity> T opened(Class<T> cls) {
        return openedController(cls).get();
    }

    static <T extends Activity> ActivityController<T> openedController(Class<T> cls) {
        // Nothing must be started for this to work: a null Intent fails on getComponent() with a
        // NullPointerException, not an assertion.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(cls, i).setup();
    }

    /**
     * The "mine" screen, opened as the menu's avatar opens it (signed in first if nobody is), and
     * one of its rows clicked: the screen that row opens.
     */
    static <T extends Activity> T fromMine(int row, Class<T> cls) {
        // Signs in only if no user info is cached, so a test that already logged in keeps its own
        // account.
        if (StringCache.getInstance().getBusinessDate("userInfo") == null) {
            CloudState.addAccount("mia@mail.example", "secret1");
            logIn("mia@mail.example", "secret1");
        }
        Action.startMineActivity(RuntimeEnvironment.getApplication(), "");
        opened(MineActivity.class).findViewById(row).performClick();
        return opened(cls);
    }

    /**
     * The app started from its launcher, until MainActivity shows its content and the start's
     * registration threads with the native library (which wait 200 ms) are done.
     */
    public static MainActivity launch(AppRunner app) {
        app.launch();
        // 500 ms from now is more than the 200 ms the registration threads wait, so both the
        // content fragment and that time must be there before the condition holds.
        long settled = System.currentTimeMillis() + 500;
        assertTrue(app.waitFor(() -> app.top() instanceof MainActivity
                && ((MainActivity) app.top()).getContentFragment() != null && System.currentTimeMillis() > settled));
        return (MainActivity) app.top();
    }

    /**
     * The view with this id must be an EditText, or the cast fails.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs in through a new login screen, which registers with the native library and closes. */
    public static void logIn(String user, String password) {
        logIn(Robolectric.buildActivity(LoginActivity.class).setup(), user, password);
    }

    /** Logs in through this login screen; once it has registered and closed, Android destroys it. */
    public static void logIn(ActivityController<LoginActivity> c, String user, String password) {
        LoginActivity login = c.get();
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        // The login has to finish and also set registerJni; newProcess cleared that flag, so only
        // this login can set it.
        waitFor(() -> login.isFinishing() && MyApplication.registerJni);
        // Destroying the controller does what Android would do with the finished screen, so it
        // cannot linger into later steps.
        c.destroy();
    }
}
