/*
 * Serializable pair of a device id and display name for a device that has alarm events; both are
 * stored as given and stay null until set.
 */
package com.xc.hdscreen.novicamkit.bean;

import java.io.Serializable;

/**
 * 有报警事件的设备
 */
public class EventDeviceList implements Serializable {

    private static final long serialVersionUID = 1L;
    private String device_id;
    private String device_name;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }
}
