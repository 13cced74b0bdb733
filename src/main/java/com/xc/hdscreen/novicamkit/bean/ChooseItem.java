/*
 * Describes one selection bound to a player: device info, mode, player id and stream index, plus
 * direct-connection server, port and credential fields. toJson writes the core settings and three
 * device fields, but parse reads back only mode, playerId and deviceStreams. A round trip
 * therefore loses the device info and all other fields. getBackUp copies the same four core fields
 * into a fresh item.
 */
package com.xc.hdscreen.novicamkit.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChooseItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;

    public EqupInfo info;

    public int mode;

    /**
     * Starts at -1, and new items and getBackUp copies of unassigned items keep that value.
     */
    public int playerId = -1;

    public int deviceStreams;

    private boolean isNULLChoose = false;

    private Calendar calendar;

    private boolean isDirect = false;

    /**
     * These three fields start as fixed placeholder strings rather than null, so getters and
     * toString return them until a setter runs.
     */
    private String privateName = "privateName";

    private String privatePwd = "privatePwd";

    private String privateServer = "privateServer";

    private boolean isLocalePlayer = false;


    public boolean isLocalePlayer() {
        return isLocalePlayer;
    }

    public void setLocalePlayer(boolean localePlayer) {
        isLocalePlayer = localePlayer;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    private int port;

    public String getPrivateName() {
        return privateName;
    }

    public void setPrivateName(String privateName) {
        this.privateName = privateName;
    }

    public String getPrivatePwd() {
        return privatePwd;
    }

    public void setPrivatePwd(String privatePwd) {
        this.privatePwd = privatePwd;
    }

    public String getPrivateServer() {
        return privateServer;
    }

    public void setPrivateServer(String privateServer) {
        this.privateServer = privateServer;
    }

    public boolean isDirect() {
        return isDirect;
    }

    public void setDirect(boolean direct) {
        isDirect = direct;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public boolean isNULLChoose() {
        return isNULLChoose;
    }

    public void setNULLChoose(boolean NULLChoose) {
        isNULLChoose = NULLChoose;
    }

    public EqupInfo getInfo() {
        return info;
    }

    public void setInfo(EqupInfo info) {
        this.info = info;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public int getDeviceStreams() {
        return deviceStreams;
    }

    public void setDeviceStreams(int deviceStreams) {
        this.deviceStreams = deviceStreams;
    }


    /**
     * info must be set. If it is null, getEqupId throws NullPointerException, the catch swallows
     * it, and the string holds only mode, playerId and deviceStreams.
     */
    public String toJson() {


        JSONObject jsobject = new JSONObject();
        try {
            jsobject.put("mode", mode);
            jsobject.put("playerId", playerId);
            jsobject.put("deviceStreams", deviceStreams);
            jsobject.put("deviceId", info.getEqupId());
            jsobject.put("deviceModle", info.getEquoModle());
            jsobject.put("deviceName", info.getDeviceName());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return jsobject.toString();

    }


    /**
     * Returns null for empty text or text that is not a valid JSON object, after printing the
     * parse error.
     */
    public static ChooseItem parse(String str) {
        ChooseItem result = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(str);
                if (json != null) {
                    result = parse(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return result;
    }


    /**
     * Missing keys read as 0 through optInt, so a parsed item without a playerId key gets 0, not
     * -1.
     */
    public static ChooseItem parse(JSONObject json) {
        ChooseItem result = null;
        if (json == null) {

        } else {
            result = new ChooseItem();
            result.setMode(json.optInt("mode"));
            result.setPlayerId(json.optInt("playerId"));
            result.setDeviceStreams(json.optInt("deviceStreams"));
        }
        return result;
    }

    /**
     * A shallow copy: the new item shares the same EqupInfo object, so a change made through
     * either one shows in both. The id, calendar, direct flag, private fields, port and
     * local-player flag keep their defaults.
     */
    public ChooseItem getBackUp() {
        ChooseItem item = new ChooseItem();
        item.setPlayerId(playerId);
        item.setDeviceStreams(deviceStreams);
        item.setInfo(info);
        item.setMode(mode);
        return item;
    }

    @Override
    public String toString() {
        return "ChooseItem{" +
                "id=" + id +
                ", info=" + info +
                ", mode=" + mode +
                ", playerId=" + playerId +
                ", deviceStreams=" + deviceStreams +
                ", isNULLChoose=" + isNULLChoose +
                ", calendar=" + calendar +
                ", isDirect=" + isDirect +
                ", privateName='" + privateName + '\'' +
                ", privatePwd='" + privatePwd + '\'' +
                ", privateServer='" + privateServer + '\'' +
                ", isLocalePlayer=" + isLocalePlayer +
                ", port=" + port +
                '}';
    }
}
