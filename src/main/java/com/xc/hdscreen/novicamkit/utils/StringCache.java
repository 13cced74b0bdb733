/*
 * Singleton store: strings and booleans go to the private SharedPreferences file "string_cache",
 * and business objects stay in an in-memory map that ends with the process. init must run before
 * any preference method; until then preferences is null and those methods throw a
 * NullPointerException. The map methods are synchronized; the preference methods depend on
 * SharedPreferences for thread safety.
 */
package com.xc.hdscreen.novicamkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存：字符串和布尔值保存在SharedPreferences中，业务对象只保存在内存中
 */
public class StringCache {

    private static StringCache instance;
    private SharedPreferences preferences;
    private final Map<String, Object> businessData = new HashMap<>();

    public static StringCache getInstance() {
        synchronized (StringCache.class) {
            if (instance == null) {
                instance = new StringCache();
            }
            return instance;
        }
    }

    /**
     * Calling init again also empties the in-memory map.
     */
    public synchronized void init(Context ctx) {
        preferences = ctx.getSharedPreferences("string_cache", Context.MODE_PRIVATE);
        businessData.clear();
    }

    public String queryCache(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void addCache(String key, String value) {
        // apply writes to disk in the background, but queryCache sees the new value straight away.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanPreference(String key) {
        // A key that is missing reads as false.
        return preferences.getBoolean(key, false);
    }

    public void saveBooleanPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public synchronized void saveBusinessDate(String key, Object value) {
        // The object itself is stored, and a later put with the same key replaces it.
        businessData.put(key, value);
    }

    public synchronized Object getBusinessDate(String key) {
        return businessData.get(key);
    }
}
