/*
 * Serializable record of a user a device is shared with: user id, nickname and image string, each
 * stored and returned as given.
 */
package com.xc.hdscreen.novicamkit.bean;

import java.io.Serializable;

/**
 * 共享设备的用户
 */
public class MemberBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String userId;
    private String nickName;
    /**
     * A plain String; nothing here checks its form.
     */
    private String userImg;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }
}
