/*
 * Holds what one video pane should play: the chosen device and channel item, the stream to
 * request, whether it is live or playback and the playback time, and which streams the device
 * offers. The constructor seeds the stream from the item, and the rest is filled in afterwards
 * through the setters. isDirect reads straight through to the item instead of storing a copy. It
 * is Serializable with a fixed id.
 */
package com.xc.hdscreen.novicamkit.ui.player;

import com.xc.hdscreen.novicamkit.bean.ChooseItem;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 一个画面要播放的内容：设备和通道(ChooseItem)、码流、直播或回放(回放的时间)、设备提供的码流
 */
public class PlayerConfig implements Serializable {

    private static final long serialVersionUID = 1L;
    private ChooseItem item;
    private boolean playback;
    /**
     * Null until setCalendar is called; the constructor never sets it.
     */
    private Calendar calendar;
    /**
     * Starts as item.getDeviceStreams() and is replaced only by setStream.
     */
    private int stream;
    /**
     * 设备是否提供高清、标清、流畅码流，0为不提供
     */
    private int hd = 1;
    /**
     * bd and fluency default to 0, meaning the stream is not offered, while hd defaults to 1.
     */
    private int bd;
    private int fluency;

    /**
     * The item must be non-null, because item.getDeviceStreams() is called here and would throw a
     * NullPointerException.
     */
    public PlayerConfig(ChooseItem item) {
        this.item = item;
        stream = item.getDeviceStreams();
    }

    public ChooseItem getItem() {
        return item;
    }

    public boolean isPlayback() {
        return playback;
    }

    public void setPlayback(boolean playback) {
        this.playback = playback;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public int getStream() {
        return stream;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }

    public boolean isDirect() {
        return item.isDirect();
    }

    public int getHd() {
        return hd;
    }

    public void setHd(int hd) {
        this.hd = hd;
    }

    public int getBd() {
        return bd;
    }

    public void setBd(int bd) {
        this.bd = bd;
    }

    public int getFluency() {
        return fluency;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }
}
