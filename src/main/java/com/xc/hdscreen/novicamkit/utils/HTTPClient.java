/*
 * Sends a request through OkHttpUtils as soon as an instance is constructed; the object keeps no
 * state. Every constructor leads to send, which adds the saved session cookie and wraps the
 * caller's callback. The wrapper stores any PHPSESSID from the response's Set-Cookie headers
 * before the caller parses the response. Errors, results and progress are passed straight through
 * to the caller.
 */
package com.xc.hdscreen.novicamkit.utils;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.RequestBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络请求：构造时即发出请求，回调在主线程。
 * 会话保存在StringCache的"cookie"中：服务器设置的PHPSESSID被保存，之后每个请求都带上
 * "Cookie: PHPSESSID=<cookie>"。
 */
public class HTTPClient {

    public static final int GET = 0;
    public static final int POST = 1;

    /**
     * 表单请求，method为1时POST，0时GET
     */
    public HTTPClient(int method, String url, Map<String, String> params, Callback callback, Object tag) {
        // Any method value other than POST gives a GET.
        RequestBuilder builder = method == POST ? OkHttpUtils.post() : OkHttpUtils.get();
        send(builder.url(url).params(params), callback);
    }

    /**
     * 上传文件，每个文件以fileKey为字段名
     */
    public HTTPClient(String url, Map<String, File> files, Map<String, String> params, StringCallback callback,
                      String fileKey, Object tag) {
        RequestBuilder builder = OkHttpUtils.post().url(url).params(params);
        // The map keys are ignored; every file goes under the same field name, fileKey, with its
        // own file name.
        for (File file : files.values()) {
            builder.addFile(fileKey, file.getName(), file);
        }
        send(builder, callback);
    }

    public HTTPClient(String url, String fileKey, File file, StringCallback callback) {
        // Passes null for both params and tag.
        this(url, Collections.singletonMap(fileKey, file), null, callback, fileKey, null);
    }

    private static void send(RequestBuilder builder, final Callback callback) {
        // The default of "" means no Cookie header is sent until a session has been saved.
        String cookie = StringCache.getInstance().queryCache("cookie", "");
        if (!TextUtils.isEmpty(cookie)) {
            builder.addHeader("Cookie", "PHPSESSID=" + cookie);
        }
        builder.build().execute(new Callback<Object>() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                for (String header : response.headers("Set-Cookie")) {
                    // substring(10) drops the 10-character "PHPSESSID=" prefix, and the split
                    // keeps only the part before attributes: "PHPSESSID=abc; path=/" gives "abc".
                    if (header.startsWith("PHPSESSID=")) {
                        // Replaces any earlier session, and every later request carries the new
                        // value.
                        StringCache.getInstance().addCache("cookie", header.substring(10).split(";")[0]);
                    }
                }
                // The cookie is saved before the caller's parser runs, so the session is kept even
                // if parsing throws.
                return callback.parseNetworkResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(Object response, int id) {
                callback.onResponse(response, id);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                callback.inProgress(progress, total, id);
            }
        });
    }
}
