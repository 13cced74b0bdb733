/*
 * Wraps account requests to a remote service: each public method builds a parameter map, posts it,
 * and reports the outcome by broadcasting a status code with an action string through
 * Action.actionBroadcast. Most callbacks broadcast 200 when the reply's "code" is 0, and 401 with
 * the reply's "msg" under "responseDatakey" otherwise. They broadcast 601 on transport errors,
 * empty bodies or JSON failures, and 701 on empty required input. Results carry between calls
 * through StringCache: logins save the name and password that autoLogin reads, autoLogin saves the
 * cookie that showCodeImg needs, and sendEmail saves the session id that changePwdAction requires.
 */
package com.xc.hdscreen.novicamkit.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.AppContext;
import com.xc.hdscreen.novicamkit.bean.UserInfo;
import com.xc.hdscreen.novicamkit.utils.HTTPClient;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.MD5Util;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager implements IManager {

    private static final String TAG = AccountManager.class.getSimpleName();
    /**
     * Set only by init; every callback broadcasts through it, so a request made before init passes
     * a null context to Action.actionBroadcast.
     */
    private Context ctx;
    /**
     * Created lazily by getInstance under the class lock, so all callers share one manager along
     * with its ctx and stringCache.
     */
    private static AccountManager instance;
    /**
     * Assigned by init; the callbacks that save or read session data through this field need init
     * to have run first.
     */
    private StringCache stringCache;
    /**
     * Holds the value last read from the "cookie" cache entry by showCodeImg; autoLogin is the
     * method here that writes that entry.
     */
    private String cookie;

    /**
     * Takes the class lock on every call, not only the first, so only one instance is ever created
     * even when first calls race; it does not call init.
     */
    public static final AccountManager getInstance() {
        synchronized (AccountManager.class) {
            if (instance == null) {
                instance = new AccountManager();
            }

            return instance;
        }
    }

    /**
     * Must run before any request method, because it supplies the context for broadcasts and the
     * StringCache used for session data; calling it again replaces the context.
     */
    @Override
    public void init(Context ctx) {
        stringCache = StringCache.getInstance();
        this.ctx = ctx;
    }

    /**
     * 获取用户服务器IP
     */
    public void getLocaleIP() {

        Map<String, String> params = new HashMap<>();
        // Reports 200 only when the reply holds a non-empty "data" string; every other outcome
        // broadcasts 601 on the same action.
        new HTTPClient(HTTPClient.POST, "http://www.service.example/as/account/getUserServerIP", params, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

                Action.actionBroadcast(ctx, 601, "com.longse.freeip.getlocaleip");

            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.debugLog("accountmanager##getlocaleip = %s", response);

                // A null body goes straight to 601 without parsing, while an empty string reaches
                // the JSONObject constructor and ends in the JSONException branch.
                if (response == null)
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.getlocaleip");

                else {
                    try {
                        JSONObject json = new JSONObject(response);

                        if (json != null) {

                            // optString returns an empty string when "data" is absent, so a
                            // missing field and an empty one both end in 601.
                            String ip = json.optString("data");
                            if (!TextUtils.isEmpty(ip)) {
                                // The address is stored in the static AppContext.reginPlatform
                                // before the broadcast, so receivers of the 200 can already read
                                // it.
                                AppContext.reginPlatform = ip;
                                Action.actionBroadcast(ctx, 200, "com.longse.freeip.getlocaleip");
                                LogUtil.debugLog("accountmanager##getlocaleip AppContext.reginPlatform = %s", AppContext.reginPlatform);
                            } else
                                Action.actionBroadcast(ctx, 601, "com.longse.freeip.getlocaleip");

                        } else
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.getlocaleip");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.getlocaleip");
                    }
                }

            }
        }, null);
    }

    /**
     * 请求验证验证码
     */
    public void showCodeImg(final ImageView img) {
        System.out.println("RegisterActivity=====showCodeImg");
        // Reads the cookie saved by a successful autoLogin; if the entry is empty, nothing is
        // requested and the image view is left unchanged.
        cookie = StringCache.getInstance().queryCache("cookie", "");
        if (!TextUtils.isEmpty(cookie)) {
            System.out.println("RegisterActivity=====showCodeImg++cookie");
            // The cookie is sent as a form parameter named "Cookie" in the POST, and
            // BitmapCallback decodes the reply into a Bitmap.
            OkHttpUtils.post()//
                    .url("http://www.service.example/as/account/getCaptcha")//
                    .addParams("Cookie", cookie)//
                    .build()//
                    .execute(new BitmapCallback() {
                        @Override
                        public void onResponse(Bitmap response, int i) {
                            System.out.println("RegisterActivity=====showCodeImg" + response);
                            // Only a non-null bitmap is shown; on a null response or an error the
                            // view keeps its previous image and no broadcast is sent.
                            if (response != null) {
                                img.setImageBitmap(response);
                                System.out.println("loginmanager##showcodeimg##ok");
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            System.out.println("loginmanager##showcodeimg##error===" + e.getMessage());

                        }
                    });
        }
    }

    /**
     * 检查用户名是否已经被注册过
     */
    public void checkUsername(String username) {

        Map<String, String> params = new HashMap<>();
        params.put("user_name", username);
        new HTTPClient(HTTPClient.POST, "http://www.service.example/as/account/checkUsername", params, new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                // TextUtils.isEmpty covers both null and "", so either kind of body is reported as
                // 601 without parsing.
                if (TextUtils.isEmpty(response))
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.checkUsername");

                else {
                    System.out.println("##checkUsername response = %s" + response);
                    try {
                        JSONObject json = new JSONObject(response);

                        if (json != null) {

                            // optInt yields 0 when "code" is missing or not a number, so a reply
                            // without a code is reported as 200.
                            int code = json.optInt("code");

                            if (code == 0)
                                Action.actionBroadcast(ctx, 200, "com.longse.freeip.checkUsername");

                            else {
                                // getString throws JSONException when "msg" is missing, which
                                // turns a rejection without a message into 601 instead of 401.
                                String msg = json.getString("msg");
                                Bundle b = new Bundle();
                                // The message travels under "responseDatakey", the key that every
                                // 401 broadcast in this class uses.
                                b.putSerializable("responseDatakey", msg);

                                Action.actionBroadcast(ctx, 401, "com.longse.freeip.checkUsername", b);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.checkUsername");
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.checkUsername");

            }
        }, null);
    }

    /**
     * 发送找回密码邮件
     */
    public void sendEmail(String userName) {

        Map<String, String> params = new HashMap<>();
        params.put("user_name", userName);
        new HTTPClient(HTTPClient.POST, "http://www.service.example/as/account/sendForgetPwdMail", params, new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                LogUtil.e("sendEmailsendEmailsendEmailsendEmail",response );
                try {
                    // The body is parsed without an emptiness check, so an empty reply throws
                    // JSONException here and is reported as 601.
                    JSONObject json = new JSONObject(response);

                    int code = json.optInt("code");
                    LogUtil.e("codecodecodecodecode",String.valueOf( code) );
                    // On success both "data.email_addr" and "data.session_id" are required; if
                    // either is missing, getJSONObject or getString throws and the broadcast
                    // becomes 601.
                    if (code == 0) {
                        JSONObject data = json.getJSONObject("data");
                        String email = data.getString("email_addr");
                        // This session id must be saved before changePwdAction runs, because that
                        // method sends no reset request without it.
                        stringCache.saveBusinessDate("resetSessionId", data.getString("session_id"));
                        Bundle b = new Bundle();
                        b.putSerializable("responseDatakey", email);

                        // Receivers of the 200 get the email address under "responseDatakey".
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.geBackPasswordCheckEmail", b);
                    }
                     else {
                        // Here too, a rejection without "msg" throws and is reported as 601.
                        String msg = json.getString("msg");
                        Bundle b = new Bundle();
                        b.putSerializable("responseDatakey", msg);
                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.geBackPasswordCheckEmail", b);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.geBackPasswordCheckEmail");
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.geBackPasswordCheckEmail");

            }
        }, null);
    }

    /**
     * 登录
     */
    public void loginAction(final String user_name, final String password) {
        // Both fields must be non-empty; otherwise no request is made and 701 is broadcast at
        // once.
        if (!TextUtils.isEmpty(user_name) && !TextUtils.isEmpty(password)) {

            Map<String, String> params = new HashMap<>();
            params.put("user_name", user_name);
            // The password is sent as its MD5Util digest, and user_name is sent as given.
            params.put("password", MD5Util.getMD5Encoding(password));
            System.out.println("##loginAction request params = %s" + params.keySet());
            new HTTPClient(HTTPClient.POST, "http://www.service.example/as/account/login", params, new StringCallback() {

                @Override
                public void onResponse(String response, int id) {
                    if (TextUtils.isEmpty(response))
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.loginaction");

                    else {
                        System.out.println("##loginAction response = %s" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            Log.e("loginAction-------json",String.valueOf( json));
                            if (json != null) {

                                int code = json.optInt("code");

                                if (code == 0) {
                                    // The name and password saved here are what autoLogin later
                                    // reads, digesting the password again for its reAuthority
                                    // request.
                                    stringCache.addCache("user_name", user_name);
                                    stringCache.addCache("password", password);
                                    StringCache.getInstance().saveBooleanPreference("islogin", true);
                                    Action.actionBroadcast(ctx, 200, "com.longse.freeip.loginaction");
                                } else {

                                    System.out.println("loginmanager" + json);
                                    String msg = json.getString("msg");
                                    Bundle b = new Bundle();
                                    b.putSerializable("responseDatakey", msg);
                                    Action.actionBroadcast(ctx, 401, "com.longse.freeip.loginaction", b);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("failure");
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.loginaction");
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.loginaction");

                }
            }, null);

        } else {
            Action.actionBroadcast(ctx, 701, "com.longse.freeip.loginaction");
        }
    }

    /**
     * 注册
     */
    public void submitResgisterInfo(String captcha, final String user_name, final String password) {

        // Unlike loginAction, the inputs are not checked for emptiness before the request is
        // built.
        Map<String, String> params = new HashMap<>();
        params.put("user_name", user_name);
        params.put("password", MD5Util.getMD5Encoding(password));
        params.put("captcha", captcha);
        System.out.println("##submitResgisterInfo request params = %s" + params.keySet());

        new HTTPClient(HTTPClient.POST, "http://www.service.example/as/account/signupAdd", params, new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                if (TextUtils.isEmpty(response))
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.registeraction");

                else {
                    System.out.println("##submitResgisterInfo response = %s" + response);
                    try {
                        JSONObject json = new JSONObject(response);

                        if (json != null) {

                            int code = json.optInt("code");
                            // Success broadcasts 200 without caching anything, unlike loginAction.
                            if (code == 0) {
                                Action.actionBroadcast(ctx, 200, "com.longse.freeip.registeraction");
                            } else {
                                String msg = json.getString("msg");
                                Bundle b = new Bundle();
                                b.putSerializable("responseDatakey", msg);
                                Action.actionBroadcast(ctx, 401, "com.longse.freeip.registeraction", b);
                            }
                        }

                    } catch (JSONException e) {
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.registeraction");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.registeraction");
            }
        }, null);
    }

    /**
     * 修改密码
     */
    public void changePwdAction(String code, final String user_name, final String password) {
        // If code, user_name or password is empty, the method returns with no request and no
        // broadcast, unlike loginAction's 701.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(user_name) && !TextUtils.isEmpty(password)) {
            // Reads the session id saved by a successful sendEmail; the cast expects it to have
            // been stored as a String.
            String resetSession = (String) stringCache.getBusinessDate("resetSessionId");
            Map<String, String> params = new HashMap<>();
            params.put("user_name", user_name);
            params.put("password", MD5Util.getMD5Encoding(password));
            params.put("code", code);
            // The session id goes into the map before it is checked, but the map is only sent when
            // the check below passes.
            params.put("session_id", resetSession);
            // Without a session id no request is sent, and 601 is broadcast, the same code as a
            // network failure.
            if (!TextUtils.isEmpty(resetSession)) {
                System.out.println("##changePwdAction request params = %s" + params.keySet());
                new HTTPClient(HTTPClient.POST, "http://www.service.example/as/account/resetPwd", params, new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        if (TextUtils.isEmpty(response))
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.resetPassword");

                        else {
                            System.out.println("##changePwdAction response = %s" + response);
                            try {
                                JSONObject json = new JSONObject(response);

                                if (json != null) {

                                    // This local code shadows the verification-code parameter;
                                    // from here on, "code" means the server's result.
                                    int code = json.optInt("code");

                                    if (code == 0) {

                                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.resetPassword");
                                    } else {
                                        String msg = json.getString("msg");
                                        Bundle b = new Bundle();
                                        b.putSerializable("responseDatakey", msg);
                                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.resetPassword", b);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Action.actionBroadcast(ctx, 601, "com.longse.freeip.resetPassword");
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.resetPassword");

                    }
                }, null);
            } else {
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.resetPassword");
                System.out.println("AccountManager##changePwdAction##error===no resetSession");
            }
        }
    }


    /**
     * 重新登录
     */
    public void autoLogin() {

        // Both values come from entries written by loginAction or the social logins; empty
        // defaults are used when nothing was saved, and the request is still sent.
        String userName = stringCache.queryCache("user_name", "");

        String password = stringCache.queryCache("password", "");

        Map<String, String> params = new HashMap<>();
        // The stored password is digested again here, matching the value loginAction sent.
        params.put("password", MD5Util.getMD5Encoding(password));
        params.put("user_name", userName);

        new HTTPClient(HTTPClient.POST, "http://www.service.example/as/account/reAuthority", params, new StringCallback() {

            @Override
            public void onResponse(String response, int id) {

                // The parse is wrapped in catch (Exception), so a null or malformed body, a
                // missing "code" (getInt throws) or a missing "data" all end in 601.
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");

                    if (code == 0) {

                        System.out.println("autoLogin=========");
                        // The "data" string of a successful reply becomes the "cookie" cache entry
                        // that showCodeImg sends with its captcha request.
                        stringCache.addCache("cookie", object.getString("data"));
                        StringCache.getInstance().saveBooleanPreference("islogin", true);
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.autoLogin");
                    } else {
                        Bundle b = new Bundle();
                        // optString gives an empty message instead of throwing when "msg" is
                        // absent, so a rejection here always reaches 401.
                        b.putSerializable("responseDatakey", object.optString("msg"));
                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.autoLogin", b);
                    }
                } catch (Exception e) {
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.autoLogin");
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.autoLogin");

            }

        }, null);
    }

    /**
     * 微信登录
     */
    public void weChatLogin(final String re_token, final String action) {
        // The caller supplies the action string, so every outcome of this login is broadcast on
        // that action rather than a fixed one.
        LogUtil.e("weChatLogin----re_token", TextUtils.isEmpty(re_token) ? "empty" : "set");
        // An empty token returns 701 on that action without a request.
        if (TextUtils.isEmpty(re_token)) {
            Action.actionBroadcast(ctx, 701, action);
        } else {

            Map<String, String> params = new HashMap<>();
            // re_token is sent as "refresh_token" and is saved locally only after a code-0 reply.
            params.put("refresh_token", re_token);
            LogUtil.e("weChatLogin----params",String.valueOf( params.keySet()));
            new HTTPClient(HTTPClient.POST, "http://www.service.example/as/account/WxLogin", params, new StringCallback() {

                @Override
                public void onResponse(String response, int id) {
                    LogUtil.e("weChatLogin-------arg0",response);
                    if (TextUtils.isEmpty(response))
                        Action.actionBroadcast(ctx, 601, action);

                    else {
                        try {
                            JSONObject json = new JSONObject(response);
                            LogUtil.e("weChatLogin-------json",String.valueOf( json));
                            if (json != null) {

                                int code = json.optInt("code");
                                LogUtil.e("weChatLogin-------code",response);
                                if (code == 0) {
                                    // Each getString below requires its profile field, and a
                                    // missing one throws JSONException and is reported as 601.
                                    JSONObject job = json.optJSONObject("data");
                                    UserInfo info = new UserInfo();
                                    info.setEmail(job.getString("email_addr"));
                                    info.setIfBind(job.getString("email_check"));
                                    info.setPhoneNumber(job.getString("phone_number"));
                                    info.setRealName(job.getString("real_name"));
                                    info.setSubName(job.getString("nickname"));
                                    info.setUserIconPath(job.getString("user_img"));
                                    info.setUserId(job.getString("user_id"));
                                    // The profile and cache entries are all written before the 200
                                    // broadcast, so receivers can read them.
                                    StringCache.getInstance().saveBusinessDate("userInfo", info);
                                    stringCache.addCache("refresh_token", re_token);
                                    // The account name becomes a fixed literal and the password is
                                    // cleared, so a later autoLogin reads these values instead of
                                    // the previous account's.
                                    stringCache.addCache("user_name", "wechat");
                                    stringCache.addCache("password", "");
                                    StringCache.getInstance().saveBooleanPreference("islogin", true);
                                    Action.actionBroadcast(ctx, 200, action);
                                } else {
                                    System.out.println("loginmanager" + json);
                                    String msg = json.getString("msg");
                                    Bundle b = new Bundle();
                                    b.putSerializable("responseDatakey", msg);
                                    Action.actionBroadcast(ctx, 401, action, b);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Action.actionBroadcast(ctx, 601, action);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("weChatLogin----arg0",String.valueOf( e));
                    Action.actionBroadcast(ctx, 601, action);

                }
            }, null);
        }
    }

    /**
     * FB登录
     */
    public void FBlogin(final String Token) {

        // FBlogin reports on its own fixed action; an empty token broadcasts 701 without a
        // request.
        if (TextUtils.isEmpty(Token)) {
            Action.actionBroadcast(ctx, 701, "com.longse.freeip.FBloginaction");
        } else {
            Map<String, String> params = new HashMap<>();
            LogUtil.e("FBlogin==", "token set");
            // The token is sent as "token" and is saved locally only after a code-0 reply.
            params.put("token", Token);
            new HTTPClient(HTTPClient.POST, "http://www.service.example/as/account/FbLogin", params, new StringCallback() {


                @Override
                public void onResponse(String response, int id) {
                    LogUtil.e("AccountManager", response);
                    if (TextUtils.isEmpty(response))
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.FBloginaction");

                    else {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json != null) {

                                int code = json.optInt("code");

                                if (code == 0) {
                                    // getJSONObject throws when "data" is missing, so that case is
                                    // reported as 601.
                                    JSONObject job = json.getJSONObject("data");
                                    UserInfo info = new UserInfo();
                                    info.setEmail(job.getString("email_addr"));
                                    info.setIfBind(job.getString("email_check"));
                                    info.setPhoneNumber(job.getString("phone_number"));
                                    info.setRealName(job.getString("real_name"));
                                    info.setSubName(job.getString("nickname"));
                                    info.setUserIconPath(job.getString("user_img"));
                                    info.setUserId(job.getString("user_id"));
                                    StringCache.getInstance().saveBusinessDate("userInfo", info);
                                    // The token is stored under "token", separate from the
                                    // "refresh_token" entry that weChatLogin writes, and the
                                    // account name becomes a fixed literal with an empty password.
                                    stringCache.addCache("token", Token);
                                    stringCache.addCache("user_name", "facebook");
                                    stringCache.addCache("password", "");
                                    StringCache.getInstance().saveBooleanPreference("islogin", true);
                                    Action.actionBroadcast(ctx, 200, "com.longse.freeip.FBloginaction");
                                } else {

                                    String msg = json.getString("msg");
                                    Bundle b = new Bundle();
                                    b.putSerializable("responseDatakey", msg);
                                    Action.actionBroadcast(ctx, 401, "com.longse.freeip.FBloginaction", b);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("failure");
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.FBloginaction");
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.FBloginaction");

                }
            }, null);
        }
    }
}
