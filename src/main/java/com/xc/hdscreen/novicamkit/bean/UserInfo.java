/*
 * Holds a user's profile with every value as a String, ifBind included, so callers compare text
 * rather than booleans or numbers. Each field stays null until its setter runs, and nothing is
 * parsed or checked here. The fixed serialVersionUID lets instances be serialized and passed as a
 * Serializable extra, and all fields travel with them.
 */
package com.xc.hdscreen.novicamkit.bean;

import java.io.Serializable;

/**
 * 用户资料，来自getUserInfo、WxLogin、FbLogin返回的data
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String email;
    private String ifBind;
    private String phoneNumber;
    private String realName;
    private String subName;
    private String userIconPath;
    private String userId;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIfBind() {
        return ifBind;
    }

    public void setIfBind(String ifBind) {
        this.ifBind = ifBind;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getUserIconPath() {
        return userIconPath;
    }

    public void setUserIconPath(String userIconPath) {
        this.userIconPath = userIconPath;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
