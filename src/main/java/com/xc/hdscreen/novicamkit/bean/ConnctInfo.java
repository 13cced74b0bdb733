/*
 * Holds the settings for a device reached directly by address and turns them into a ChooseItem.
 * toChooseItem builds an EqupInfo from these fields, fixing its online and bound flags. It derives
 * a model code and a type label from the device type and the channel count. The resulting item is
 * marked direct and carries the private server, the port, playChann as its mode and stream index
 * 0.
 */
package com.xc.hdscreen.novicamkit.bean;

import java.io.Serializable;

public class ConnctInfo implements Serializable {


    private static final long serialVersionUID = 1L;

    /**
     * Channel count that chooses the model band in toChooseItem for DVR and NVR types.
     */
    private int deviceChannels;

    private String typeString;

    private String urlString;

    private String pIpString;

    private int port;

    private String user;

    private String password;

    /**
     * Copied as the mode of both the EqupInfo and the ChooseItem.
     */
    private int playChann;

    private String deviceName;

    private String uuidString;

    private String rtspUrl;

    public int getDeviceChannels() {
        return deviceChannels;
    }

    public void setDeviceChannels(int deviceChannels) {
        this.deviceChannels = deviceChannels;
    }

    public String getRtspUrl() {
        return rtspUrl;
    }

    public void setRtspUrl(String rtspUrl) {
        this.rtspUrl = rtspUrl;
    }

    public String getUuidString() {
        return uuidString;
    }

    public void setUuidString(String uuidString) {
        this.uuidString = uuidString;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getpIpString() {
        return pIpString;
    }

    public void setpIpString(String pIpString) {
        this.pIpString = pIpString;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPlayChann() {
        return playChann;
    }

    public void setPlayChann(int playChann) {
        this.playChann = playChann;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * The equipment id is the literal text "deviceId", not a field value, so every converted item
     * carries that same id.
     */
    public ChooseItem toChooseItem() {

        EqupInfo u = new EqupInfo();
        u.setEqupId("deviceId");
        u.setIfOnLine("1");
        u.setIfBind("1");
        u.setVersion("");
        u.setCheckStr("");
        u.setDeviceName(deviceName);
        u.setDeviceType(typeString);
        u.setSysVersion("");
        u.setDeviceDetatilType("");
        u.setDeviceConnectServer(urlString);
        u.setLocalUser(user);
        u.setLocalPwd(password);
        u.setDirect(true);
        u.setPrivateServer(pIpString);
        u.setMode(playChann);
        u.setDeviceStreams(0);
        u.setPort(port);
        // For DVR, the code comes from the smallest band covering the count: up to 4, 8, 16, 25 or
        // 32. A zero or negative count falls into the first band. Example: 10 channels is in 9 to
        // 16, giving "2201" and type "DVR_10". Above 32 no model is set here, but the type still
        // gets the suffix.
        if ("DVR".equals(typeString)) {
            if (deviceChannels <= 4) {
                u.setEquoModle("2001");
            } else if (deviceChannels > 4 && deviceChannels <= 8) {
                u.setEquoModle("2101");
            } else if (deviceChannels > 8 && deviceChannels <= 16) {
                u.setEquoModle("2201");
            } else if (deviceChannels > 16 && deviceChannels <= 25) {
                u.setEquoModle("2301");
            } else if (deviceChannels > 25 && deviceChannels <= 32) {
                u.setEquoModle("2401");
            }
            u.setDeviceType(typeString + "_" + deviceChannels);
        } else if ("NVR".equals(typeString)) {
            // NVR uses the same banding with 9 as a case of its own and extra bands up to 36 and
            // 64. Example: 9 gives "4610" and 12 gives "4201"; above 64 no model is set here.
            if (deviceChannels <= 4) {
                u.setEquoModle("4001");
            } else if (deviceChannels > 4 && deviceChannels <= 8) {
                u.setEquoModle("4101");
            } else if (deviceChannels == 9) {
                u.setEquoModle("4610");
            } else if (deviceChannels > 9 && deviceChannels <= 16) {
                u.setEquoModle("4201");
            } else if (deviceChannels > 16 && deviceChannels <= 25) {
                u.setEquoModle("4301");
            } else if (deviceChannels > 25 && deviceChannels <= 32) {
                u.setEquoModle("4401");
            } else if (deviceChannels > 32 && deviceChannels <= 36) {
                u.setEquoModle("4701");
            } else if (deviceChannels > 36 && deviceChannels <= 64) {
                u.setEquoModle("4801");
            }
            u.setDeviceType(typeString + "_" + deviceChannels);
        } else {
            // Any other type, including null, gets "2000" and keeps typeString as its device type
            // with no channel suffix.
            u.setEquoModle("2000");
        }
        // Runs after the type may have gained the channel suffix, so the detail type matches it
        // and replaces the empty value set earlier.
        u.setDeviceDetatilType(u.getDeviceType());
        // The item repeats server, mode, stream index and port on itself as well as in the info;
        // user and password are passed only inside the info.
        ChooseItem c = new ChooseItem();
        c.setPrivateServer(pIpString);
        c.setDirect(true);
        c.setInfo(u);
        c.setMode(playChann);
        c.setDeviceStreams(0);
        c.setPort(port);
        System.out.println("direct 111 playchannel is " + playChann);
        return c;
    }

    @Override
    public String toString() {
        return "ConnctInfo{" +
                "typeString='" + typeString + '\'' +
                ", urlString='" + urlString + '\'' +
                ", pIpString='" + pIpString + '\'' +
                ", port=" + port +
                ", user='" + user + '\'' +
                ", password='" + password + '\'' +
                ", playChann=" + playChann +
                ", deviceName='" + deviceName + '\'' +
                ", uuidString='" + uuidString + '\'' +
                ", rtspUrl='" + rtspUrl + '\'' +
                '}';
    }
}
