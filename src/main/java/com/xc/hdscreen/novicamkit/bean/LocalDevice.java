/*
 * Reads one LAN search result into a Parcelable device and converts it into an EqupInfo for direct
 * playback. parse rejects entries without an id or IP and uses the id as the name when no name is
 * given. item2EqupInfo copies the fields across and marks the device online and local. The parcel
 * methods write and read the six fields in one fixed order.
 */
package com.xc.hdscreen.novicamkit.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 局域网搜索到的设备(JniGetLocalDevices返回的"devices"中的一项)
 */
public class LocalDevice implements Parcelable {

    private String deviceId;
    private String deviceName;
    private String deviceModle;
    private String deviceType;
    private String ip;
    private int port;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    /**
     * 没有设备ID或IP的项返回null
     */
    public static LocalDevice parse(JSONObject json) {
        // optString returns "" for a missing key, so a missing value and an empty value are both
        // rejected.
        if (json == null || TextUtils.isEmpty(json.optString("device_id"))
                || TextUtils.isEmpty(json.optString("ip"))) {
            return null;
        }
        LocalDevice device = new LocalDevice();
        device.deviceId = json.optString("device_id");
        // A missing device_name falls back to the id: {"device_id":"A1","ip":"x"} gives the name
        // "A1". An explicit empty name stays "".
        device.deviceName = json.optString("device_name", device.deviceId);
        device.deviceModle = json.optString("model");
        device.deviceType = json.optString("type");
        device.ip = json.optString("ip");
        // A missing or non-numeric port gives 0.
        device.port = json.optInt("port");
        return device;
    }

    /**
     * 转成局域网直接播放用的设备信息
     */
    public EqupInfo item2EqupInfo() {
        EqupInfo info = new EqupInfo();
        info.setEqupId(deviceId);
        info.setDeviceName(deviceName);
        info.setEquoModle(deviceModle);
        info.setDeviceType(deviceType);
        info.setPrivateServer(ip);
        info.setPort(port);
        // Always marked online with "1" and flagged as a local-player device.
        info.setIfOnLine("1");
        info.setLocalePlayer(true);
        return info;
    }

    @Override
    public String toString() {
        return "LocalDevice{deviceId=" + deviceId + ", ip=" + ip + ", port=" + port + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel exactly; any mismatch shifts every later
        // read.
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(deviceModle);
        dest.writeString(deviceType);
        dest.writeString(ip);
        dest.writeInt(port);
    }

    public static final Creator<LocalDevice> CREATOR = new Creator<LocalDevice>() {
        @Override
        public LocalDevice createFromParcel(Parcel in) {
            LocalDevice device = new LocalDevice();
            device.deviceId = in.readString();
            device.deviceName = in.readString();
            device.deviceModle = in.readString();
            device.deviceType = in.readString();
            device.ip = in.readString();
            device.port = in.readInt();
            return device;
        }

        @Override
        public LocalDevice[] newArray(int size) {
            return new LocalDevice[size];
        }
    };
}
