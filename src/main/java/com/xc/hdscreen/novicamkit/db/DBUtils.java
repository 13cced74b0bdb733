package com.xc.hdscreen.novicamkit.db;

import android.content.Context;

import com.xc.hdscreen.novicamkit.manage.IManager;

public class DBUtils implements IManager {

    private static DBUtils instance;
    private Context ctx;

    public static DBUtils getInstance() {
        synchronized (DBUtils.class) {
            if (instance == null) {
                instance = new DBUtils();
            }
            return instance;
        }
    }

    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
    }
}
