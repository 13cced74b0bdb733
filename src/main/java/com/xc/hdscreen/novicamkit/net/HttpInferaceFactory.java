/*
 * Runs one blocking form POST through OkHttpUtils and reports the outcome through postCallBack.
 * The callback is invoked exactly once, after the response has been closed.
 */
package com.xc.hdscreen.novicamkit.net;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

/**
 * 同步的表单POST请求：在调用线程上发出请求并回调，调用者需在子线程调用
 */
public class HttpInferaceFactory {

    public interface postCallBack {
        void responseSuccess(String response);

        void responseError(int errorCode);
    }

    public static void getPostResponse(String url, Map<String, String> params, postCallBack callBack) {
        String body = null;
        int errorCode = -1;
        // Try-with-resources closes the response whatever happens. A non-2xx status passes its
        // HTTP code to responseError. An IOException, including one raised while reading the body,
        // leaves body null and errorCode at -1.
        try (Response response = OkHttpUtils.post().url(url).params(params).build().execute()) {
            if (response.isSuccessful()) {
                body = response.body().string();
            } else {
                errorCode = response.code();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any body read from a successful response counts as success, even an empty one.
        if (body != null) {
            callBack.responseSuccess(body);
        } else {
            callBack.responseError(errorCode);
        }
    }
}
