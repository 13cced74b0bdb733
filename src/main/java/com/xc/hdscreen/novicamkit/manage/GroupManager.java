package com.xc.hdscreen.novicamkit.manage;

import android.content.Context;

public class GroupManager implements IManager {

    private static GroupManager instance;
    private Context ctx;

    public static GroupManager getInstance() {
        synchronized (GroupManager.class) {
            if (instance == null) {
                instance = new GroupManager();
            }
            return instance;
        }
    }

    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
    }
}
