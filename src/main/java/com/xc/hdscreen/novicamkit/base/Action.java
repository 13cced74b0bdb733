/*
 * Sends broadcasts that only this app receives and opens the app's screens. actionBroadcast builds
 * an Intent with the given action, stores the result code under RESULT_KEY and an optional Bundle
 * under DATA_KEY, then hands it to sendBroadcast, which limits delivery to this package.
 * registerReceiver is the matching receive side that BaseActivity and BaseFragment use. Every
 * start* method goes through start, which adds FLAG_ACTIVITY_NEW_TASK when the caller is not an
 * Activity.
 */
package com.xc.hdscreen.novicamkit.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.xc.hdscreen.novicamkit.annotation.Node;
import com.xc.hdscreen.novicamkit.ui.activity.ChangePswActivity;
import com.xc.hdscreen.novicamkit.ui.activity.CheckVersionActivity;
import com.xc.hdscreen.novicamkit.ui.activity.ForgetPswActivity;
import com.xc.hdscreen.novicamkit.ui.activity.ImageBrowseActivity;
import com.xc.hdscreen.novicamkit.ui.activity.LoginActivity;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.ui.activity.MineActivity;
import com.xc.hdscreen.novicamkit.ui.activity.RegisterActivity;
import com.xc.hdscreen.novicamkit.ui.activity.ServiceActivity;
import com.xc.hdscreen.novicamkit.ui.activity.SuggestionActivity;
import com.xc.hdscreen.novicamkit.ui.activity.UserMessageActivity;
import com.xc.hdscreen.novicamkit.ui.activity.UserMsg_SettingActivity;
import com.xc.hdscreen.novicamkit.ui.activity.WebviewActivity;

import java.util.ArrayList;

/**
 * 应用内广播和界面跳转。
 * 广播的Intent带结果码"com.longse.freeipresultKey"(200成功，401服务器拒绝，601网络或解析错误，
 * 701输入错误)和数据Bundle"responseDatakey"。
 */
public class Action {

    public static final String RESULT_KEY = "com.longse.freeipresultKey";
    public static final String DATA_KEY = "responseDatakey";

    public static void actionBroadcast(Context ctx, int result, String action) {
        // Same as the four-argument form with no Bundle, so receivers get only the result code.
        actionBroadcast(ctx, result, action, null);
    }

    public static void actionBroadcast(Context ctx, int result, String action, Bundle b) {
        Intent intent = new Intent(action);
        intent.putExtra(RESULT_KEY, result);
        // With a null Bundle the DATA_KEY extra is absent, so receivers that read it get null.
        if (b != null) {
            intent.putExtra(DATA_KEY, b);
        }
        sendBroadcast(ctx, intent);
    }

    /**
     * 发送只有本应用收到的广播
     */
    public static void sendBroadcast(Context ctx, Intent intent) {
        // Setting the package makes the broadcast go only to this app's receivers; without it, any
        // app with a matching filter could receive it.
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }

    /**
     * 注册只接收本应用广播的receiver
     */
    public static void registerReceiver(Context ctx, BroadcastReceiver receiver, IntentFilter filter) {
        // The flags overload exists from API 33; RECEIVER_NOT_EXPORTED stops other apps from
        // delivering to this receiver. Older versions take the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, filter);
        }
    }

    public static void startMainActivity(Context ctx) {
        start(ctx, new Intent(ctx, MainActivity.class));
    }

    // 设备
    public static void startServiceActivity(Context ctx, Node node) {
        Intent i = new Intent(ctx, ServiceActivity.class);
        // The Node goes as a Serializable extra under the key "node".
        i.putExtra("node", node);
        start(ctx, i);
    }

    // 账号和账号设置界面
    public static void startMineActivity(Context ctx, String usermail) {
        start(ctx, new Intent(ctx, MineActivity.class));
    }

    public static void startLoginActivity(Context ctx) {
        start(ctx, new Intent(ctx, LoginActivity.class));
    }

    public static void startRegisterActivity(Context ctx) {
        start(ctx, new Intent(ctx, RegisterActivity.class));
    }

    public static void startForgetPswActivity(Context ctx) {
        start(ctx, new Intent(ctx, ForgetPswActivity.class));
    }

    public static void startUserMessageActivity(Context ctx, String user) {
        start(ctx, new Intent(ctx, UserMessageActivity.class));
    }

    public static void startUserMsg_SettingActivity(Context ctx, int type, String user) {
        // Unlike the other account screens, this one passes its arguments as the extras "type" and
        // "user".
        start(ctx, new Intent(ctx, UserMsg_SettingActivity.class).putExtra("type", type).putExtra("user", user));
    }

    public static void startChangePswActivity(Context ctx) {
        start(ctx, new Intent(ctx, ChangePswActivity.class));
    }

    public static void startCheckVersionActivity(Context ctx) {
        start(ctx, new Intent(ctx, CheckVersionActivity.class));
    }

    public static void startSuggestionActivity(Context ctx) {
        start(ctx, new Intent(ctx, SuggestionActivity.class));
    }

    public static void startWebActivity(Context ctx) {
        start(ctx, new Intent(ctx, WebviewActivity.class));
    }

    // 相册和事件
    public static void startImageBrowseActivity(Context ctx, ArrayList<String> paths, int index) {
        Intent i = new Intent(ctx, ImageBrowseActivity.class);
        // The path list and the starting position go as the extras "images" and "index".
        i.putStringArrayListExtra("images", paths);
        i.putExtra("index", index);
        start(ctx, i);
    }

    private static void start(Context ctx, Intent i) {
        // A Context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        if (!(ctx instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(i);
    }
}
