/*
 * Confirmation dialog whose message is set with setAlertContent. Cancel always dismisses it; the
 * confirm button does only what the caller passes to setSure.
 */
package com.xc.hdscreen.novicamkit.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;

/**
 * 确认对话框：确定按钮(sure_logout)交给调用者，取消按钮(logout_cancel)关闭对话框
 */
public class LogoutDialog extends Dialog {

    private final TextView content;

    public LogoutDialog(Context context) {
        super(context);
        setContentView(R.layout.logout_dialog_layout);
        content = (TextView) findViewById(R.id.alert_content);
        findViewById(R.id.logout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setAlertContent(String text) {
        content.setText(text);
    }

    /**
     * The listener replaces any earlier one and does not dismiss the dialog by itself, so the
     * caller closes it when needed.
     */
    public void setSure(View.OnClickListener listener) {
        findViewById(R.id.sure_logout).setOnClickListener(listener);
    }
}
