/*
 * Turns a parameter map into JSON object text using org.json's JSONObject.
 */
package com.xc.hdscreen.novicamkit.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * 把请求参数组成发给JNI的JSON字符串
 */
public class JniRequestUtils {

    public static String getRequestToJni(Map<String, Object> params) {
        return new JSONObject(params).toString();
    }
}
