package com.xc.hdscreen.novicamkit.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.xc.hdscreen.novicamkit.annotation.Node;

/**
 * 应用内广播和界面跳转。
 * 广播的Intent带结果码"com.longse.freeipresultKey"(200成功，401服务器拒绝，601网络或解析错误，
 * 701输入错误)和数据Bundle"responseDatakey"。
 */
public class Action {

    public static final String RESULT_KEY = "com.longse.freeipresultKey";
    public static final String DATA_KEY = "responseDatakey";

    public static void actionBroadcast(Context ctx, int result, String action) {
        actionBroadcast(ctx, result, action, null);
    }

    public static void actionBroadcast(Context ctx, int result, String action, Bundle b) {
        Intent intent = new Intent(action);
        intent.putExtra(RESULT_KEY, result);
        if (b != null) {
            intent.putExtra(DATA_KEY, b);
        }
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    // 设备
    public static void startServiceActivity(Context ctx, Node node) {
        // ServiceActivity compiles once Action.startWebActivity and WebviewActivity are in (account branch)
        Intent i = new Intent().setClassName(ctx, "com.xc.hdscreen.novicamkit.ui.activity.ServiceActivity");
        i.putExtra("node", node);
        start(ctx, i);
    }

    // 相册和事件
    public static void startImageBrowseActivity(Context ctx, java.util.ArrayList<String> paths, int index) {
        Intent i = new Intent(ctx, com.xc.hdscreen.novicamkit.ui.activity.ImageBrowseActivity.class);
        i.putStringArrayListExtra("images", paths);
        i.putExtra("index", index);
        start(ctx, i);
    }

    private static void start(Context ctx, Intent i) {
        if (!(ctx instanceof android.app.Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(i);
    }
}
