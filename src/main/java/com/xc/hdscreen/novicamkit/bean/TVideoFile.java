/*
 * Holds one recording's start and end as Calendar objects; the setters keep the caller's own
 * instances rather than copies, so later changes to a passed Calendar show through the getters.
 */
package com.xc.hdscreen.novicamkit.bean;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 设备上的一段录像：开始和结束时间
 */
public class TVideoFile implements Serializable {

    private static final long serialVersionUID = 1L;
    private Calendar startTime;
    private Calendar endTime;

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }
}
