/*
 * Serializable record for one saved capture. It ties the time-based file name to a tag, a device
 * name, a user and a device id.
 */
package com.xc.hdscreen.novicamkit.bean;

import java.io.Serializable;

/**
 * 一张截图或一段录像的缩略图记录。time同时是文件名(不含扩展名)，格式为"x_y!HH,mm,ss"，
 * 例如"thum_7!10,05,30"；以thum开头的是录像的缩略图。
 */
public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * A plain String; nothing here checks that it follows the "x_y!HH,mm,ss" pattern.
     */
    private String time;
    private String tag;
    private String dName;
    private String user;
    private String deviceId;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
