/*
 * Serializable holder for one channel of a device: the owning device id, the channel number and
 * its display name, set and read through plain accessors.
 */
package com.xc.hdscreen.novicamkit.bean;

import java.io.Serializable;

/**
 * 设备的一个通道
 */
public class ChannelInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    private String device_id;
    /**
     * No range is checked, and the value is 0 until set.
     */
    private int channel;
    private String channel_name;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }
}
