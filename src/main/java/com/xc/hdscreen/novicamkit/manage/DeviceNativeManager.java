/*
 * Sends parameter read and write requests for a device to the native player layer and turns the
 * asynchronous replies into broadcasts. getDeviceSetting and setDeviceSetting run on one
 * background thread. Each builds a JSON request through createParams and JniRequestUtils, creates
 * a NativeMediaPlayer bound to the shared handler, and calls the static
 * JniSendJsonReqToPlatformV2. Replies come back as JniResponseBean messages on that handler, which
 * switches on the reply type and broadcasts a 200 or 404 code with Action.actionBroadcast. Those
 * broadcasts use the ctx stored by init, so init should run before any request. The code also
 * reads and writes the shared static JniResponseBean.jsonData and the AppContext fields.
 */
package com.xc.hdscreen.novicamkit.manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.AppContext;
import com.xc.hdscreen.novicamkit.bean.DeviceNativeInfo;
import com.xc.hdscreen.novicamkit.bean.JniResponseBean;
import com.xc.hdscreen.novicamkit.utils.JniRequestUtils;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNativeManager implements IManager {


    private Context ctx;
    /**
     * A single-thread executor runs the requests one at a time, in the order they were made.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private static DeviceNativeManager instance;
    private NativeMediaPlayer nativeMediaPlayer;


    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * The lock on the class object is taken on every call, so only one instance is ever created
     * even when several threads call this first.
     */
    public static DeviceNativeManager getInstance() {
        synchronized (DeviceNativeManager.class) {
            if (instance == null) {
                instance = new DeviceNativeManager();
            }
            return instance;
        }
    }


    public void getDeviceSetting(final String deviceId, final String dev_username, final String dev_userpassword) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("getDeviceSettinggetDeviceSetting");
                // Only read requests set this shared AppContext field; set requests leave it as it
                // was.
                AppContext.deviceParamsAction = "com.longse.freeip.getnadevpa";
                // If any of the three arguments is null, params is the empty string, and that
                // empty string is still sent.
                String params = createGetParams(deviceId, dev_username, dev_userpassword);
                // Building the player with handler routes the native reply to handleMessage, so it
                // is created before the static send call.
                nativeMediaPlayer = new NativeMediaPlayer(handler);
                NativeMediaPlayer.JniSendJsonReqToPlatformV2(deviceId, params);
            }
        });
    }

    public void setDeviceSetting(final String deviceId, final String dev_username, final String dev_userpassword, final Map<String, Object> param) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("setDeviceSettingsetDeviceSettingsetDeviceSetting");
                // createParams adds its keys to the caller's own map, so param comes back holding
                // cmd, device_id, the credentials and the channel keys.
                String params = createSetParams(deviceId, dev_username, dev_userpassword, param);
                nativeMediaPlayer = new NativeMediaPlayer(handler);
                NativeMediaPlayer.JniSendJsonReqToPlatformV2(deviceId, params);
            }
        });
    }


    // 创建get param的参数
    private String createGetParams(String deviceId, String dev_username, String dev_userpassword) {
        String params = "";
        if (deviceId != null && dev_username != null && dev_userpassword != null) {
            Map<String, Object> paramsMap = new HashMap<>();
            params = createParams(paramsMap, deviceId, dev_username, dev_userpassword, false);
        }
        return params;
    }

    // 创建set param的参数
    private String createSetParams(String deviceId, String dev_username, String dev_userpassword, Map<String, Object> params) {
        String reParams = "";
        if (deviceId != null && dev_username != null && dev_userpassword != null) {
            reParams = createParams(params, deviceId, dev_username, dev_userpassword, true);
        }
        return reParams;
    }


    /**
     * Both request kinds go through here, and isSet picks the cmd value. The fixed keys overwrite
     * any caller entries with the same names. For example, a set call with {"brightness": 50}
     * becomes cmd=set_param, device_id, dev_username, dev_passwd, channel_id=0, channel=0 and
     * brightness=50 before it is serialized.
     */
    private String createParams(Map<String, Object> params, String deviceId, String dev_username, String dev_userpassword, boolean isSet) {
        String rePramas = "";
        if (params != null && deviceId != null && dev_username != null && dev_userpassword != null) {
            if (isSet) {
                params.put("cmd", "set_param");
            } else {
                params.put("cmd", "get_param");
            }
            params.put("device_id", deviceId);
            params.put("dev_username", dev_username);
            params.put("dev_passwd", dev_userpassword);
            params.put("channel_id", 0);
            params.put("channel", 0);
            rePramas = JniRequestUtils.getRequestToJni(params);
        }
        return rePramas;
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * instance, so replies are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages whose what is not 7827, or whose obj is null or not a JniResponseBean, are
            // ignored.
            if (msg.what != 7827) {
                return;
            }
            if (msg.obj == null) {
                return;
            }
            if (!(msg.obj instanceof JniResponseBean)) {
                return;
            }
            JniResponseBean response = (JniResponseBean) msg.obj;
            LogUtil.e("DeviceNativeManagerDeviceNativeManager");
            // A reply with no type is reported as a failure on the read action, whichever request
            // was actually sent.
            if (response.getType() == null) {
                nativeMediaPlayer = null;
                Action.actionBroadcast(ctx, 404, "com.longse.freeip.getnadevpa", null);
                return;
            }
            LogUtil.e("JNImsg======", String.valueOf(msg.obj));
            switch (response.getType()) {
                case "get_param":
                    // For get_param, 200 clears deviceInfoRead and broadcasts failure, while 0
                    // sets it and sends the parsed DeviceNativeInfo under "responseDatakey". Any
                    // other code broadcasts nothing.
                    if (response.getResponseCode() == 200) {// 处理失败
                        AppContext.deviceInfoRead = false;
                        Action.actionBroadcast(ctx, 404, "com.longse.freeip.getnadevpa", null);
                    } else if (response.getResponseCode() == 0) {
                        AppContext.deviceInfoRead = true;
                        LogUtil.e("responseresponse==", JniResponseBean.jsonData);
                        DeviceNativeInfo deviceNativeInfo = response.deviceInfo();
                        Bundle b = new Bundle();
                        b.putSerializable("responseDatakey", deviceNativeInfo);
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.getnadevpa", b);
                    }
                    break;
                case "set_param":
                    if (response.getResponseCode() == 200) {// 处理失败
                        Action.actionBroadcast(ctx, 404, "com.longse.freeip.setnadevpa", null);
                    } else if (response.getResponseCode() == 0) {// 处理成功
                        // A set success is checked again against the static jsonData. If its
                        // responseCode is 0, the raw JSON is broadcast with 200. If it is absent,
                        // optInt gives -1 and a 404 is sent. Empty data returns early and skips
                        // the reset at the end, and a JSONException broadcasts nothing.
                        if (!TextUtils.isEmpty(JniResponseBean.jsonData)) {
                            try {
                                JSONObject json = new JSONObject(JniResponseBean.jsonData);
                                Integer responseCode = json.optInt("responseCode", -1);
                                if (responseCode != null) {
                                    if (responseCode == 0) {
                                        Bundle b = new Bundle();
                                        b.putSerializable("responseDatakey", JniResponseBean.jsonData);
                                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.setnadevpa", b);
                                    } else {
                                        Action.actionBroadcast(ctx, 404, "com.longse.freeip.setnadevpa", null);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            return;
                        }
                    }
                    break;
                // A session failure is reported on the read action, while a success has its own
                // action.
                case "session_status":
                    if (response.getResponseCode() == 200) {// 处理失败
                        Action.actionBroadcast(ctx, 404, "com.longse.freeip.getnadevpa", null);
                    } else if (response.getResponseCode() == 0) {
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.getsessionsuccess", null);
                    }
                    break;
            }

            // Reached after every reply that has a type, unless the set branch returned early.
            nativeMediaPlayer = null;
        }
    };

}
