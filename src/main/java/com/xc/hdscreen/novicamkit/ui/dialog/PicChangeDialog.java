/*
 * Three-button dialog: cancel dismisses it, while the camera and picture buttons run whatever
 * listeners the caller attaches. Neither of those two closes the dialog on its own.
 */
package com.xc.hdscreen.novicamkit.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.xc.hdscreen.novicamkit.R;

/**
 * 更换头像：拍照或从图库选择
 */
public class PicChangeDialog extends Dialog {

    public PicChangeDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.pic_change_dialog_layout);
        findViewById(R.id.pic_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setCameraClick(View.OnClickListener listener) {
        findViewById(R.id.icon_camera).setOnClickListener(listener);
    }

    public void setPitureClick(View.OnClickListener listener) {
        findViewById(R.id.choose_picture).setOnClickListener(listener);
    }
}
