package com.xc.hdscreen.novicamkit.manage;

import android.content.Context;

public class DeviceControllerManager implements IManager {

    private static DeviceControllerManager instance;
    private Context ctx;

    public static DeviceControllerManager getInstance() {
        synchronized (DeviceControllerManager.class) {
            if (instance == null) {
                instance = new DeviceControllerManager();
            }
            return instance;
        }
    }

    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
    }
}
