/*
 * Stand-in for okhttputils' request builders (post() and get()): url, form params, headers and
 * files, on the real okhttp3.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilder {

    private final boolean post;
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Headers.Builder headers = new Headers.Builder();
    private final List<Object[]> files = new ArrayList<>();

    /**
     * One builder serves both post() and get() in this stub; okhttputils returns a PostFormBuilder
     * or a GetBuilder, which also have members such as id() and tag().
     */
    public RequestBuilder(boolean post) {
        this.post = post;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder addParams(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public RequestBuilder params(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                addParams(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    public RequestBuilder addHeader(String name, String value) {
        headers.add(name, value);
        return this;
    }

    public RequestBuilder addFile(String name, String fileName, File file) {
        files.add(new Object[]{name, fileName, file});
        return this;
    }

    public RequestCall build() {
        Request.Builder rb = new Request.Builder().headers(headers.build());
        if (!post) {
            HttpUrl.Builder ub = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                ub.addQueryParameter(e.getKey(), e.getValue());
            }
            return new RequestCall(rb.url(ub.build()).get().build());
        }
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                fb.add(e.getKey(), e.getValue());
            }
            body = fb.build();
        } else {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                mb.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Object[] f : files) {
                // Every file is sent as application/octet-stream in this stub, where okhttputils
                // guesses the media type from the file name.
                mb.addFormDataPart((String) f[0], (String) f[1],
                        RequestBody.create(MediaType.parse("application/octet-stream"), (File) f[2]));
            }
            body = mb.build();
        }
        return new RequestCall(rb.url(url).post(body).build());
    }
}
