/*
 * A lazily created singleton that only stores the Context passed to init; getInstance creates it
 * once under the class lock, so every caller shares the same instance.
 */
package com.xc.hdscreen.novicamkit.manage;

import android.content.Context;

public class AppCacheManager implements IManager {

    private static AppCacheManager instance;
    private Context ctx;

    public static AppCacheManager getInstance() {
        synchronized (AppCacheManager.class) {
            if (instance == null) {
                instance = new AppCacheManager();
            }
            return instance;
        }
    }

    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
    }
}
