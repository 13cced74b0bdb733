package com.xc.hdscreen.novicamkit.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocaleFileManagerTest {

    @Test
    public void initCreatesTheAppFoldersUnderTheAppName() {
        Application app = RuntimeEnvironment.getApplication();
        LocaleFileManager.getInstance().init(app);

        File root = new File(Environment.getExternalStorageDirectory(), "NoviCamKit");
        assertEquals(new File(root, "userPicCache").getPath(),
                LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_USER_ICON_PATH));
        assertTrue(new File(root, "downloadFile/downSuccess").isDirectory());
        assertTrue(new File(root, "postfile").isDirectory());
    }
}
