/*
 * Serializable record of one device as it is passed between screens. It holds identity, model and
 * type strings, connection data, local credentials, category, a channel count, stream and mode
 * numbers, and a list of channels. It stores values exactly as given and has no logic. Node wraps
 * an instance for Action.startServiceActivity. LocalDevice.item2EqupInfo builds one for a LAN
 * device: it puts the device's IP in privateServer, sets ifOnLine to "1" and sets localePlayer to
 * true.
 */
package com.xc.hdscreen.novicamkit.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一台设备(摄像机/DVR/NVR)的信息
 */
public class EqupInfo implements Serializable {

    /**
     * Fixed at 1, so serialized instances can still be read as long as field changes stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String equpId;
    private String deviceName;
    private String equoModle;
    private String equoModleStr;
    private String deviceType;
    private String deviceDetatilType;
    /**
     * Stored as a String; item2EqupInfo marks LAN devices online with "1".
     */
    private String ifOnLine;
    private String ifBind;
    private String version;
    private String sysVersion;
    private String checkStr;
    private String deviceConnectServer;
    /**
     * For devices built from a LAN search this holds the device's IP, paired with port.
     */
    private String privateServer;
    /**
     * Stored as given and serialized with the rest of the object.
     */
    private String localUser;
    private String localPwd;
    private String useS3;
    private String cateId;
    private String cateName;
    /**
     * Set separately from infoEntitys; nothing here keeps it equal to the list's size.
     */
    private int channelSum;
    private int mode;
    private int deviceStreams;
    /**
     * 0 until set; item2EqupInfo copies the LAN port here.
     */
    private int port;
    private boolean direct;
    /**
     * True for devices built by LocalDevice.item2EqupInfo and false otherwise unless set.
     */
    private boolean localePlayer;
    /**
     * Starts as an empty list, so getInfoEntitys returns null only if setInfoEntitys was given
     * null.
     */
    private ArrayList<ChannelInfoEntity> infoEntitys = new ArrayList<>();

    public String getEqupId() {
        return equpId;
    }

    public void setEqupId(String equpId) {
        this.equpId = equpId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getEquoModle() {
        return equoModle;
    }

    public void setEquoModle(String equoModle) {
        this.equoModle = equoModle;
    }

    public String getEquoModleStr() {
        return equoModleStr;
    }

    public void setEquoModleStr(String equoModleStr) {
        this.equoModleStr = equoModleStr;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceDetatilType() {
        return deviceDetatilType;
    }

    public void setDeviceDetatilType(String deviceDetatilType) {
        this.deviceDetatilType = deviceDetatilType;
    }

    public String getIfOnLine() {
        return ifOnLine;
    }

    public void setIfOnLine(String ifOnLine) {
        this.ifOnLine = ifOnLine;
    }

    public String getIfBind() {
        return ifBind;
    }

    public void setIfBind(String ifBind) {
        this.ifBind = ifBind;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getCheckStr() {
        return checkStr;
    }

    public void setCheckStr(String checkStr) {
        this.checkStr = checkStr;
    }

    public String getDeviceConnectServer() {
        return deviceConnectServer;
    }

    public void setDeviceConnectServer(String deviceConnectServer) {
        this.deviceConnectServer = deviceConnectServer;
    }

    public String getPrivateServer() {
        return privateServer;
    }

    public void setPrivateServer(String privateServer) {
        this.privateServer = privateServer;
    }

    public String getLocalUser() {
        return localUser;
    }

    public void setLocalUser(String localUser) {
        this.localUser = localUser;
    }

    public String getLocalPwd() {
        return localPwd;
    }

    public void setLocalPwd(String localPwd) {
        this.localPwd = localPwd;
    }

    public String getUseS3() {
        return useS3;
    }

    public void setUseS3(String useS3) {
        this.useS3 = useS3;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public int getChannelSum() {
        return channelSum;
    }

    public void setChannelSum(int channelSum) {
        this.channelSum = channelSum;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getDeviceStreams() {
        return deviceStreams;
    }

    public void setDeviceStreams(int deviceStreams) {
        this.deviceStreams = deviceStreams;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public boolean isLocalePlayer() {
        return localePlayer;
    }

    public void setLocalePlayer(boolean localePlayer) {
        this.localePlayer = localePlayer;
    }

    public ArrayList<ChannelInfoEntity> getInfoEntitys() {
        // Returns the stored list itself, so a caller's changes affect this object.
        return infoEntitys;
    }

    public void setInfoEntitys(ArrayList<ChannelInfoEntity> infoEntitys) {
        // Keeps the reference it is given; later changes to that list show up here.
        this.infoEntitys = infoEntitys;
    }
}
