package com.xc.hdscreen.novicamkit.manage;

import android.content.Context;

public class ChatManager implements IManager {

    private static ChatManager instance;
    private Context ctx;

    public static ChatManager getInstace() {
        synchronized (ChatManager.class) {
            if (instance == null) {
                instance = new ChatManager();
            }
            return instance;
        }
    }

    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
    }
}
