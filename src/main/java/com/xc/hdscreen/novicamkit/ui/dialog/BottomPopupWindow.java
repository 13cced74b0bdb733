package com.xc.hdscreen.novicamkit.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;

/**
 * 摇一摇搜索结果：底部弹出，显示搜索到的设备数量
 */
public class BottomPopupWindow extends PopupWindow {

    private final Activity activity;
    private final TextView text;

    public BottomPopupWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.bottom_popup_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        text = (TextView) getContentView().findViewById(R.id.shake_device_text);
    }

    public void setShakeHasDeviceClickListener(View.OnClickListener listener) {
        text.setOnClickListener(listener);
    }

    public void setShakeDeviceText(String count) {
        text.setText(activity.getString(R.string.find_num_dev, Integer.parseInt(count)));
    }
}
