/*
 * Checks the guide that the first opening of the device manager starts from the main screen. The
 * guide shows four pictures in turn; tapping each step's view moves to the next, and the fourth
 * tap finishes it. A second opening of the device manager after switching tabs starts no activity,
 * so the guide appears once.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.DevCloud.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerDemoActivityTest {

    @Test
    public void theFirstOpeningOfTheDeviceManagerShowsTheFourStepGuideOnce() {
        signIn("ann");
        AppRunner app = new AppRunner();
        Activity main = app.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.dev_manager).performClick();
        Activity guide = app.follow();
        assertEquals(DeviceManagerDemoActivity.class, guide.getClass());
        // steps[i] is the view tapped to leave step i; pictures[i] is the image shown while on
        // that step.
        int[] steps = {R.id.demo1, R.id.demo2, R.id.demo3, R.id.demo4};
        int[] pictures = {R.drawable.device_demo1, R.drawable.device_demo2, R.drawable.device_demo3, R.drawable.device_demo4};
        for (int i = 0; i < 4; i++) {
            // The picture is checked before the tap, because the tap moves on to the next one.
            assertEquals(pictures[i], shadowOf(((ImageView) guide.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
            guide.findViewById(steps[i]).performClick();
        }
        assertTrue(guide.isFinishing());

        // Switching to the preview tab and back opens the device manager a second time.
        main.findViewById(R.id.prew_video).performClick();
        main.findViewById(R.id.dev_manager).performClick();
        // Nothing is started this time, so the guide is not shown again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
