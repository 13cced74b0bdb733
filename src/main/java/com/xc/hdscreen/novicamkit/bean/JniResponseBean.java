/*
 * Pairs a response type with its result code, while the raw JSON sits in the shared static
 * jsonData.
 */
package com.xc.hdscreen.novicamkit.bean;

/**
 * 设备库(JNI)的应答，以what=7827发给NativeMediaPlayer的Handler。
 * responseCode：0成功，200失败；jsonData是最近一次应答的原始JSON。
 */
public class JniResponseBean {

    /**
     * Static, so every instance sees only the latest reply: deviceInfo() parses whatever was
     * stored last, not necessarily the reply this object came from.
     */
    public static String jsonData;
    private String type;
    private int responseCode;

    public JniResponseBean(String type, int responseCode) {
        this.type = type;
        this.responseCode = responseCode;
    }

    public String getType() {
        return type;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public DeviceNativeInfo deviceInfo() {
        return new DeviceNativeInfo().parseParam(jsonData);
    }

    @Override
    public String toString() {
        return "JniResponseBean{type=" + type + ", responseCode=" + responseCode + ", jsonData=" + jsonData + "}";
    }
}
