/*
 * Checks that the screen for menu item R.id.vr plays one channel only: with a fisheye and a plain
 * camera both ticked in the chooser, the vr_screen grid keeps one screen and one player config,
 * and they belong to the hall camera.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.novicamkit.ui.player.PlayerRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanoramicVRFragmentTest {

    @Test
    public void theChosenFisheyePlaysInOneScreen() {
        PlayerRig rig = new PlayerRig();
        rig.camera("F1", "hall", "IPC_5", "1005", 1, 1);
        rig.camera("C1", "porch", "IPC", "1001", 1, 1);
        PanoramicVRFragment vr = rig.show(R.id.vr);
        FrameLayoutScreenView screen = (FrameLayoutScreenView) vr.getView().findViewById(R.id.vr_screen);
        // Both rows are ticked, so the single-screen result below shows that the second choice is
        // dropped rather than added.
        rig.add(screen, 0, "hall  CH1", "porch  CH1");
        assertTrue(rig.app.waitFor(() -> screen.isChoosePlaying()));
        assertEquals(1, screen.getScreenSize());
        assertEquals("hall", screen.getPlayerConfig().getItem().getInfo().getDeviceName());
        assertEquals(1, screen.getmPlayerConfigs().size());
    }
}
