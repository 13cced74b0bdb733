/*
 * Runs a LAN search through the native player and shows the results using SearchResultActivity's
 * list and tap handling. onCreate lets the parent build the screen, retitles it, and starts a
 * background thread that parses the JSON from JniGetLocalDevices into LocalDevice objects. The
 * finished list is handed to show on the UI thread, with a toast when nothing was found.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.bean.LocalDevice;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备重置后再搜索一次局域网，列出搜到的设备
 */
public class SearchDeviceActivity extends SearchResultActivity {

    public static void startSearchActivity(Context ctx, String wifi, String wifiPwd, String wifiType) {
        Intent intent = new Intent(ctx, SearchDeviceActivity.class);
        intent.putExtra("wifi", wifi);
        intent.putExtra("wifiPwd", wifiPwd);
        intent.putExtra("wifiType", wifiType);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setTitle(R.string.search_device);
        showProgressDialog();
        // The native search runs off the main thread; the UI is touched only inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<LocalDevice> found = new ArrayList<LocalDevice>();
                String devices = NativeMediaPlayer.JniGetLocalDevices();
                try {
                    // An empty or null result counts as no devices; {"devices":[...]} with two
                    // valid entries gives two rows.
                    JSONArray array = TextUtils.isEmpty(devices) ? new JSONArray()
                            : new JSONObject(devices).getJSONArray("devices");
                    for (int i = 0; i < array.length(); i++) {
                        LocalDevice device = LocalDevice.parse(array.optJSONObject(i));
                        // Entries for which parse returns null are skipped instead of stopping the
                        // loop.
                        if (device != null) {
                            found.add(device);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        show(found);
                        if (found.isEmpty()) {
                            ToastUtils.ToastMessage(SearchDeviceActivity.this, getString(R.string.findnodevice));
                        }
                    }
                });
            }
        }).start();
    }
}
