/* Stand-in for MobSDK (the ShareSDK sign-in services' base): nothing to set up here. */
package com.mob;

import android.content.Context;

public class MobSDK {

    /**
     * Does nothing in this stub, while the real MobSDK.init keeps the context, app key and secret
     * for its services.
     */
    public static void init(Context context, String appKey, String appSecret) {
    }
}
