/*
 * Collects a Wi-Fi name and password and sends them to a device through
 * NativeMediaPlayer.JniSetDeviceWifi. The device is addressed by the launching Intent's extras
 * "localIp", "localPort", "deviceId", "device_username" and "device_password". onCreate wires the
 * title back button and the next button. send checks the input, shows the progress dialog and
 * makes the native call on a new thread. It then returns to the UI thread to dismiss the dialog
 * and either open the tips screen or show an error toast.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

/**
 * 局域网设备的Wi-Fi设置：输入Wi-Fi名字和密码，通过设备库发给设备("localIp":"localPort")，然后提示重置设备
 */
public class SelectWifiActivity extends BaseActivity {

    private EditText wifi;
    private EditText wifiPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_wifi);
        TitleView title = (TitleView) findViewById(R.id.title);
        title.setTitle(R.string.wifi_setup);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wifi = (EditText) findViewById(R.id.wifi_name);
        wifiPwd = (EditText) findViewById(R.id.wifi_pwd);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // The name is trimmed so an entry of only spaces counts as empty; the password is passed
        // exactly as typed, untrimmed.
        final String ssid = wifi.getText().toString().trim();
        final String pwd = wifiPwd.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            ToastUtils.ToastMessage(this, getString(R.string.content_null));
            return;
        }
        // An empty password selects the open "NONE" type and any other password selects "WPA2";
        // the same type is handed on to TipsActivity.
        final String type = TextUtils.isEmpty(pwd) ? "NONE" : "WPA2";
        final Intent i = getIntent();
        showProgressDialog();
        // The native call runs on a new thread, and its result is posted back with runOnUiThread
        // because the dialog, toast and activity start must happen on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing "localPort" extra becomes 0; the string extras are passed as read, so
                // an absent one arrives as null.
                final int r = NativeMediaPlayer.JniSetDeviceWifi(i.getStringExtra("localIp"), i.getIntExtra("localPort", 0),
                        i.getStringExtra("deviceId"), i.getStringExtra("device_username"),
                        i.getStringExtra("device_password"), ssid, pwd, type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Only a result of 0 counts as success; any other code shows
                        // username_error and keeps this screen open for another try.
                        if (r == 0) {
                            TipsActivity.startTipsActivity(SelectWifiActivity.this, ssid, pwd, type);
                            finish();
                        } else {
                            ToastUtils.ToastMessage(SelectWifiActivity.this, getString(R.string.username_error));
                        }
                    }
                });
            }
        }).start();
    }
}
