/*
 * Holds the alarmOn flag read from a JSON parameter reply; parseParam fills this instance and
 * returns it so calls can be chained.
 */
package com.xc.hdscreen.novicamkit.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 设备参数(get_param的应答)
 */
public class DeviceNativeInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private boolean alarmOn;

    public boolean isAlarmOn() {
        return alarmOn;
    }

    public DeviceNativeInfo parseParam(String json) {
        try {
            // A missing key reads as false; malformed JSON is caught and leaves alarmOn unchanged.
            alarmOn = new JSONObject(json).optBoolean("alarmOn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return "DeviceNativeInfo{alarmOn=" + alarmOn + "}";
    }
}
