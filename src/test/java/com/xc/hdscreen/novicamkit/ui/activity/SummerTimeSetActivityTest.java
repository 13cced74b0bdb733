/*
 * Picks a summer-time offset of sixty minutes on its screen, reached from the "mine" screen, and
 * checks that it is saved as "+60". A second MyApplication.onCreate() then shows the app's local
 * zone offset moved by an hour from the next start.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.ui.activity.Screens.fromMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.MyApplication;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import cloudstub.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SummerTimeSetActivityTest {

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @Before
    public void setUp() {
        Screens.reset();
    }

    @Test
    public void theChosenOffsetIsSavedAndShiftsTheZoneFromTheNextStart() {
        SummerTimeSetActivity screen = fromMine(R.id.sum_set, SummerTimeSetActivity.class);
        screen.findViewById(R.id.sixty).performClick();
        // The title's right text saves the choice and closes the screen straight away, with no
        // wait for the cloud.
        screen.findViewById(R.id.title_right_text).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("+60", StringCache.getInstance().queryCache("itemchoose", ""));

        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // A second onCreate stands for the next app start, which reads the saved offset.
        app.onCreate();
        // Seconds from UTC plus 3600 for the 60 minutes: a zone at UTC+8 gives 28800 + 3600 =
        // 32400.
        assertEquals(TimeZone.getDefault().getRawOffset() / 1000 + 3600, app.getLocalZoom());
    }
}
