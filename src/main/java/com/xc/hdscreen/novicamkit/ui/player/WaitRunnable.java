/*
 * Tracks readiness of one device's playback setup through three flags and lets a subclass supply
 * the work to run through workContent. The session and stream-info flags can only be switched on,
 * and isRunn reports true once both are. The message and error hooks do nothing or return false
 * unless a subclass overrides them.
 */
package com.xc.hdscreen.novicamkit.ui.player;

import com.xc.hdscreen.novicamkit.bean.JniResponseBean;
import com.xc.hdscreen.novicamkit.utils.LogUtil;

public abstract class WaitRunnable {
    private boolean isRunnSession = false;
    private boolean isRunnStreamInfo = false;
    private boolean isCreatePlayer = false;
    private String deviceId = "";

    public WaitRunnable() {
        deviceId = "";
    }

    public WaitRunnable(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isCreatePlayer() {
        return isCreatePlayer;
    }

    public void setCreatePlayer(boolean createPlayer) {
        isCreatePlayer = createPlayer;
    }

    public void setSession() {
        isRunnSession = true;
    }

    public boolean isCreateSession() {
        return isRunnSession;
    }

    public void setStreamInfo() {
        isRunnStreamInfo = true;
    }

    public boolean isHasStreamInfo() {
        return isRunnStreamInfo;
    }

    /**
     * Both setSession and setStreamInfo must have been called; calling only one of them leaves
     * this false.
     */
    public boolean isRunn() {
        return isRunnSession && isRunnStreamInfo;
    }

    public void runError() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Runs workContent synchronously between two debug logs; the step number is only logged, and
     * the result is always false.
     */
    public boolean runWork(int step) {
        LogUtil.debugLog("PlayerQueueWaitThread##runWork start workContent step = %d", step);
        workContent();
        LogUtil.debugLog("PlayerQueueWaitThread##runWork stop workContent step = %d", step);
        return false;
    }

    public boolean isShouldMsg(JniResponseBean msg) {
        return false;
    }

    public boolean runMsgCallback(JniResponseBean msg, int step) {
        return false;
    }

    public void error() {
    }

    public abstract void workContent();


}
