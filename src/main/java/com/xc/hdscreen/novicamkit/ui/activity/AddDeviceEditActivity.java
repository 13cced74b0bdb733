/*
 * Shows the serial number from the Intent and collects a device name. It then asks
 * DeviceControllerManager to bind, using the serial and the device login from the deviceid,
 * device_username and device_password extras. The answer comes back as the bind broadcast
 * registered through getActions, and action closes the progress dialog and reacts to the result
 * code.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.manage.DeviceControllerManager;
import com.xc.hdscreen.novicamkit.manage.GroupManager;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 给设备起名字，然后用序列号和设备的账号密码把它绑定到本账号
 */
public class AddDeviceEditActivity extends BaseActivity {

    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_edit);
        final Intent i = getIntent();
        TitleView title = (TitleView) findViewById(R.id.title);
        title.setTitle(R.string.add_device);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.device_serial)).setText(getString(R.string.serial_text_format,
                i.getStringExtra("deviceid")));
        name = (EditText) findViewById(R.id.device_name);
        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed first, so a name of only spaces counts as empty and no
                // request is sent.
                String deviceName = name.getText().toString().trim();
                if (TextUtils.isEmpty(deviceName)) {
                    ToastUtils.ToastMessage(AddDeviceEditActivity.this, getString(R.string.content_null));
                    return;
                }
                // The dialog stays up until the bind broadcast reaches action, which dismisses it
                // whatever the result.
                showProgressDialog();
                DeviceControllerManager.getInstance().bindDevice(i.getStringExtra("deviceid"),
                        i.getStringExtra("device_username"), i.getStringExtra("device_password"), deviceName);
            }
        });
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.freeip.binddevice");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        dismissProgressDialog();
        // The result code travels as an int extra; if it is missing, the default -1 falls through
        // to the generic network message.
        int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
        if (result == 200) {
            // After a successful bind, the device list is fetched again with cate_id 0, page 0 and
            // type 1, so screens listening for the group-device broadcast can refresh. This screen
            // closes without waiting for that reply.
            GroupManager.getInstance().getGroupDevice(0, 0, 1);
            finish();
        } else if (result == 401) {
            // For 401, the server's msg is read from the nested Bundle under responseDatakey,
            // matching what GroupManager.refused puts there.
            ToastUtils.ToastMessage(this, intent.getBundleExtra("responseDatakey").getString("responseDatakey"));
        } else {
            ToastUtils.ToastMessage(this, getString(R.string.intent_or_web));
        }
    }
}
