package com.xc.hdscreen.novicamkit.manage;

import android.content.Context;

/**
 * 接口管理类，通过这个类，管理APP中所有的Manager
 */
public interface IManager {

    /**
     * 初始化管理器
     *
     * @param ctx 上下文Context
     */
    void init(Context ctx);
}
