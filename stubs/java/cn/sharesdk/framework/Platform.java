/*
 * Stand-in for ShareSDK's Platform (WeChat sign-in service): behaves like an installed client
 * whose user approves. showUser authorises on another thread, as the SDK does, with a new token
 * and refresh_token the cloud has not seen before, then reports the user info (action 8).
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        db = new PlatformDb(name);
    }

    public boolean isClientValid() {
        return true;
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored; in the real SDK it turns single sign-on off or on.
     */
    public void SSOSetting(boolean disable) {
    }

    public void showUser(String account) {
        final PlatformActionListener l = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                db.put("token", UUID.randomUUID().toString());
                db.put("refresh_token", UUID.randomUUID().toString());
                if (l != null) {
                    // Empty map here; the real SDK puts the user's profile in it.
                    l.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
                }
            }
        }).start();
    }

    public PlatformDb getDb() {
        return db;
    }
}
