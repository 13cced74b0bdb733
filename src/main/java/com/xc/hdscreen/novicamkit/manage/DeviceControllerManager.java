/*
 * Sends device account requests: listing and revoking the users a device is shared with, binding
 * and deleting devices, and deleting alarm events. Only getBindDeviceUserList parses data itself.
 * The other calls build form parameters and hand them to GroupManager.post, which broadcasts 200,
 * 401 with the server's msg, or 601. Refusals from these calls go out through GroupManager's
 * stored Context, so GroupManager.init must also have run.
 */
package com.xc.hdscreen.novicamkit.manage;

import android.content.Context;
import android.os.Bundle;

import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.bean.EventMsg;
import com.xc.hdscreen.novicamkit.bean.MemberBean;
import com.xc.hdscreen.novicamkit.utils.HTTPClient;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceControllerManager implements IManager {

    private static DeviceControllerManager instance;
    private Context ctx;

    /**
     * One shared instance, created under the class lock on the first call.
     */
    public static DeviceControllerManager getInstance() {
        synchronized (DeviceControllerManager.class) {
            if (instance == null) {
                instance = new DeviceControllerManager();
            }
            return instance;
        }
    }

    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
    }

    // 设备的绑定、共享用户、删除
    /**
     * 设备共享给的用户，广播getbinddeviceuserlistaction：200带ArrayList<MemberBean>，401带msg，601
     */
    public void getBindDeviceUserList(String deviceId) {
        final String action = "com.longse.freeip.getbinddeviceuserlistaction";
        new HTTPClient(HTTPClient.POST, "http://www.camcloud.example/as/device/getBindDeviceUserList", deviceParams(deviceId),
                new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing code throws JSONException, which lands in the catch below
                            // as 601 rather than 401.
                            if (object.getInt("code") != 0) {
                                GroupManager.getInstance().refused(action, object);
                                return;
                            }
                            ArrayList<MemberBean> members = new ArrayList<MemberBean>();
                            JSONArray data = object.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                MemberBean m = new MemberBean();
                                // user_id is required: one entry without it throws, and the whole
                                // list is reported as 601. nickname and user_img default to empty
                                // strings.
                                m.setUserId(data.getJSONObject(i).getString("user_id"));
                                m.setNickName(data.getJSONObject(i).optString("nickname"));
                                m.setUserImg(data.getJSONObject(i).optString("user_img"));
                                members.add(m);
                            }
                            Bundle b = new Bundle();
                            b.putSerializable("responseDatakey", members);
                            Action.actionBroadcast(ctx, 200, action, b);
                        } catch (JSONException e) {
                            // The 601 broadcast carries no Bundle here, so receivers get no
                            // message text.
                            Action.actionBroadcast(ctx, 601, action);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Action.actionBroadcast(ctx, 601, action);
                    }
                }, null);
    }

    /**
     * 从账号删除设备，广播deldevice：200/401(msg)/601
     */
    public void breakDeviceAction(String deviceId) {
        GroupManager.getInstance().post("http://www.camcloud.example/as/device/breakDevice", deviceParams(deviceId),
                "com.longse.freeip.deldevice");
    }

    /**
     * 取消设备对这些用户(userId以#隔开)的共享，广播canclebinddevicebyuseraction：200/401(msg)/601
     */
    public void cancelBindDeviceByUser(String deviceId, String userIds) {
        Map<String, String> params = deviceParams(deviceId);
        // user_ids is sent as given; joining the IDs is up to the caller.
        params.put("user_ids", userIds);
        GroupManager.getInstance().post("http://www.camcloud.example/as/device/cancelBindDeviceByUser", params,
                "com.longse.freeip.canclebinddevicebyuseraction");
    }

    /**
     * 用设备的账号密码把设备绑定到本账号，广播binddevice：200/401(msg)/601
     */
    public void bindDevice(String deviceId, String user, String pwd, String name) {
        Map<String, String> params = deviceParams(deviceId);
        // The device's own login and the chosen name go with the bind request;
        // AddDeviceEditActivity takes them from its Intent extras.
        params.put("local_user", user);
        params.put("local_pwd", pwd);
        params.put("device_name", name);
        GroupManager.getInstance().post("http://www.camcloud.example/as/device/bindDevice", params,
                "com.longse.freeip.binddevice");
    }

    // 删除报警事件(am_id以#隔开)，广播deleventmsg：200/401(msg)/601
    public void delEventMsg(List<EventMsg> msgs) {
        StringBuilder ids = new StringBuilder();
        for (EventMsg m : msgs) {
            // Puts "#" before every id except the first, so ids 5, 9 and 12 give "5#9#12"; an
            // empty list sends an empty am_id.
            ids.append(ids.length() > 0 ? "#" : "").append(m.getAm_id());
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("am_id", ids.toString());
        GroupManager.getInstance().post("http://www.camcloud.example/as/event/delEventMsg", params,
                "com.longse.freeip.deleventmsg");
    }

    /**
     * Returns a new mutable map on each call, so callers can add their own keys to it.
     */
    private static Map<String, String> deviceParams(String deviceId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        return params;
    }
}
