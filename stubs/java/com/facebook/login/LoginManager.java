/*
 * Stand-in for the Facebook SDK's LoginManager (sign-in service): behaves like an installed
 * Facebook client whose user approves. A login answers the registered callback on the main
 * thread, after the caller returns, with a new access token the cloud has not seen before.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Ignores callbackManager, which the real SDK registers the callback with.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> answer = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    answer.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString(),
                            String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits())))));
                }
            }
        });
    }

    /**
     * Empty here; the real one clears the current access token and profile.
     */
    public void logOut() {
    }
}
