package com.xc.hdscreen.novicamkit.base;

/**
 * 全局运行状态
 */
public class AppContext {

    /**
     * 平台服务器地址(getUserServerIP返回)，注册到JNI时使用
     */
    public static String reginPlatform;

    /**
     * 最近一次设备参数请求的广播action
     */
    public static String deviceParamsAction;

    /**
     * 最近一次读取设备参数是否成功
     */
    public static boolean deviceInfoRead;
}
