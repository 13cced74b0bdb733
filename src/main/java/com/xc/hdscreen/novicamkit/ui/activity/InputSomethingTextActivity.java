/*
 * Edits one name and saves it to the server. Kind 150 renames a device through setDeviceName; any
 * other kind renames a channel of that device through setChannelName. The static starters pack
 * title, tips, initial text, kind, device id and channel into the Intent and start this screen for
 * a result. When a 200 reply arrives in action, the trimmed text is returned as "input_something"
 * together with the channel, and the screen closes.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.manage.GroupManager;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入一个名字：kind为150时是设备名，否则是通道名；保存到云端后把"input_something"(和"channel")带回
 */
public class InputSomethingTextActivity extends BaseActivity {

    /**
     * The only kind value treated as a device name; a missing "kind" extra reads as 0 and takes
     * the channel path.
     */
    private static final int KIND_DEVICE_NAME = 150;
    private EditText input;
    private int kind;
    private String deviceId;
    private String channel;

    /**
     * Overload for device names, where no channel is needed; it passes a null channel.
     */
    public static void startInputSomethingTextActivityForResult(Activity activity, String title, String tips,
            String text, int kind, int requestCode, String deviceId) {
        startInputSomethingTextActivityForResult(activity, title, tips, text, kind, requestCode, deviceId, null);
    }

    public static void startInputSomethingTextActivityForResult(Activity activity, String title, String tips,
            String text, int kind, int requestCode, String deviceId, String channel) {
        Intent i = new Intent(activity, InputSomethingTextActivity.class);
        i.putExtra("title", title);
        i.putExtra("tips", tips);
        i.putExtra("text", text);
        i.putExtra("kind", kind);
        i.putExtra("deviceId", deviceId);
        i.putExtra("channel", channel);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_something);
        Intent i = getIntent();
        kind = i.getIntExtra("kind", 0);
        deviceId = i.getStringExtra("deviceId");
        channel = i.getStringExtra("channel");
        TitleView title = (TitleView) findViewById(R.id.title);
        title.setTitle(i.getStringExtra("title"));
        title.setTitleRightText(R.string.save);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        ((TextView) findViewById(R.id.tips)).setText(i.getStringExtra("tips"));
        input = (EditText) findViewById(R.id.input);
        input.setText(i.getStringExtra("text"));
    }

    private void save() {
        String name = input.getText().toString().trim();
        // Whitespace-only input trims to empty and is rejected before any request is sent.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.ToastMessage(this, getString(R.string.content_null));
            return;
        }
        showProgressDialog();
        if (kind == KIND_DEVICE_NAME) {
            GroupManager.getInstance().setDeviceName(deviceId, name);
        } else {
            GroupManager.getInstance().setChannelName(deviceId, channel, name);
        }
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.freeip.setdevicename");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        dismissProgressDialog();
        int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
        if (result == 200) {
            Intent data = new Intent();
            // Read from the field again when the reply arrives; the channel extra is echoed back
            // and is null for device names.
            data.putExtra("input_something", input.getText().toString().trim());
            data.putExtra("channel", channel);
            setResult(RESULT_OK, data);
            finish();
        } else if (result == 401) {
            // 401 shows the server message from the reply bundle; any other failure shows a
            // generic network message.
            ToastUtils.ToastMessage(this, intent.getBundleExtra("responseDatakey").getString("responseDatakey"));
        } else {
            ToastUtils.ToastMessage(this, getString(R.string.intent_or_web));
        }
    }
}
