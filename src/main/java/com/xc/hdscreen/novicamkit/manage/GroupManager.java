/*
 * Talks to the group endpoints for the account's devices and turns replies into broadcasts on
 * fixed action strings. getGroupDevice parses each group and its devices into two flat lists. The
 * rename and move calls only build parameters and go through post. post and refused are
 * package-private helpers that DeviceControllerManager also uses. Both broadcast with the Context
 * stored by init, so init must run before any request.
 */
package com.xc.hdscreen.novicamkit.manage;

import android.content.Context;
import android.os.Bundle;

import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.bean.CateItem;
import com.xc.hdscreen.novicamkit.bean.ChannelInfoEntity;
import com.xc.hdscreen.novicamkit.bean.EqupInfo;
import com.xc.hdscreen.novicamkit.utils.HTTPClient;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号的设备分组：按分组取设备，设备/通道改名，移动分组
 */
public class GroupManager implements IManager {

    private static GroupManager instance;
    private Context ctx;

    public static GroupManager getInstance() {
        synchronized (GroupManager.class) {
            if (instance == null) {
                instance = new GroupManager();
            }
            return instance;
        }
    }

    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * 账号的全部设备，广播getgroupdevice：200时Bundle的"responseDatakey"是ArrayList<EqupInfo>，
     * "groups"是ArrayList<CateItem>(全部分组，默认分组"1"在前)；401带msg；601网络或解析错误
     */
    public void getGroupDevice(int cateId, int page, int type) {
        // All three values are sent as decimal strings; AddDeviceEditActivity refreshes with
        // cate_id 0, page 0 and type 1.
        Map<String, String> params = new HashMap<String, String>();
        params.put("cate_id", String.valueOf(cateId));
        params.put("page", String.valueOf(page));
        params.put("type", String.valueOf(type));
        final String action = "com.longse.freeip.getgroupdevice";
        new HTTPClient(HTTPClient.POST, "http://www.camcloud.example/as/group/getGroupDevice", params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing code throws JSONException and is reported as 601; any nonzero code
                    // goes to refused as 401.
                    if (object.getInt("code") != 0) {
                        refused(action, object);
                        return;
                    }
                    ArrayList<EqupInfo> devices = new ArrayList<EqupInfo>();
                    ArrayList<CateItem> groups = new ArrayList<CateItem>();
                    JSONArray data = object.getJSONArray("data");
                    // Each data entry is one group holding its own devices array. Devices are
                    // appended in response order, so groups of 2 and 3 devices give a five-item
                    // list with the first group's devices first. A group without a devices array
                    // fails the whole reply as 601.
                    for (int i = 0; i < data.length(); i++) {
                        CateItem group = CateItem.parse(data.getJSONObject(i));
                        groups.add(group);
                        JSONArray list = data.getJSONObject(i).getJSONArray("devices");
                        for (int j = 0; j < list.length(); j++) {
                            devices.add(parseDevice(list.getJSONObject(j), group));
                        }
                    }
                    Bundle b = new Bundle();
                    // Both lists go into one Bundle, so a receiver gets devices and groups from
                    // the same reply.
                    b.putSerializable("responseDatakey", devices);
                    b.putSerializable("groups", groups);
                    Action.actionBroadcast(ctx, 200, action, b);
                } catch (JSONException e) {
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
     * device_id is the only required device key; a missing one throws and fails the whole reply.
     * Every device is stamped with the id and name of the group it was listed under.
     */
    private static EqupInfo parseDevice(JSONObject json, CateItem group) throws JSONException {
        EqupInfo info = new EqupInfo();
        info.setEqupId(json.getString("device_id"));
        info.setDeviceName(json.optString("device_name"));
        info.setEquoModle(json.optString("model"));
        info.setEquoModleStr(json.optString("model_str"));
        // deviceType gets the same model_str value as equoModleStr.
        info.setDeviceType(json.optString("model_str"));
        info.setDeviceDetatilType(json.optString("detail_type"));
        // online and use_s3 default to "0" when absent, and both are kept as strings.
        info.setIfOnLine(json.optString("online", "0"));
        info.setUseS3(json.optString("use_s3", "0"));
        info.setLocalUser(json.optString("local_user"));
        info.setLocalPwd(json.optString("local_pwd"));
        info.setChannelSum(json.optInt("channel_sum"));
        info.setCateId(group.getCateId());
        info.setCateName(group.getCateName());
        JSONArray channels = json.optJSONArray("channels");
        // The null check sits in the loop condition, so a device without channels gets no entries.
        // Each channel needs a channel number, and an entry without one fails the parse.
        for (int i = 0; channels != null && i < channels.length(); i++) {
            ChannelInfoEntity channel = new ChannelInfoEntity();
            channel.setDevice_id(info.getEqupId());
            channel.setChannel(channels.getJSONObject(i).getInt("channel"));
            channel.setChannel_name(channels.getJSONObject(i).optString("channel_name"));
            info.getInfoEntitys().add(channel);
        }
        return info;
    }

    /**
     * 设备改名，广播setdevicename：200/401(msg)/601
     */
    public void setDeviceName(String deviceId, String name) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("device_name", name);
        post("http://www.camcloud.example/as/group/setDeviceName", params, "com.longse.freeip.setdevicename");
    }

    /**
     * 通道改名，广播setdevicename：200/401(msg)/601
     */
    public void setChannelName(String deviceId, String channel, String name) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("channel", channel);
        params.put("channel_name", name);
        post("http://www.camcloud.example/as/group/setChannelName", params, "com.longse.freeip.setdevicename");
    }

    /**
     * 把设备移到另一个分组，广播movedevice：200/401(msg)/601
     */
    public void moveDevice(String deviceId, String cateId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("cate_id", cateId);
        post("http://www.camcloud.example/as/group/moveDevice", params, "com.longse.freeip.movedevice");
    }

    /**
     * 只看成功与否的请求：code 0广播200，否则401带msg，网络或解析错误601
     */
    void post(String url, Map<String, String> params, final String action) {
        new HTTPClient(HTTPClient.POST, url, params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    // A missing code throws JSONException and becomes 601 instead of a refusal.
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        Action.actionBroadcast(ctx, 200, action);
                    } else {
                        refused(action, object);
                    }
                } catch (JSONException e) {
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
     * The server's msg goes into the Bundle under responseDatakey as a String, empty when absent;
     * AddDeviceEditActivity reads it back there for its toast.
     */
    void refused(String action, JSONObject object) {
        Bundle b = new Bundle();
        b.putString("responseDatakey", object.optString("msg"));
        Action.actionBroadcast(ctx, 401, action, b);
    }
}
