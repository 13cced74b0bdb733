/*
 * Stand-in for the device / P2P native library (libp2pVideo): a plain replacement that lets the
 * app's code run. It answers, like the library, on the Handler of the most recently constructed
 * NativeMediaPlayer with what == 7827 and a JniResponseBean (0 = OK, 200 = failed), the raw
 * reply JSON in JniResponseBean.jsonData.
 * The player block below also stands in for the devices' video and for the renderer: each stream
 * draws a plain frame (a solid colour with the device name, channel and time) into its ImageView.
 */
package com.xc.p2pVideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.xc.hdscreen.novicamkit.bean.JniResponseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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

    /** the library starts: no app registered, no open stream, nothing found on the LAN yet */
    public static synchronized void JniInitClassToJni() {
        handler = null;
        appInit = false;
        user = null;
        streams.clear();
        found.clear();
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

    /**
     * get_param / set_param requests to a device, answered on the handler; a device that is not on
     * the network (not in the registry below) or whose own account the request does not give
     * refuses with 200
     */
    public static synchronized int JniSendJsonReqToPlatformV2(String deviceId, String json) {
        try {
            JSONObject req = new JSONObject(json);
            String cmd = req.optString("cmd");
            if (JniLogin(deviceId, req.optString("dev_username"), req.optString("dev_passwd")) != PLAY_OK) {
                reply(cmd, 200, new JSONObject().put("responseCode", 200).toString());
                return 0;
            }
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

    // ---- Player: devices, login, streams, playback, record, snapshot, sound, PTZ ----
    // A device is known by its id (P2P id, or "address:port" for a direct device) and described
    // as JSON: name, type (e.g. "IPC_5"), model, channels, streams (1 to 3: HD, SD, smooth) and
    // user/pwd of its local account (no user: it asks for no login); it keeps its recordings.
    // Tests, and the LAN search, fill this registry with addDevice/addRecord.

    public static final int PLAY_OK = 0;
    public static final int PLAY_LOGIN_FAILED = 10022;
    public static final int PLAY_FAILED = -1;

    private static class Device {
        JSONObject info;
        final List<long[]> records = new ArrayList<>();
    }

    /** one open stream and the placeholder frames it draws once a second */
    private static class Stream implements Runnable {
        Device device;
        String deviceId;
        int channel, stream, pan, tilt;
        long playTime;
        boolean voice;
        ImageView view;
        Bitmap frame;
        OutputStream record;

        @Override
        public void run() {
            synchronized (NativeMediaPlayer.class) {
                if (!streams.containsValue(this)) {
                    return;
                }
                if (frame != null && playTime != 0) {
                    playTime += 1000;
                }
                long time = playTime == 0 ? System.currentTimeMillis() : playTime;
                frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(frame);
                c.drawColor(Color.HSVToColor(new float[]{Math.abs(deviceId.hashCode() + channel * 40) % 360, 0.6f, 0.5f}));
                Paint p = new Paint();
                p.setColor(Color.WHITE);
                p.setTextSize(18);
                c.drawText(device.info.optString("name", deviceId) + "  CH" + (channel + 1)
                        + "  " + "HSF".charAt(stream) + (voice ? "  sound" : ""), 10, 30, p);
                c.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)), 10, 60, p);
                c.drawText("PTZ " + pan + "," + tilt, 10, 90, p);
                view.setImageBitmap(frame);
                if (record != null) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, record);
                }
                main().postDelayed(this, 1000);
            }
        }
    }

    private static final Map<String, Device> devices = new HashMap<>();
    private static final Map<Integer, Stream> streams = new HashMap<>();
    private static Handler main;

    private static Handler main() {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        return main;
    }

    /** a device on the network, described as JSON (see above) */
    public static synchronized void addDevice(String id, String json) {
        Device d = new Device();
        try {
            d.info = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        devices.put(id, d);
    }

    /** a recording the device keeps */
    public static synchronized void addRecord(String id, long start, long end) {
        devices.get(id).records.add(new long[]{start, end});
    }

    /** forgets every device and closes every stream */
    public static synchronized void clearDevices() {
        devices.clear();
        streams.clear();
    }

    /** the state a stream shows, for tests: {stream, voice 0/1, pan, tilt}; null if not open */
    public static synchronized int[] getStreamState(int playerId) {
        Stream s = streams.get(playerId);
        return s == null ? null : new int[]{s.stream, s.voice ? 1 : 0, s.pan, s.tilt};
    }

    /** what a device tells about itself: its JSON without the account; null if unknown */
    public static synchronized String JniGetDeviceInfo(String deviceId) {
        Device d = devices.get(deviceId);
        if (d == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(d.info.toString());
            o.remove("user");
            o.remove("pwd");
            return o.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** logs in to a device: PLAY_OK, PLAY_LOGIN_FAILED, or PLAY_FAILED for an unknown device */
    public static synchronized int JniLogin(String deviceId, String user, String pwd) {
        Device d = devices.get(deviceId);
        if (d == null) {
            return PLAY_FAILED;
        }
        if (d.info.has("user") && !(d.info.optString("user").equals(user) && d.info.optString("pwd").equals(pwd))) {
            return PLAY_LOGIN_FAILED;
        }
        return PLAY_OK;
    }

    /** how many streams (HD, SD, smooth) the device offers, 0 if unknown */
    public static synchronized int JniGetStreamNum(String deviceId) {
        Device d = devices.get(deviceId);
        return d == null ? 0 : d.info.optInt("streams", 1);
    }

    /** opens a stream into view: live if playTime is 0, else the recordings from playTime */
    public static synchronized int JniStartPlay(int playerId, String deviceId, int channel, int stream, long playTime, ImageView view) {
        Device d = devices.get(deviceId);
        if (d == null || channel < 0 || channel >= d.info.optInt("channels", 1)
                || stream < 0 || stream >= d.info.optInt("streams", 1)) {
            return PLAY_FAILED;
        }
        JniStopPlay(playerId);
        Stream s = new Stream();
        s.device = d;
        s.deviceId = deviceId;
        s.channel = channel;
        s.stream = stream;
        s.playTime = playTime;
        s.view = view;
        streams.put(playerId, s);
        main().post(s);
        return PLAY_OK;
    }

    public static synchronized int JniStopPlay(int playerId) {
        JniStopRecord(playerId);
        return streams.remove(playerId) == null ? PLAY_FAILED : PLAY_OK;
    }

    public static synchronized int JniChangeStream(int playerId, int stream) {
        Stream s = streams.get(playerId);
        if (s == null || stream < 0 || stream >= s.device.info.optInt("streams", 1)) {
            return PLAY_FAILED;
        }
        s.stream = stream;
        return PLAY_OK;
    }

    public static synchronized int JniSetVoice(int playerId, boolean on) {
        Stream s = streams.get(playerId);
        if (s == null) {
            return PLAY_FAILED;
        }
        s.voice = on;
        return PLAY_OK;
    }

    /** turns the camera by (pan, tilt) steps */
    public static synchronized int JniPtzControl(int playerId, int pan, int tilt) {
        Stream s = streams.get(playerId);
        if (s == null) {
            return PLAY_FAILED;
        }
        s.pan += pan;
        s.tilt += tilt;
        return PLAY_OK;
    }

    /** writes the stream's frames to path until JniStopRecord */
    public static synchronized int JniStartRecord(int playerId, String path) {
        Stream s = streams.get(playerId);
        if (s == null) {
            return PLAY_FAILED;
        }
        try {
            s.record = new FileOutputStream(path);
        } catch (IOException e) {
            return PLAY_FAILED;
        }
        return PLAY_OK;
    }

    public static synchronized int JniStopRecord(int playerId) {
        Stream s = streams.get(playerId);
        if (s == null || s.record == null) {
            return PLAY_FAILED;
        }
        try {
            s.record.close();
        } catch (IOException e) {
            return PLAY_FAILED;
        } finally {
            s.record = null;
        }
        return PLAY_OK;
    }

    /** saves the frame on show as a JPEG */
    public static synchronized int JniSnapshot(int playerId, String path) {
        Stream s = streams.get(playerId);
        if (s == null || s.frame == null) {
            return PLAY_FAILED;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            s.frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return PLAY_FAILED;
        }
        return PLAY_OK;
    }

    /** the recordings between from and to, as {start, end, start, end, ...}; null for an unknown device */
    public static synchronized long[] JniQueryRecordFiles(String deviceId, long from, long to) {
        Device d = devices.get(deviceId);
        if (d == null) {
            return null;
        }
        List<Long> times = new ArrayList<>();
        for (long[] r : d.records) {
            if (r[1] > from && r[0] < to) {
                times.add(r[0]);
                times.add(r[1]);
            }
        }
        long[] result = new long[times.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = times.get(i);
        }
        return result;
    }

    public static synchronized int JniSeek(int playerId, long time) {
        Stream s = streams.get(playerId);
        if (s == null || s.playTime == 0) {
            return PLAY_FAILED;
        }
        s.playTime = time;
        return PLAY_OK;
    }

    /** where a playback stream is, 0 if live or not open */
    public static synchronized long JniGetPlayTime(int playerId) {
        Stream s = streams.get(playerId);
        return s == null ? 0 : s.playTime;
    }
    // ---- end of the player block ----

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
                if (!devices.containsKey(d.getString("device_id"))) {
                    // found on the LAN, it plays there without a login
                    addDevice(d.getString("device_id"), new JSONObject().put("name", d.optString("device_name"))
                            .put("type", d.optString("type")).put("model", d.optString("model")).toString());
                }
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
