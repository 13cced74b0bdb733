package com.xc.hdscreen.novicamkit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivityTest;
import com.xc.hdscreen.novicamkit.bean.LocalDevice;
import com.xc.hdscreen.novicamkit.ui.fragment.PrewVideoFragment;
import com.xc.hdscreen.novicamkit.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.novicamkit.ui.player.PlayerRig;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class LocalePlayerActivityTest {

    @Test
    public void aDeviceFoundOnTheNetworkPlaysInTheLiveView() throws Exception {
        PlayerRig rig = new PlayerRig();
        NativeMediaPlayer.addDevice("L1", "{name:'attic',model:'1001',channels:1,streams:1}");
        LocalDevice found = LocalDevice.parse(new JSONObject("{device_id:'L1',device_name:'attic',model:'1001',ip:'192.168.1.30',port:9000}"));
        LocalePlayerActivity.startLocalePlayerActivity(Robolectric.buildActivity(BaseActivityTest.Host.class).setup().get(), found);
        LocalePlayerActivity player = (LocalePlayerActivity) rig.app.follow();
        PrewVideoFragment live = (PrewVideoFragment) player.getSupportFragmentManager().findFragmentById(R.id.locale_content);
        FrameLayoutScreenView screens = (FrameLayoutScreenView) live.getView().findViewById(R.id.screen_frame);
        assertTrue(rig.app.waitFor(() -> screens.isChoosePlaying()));
        assertEquals(1, screens.getScreenSize());
        assertEquals(View.GONE, player.findViewById(R.id.title_right_img).getVisibility());
    }
}
