/*
 * Wraps the Facebook SDK login for an Activity. The constructor creates a CallbackManager and
 * registers the shared login callback with the LoginManager. login() starts a read-permission
 * login and raises isFaceBook; each callback outcome clears it, hides the wait indicator and
 * reports to the listener from setFacebookListener, which must be set before a result arrives
 * because it is called without a null check. The host activity has to pass its activity results to
 * getCallbackManager() for the callback to run. getLoginInfo separately fetches profile fields
 * through the Graph API and only logs them.
 */
package com.xc.hdscreen.novicamkit.utils.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.manage.AccountManager;
import com.xc.hdscreen.novicamkit.utils.LogUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FaceBookPlatform extends Platform {

    private AccessToken accessToken;

    /**
     * True from login() until the login callback reports success, cancel or error; read through
     * getIssFaceBook().
     */
    public boolean isFaceBook = false;

    private Activity context;
    private final CallbackManager callbackManager;


    private LoginManager loginManager;
    private final List<String> permissions;


    // 创建一个回调管理器
    public FaceBookPlatform(Activity context) {
        super(context);

        this.context = context;

        callbackManager = CallbackManager.Factory.create();

        // Instance field initializers run before the constructor body, so callback is already
        // assigned here even though it is declared further down.
        getLoginManager().registerCallback(callbackManager, callback);


        permissions = Arrays.asList("email", "user_likes", "user_status", "user_photos", "user_birthday", "public_profile", "user_friends");


    }

    //请求授权，获取Token
    public void login(Activity activity) {

        // Asks for every permission in the list at once; the outcome arrives later through
        // callback.
        getLoginManager().logInWithReadPermissions(activity, permissions);

        isFaceBook = true;
    }

    public void out() {

        getLoginManager().logOut();

        new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // A null current token means no user is logged in any more.
                if (currentAccessToken == null) {
                    LogUtil.e("facebook", "outoutoutoutoutout");
                } else {
                    LogUtil.e("facebook", currentAccessToken + "");
                }
            }
        };
    }

    FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            isFaceBook = false;
            hideWait();

            AccessToken accessToken = loginResult.getAccessToken();

            String userId = accessToken.getUserId();
            String token = accessToken.getToken();
            LogUtil.e("facebook", "------userId=" + userId);

            if (loginResult.getAccessToken() != null) {
                // The listener is told of success before the token is passed to
                // AccountManager.FBlogin.
                facebookListener.facebookLoginSuccess();
                AccountManager.getInstance().FBlogin(token);
            }


        }

        @Override
        public void onCancel() {
            isFaceBook = false;
            hideWait();

            // Cancel and error differ only in the toast text and the error log; both end with
            // facebookLoginFail().
            Toast.makeText(context, R.string.authorized_cancel, Toast.LENGTH_SHORT).show();
            facebookListener.facebookLoginFail();

        }

        @Override
        public void onError(FacebookException error) {
            isFaceBook = false;
            hideWait();

            Toast.makeText(context, R.string.system_error, Toast.LENGTH_SHORT).show();
            facebookListener.facebookLoginFail();
            LogUtil.e("facebook", "------error.toString()=" + error.toString());

        }
    };

    /**
     * Caches the SDK LoginManager singleton on first use, so the constructor's call fills the
     * field.
     */
    public LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();

        }
        return loginManager;
    }


    /**
     * Builds a Graph "me" request for the given token, adds the field list below and runs it
     * asynchronously; the result is only read into locals and logged.
     */
    public void getLoginInfo(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        if (object != null) {
                            // 获取用户名和头像等信息
                            String id = object.optString("id");
                            String name = object.optString("name");
                            String gender = object.optString("gender");

                            JSONObject object_pic = object.optJSONObject("picture");

                            String emali = object.optString("email");

                            // The picture URL sits at picture.data.url in the response.
                            String photo = object_pic.optJSONObject("data").optString("url");

                            LogUtil.e("facebook", "------getLoginInfo=" + id + ";" + name + ";" + emali + ";" + photo);
                            String locale = object.optString("locale");

                        }


                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString(
                "fields",
                "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }


    public CallbackManager getCallbackManager() {
        return callbackManager;
    }


    private FacebookListener facebookListener;

    public void setFacebookListener(FacebookListener facebookListener) {
        this.facebookListener = facebookListener;
    }

    /**
     * Exposes isFaceBook, so callers can tell whether a login started by login() is still waiting
     * for its result.
     */
    public boolean getIssFaceBook() {

        return isFaceBook;
    }


    public interface FacebookListener {

        void facebookLoginSuccess();

        void facebookLoginFail();

    }
}
