/*
 * Runs the sign-in screen for password login, WeChat authorization through ShareSDK and Facebook
 * login, and handles every result in action from the broadcasts listed in getActions. Usernames
 * used before are stored as one comma-joined string in the "p2pUser" preferences. They are loaded
 * into Allhistories during setup, narrowed by prefix into localhistory while the user types, and
 * shown in a drop-down popup whose adapter calls back into clickItem and delHistory. A successful
 * result stores login flags through StringCache, and RegisterToJni then starts the native media
 * layer on a worker thread before the screen closes. The popup stays null until the username field
 * has been laid out, and the popup-handling code checks for that.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.MobSDK;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.AppContext;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.base.MyApplication;
import com.xc.hdscreen.novicamkit.manage.AccountManager;
import com.xc.hdscreen.novicamkit.manage.UserControllerManager;
import com.xc.hdscreen.novicamkit.ui.adapter.DelLoginHistoryAdapter;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.ButtonUtils;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;
import com.xc.hdscreen.novicamkit.utils.facebook.FaceBookPlatform;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener, DelLoginHistoryAdapter.DelHistoryListener, PlatformActionListener {
    /**
     * Starts true, so the first RegisterToJni worker shuts the native layer down before starting
     * it again. Later runs skip that shutdown.
     */
    private boolean isTempRegister = true;
    private EditText username;
    private EditText password;
    private TextView login, register, forget;
    private PopupWindow popupWindow;
    private ImageView down, touxiang;
    /**
     * The filtered subset that the popup shows. The adapter is built over this same list object,
     * so it is changed in place with clear, add and remove; notifyDataSetChanged would not pick up
     * a replaced list.
     */
    private List<String> localhistory = new ArrayList<String>();
    /**
     * Every saved username parsed from preferences. delHistory rebuilds the stored string from
     * this list.
     */
    private List<String> Allhistories = new ArrayList<String>();
    private TitleView titleView;
    private DelLoginHistoryAdapter delLoginHistoryAdapter;
    private int height = 0;
    /**
     * Follows the username field's focus, so prefix filtering runs only while that field is
     * focused.
     */
    private boolean isFilter = false;
    private FaceBookPlatform faceBookPlatform;
    /**
     * Set once WeChat authorization has been launched. onResume reads it once to show the progress
     * dialog when the user returns, then clears it.
     */
    private boolean isWechat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        // Initializes the Mob SDK that the ShareSDK platform lookup in authorize depends on.
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        findViews();
    }

    private UserControllerManager userControllerManager;
    private AccountManager accountManager;

    public void findViews() {
        titleView = (TitleView) findViewById(R.id.login_title);
        touxiang = (ImageView) findViewById(R.id.touxiang);
        down = (ImageView) findViewById(R.id.down_img);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        // Gives the password field the username field's typeface so both fields use the same font.
        password.setTypeface(username.getTypeface());
        titleView.setStatus(R.drawable.background_shape);
        login = (TextView) findViewById(R.id.login);
        forget = (TextView) findViewById(R.id.forget_psw);
        register = (TextView) findViewById(R.id.register);
        userControllerManager = UserControllerManager.getInstance();
        accountManager = AccountManager.getInstance();
        down.setOnClickListener(this);
        register.setOnClickListener(this);
        forget.setOnClickListener(this);
        login.setOnClickListener(this);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.weixin_login).setOnClickListener(this);
        findViewById(R.id.facebook_login).setOnClickListener(this);

        SharedPreferences sp = getSharedPreferences("p2pUser", Context.MODE_PRIVATE);
        String allhistory = sp.getString("history", "");
        LogUtil.debugLog("##LoginAtivity history===" + allhistory);
        // The stored format is "a,b,", and split drops the trailing empty piece. An empty
        // preference yields one empty string, which never matches in inputFilter because the
        // filter there is never empty.
        String[] strings = allhistory.split(",");
        for (String temp : strings) {
            Allhistories.add(temp);
        }
        LogUtil.debugLog("AllLocaleHistories=====" + Allhistories.size());
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                isFilter = hasFocus;
            }
        });
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
                LogUtil.debugLog("loginactivity##watch onTextChanged str = %s", str.toString());
                // start is where the edit began and before is how many characters it replaced.
                // Typing "c" after "ab" (start 2, before 0) clears the password. Restoring a name
                // into an empty field (start 0, before 0) leaves it alone.
                if (start != before) {
                    password.setText("");
                }
                // Emptying the field hides the suggestion list.
                if (TextUtils.isEmpty(str)) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        password.setEnabled(true);
                    }
                } else {
                    if (isFilter) {
                        inputFilter(str.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence str, int start, int count, int after) {
                LogUtil.debugLog("loginactivity##watch beforeTextChanged str = %s", str.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogUtil.debugLog("loginactivity##watch afterTextChanged str = %s", editable.toString());
            }
        });
        String user = StringCache.getInstance().queryCache("user_name", "");
        if (user != null) {
            // The literal values "facebook" and "wechat" are never put into the username field.
            if ((!user.equals("facebook")) && (!user.equals("wechat"))) {
                username.setText(user);
                username.setSelection(user.length());
            }
        }
        // Set after the username, so any clearing the text watcher does while the username is
        // restored cannot wipe the cached password.
        password.setText(StringCache.getInstance().queryCache("password", ""));
        // Posted so it runs after layout, when the measured width is real; the popup is then built
        // exactly as wide as the username field.
        username.post(new Runnable() {
            @Override
            public void run() {
                height = username.getMeasuredHeight();
                LogUtil.debugLog("loginactivity##username height = %d", height);
                getLocaleHistoryMenu(username.getMeasuredWidth());
            }
        });

    }

    /**
     * Keeps saved names that start with the typed text but are not equal to it. With histories
     * [alice, alex, bob], typing "al" gives [alice, alex]. Typing "alice" gives an empty list, and
     * the popup is dismissed.
     */
    private void inputFilter(String filter) {
        localhistory.clear();
        for (String temp : Allhistories) {
            if (!temp.equals(filter) && (temp.startsWith(filter))) {
                localhistory.add(temp);
            }
        }
        LogUtil.debugLog("##inputFilter   localhistory.size()=====" + localhistory.size());
        if (localhistory.size() == 0) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                username.setEnabled(true);
            }
        } else {
            // Shows the popup only if it is not already showing, so repeated keystrokes do not
            // re-anchor it.
            if (popupWindow != null && (!popupWindow.isShowing())) {
                popupWindow.showAsDropDown(username);
                password.setEnabled(true);
            }
        }
        delLoginHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Both fields are trimmed and must be non-empty before a login starts. The outcome comes back
     * later as a broadcast, and action dismisses the progress dialog opened here.
     */
    public void CheckData() {
        String user = username.getText().toString().trim();
        String psd = password.getText().toString().trim();
        if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(psd)) {
            showProgressDialog();
            accountManager.loginAction(user, psd);
        } else {
            ToastUtils.ToastMessage(this, getString(R.string.paw_null));
        }

    }

    /**
     * The broadcast actions whose results action sorts out. The user-info action has no branch of
     * its own and lands in the final else of the success case.
     */
    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.freeip.loginaction");
        actions.add("com.longse.freeip.FBloginaction");
        actions.add("com.longse.freeip.getuserinfoaction");
        actions.add("com.longse.freeip.wechatloginaction");
        return actions;
    }

    /**
     * Does nothing once MyApplication.registerJni is true. The work runs on a worker thread
     * because it includes a blocking DNS lookup, which Android does not allow on the main thread.
     */
    private void RegisterToJni() {
        if (!MyApplication.registerJni) {//未登录成功  先去进行jni 的注册
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The first run exits the native layer and waits 200 ms before starting it
                    // again.
                    if (isTempRegister) {//结束jni的状态 准备重新注册
                        NativeMediaPlayer.JniAppExit();
                        isTempRegister = false;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }

                    }
                    String user = StringCache.getInstance().queryCache("user_name", "");
                    // The WeChat and Facebook branches of action clear user_name before calling
                    // here, so those logins always reach this fixed fallback name.
                    if (TextUtils.isEmpty(user))
                        user = "wechat_fb";
                    String IPAddress;
                    try {
                        // Turns the platform host into a numeric address. If resolution fails, the
                        // host string itself is passed on unchanged.
                        InetAddress ipv4Address = InetAddress.getByName(AppContext.reginPlatform);
                        IPAddress = ipv4Address.getHostAddress();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        IPAddress = AppContext.reginPlatform;
                    }
                    int resukt = NativeMediaPlayer.JniAppInit(IPAddress, user);
                    LogUtil.debugLog("start register app to JNI.....IPAddress=" + IPAddress + "...useraname is" + user);
                    // A negative result leaves registerJni false, so a later call tries again.
                    if (resukt < 0) {
                        LogUtil.debugLog("LoginActivity##login jni error");
                    } else {
                        // On success the flag is set first, so later calls return at once, along
                        // with the refresh preferences.
                        MyApplication.registerJni = true;
                        StringCache.getInstance().saveBooleanPreference("canrefresh", true);
                        StringCache.getInstance().saveBooleanPreference("canredevicefresh", true);
                        LoginActivity.this.finish();
                    }
                }
            }).start();
        }
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        // The result code from the broadcast extra. A missing code becomes -1 and falls to
        // default, which ignores it.
        switch (intent.getIntExtra("com.longse.freeipresultKey", -1)) {
            case 200:
                Log.e("loginaction-------->", action);
                // A password login success does not close the screen. It saves the username and
                // asks for user info, and the 200 result for user info then reaches the final else
                // branch, which sets the login flags, registers with the native layer and
                // finishes.
                if (action.equals("com.longse.freeip.loginaction")) {
                    dismissProgressDialog();
                    saveLoginHistory("history", username);
                    userControllerManager.getUserInfoaction();
                } else if (action.equals("com.longse.freeip.wechatloginaction")) {
                    dismissProgressDialog();
                    Log.e("dismissdialog", "dismissProgressDialog6666666666666");
                    Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
                    StringCache.getInstance().saveBooleanPreference("islogin", true);
                    StringCache.getInstance().saveBooleanPreference("refresh", true);
                    StringCache.getInstance().saveBooleanPreference("fromLogin", true);
                    // Clears the cached credentials, so RegisterToJni uses its fallback name and
                    // the next visit does not prefill the fields.
                    StringCache.getInstance().addCache("user_name", "");
                    StringCache.getInstance().addCache("password", "");
                    StringCache.getInstance().addCache("token", "");
                    RegisterToJni();
                    finish();
                } else if (action.equals("com.longse.freeip.FBloginaction")) {
                    dismissProgressDialog();
                    //登陆 成功 注册jni
                    StringCache.getInstance().saveBooleanPreference("islogin", true);
                    StringCache.getInstance().saveBooleanPreference("refresh", true);
                    StringCache.getInstance().saveBooleanPreference("fromLogin", true);
                    StringCache.getInstance().addCache("user_name", "");
                    StringCache.getInstance().addCache("password", "");
                    StringCache.getInstance().addCache("refresh_token", "");
                    Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
                    RegisterToJni();
                    finish();
                } else {
                    dismissProgressDialog();
                    StringCache.getInstance().saveBooleanPreference("islogin", true);
                    StringCache.getInstance().saveBooleanPreference("refresh", true);
                    StringCache.getInstance().saveBooleanPreference("fromLogin", true);
                    ToastUtils.ToastMessage(this, getString(R.string.login_success));
                    RegisterToJni();
                    finish();
                }
                break;
            case 401:
                dismissProgressDialog();

                // The server's error text is shown only for the three login actions. A 401 for
                // user info just dismisses the dialog.
                if (action.equals("com.longse.freeip.loginaction") || action.equals("com.longse.freeip.wechatloginaction") || action.equals("com.longse.freeip.FBloginaction")) {
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    String error = (String) bundle.getSerializable("responseDatakey");
                    StringCache.getInstance().saveBooleanPreference("islogin", false);
                    ToastUtils.ToastMessage(this, error);
                }

                break;
            // 601 gets a generic system-error toast whatever the action was.
            case 601:
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.system_error));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.down_img:
                LogUtil.debugLog("##Loginactivity down_img start...");
                // The popup is null until the posted layout runnable has built it, so an early tap
                // does nothing.
                if (popupWindow != null) {
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAsDropDown(username);
                    } else {
                        popupWindow.dismiss();
                    }
                }
                break;
            case R.id.login:
                CheckData();
                break;
            case R.id.forget_psw:
                Action.startForgetPswActivity(this);
                break;
            case R.id.register:
                Action.startRegisterActivity(this);
                break;
            case R.id.facebook_login:
                // isFastDoubleClick drops repeated taps so only one login flow starts.
                if (!ButtonUtils.isFastDoubleClick(R.id.facebook_login)) {
                    faceBookPlatform = new FaceBookPlatform(this);
                    // Logs out any existing Facebook session before a new login begins.
                    faceBookPlatform.out();
                    faceBookPlatform.login(this);
                    faceBookPlatform.setFacebookListener(new FaceBookPlatform.FacebookListener() {
                        @Override
                        public void facebookLoginSuccess() {
                            // Only the progress dialog is shown here; action dismisses it when a
                            // result broadcast arrives.
                            showProgressDialog();
                        }

                        @Override
                        public void facebookLoginFail() {
                        }
                    });
                }
                break;
            case R.id.weixin_login:
                if (!ButtonUtils.isFastDoubleClick(R.id.weixin_login)) {
                    authorize(Wechat.NAME);
                }
                break;
            default:
                break;
        }
    }

    /**
     * If the WeChat client is not valid on the device, only a toast is shown. Otherwise any cached
     * authorization is removed so user info is fetched fresh, this activity becomes the listener,
     * and showUser asks for user info; the SDK reports that to onComplete, onError or onCancel
     * with ACTION_USER_INFOR.
     */
    private void authorize(String Name) {
        LogUtil.e("Login----------", "weixin_login");
        Platform mPlatform = ShareSDK.getPlatform(Name);
        LogUtil.e("mPlatform----------1", String.valueOf(mPlatform));
        if (!mPlatform.isClientValid() && Name.equals(Wechat.NAME)) {
            /** 判断指定平台对应的客户端是否支持，不支持时弹出提示信息**/
            Toast.makeText(this, getResources().getString(R.string.no_weixin_client), Toast.LENGTH_SHORT).show();
        } else {
            LogUtil.e("mPlatform----------2", String.valueOf(mPlatform.isAuthValid()));
            if (mPlatform.isAuthValid()) {
                mPlatform.removeAccount(true);
            }
            mPlatform.setPlatformActionListener(this);
            mPlatform.SSOSetting(false);
            mPlatform.showUser(null);
            // Set last, so onResume shows the progress dialog after the user comes back from the
            // WeChat client.
            isWechat = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the dialog at most once per authorization, because the flag is cleared right
        // after.
        if (isWechat)
            showProgressDialog();
        isWechat = false;
    }

    /**
     * Outside touches dismiss the popup. INPUT_METHOD_NEEDED keeps the keyboard usable while the
     * list is open, and ADJUST_NOTHING keeps the layout from resizing. The adapter gets this
     * activity as its listener for clickItem and delHistory.
     */
    private void getLocaleHistoryMenu(int width) {
        popupWindow = new PopupWindow(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = View.inflate(this, R.layout.username_listview, null);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        ListView listView = (ListView) view.findViewById(R.id.down_username);
        delLoginHistoryAdapter = new DelLoginHistoryAdapter(this, localhistory, this);
        listView.setAdapter(delLoginHistoryAdapter);
    }


    /**
     * The newest name is put first, giving "newest,...,oldest," with a trailing comma. The check
     * adds a leading comma, so "bob" is not matched inside "jimbob,". With "alice,bob,", checking
     * ",alice,bob," for ",bob," finds it and nothing is written. Adding "carol" writes
     * "carol,alice,bob,".
     */
    public void saveLoginHistory(String key, EditText text) {
        String inputString = text.getText().toString().trim();
        SharedPreferences sp = getSharedPreferences("p2pUser", Context.MODE_PRIVATE);
        String allhistory = sp.getString(key, "");
        LogUtil.debugLog("##saveLoginHistory  history===" + allhistory);
        if (!("," + allhistory).contains("," + inputString + ",")) {
            StringBuilder sBuilder = new StringBuilder(allhistory);
            sBuilder.insert(0, inputString + ",");
            sp.edit().putString("history", sBuilder.toString()).commit();
        }
    }

    @Override
    public void clickItem(int pos) {
        // The bounds check guards against a position that no longer exists in the filtered list.
        if (pos < localhistory.size()) {
            String item = localhistory.get(pos);
            // Replacing "al" with "alice" (start 0, before 2) makes the watcher clear the
            // password. The password is filled again only when the chosen name matches the cached
            // user and a cached password exists.
            username.setText(item);
            username.setSelection(item.length());
            String name = StringCache.getInstance().queryCache("user_name", "");
            if (item.equals(name)) {
                String pas = StringCache.getInstance().queryCache("password", "");
                if (!TextUtils.isEmpty(pas)) {
                    password.setText(pas);
                }
            }
        }
        // Closes the popup whether or not the position was valid.
        popupWindow.dismiss();
        password.setEnabled(true);
    }

    @Override
    public void delHistory(int pos) {
        if (pos < localhistory.size()) {
            SharedPreferences sp = getSharedPreferences("p2pUser", Context.MODE_PRIVATE);
            // Empty entries are skipped, so the empty string left by parsing an empty preference
            // is never removed here.
            String delLocale = localhistory.get(pos);
            if (!TextUtils.isEmpty(delLocale)) {
                // remove(String) drops only the first equal entry from the full list, while the
                // filtered list is removed by position.
                Allhistories.remove(delLocale);
                localhistory.remove(pos);
                String name = StringCache.getInstance().queryCache("user_name", "");
                // Deleting the cached account also wipes its cached username and password, so they
                // are not prefilled again.
                if (delLocale.equals(name)) {
                    StringCache.getInstance().addCache("user_name", "");
                    StringCache.getInstance().addCache("password", "");
                }
                StringBuilder build = new StringBuilder();
                // Rebuilds the stored string from the remaining names, each followed by a comma,
                // to match the format saveLoginHistory writes.
                for (String temp : Allhistories) {
                    build.append(temp + ",");
                }
                LogUtil.debugLog("##loginactivity##delusername locale = %s", build.toString());
                sp.edit().putString("history", build.toString()).commit();
                if (localhistory.size() == 0) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        password.setEnabled(true);
                    }
                }
                delLoginHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only the user-info result is acted on. For WeChat, the refresh token held in the platform's
     * database goes to weChatLogin together with the WeChat action string, and the server's answer
     * then comes back through action.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        LogUtil.e("onComplete", "授权成功");
        LogUtil.e("action", String.valueOf(action));
        if (action == Platform.ACTION_USER_INFOR) {
            platform.getDb().getToken();
            String refresh_token = platform.getDb().get("refresh_token");
            String platName = platform.getDb().getPlatformNname();
            if (platName.equals(Wechat.NAME))
                accountManager.weChatLogin(refresh_token, "com.longse.freeip.wechatloginaction");

        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        LogUtil.e("onError", "" + throwable.toString());
        LogUtil.e("onError", "授权失败" + throwable.toString());
        // Removes the authorization so the next attempt authorizes again from scratch. The dialog
        // and toast are posted with runOnUiThread because the callback thread is not guaranteed to
        // be the UI thread.
        if (action == Platform.ACTION_USER_INFOR) {
            platform.removeAccount(true);
        }
        // Cleared so a later onResume does not bring up a progress dialog after the failure.
        isWechat = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                Toast.makeText(LoginActivity.this, R.string.authorized_failed, Toast.LENGTH_SHORT).show();
                LogUtil.e("dismissdialog", "dismissProgressDialog1111111111");
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int action) {
        LogUtil.e("onCancel", "授权取消");
        // Handled like onError: the authorization is dropped, the flag cleared, and the dialog
        // dismissed on the UI thread.
        if (action == Platform.ACTION_USER_INFOR) {
            platform.removeAccount(true);
        }
        isWechat = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                Toast.makeText(LoginActivity.this, R.string.authorized_cancel, Toast.LENGTH_SHORT).show();
                LogUtil.e("dismissdialog", "dismissProgressDialog2222222222");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the activity result to the Facebook callback manager, which finishes the login
        // flow started by faceBookPlatform.login.
        faceBookPlatform.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

}
