package com.xc.hdscreen.novicamkit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.MyApplication;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import cloudstub.CloudServer;

/** What the account screens' tests share: a clean start, waiting for replies, following the app to its next screen. */
final class Screens {

    private Screens() {
    }

    /**
     * A clean cloud and no sign-in left in memory by an earlier test of this JVM.
     */
    static void reset() {
        CloudServer.reset();
        MyApplication.registerJni = false;
        NativeMediaPlayer.JniAppExit();
        StringCache.getInstance().saveBusinessDate("userInfo", null);
    }

    /** Runs the main looper until cond holds: the cloud's replies come from okhttp's threads. */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen the app started last, which must be cls, created from the Intent the app built. */
    static <T extends Activity> T opened(Class<T> cls) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** A row of the "mine" screen, clicked: the screen it opens. */
    static <T extends Activity> T fromMine(int row, Class<T> cls) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        if (row == R.id.about_me) {
            com.xc.hdscreen.novicamkit.base.Action.startUserMessageActivity(app, "");
        } else if (row == R.id.version_look) {
            com.xc.hdscreen.novicamkit.base.Action.startCheckVersionActivity(app);
        } else if (row == R.id.suggest) {
            com.xc.hdscreen.novicamkit.base.Action.startSuggestionActivity(app);
        }
        return opened(cls);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs in through the login screen, which registers with the native library and closes. */
    static void logIn(String user, String password) {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = c.get();
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        waitFor(() -> login.isFinishing() && MyApplication.registerJni);
        c.destroy();
    }
}
