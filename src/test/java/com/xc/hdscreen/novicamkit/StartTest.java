/*
 * Starts the app from its launch intent and checks what MainActivity shows in three cases: with
 * nothing saved, with a saved account, and with CloudServer stopped. CloudServer starts once for
 * the class and is reset before each test. launchUntilMain waits for MainActivity with a content
 * fragment before any check is made.
 */
package com.xc.hdscreen.novicamkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.base.AppContext;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.ui.fragment.PrewVideoFragment;
import com.xc.hdscreen.novicamkit.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudServer;
import cloudstub.CloudState;

/** The app's start from the launcher, as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A new runner per test, since JUnit creates a new instance of the class for each test method.
     */
    private final AppRunner app = new AppRunner();

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @Before
    public void clean() {
        CloudServer.reset();
    }

    private MainActivity launchUntilMain() {
        app.launch();
        // The content-fragment check keeps the tests from reading views before getContentFragment
        // returns a fragment.
        assertTrue(app.waitFor(() -> app.top() instanceof MainActivity
                && ((MainActivity) app.top()).getContentFragment() != null));
        return (MainActivity) app.top();
    }

    private static String menuUserName(Activity main) {
        return ((TextView) main.findViewById(R.id.user_name)).getText().toString();
    }

    @Test
    public void withNothingSavedItOpensTheMenuAndAnEmptyLiveView() {
        MainActivity main = launchUntilMain();
        assertEquals("localhost", AppContext.reginPlatform);
        assertTrue(main.getContentFragment() instanceof PrewVideoFragment);
        assertFalse(((FrameLayoutScreenView) main.findViewById(R.id.screen_frame)).isPlaying());
        assertEquals(main.getString(R.string.please_login), menuUserName(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.none_img).getVisibility());
        assertEquals(main.getString(R.string.version, "1.0"),
                ((TextView) main.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void aSavedAccountSignsInRegistersAndShowsItsNickname() {
        // The cloud account and the user name, password and islogin values saved in StringCache
        // are all in place before launch, so start-up finds a saved account. The nickname set here
        // is what the menu is expected to show.
        CloudState.addAccount("ann", "secret1").nickname = "Ann";
        StringCache.getInstance().addCache("user_name", "ann");
        StringCache.getInstance().addCache("password", "secret1");
        StringCache.getInstance().saveBooleanPreference("islogin", true);

        MainActivity main = launchUntilMain();
        // The nickname is waited for on its own, since the main screen can be up before the name
        // arrives.
        assertTrue(app.waitFor(() -> "Ann".equals(menuUserName(main))));
        // A condition that is already true still runs one round of idling and follow, so any
        // activity started since is built before activities are counted.
        assertTrue(app.waitFor(() -> true));
        // Exactly one MainActivity that is not finishing: start-up left no second one open.
        assertEquals(1, app.unfinished(MainActivity.class));
        assertTrue(NativeMediaPlayer.isAppInit());
        assertEquals("ann", NativeMediaPlayer.getUser());
    }

    @Test
    public void withTheCloudDownItSaysSoAndStillOpensTheMainScreen() {
        StringCache.getInstance().saveBooleanPreference("islogin", true);
        // The stop sits inside try, so finally restarts the server even when an assertion fails,
        // leaving it up for the other tests.
        CloudServer.stop();
        try {
            launchUntilMain();
            assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.system_error)));
            // The failed sign-in clears the saved islogin flag.
            assertFalse(StringCache.getInstance().getBooleanPreference("islogin"));
        } finally {
            CloudServer.start();
        }
    }
}
