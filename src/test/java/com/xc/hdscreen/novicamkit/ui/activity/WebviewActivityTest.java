/*
 * Checks that two ways into the web view screen both load WebviewActivity.PAGE_URL, and that the
 * stub cloud really serves that address as HTML. The first way is the cloud-service terms, reached
 * from a bound camera's row in the device manager. The second is the menu's statistics item. Each
 * step clicks in the order the screens open, because app.follow() returns the activity that the
 * last click started.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.DevCloud.bound;
import static com.xc.hdscreen.novicamkit.DevCloud.clickRow;
import static com.xc.hdscreen.novicamkit.DevCloud.deviceManager;
import static com.xc.hdscreen.novicamkit.DevCloud.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import cloudstub.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    private final AppRunner app = new AppRunner();

    @Test
    public void theCloudServiceTermsOpenThePageTheCloudServes() throws Exception {
        // useS3 is set on the bound camera before deviceManager runs, so every screen opened from
        // its row reads it.
        bound(signIn("ann"), "IPC0000000001", "IPC", true).useS3 = true;
        Activity manager = deviceManager(app);
        clickRow((ListView) manager.findViewById(R.id.device_list), "cam IPC0000000001");
        app.follow().findViewById(R.id.cloud_service).performClick();
        app.follow().findViewById(R.id.service_txt).performClick();
        WebView page = app.follow().findViewById(R.id.webview);

        assertShowsTheCloudsPage(page);
    }

    @Test
    public void theMenusStatisticsOpenTheSamePage() throws Exception {
        // Starts the stub cloud and resets Screens before launching, so the HTTP request in the
        // shared assertion has a server to answer it.
        CloudServer.start();
        Screens.reset();
        Screens.launch(app).findViewById(R.id.dataStatis).performClick();
        assertShowsTheCloudsPage(app.follow().findViewById(R.id.webview));
    }

    /**
     * Makes two checks. First, the web view's shadow must record PAGE_URL as the last URL loaded.
     * Second, a real request to that URL must return 200 with an HTML content type, so a URL the
     * cloud does not serve fails even when the web view loaded it.
     */
    private static void assertShowsTheCloudsPage(WebView page) throws Exception {
        assertEquals(WebviewActivity.PAGE_URL, shadowOf(page).getLastLoadedUrl());
        HttpURLConnection c = (HttpURLConnection) new URL(WebviewActivity.PAGE_URL).openConnection();
        assertEquals(200, c.getResponseCode());
        // startsWith rather than equals lets a charset parameter follow the media type, as in
        // "text/html; charset=utf-8".
        assertTrue(c.getContentType().startsWith("text/html"));
    }
}
