/*
 * Shows short or custom-length toasts; a null context shows nothing.
 */
package com.xc.hdscreen.novicamkit.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void ToastMessage(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int duration) {
        if (context != null) {
            // A null message is shown as empty text.
            Toast.makeText(context, msg == null ? "" : msg, duration).show();
        }
    }
}
