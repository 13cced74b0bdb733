/*
 * Serializable record for a directly connected device: an identifier, type, IP and port, a name, a
 * login, and a channel count. It only stores values and applies no defaults, so the ints start at
 * 0 and the Strings at null until set.
 */
package com.xc.hdscreen.novicamkit.bean;

import java.io.Serializable;

/**
 * 直连(RTSP/IP)设备，保存在本地数据库
 */
public class RtspDeviceInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The only identifier field; nothing here creates or checks it.
     */
    private String uuid;
    private String deviceType;
    private String deviceIp;
    private String deviceName;
    private String userName;
    /**
     * Stored as given and serialized with the rest of the object.
     */
    private String userPwd;
    /**
     * Nothing ties this count to a list or a range.
     */
    private int deviceChannels;
    private int devicePort;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public int getDeviceChannels() {
        return deviceChannels;
    }

    public void setDeviceChannels(int deviceChannels) {
        this.deviceChannels = deviceChannels;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public void setDevicePort(int devicePort) {
        this.devicePort = devicePort;
    }
}
