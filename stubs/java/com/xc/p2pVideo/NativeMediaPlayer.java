/*
 * Stand-in for the device / P2P native library (libp2pVideo): a plain replacement that lets the
 * app's code run. It answers, like the library, on the Handler of the most recently constructed
 * NativeMediaPlayer with what == 7827 and a JniResponseBean (0 = OK, 200 = failed), the raw
 * reply JSON in JniResponseBean.jsonData.
 */
package com.xc.p2pVideo;

import android.os.Handler;

import com.xc.hdscreen.novicamkit.bean.JniResponseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NativeMediaPlayer {

    public static final int MSG_JNI_RESPONSE = 7827;

    private static Handler handler;
    private static boolean appInit;
    private static String platform;
    private static String user;
    /** each device's settings, as the device keeps them */
    private static final Map<String, JSONObject> settings = new HashMap<>();

    public NativeMediaPlayer(Handler h) {
        synchronized (NativeMediaPlayer.class) {
            handler = h;
        }
    }

    static synchronized void reply(String type, int code, String json) {
        JniResponseBean.jsonData = json;
        if (handler != null) {
            handler.obtainMessage(MSG_JNI_RESPONSE, new JniResponseBean(type, code)).sendToTarget();
        }
    }

    public static void JniInitClassToJni() {
    }

    /** registers the app with the platform; >= 0 means OK, answered by a "login" reply */
    public static synchronized int JniAppInit(String serverIp, String userName) {
        appInit = true;
        platform = serverIp;
        user = userName;
        reply("login", 0, "{}");
        return 0;
    }

    public static synchronized int JniAppExit() {
        appInit = false;
        user = null;
        return 0;
    }

    public static void JniAppClassExist() {
    }

    public static synchronized boolean isAppInit() {
        return appInit;
    }

    public static synchronized String getUser() {
        return user;
    }

    /** get_param / set_param requests to a device, answered on the handler */
    public static synchronized int JniSendJsonReqToPlatformV2(String deviceId, String json) {
        try {
            JSONObject req = new JSONObject(json);
            String cmd = req.optString("cmd");
            JSONObject s = settings.get(deviceId);
            if (s == null) {
                s = new JSONObject().put("alarmOn", false);
                settings.put(deviceId, s);
            }
            if ("set_param".equals(cmd)) {
                for (Iterator<String> it = req.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!k.equals("cmd") && !k.startsWith("dev") && !k.startsWith("channel")) {
                        s.put(k, req.get(k));
                    }
                }
            }
            JSONObject answer = new JSONObject(s.toString()).put("responseCode", 0);
            reply(cmd, 0, answer.toString());
        } catch (JSONException e) {
            reply(null, 200, json);
        }
        return 0;
    }

    // LAN search and Wi-Fi set-up (ShakeActivity, TipsActivity, SearchDeviceActivity, SelectWifiActivity):
    // the cameras on the phone's network are those described in stubs/lan-devices.json (found relative
    // to the working directory), each with the fields LocalDevice.parse reads and its own account
    // ("user", "pwd"); the Wi-Fi network each was given is kept here.
    private static final Map<String, JSONObject> found = new LinkedHashMap<>();
    private static final Map<String, String> lanWifi = new HashMap<>();

    /** forgets the devices found so far */
    public static synchronized void JniDeleteAllLocalDevices() {
        found.clear();
    }

    /** searches the network: {"devices":[…]} with the Wi-Fi each was given, "" when none is found */
    public static synchronized String JniGetLocalDevices() {
        try {
            for (JSONObject d : lan()) {
                JSONObject seen = new JSONObject(d.toString());
                seen.remove("user");
                seen.remove("pwd");
                found.put(d.getString("device_id"), seen.put("wifi", lanWifi.containsKey(d.getString("device_id"))
                        ? lanWifi.get(d.getString("device_id")) : ""));
            }
            return found.isEmpty() ? "" : new JSONObject().put("devices", new JSONArray(found.values())).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * gives the camera at ip:port a Wi-Fi network; 0 = done, -1 = no such camera there, -2 = wrong
     * device account
     */
    public static synchronized int JniSetDeviceWifi(String ip, int port, String deviceId, String user, String pwd,
                                                    String ssid, String wifiPwd, String wifiType) {
        for (JSONObject d : lan()) {
            if (d.optString("device_id").equals(deviceId) && d.optString("ip").equals(ip) && d.optInt("port") == port) {
                if (!d.optString("user").equals(user) || !d.optString("pwd").equals(pwd)) {
                    return -2;
                }
                lanWifi.put(deviceId, ssid);
                return 0;
            }
        }
        return -1;
    }

    private static List<JSONObject> lan() {
        List<JSONObject> list = new ArrayList<>();
        try {
            JSONArray a = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "lan-devices.json")),
                    StandardCharsets.UTF_8)).getJSONArray("devices");
            for (int i = 0; i < a.length(); i++) {
                list.add(a.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
