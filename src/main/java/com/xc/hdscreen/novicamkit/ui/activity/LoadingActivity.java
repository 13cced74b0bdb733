/*
 * Startup screen that signs the user back in with saved credentials and then hands over to
 * MainActivity. onCreate shows a progress dialog and calls accountManager.getLocaleIP. The results
 * come back as broadcasts named in getActions, and action branches on their result code. A 200 for
 * getlocaleip starts autoLogin. A 200 for a login saves the login flags and calls RegisterToJni,
 * which initialises the native layer on a worker thread. A 401 or 601 clears islogin and opens
 * MainActivity. The handler given to NativeMediaPlayer also opens MainActivity when a login reply
 * arrives.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.AppContext;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.base.MyApplication;
import com.xc.hdscreen.novicamkit.bean.JniResponseBean;
import com.xc.hdscreen.novicamkit.manage.AccountManager;
import com.xc.hdscreen.novicamkit.manage.UserControllerManager;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class LoadingActivity extends BaseActivity {

    /**
     * Built in onCreate around the handler so native replies reach this screen, and set to null in
     * onDestroy.
     */
    private NativeMediaPlayer nativeMediaPlayer;
    private AccountManager accountManager;
    private UserControllerManager userControllerManager;
    /**
     * NativeMediaPlayer posts to this handler. Only what 7827 with a JniResponseBean of type
     * "login" is handled: while this screen is starting the app, it opens MainActivity and closes
     * this screen. Other messages, and replies to later logins, are ignored.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 7827) {
                if (msg.obj != null && msg.obj instanceof JniResponseBean) {
                    JniResponseBean jniResponseBean = (JniResponseBean) msg.obj;
                    if (jniResponseBean != null) {
                        if ("login".equals(jniResponseBean.getType()) && !isFinishing()) {

                            Intent i = new Intent(LoadingActivity.this,MainActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }
                }
            }
        }

    };
    /**
     * When true, the registration thread first calls JniAppExit, clears this flag and waits 200 ms
     * before calling JniAppInit again.
     */
    private boolean isTempRegister=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loding);
        nativeMediaPlayer = new NativeMediaPlayer(handler);
        accountManager = AccountManager.getInstance();
        userControllerManager = UserControllerManager.getInstance();
        // The dialog stays up until action sees a result code of 200, 401 or 601, because each of
        // those cases dismisses it.
        showProgressDialog();
        // The reply to this call is handled in action under com.longse.freeip.getlocaleip, and
        // only that reply starts autoLogin.
        accountManager.getLocaleIP();
    }

    //自动登录
    private void autoLogin() {
        // Credentials are tried in a fixed order. First the saved user name and password, only
        // while islogin is set. Then refresh_token via weChatLogin, then token via FBlogin. With
        // none, MainActivity opens and this screen closes.
        String userName = StringCache.getInstance().queryCache("user_name", "");
        String password = StringCache.getInstance().queryCache("password", "");
        String refresh_token = StringCache.getInstance().queryCache("refresh_token","");
        String token = StringCache.getInstance().queryCache("token","");

        // A saved user name and password are not enough on their own; the islogin flag must also
        // be true, and 401 and 601 replies set it to false.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password) && StringCache.getInstance().getBooleanPreference("islogin")) {
            LogUtil.e("LoadingActivity","##LoadingActivity autoLogin action...");
            accountManager.autoLogin();
        }else if(!TextUtils.isEmpty(refresh_token)){
            LogUtil.e("LoadingActivity","weChatLogin");
            // The second argument is also one of the names in getActions, so this login's result
            // comes back into action under the wechatautologinaction branch.
            accountManager.weChatLogin(refresh_token,"com.longse.freeip.wechatautologinaction");
        } else if(!TextUtils.isEmpty(token)){
            LogUtil.e("LoadingActivity===","FBlogin");
            accountManager.FBlogin(token);
        }else{
            Intent i = new Intent(LoadingActivity.this,MainActivity.class);
            startActivity(i);
            finish();
        }

    }

    //注册到JNI
    private void RegisterToJni() {
        // MyApplication.registerJni is static, so once one init succeeds, later calls anywhere in
        // the process skip straight to MainActivity.
        if (StringCache.getInstance().getBooleanPreference("islogin") //如果是登录,并且未注册JNI
                && !MyApplication.registerJni) {

            // The host lookup and native init run off the main thread, since Android rejects
            // network access on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(isTempRegister){
                        NativeMediaPlayer.JniAppExit(); //退出JNI
                        isTempRegister=false;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    String userName = StringCache.getInstance().queryCache("user_name","");
                    // WeChat and Facebook sign-ins may leave no saved user name, so a fixed
                    // placeholder name is passed instead.
                    if (TextUtils.isEmpty(userName)){
                        userName = "wechat_fb";
                    }
                    String IPAddress;
                    try {
                        // The server name is resolved to an address. If that fails, the unresolved
                        // value is passed to JniAppInit as it is.
                        IPAddress = InetAddress.getByName(AppContext.reginPlatform).getHostAddress();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        IPAddress = AppContext.reginPlatform;
                    }

                    int resukt = NativeMediaPlayer.JniAppInit(IPAddress, userName);
                    System.out.println("start register app to JNI............"); //注册APP到JNI
                    // A negative result leaves registerJni false, so the next RegisterToJni call
                    // will try the init again.
                    if (resukt >= 0) {
                        MyApplication.registerJni = true;
                    }
                }
            }).start();

        } else {
            // Reached when islogin is false or the native layer is already registered, so no init
            // is needed.
            Intent i = new Intent(LoadingActivity.this,MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public List<String> getActions() {
        // action compares against these same strings, so a name changed here must also be changed
        // there.
        List<String> list = new ArrayList<>();
        list.add("com.longse.freeip.autoLogin");
        list.add("com.longse.freeip.getuserinfoaction");
        list.add("com.longse.freeip.wechatautologinaction");
        list.add("com.longse.freeip.FBloginaction");
        list.add("com.longse.freeip.getlocaleip");
        return list;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        LogUtil.debugLog("##LoadingActivity action start-----");
        // When the result key is absent, the value is -1, which matches no case. The dialog then
        // stays up and nothing happens.
        int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
        switch (result) {
            case 200: //成功
                dismissProgressDialog();

                // A successful local-IP lookup only starts the credential chain. Login successes
                // go to the branches below.
                if("com.longse.freeip.getlocaleip".equals(action)){
                    LogUtil.e("LoadingActivity===","autoLogin");
                    autoLogin();
                }else{
                    if ("com.longse.freeip.wechatautologinaction".equals(action)) {
                        // islogin must be saved before RegisterToJni. Otherwise registration is
                        // skipped. RegisterToJni opens MainActivity.
                        StringCache.getInstance().saveBooleanPreference("islogin", true); //已经登陆过
                        StringCache.getInstance().saveBooleanPreference("refresh", true);  //需要刷新数据
                        StringCache.getInstance().saveBooleanPreference("fromLogin", true);
                        RegisterToJni();
                    } else if ("com.longse.freeip.FBloginaction".equals(action)) {
                        StringCache.getInstance().saveBooleanPreference("islogin", true); //已经登陆过
                        StringCache.getInstance().saveBooleanPreference("refresh", true);  //需要刷新数据
                        StringCache.getInstance().saveBooleanPreference("fromLogin", true);
                        RegisterToJni();
                    } else if (action.equals("com.longse.freeip.autoLogin")) {
                        // A password login does not register yet. It first requests user info, and
                        // a 200 for getuserinfoaction or any other unlisted name falls to the last
                        // branch, which saves the flags and registers.
                        userControllerManager.getUserInfoaction();
                    } else {
                        StringCache.getInstance().saveBooleanPreference("islogin", true); //已经登陆过
                        StringCache.getInstance().saveBooleanPreference("refresh", true);  //需要刷新数据
                        StringCache.getInstance().saveBooleanPreference("fromLogin", true);
                        RegisterToJni();
                    }
                }
                break;
            case 401:  //登陆失败,请重新登录
                dismissProgressDialog();
                // A 401 for getlocaleip or getuserinfoaction only dismisses the dialog and leaves
                // this screen open.
                if (action.equals("com.longse.freeip.autoLogin") || action.equals("com.longse.freeip.wechatautologinaction") || action.equals("com.longse.freeip.FBloginaction")){
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (bundle != null){
                        // The message is read from the bundle under the same key that held the
                        // bundle itself.
                        String failureMsg = (String) bundle.getSerializable("responseDatakey");
                        ToastUtils.ToastMessage(this,failureMsg);
                    }
                    StringCache.getInstance().saveBooleanPreference("islogin", false);
                    finish();
                    Action.startMainActivity(this);
                }
                break;
            case 601: //服务器返回的错误
                dismissProgressDialog();
                // A 601 is handled for every action. WeChat and Facebook logins show login_failed,
                // and everything else, including a password autoLogin, shows system_error.
                if (action.equals("com.longse.freeip.wechatautologinaction") || action.equals("com.longse.freeip.FBloginaction")){
                    ToastUtils.ToastMessage(this, getString(R.string.login_failed));
                }else {
                    ToastUtils.ToastMessage(this, getString(R.string.system_error));
                }
                StringCache.getInstance().saveBooleanPreference("islogin", false);
                finish();
                Action.startMainActivity(this);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the player that holds this screen's handler.
        nativeMediaPlayer = null;
    }
}
