/*
 * Wraps one EqupInfo so a device can travel as a Serializable Intent extra;
 * Action.startServiceActivity passes it under the key "node".
 */
package com.xc.hdscreen.novicamkit.annotation;

import com.xc.hdscreen.novicamkit.bean.EqupInfo;

import java.io.Serializable;

/**
 * 设备列表中的一个设备节点
 */
public class Node implements Serializable {

    private static final long serialVersionUID = 1L;
    private EqupInfo deviceInfo;

    public Node(EqupInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public EqupInfo getDeviceInfo() {
        return deviceInfo;
    }
}
