/*
 * Plays one device logged in by serial number, passed as the "sndevice" EqupInfo. onCreate clears
 * the saved view-state keys, then opens the panoramic view for "IPC_5" devices or the live preview
 * otherwise. showFg swaps in a new fragment for a tag, each one given the same device in its
 * arguments.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.EqupInfo;
import com.xc.hdscreen.novicamkit.ui.fragment.PanoramicVRFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.PlaybackFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.PrewVideoFragment;
import com.xc.hdscreen.novicamkit.utils.StringCache;

/**
 * 用序列号登录的一台设备：直播、回放，鱼眼设备(IPC_5)的全景画面。Intent带"sndevice"(EqupInfo)
 */
public class SNLoginActivity extends BaseActivity {

    private EqupInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sn_login);
        info = (EqupInfo) getIntent().getSerializableExtra("sndevice");
        // 上一台设备保存的画面状态不带过来
        for (String key : new String[]{"mpage", "mScreenPosition", "mscreenNum", "configsplay"}) {
            StringCache.getInstance().saveBusinessDate(key, null);
        }
        // Any other detail type, including null, falls to preview, since the constant is on the
        // left of equals.
        showFg("IPC_5".equals(info.getDeviceDetatilType()) ? "vr_fg_tag" : "preview_fg_tag");
    }

    /**
     * 换成tag对应的界面，每次新建，由它从StringCache恢复画面状态
     */
    public void showFg(String tag) {
        // Any tag other than the playback or VR tag gives the preview fragment.
        Fragment f = "play_back_fg_tag".equals(tag) ? new PlaybackFragment()
                : "vr_fg_tag".equals(tag) ? new PanoramicVRFragment() : new PrewVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("sndevice", info);
        f.setArguments(args);
        // replace drops the current fragment. commitAllowingStateLoss lets the switch go through
        // even after the activity state has been saved, where commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.sn_content, f, tag).commitAllowingStateLoss();
    }
}
