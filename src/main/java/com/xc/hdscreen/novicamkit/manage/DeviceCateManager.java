/*
 * Process-wide single instance, created on the first getInstance call, that keeps the Context
 * passed to init.
 */
package com.xc.hdscreen.novicamkit.manage;

import android.content.Context;

public class DeviceCateManager implements IManager {

    private static DeviceCateManager instance;
    private Context ctx;

    public static DeviceCateManager getInstance() {
        // The class lock makes concurrent first calls share one instance.
        synchronized (DeviceCateManager.class) {
            if (instance == null) {
                instance = new DeviceCateManager();
            }
            return instance;
        }
    }

    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
    }
}
