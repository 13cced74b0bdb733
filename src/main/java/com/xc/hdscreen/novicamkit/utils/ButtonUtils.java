/*
 * Debounces clicks across the app through static state: a click is fast only if it has the same
 * view id as the previous click and comes less than 1000 ms later.
 */
package com.xc.hdscreen.novicamkit.utils;

/**
 * 防止按钮在短时间内被重复点击
 */
public class ButtonUtils {

    private static final long INTERVAL = 1000;
    private static long lastClickTime;
    private static int lastViewId = -1;

    public static synchronized boolean isFastDoubleClick(int viewId) {
        long now = System.currentTimeMillis();
        boolean fast = viewId == lastViewId && now - lastClickTime < INTERVAL;
        // Updated even for rejected clicks: taps at 0, 900 and 1800 ms return false, true, true.
        lastClickTime = now;
        lastViewId = viewId;
        return fast;
    }
}
