/*
 * Wraps a full-width PopupWindow that shows the shake-search result text. Callers attach the
 * text's click listener, set the device count, and show or dismiss the popup through pass-through
 * methods.
 */
package com.xc.hdscreen.novicamkit.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;

/**
 * 摇一摇搜索结果：底部弹出，显示搜索到的设备数量。
 * 包着一个PopupWindow而不继承它：PopupWindow还有showAtLocation(IBinder,…)，调用处传入的
 * findViewById(…)会让两个重载都适用。
 */
public class BottomPopupWindow {

    private final Activity activity;
    private final PopupWindow window;
    private final TextView text;

    public BottomPopupWindow(Activity activity) {
        this.activity = activity;
        window = new PopupWindow(LayoutInflater.from(activity).inflate(R.layout.bottom_popup_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The text view is looked up once here and reused by the listener and text setters.
        text = (TextView) window.getContentView().findViewById(R.id.shake_device_text);
    }

    public void setShakeHasDeviceClickListener(View.OnClickListener listener) {
        text.setOnClickListener(listener);
    }

    public void setShakeDeviceText(String count) {
        // count is parsed as a decimal int for find_num_dev, so "3" is formatted as 3. Null or
        // non-numeric text throws NumberFormatException.
        text.setText(activity.getString(R.string.find_num_dev, Integer.parseInt(count)));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }
}
