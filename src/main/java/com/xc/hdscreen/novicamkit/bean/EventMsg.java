/*
 * Serializable alarm event with string fields and a top flag. getTime is its only derived value:
 * it turns create_time into a long.
 */
package com.xc.hdscreen.novicamkit.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 一条报警事件；create_time是毫秒时间戳的字符串。top为true的是按天分组时的标题行。
 */
public class EventMsg implements Serializable {

    private static final long serialVersionUID = 1L;
    private String am_id;
    private String device_id;
    private String device_name;
    private String pic;
    private String create_time;
    private boolean top;

    public String getAm_id() {
        return am_id;
    }

    public void setAm_id(String am_id) {
        this.am_id = am_id;
    }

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    /**
     * A null or empty create_time gives 0, and "12345" gives 12345L. A non-numeric value throws
     * NumberFormatException.
     */
    public long getTime() {
        return TextUtils.isEmpty(create_time) ? 0 : Long.valueOf(create_time);
    }
}
