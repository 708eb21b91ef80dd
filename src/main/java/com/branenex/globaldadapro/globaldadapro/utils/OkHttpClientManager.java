/*
 * Posts form fields with one shared OkHttpClient and returns the body as a string, blocking the
 * calling thread until it is read.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步表单 POST（在子线程中调用）
 */
public class OkHttpClientManager {
    private static OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * 同步 POST，返回响应内容
     */
    public static String postAsString(String url, Param... params) throws Exception {
        FormBody.Builder builder = new FormBody.Builder();
        // Fields are added in argument order, and no arguments posts an empty form.
        for (Param param : params) {
            builder.add(param.key, param.value);
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        // Any HTTP status returns its body; only network or I/O failures throw.
        Response response = mOkHttpClient.newCall(request).execute();
        try {
            return response.body().string();
        } finally {
            // Closing in finally releases the connection even when reading the body fails.
            response.close();
        }
    }

    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
