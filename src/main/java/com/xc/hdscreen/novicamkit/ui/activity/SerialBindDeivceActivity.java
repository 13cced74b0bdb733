/*
 * Collects a device serial, login account and password, then hands them to the next setup screen.
 * Callers start it through the static launcher, which packs a prefill serial, a start mode, an IP
 * and a port into intent extras, and onCreate reads them back under the same keys. When the commit
 * button is pressed, onClick checks the three fields. A start mode of 2 opens
 * AddDeviceEditActivity; any other mode opens SelectWifiActivity along with the stored IP and
 * port.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;

public class SerialBindDeivceActivity extends BaseActivity implements View.OnClickListener {

    private EditText serial;
    private EditText account;
    private EditText password;

    /**
     * Defaults to 2, the add-device mode, and onCreate reads the extra with the same default, so a
     * launch without a mode behaves the same way.
     */
    private int startMode = 2;
    private String localIp = "";
    private int localPort = 0;

    public static void startSerialBindDeivceActivity(Context context, String defText, int startMode, String localIp,
            int devicePort) {
        // A null prefill becomes "", which onCreate treats as having no prefill, so the serial
        // field stays editable.
        if (null == defText) {
            defText = "";
        }
        Intent intent = new Intent(context, SerialBindDeivceActivity.class);
        intent.putExtra("defText", defText);
        intent.putExtra("startMode", startMode);
        intent.putExtra("localIp", localIp);
        intent.putExtra("devicePort", devicePort);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_bind_deivce);
        Intent i = getIntent();
        startMode = i.getIntExtra("startMode", 2);
        localIp = i.getStringExtra("localIp");
        localPort = i.getIntExtra("devicePort", 0);
        TitleView titleView = (TitleView) findViewById(R.id.reg_title);
        // Mode 2 is the add-device flow, and every other value uses the device-info title; onClick
        // makes the same choice when it picks the next screen.
        if (startMode == 2) {
            titleView.setTitle(R.string.add_device);
        } else {
            titleView.setTitle(R.string.device_info_title);
        }
        titleView.setLeftButtonOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        serial = (EditText) findViewById(R.id.serial_input);
        account = (EditText) findViewById(R.id.device_account_input);
        password = (EditText) findViewById(R.id.device_password_input);
        findViewById(R.id.commit).setOnClickListener(this);
        if (i != null && i.hasExtra("defText")) {
            String defText = i.getStringExtra("defText");
            if (!TextUtils.isEmpty(defText)) {
                // A prefill of 13 characters is used as it is. A longer one keeps only its last 14
                // characters: for a 20-character string, that is indexes 6 to 19. The field is
                // then locked so the scanned serial can't be edited.
                if ((defText != null) && (defText.length() > 12)) {
                    String realDeviceId = "";
                    if (defText.length() == 13) {
                        realDeviceId = defText;
                    } else {
                        realDeviceId = defText.substring(defText.length() - 14, defText.length());
                    }
                    serial.setText(realDeviceId);
                    serial.setSelection(realDeviceId.length());
                    serial.setEnabled(false);
                } else if ((defText != null) && (defText.length() < 13)) {
                    Toast.makeText(this, R.string.lengthError, Toast.LENGTH_SHORT).show();
                }
            }
        }
        System.out.print("111111111111111111111");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.commit:
            // Fields are trimmed before checking, so input made only of spaces counts as empty.
            String serialStr = serial.getText().toString().trim();
            String accountStr = account.getText().toString().trim();
            String passwordStr = password.getText().toString().trim();
            // The fields are checked in the order serial, account, password. Only the first empty
            // one gets a toast and focus, and break stops the click there.
            if (TextUtils.isEmpty(serialStr)) {
                Toast.makeText(this, R.string.input_serial, Toast.LENGTH_SHORT).show();
                serial.requestFocus();
                break;
            } else if (TextUtils.isEmpty(accountStr)) {
                Toast.makeText(this, R.string.input_device_account, Toast.LENGTH_SHORT).show();
                account.requestFocus();
                break;
            } else if (TextUtils.isEmpty(passwordStr)) {
                Toast.makeText(this, R.string.input_device_password, Toast.LENGTH_SHORT).show();
                password.requestFocus();
                break;
            } else {
                if (startMode == 2) {
                    Intent i = new Intent(this, AddDeviceEditActivity.class);
                    // The two target screens use different extra keys ("deviceid" here, "deviceId"
                    // below), so each key must match what its receiver reads.
                    i.putExtra("deviceid", serialStr);
                    i.putExtra("device_username", accountStr);
                    i.putExtra("device_password", passwordStr);
                    startActivity(i);
                } else {
                    Intent inte = new Intent(this, SelectWifiActivity.class);
                    inte.putExtra("localIp", localIp);
                    inte.putExtra("localPort", localPort);
                    inte.putExtra("deviceId", serialStr);
                    inte.putExtra("device_username", accountStr);
                    inte.putExtra("device_password", passwordStr);
                    startActivity(inte);
                }
                // This screen closes after either hand-off, so Back from the next screen skips it.
                finish();
                break;
            }
        default:
            break;
        }
    }
}
