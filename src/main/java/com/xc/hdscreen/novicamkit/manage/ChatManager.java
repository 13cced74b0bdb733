/*
 * Requests alarm events, or the list of devices that have events, from the event server and turns
 * the JSON reply into a broadcast on the caller's action string. The three public calls only build
 * form parameters. request posts them, parses the data array into EventMsg or EventDeviceList
 * objects and hands the result to reply. init must run before any request, since reply and the
 * error paths use the stored Context.
 */
package com.xc.hdscreen.novicamkit.manage;

import android.content.Context;
import android.os.Bundle;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.bean.EventDeviceList;
import com.xc.hdscreen.novicamkit.bean.EventMsg;
import com.xc.hdscreen.novicamkit.utils.HTTPClient;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 报警事件：全部事件、某台设备的事件(从am_id往前分页，0为最新一页)、有事件的设备列表。
 * 结果广播：200带列表，401带服务器的msg，601带错误提示(都放在responseDatakey中)。
 */
public class ChatManager implements IManager {

    private static ChatManager instance;
    private Context ctx;

    /**
     * One shared instance, created under the class lock on the first call.
     */
    public static ChatManager getInstace() {
        synchronized (ChatManager.class) {
            if (instance == null) {
                instance = new ChatManager();
            }
            return instance;
        }
    }

    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
    }

    public void getEventMg(int amId) {
        getEvents(amId, null, "com.longse.freeip.geteventmsg");
    }

    public void getEventMgById(int amId, String deviceId) {
        getEvents(amId, deviceId, "com.longse.freeip.geteventmsgbyid");
    }

    /**
     * A null deviceId leaves device_id out, so the request carries only am_id.
     */
    private void getEvents(int amId, String deviceId, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("am_id", String.valueOf(amId));
        if (deviceId != null) {
            params.put("device_id", deviceId);
        }
        request("getEventMsg", params, action);
    }

    public void getMsgDeviceList() {
        request("getEventDeviceList", new HashMap<String, String>(), "com.longse.freeip.geteventmsgdevicelist");
    }

    /**
     * path is appended to the event base address. The caller's action both names the broadcast and
     * decides how each data entry is parsed.
     */
    private void request(String path, Map<String, String> params, final String action) {
        new HTTPClient(HTTPClient.POST, "http://www.camcloud.example/as/event/" + path, params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing code reads as -1 and is treated as a refusal (401) rather than a
                    // parse error.
                    if (json.optInt("code", -1) != 0) {
                        reply(401, action, json.optString("msg"));
                        return;
                    }
                    JSONArray data = json.getJSONArray("data");
                    ArrayList<Object> list = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.getJSONObject(i);
                        // Only the device-list action ends with "devicelist", so its entries
                        // become EventDeviceList objects while both event actions yield EventMsg
                        // objects. Every field is read with optString, so absent keys become empty
                        // strings.
                        if (action.endsWith("devicelist")) {
                            EventDeviceList d = new EventDeviceList();
                            d.setDevice_id(o.optString("device_id"));
                            d.setDevice_name(o.optString("device_name"));
                            list.add(d);
                        } else {
                            EventMsg m = new EventMsg();
                            m.setAm_id(o.optString("am_id"));
                            m.setDevice_id(o.optString("device_id"));
                            m.setDevice_name(o.optString("device_name"));
                            m.setPic(o.optString("pic"));
                            m.setCreate_time(o.optString("create_time"));
                            list.add(m);
                        }
                    }
                    reply(200, action, list);
                } catch (Exception e) {
                    reply(601, action, ctx.getString(R.string.system_error));
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                reply(601, action, ctx.getString(R.string.system_error));
            }
        }, null);
    }

    /**
     * The payload always goes under responseDatakey, whatever its type: an ArrayList for 200 and a
     * String for 401 and 601.
     */
    private void reply(int code, String action, Serializable data) {
        Bundle b = new Bundle();
        b.putSerializable("responseDatakey", data);
        Action.actionBroadcast(ctx, code, action, b);
    }
}
