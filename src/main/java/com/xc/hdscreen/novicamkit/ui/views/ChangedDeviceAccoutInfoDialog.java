/*
 * Shows a title-less, centered dialog with account and password fields for a device. Cancel
 * dismisses it, while the complete button does nothing until a caller attaches a listener with
 * setCompleteOnClickListener. That listener can read the device id from the button's tag and the
 * typed text through the getters. clear empties both fields and the tag so the dialog can be
 * reused for another device.
 */
package com.xc.hdscreen.novicamkit.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;

public class ChangedDeviceAccoutInfoDialog extends Dialog {
    private TextView titleTextView;
    private EditText accountEditText;
    private EditText passwordEditText;
    private TextView cancel;
    private TextView complete;

    public ChangedDeviceAccoutInfoDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, since Android rejects
        // window feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.changed_device_password_dialog_layout);
        titleTextView = (TextView) findViewById(R.id.title);
        accountEditText = (EditText) findViewById(R.id.account);
        passwordEditText = (EditText) findViewById(R.id.password);
        cancel = (TextView) findViewById(R.id.cancel);
        complete = (TextView) findViewById(R.id.complete);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangedDeviceAccoutInfoDialog.this.dismiss();
            }
        });
        // The width wraps the content, the window is centered, and the default dialog background
        // is replaced with a transparent one.
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        win.setBackgroundDrawableResource(android.R.color.transparent);
    }
    private int ID;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * Overloads Dialog.setTitle with a String and writes to the layout's own title view; null or
     * empty input keeps the previous text.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
    }

    /**
     * Null or empty ids are ignored, so a tag set earlier stays on the button.
     */
    public void setDeviceId(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            complete.setTag(deviceId);
        }
    }

    public String getInputAccount() {
        return accountEditText.getText().toString();
    }

    public void requestInputAccountFocus() {
        accountEditText.requestFocus();
    }

    public void requestInputPasswordFocus() {
        passwordEditText.requestFocus();
    }

    public String getInputPassword() {
        return passwordEditText.getText().toString();
    }

    public void setCompleteOnClickListener(View.OnClickListener clickListener) {
        complete.setOnClickListener(clickListener);
    }

    public void clear() {
        accountEditText.setText("");
        passwordEditText.setText("");
        complete.setTag("");
    }
}
