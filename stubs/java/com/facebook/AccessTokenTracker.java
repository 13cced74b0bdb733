/* Stand-in for the Facebook SDK's AccessTokenTracker (sign-in service): told of nothing here. */
package com.facebook;

public abstract class AccessTokenTracker {

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
