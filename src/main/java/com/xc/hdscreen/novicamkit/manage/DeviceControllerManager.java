package com.xc.hdscreen.novicamkit.manage;

import android.content.Context;

public class DeviceControllerManager implements IManager {

    private static DeviceControllerManager instance;
    private Context ctx;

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

    // 删除报警事件：结果广播deleventmsg，200成功，401带服务器的msg，601网络或解析错误
    public void delEventMsg(java.util.List<com.xc.hdscreen.novicamkit.bean.EventMsg> msgs) {
        StringBuilder ids = new StringBuilder();
        for (com.xc.hdscreen.novicamkit.bean.EventMsg m : msgs) {
            ids.append(ids.length() > 0 ? "#" : "").append(m.getAm_id());
        }
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("am_id", ids.toString());
        new com.xc.hdscreen.novicamkit.utils.HTTPClient(1, "http://www.camcloud.example/as/event/delEventMsg", params,
                new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            org.json.JSONObject json = new org.json.JSONObject(response);
                            android.os.Bundle b = new android.os.Bundle();
                            b.putString("responseDatakey", json.optString("msg"));
                            com.xc.hdscreen.novicamkit.base.Action.actionBroadcast(ctx,
                                    json.optInt("code", -1) == 0 ? 200 : 401, "com.longse.freeip.deleventmsg", b);
                        } catch (org.json.JSONException e) {
                            com.xc.hdscreen.novicamkit.base.Action.actionBroadcast(ctx, 601, "com.longse.freeip.deleventmsg");
                        }
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        com.xc.hdscreen.novicamkit.base.Action.actionBroadcast(ctx, 601, "com.longse.freeip.deleventmsg");
                    }
                }, null);
    }
}
