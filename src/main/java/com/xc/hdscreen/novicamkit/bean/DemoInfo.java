/*
 * Turns a response's "data" array into DemoInfo items and keeps only each entry's device_name.
 */
package com.xc.hdscreen.novicamkit.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 演示设备(testDevice/getDeviceList返回的data中的一项)
 */
public class DemoInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * 解析整个应答；出错或没有设备时返回空列表
     */
    public static List<DemoInfo> parse(String response) {
        List<DemoInfo> list = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(response).optJSONArray("data");
            // A missing or non-array "data" gives null and ends the loop at once. A JSONException
            // partway through, such as an entry without device_name, stops parsing but keeps the
            // items already added.
            for (int i = 0; data != null && i < data.length(); i++) {
                DemoInfo info = new DemoInfo();
                info.deviceName = data.getJSONObject(i).getString("device_name");
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
