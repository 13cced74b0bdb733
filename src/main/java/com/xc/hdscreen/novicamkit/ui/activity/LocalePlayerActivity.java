/*
 * Plays video from one local device. startLocalePlayerActivity puts the device into the launching
 * intent. onCreate reads it back, converts it with item2EqupInfo and passes it as the "sndevice"
 * argument to the fragment registered under LOCALE_PLAYER_FG. addFragment registers that fragment
 * as PrewVideoFragment, and getFramentLayoutID places it in R.id.locale_content. When no device
 * arrives, the screen closes instead.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.LocalDevice;
import com.xc.hdscreen.novicamkit.ui.fragment.PrewVideoFragment;
import com.xc.hdscreen.novicamkit.utils.LogUtil;

public class LocalePlayerActivity extends BaseActivity {

    private static final String LOCALE_PLAYER_FG = "locale_player_fg";
    private LocalDevice localDevice;

    public static void startLocalePlayerActivity(Context ctx, LocalDevice device) {
        // A null context or device does nothing, with no error.
        if (ctx != null && device != null) {
            Intent i = new Intent(ctx, LocalePlayerActivity.class);
            i.putExtra("LocalDevice", device);
            ctx.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locale_player);
        Intent i = this.getIntent();
        if (i != null && i.hasExtra("LocalDevice")) {
            localDevice = i.getParcelableExtra("LocalDevice");
        }

        // Covers both a missing extra and a null one.
        if (localDevice == null) {
            finish();
        } else {
            LogUtil.debugLog("localeplayer##play after device = %s", localDevice);
            Bundle data = new Bundle();
            data.putSerializable("sndevice", localDevice.item2EqupInfo());
            showFragment(LOCALE_PLAYER_FG, data);
        }

    }

    @Override
    public boolean hasFragment() {
        return true;
    }

    @Override
    public int getFramentLayoutID(String key) {
        return R.id.locale_content;
    }

    @Override
    public void addFragment() {
        super.addFragment();
        // The key must be the same one onCreate passes to showFragment.
        addFragment(LOCALE_PLAYER_FG, PrewVideoFragment.class);
    }
}
