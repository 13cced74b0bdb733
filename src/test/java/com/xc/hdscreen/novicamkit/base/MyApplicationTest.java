/*
 * Checks that Robolectric builds MyApplication from the manifest and that the application creates
 * its folders under external storage. Also checks how the "itemchoose" entry in the "string_cache"
 * preferences changes the offsets reported by getLocalZoom and getDST.
 */
package com.xc.hdscreen.novicamkit.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.manage.LocaleFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsFromTheManifestAndMakesTheAppFolders() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        File root = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertEquals(new File(root, "userPicCache").getPath(),
                LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_USER_ICON_PATH));
        assertTrue(new File(root, "downloadFile/downSuccess").isDirectory());
    }

    @Test
    public void summerTimeChoiceShiftsTheZoneOffset() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // With the zone at GMT+8 (28800 s), "+30" expects 30600 s, 28800 plus 30 minutes, and
        // "-60" expects 25200 s, one hour less.
        for (String[] c : new String[][]{{"+30", "30600"}, {"-60", "25200"}}) {
            app.getSharedPreferences("string_cache", Context.MODE_PRIVATE).edit()
                    .putString("itemchoose", c[0]).commit();
            // onCreate runs again after each commit so the application reads the newly saved
            // choice.
            app.onCreate();
            assertEquals(Integer.parseInt(c[1]), app.getLocalZoom());
        }

        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        app.getSharedPreferences("string_cache", Context.MODE_PRIVATE).edit().remove("itemchoose").commit();
        // With the choice removed, the Europe/Berlin zone is expected to give 3600000 ms, a
        // one-hour shift.
        assertEquals(3600000, app.getDST());
    }
}
