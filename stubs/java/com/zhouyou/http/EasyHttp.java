// Stand-in for the unserved library RxEasyHttp 2.x (com.zhouyou.http): the global client setup and
// the request factories, written from this app's calls. Requests go out over OkHttp; bodies are
// converted by the Retrofit converter factories added here (the app adds GsonConverterFactory).
package com.zhouyou.http;

import android.app.Application;
import android.content.Context;

import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.request.DeleteRequest;
import com.zhouyou.http.request.DownloadRequest;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;
import com.zhouyou.http.utils.HttpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class EasyHttp {

    private static Application sContext;
    private static EasyHttp sInstance;

    private String baseUrl;
    private long readTimeOut = 60000;
    private long writeTimeOut = 60000;
    private long connectTimeout = 60000;
    private int retryCount;
    private final List<Converter.Factory> converterFactories = new ArrayList<>();
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;

    public static void init(Application app) {
        sContext = app;
    }

    public static Context getContext() {
        return sContext;
    }

    public static synchronized EasyHttp getInstance() {
        if (sInstance == null) {
            sInstance = new EasyHttp();
        }
        return sInstance;
    }

    public EasyHttp debug(String tag, boolean isPrintException) {
        // Here debug only turns on the one-line request and retry logs of HttpLog, while the
        // library's debug also adds an HTTP logging interceptor to its client.
        HttpLog.setLog(tag, isPrintException);
        return this;
    }

    public EasyHttp setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /** Milliseconds. */
    public EasyHttp setReadTimeOut(long readTimeOut) {
        // This value, like the write and connect timeouts, is only stored until getOkHttpClient
        // first builds the client, so a timeout set after the first request is ignored here; the
        // library sets each timeout on its OkHttpClient.Builder straight away.
        this.readTimeOut = readTimeOut;
        return this;
    }

    public EasyHttp setWriteTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public EasyHttp setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /** How many times a request is sent again after a network failure. */
    public EasyHttp setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public EasyHttp addConverterFactory(Converter.Factory factory) {
        converterFactories.add(factory);
        return this;
    }

    public EasyHttp addCommonHeaders(HttpHeaders headers) {
        commonHeaders.putAll(headers);
        return this;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static DeleteRequest delete(String url) {
        return new DeleteRequest(url);
    }

    public static DownloadRequest downLoad(String url) {
        return new DownloadRequest(url);
    }

    public static String getBaseUrl() {
        return getInstance().baseUrl;
    }

    public static int getRetryCount() {
        return getInstance().retryCount;
    }

    public static HttpHeaders getCommonHeaders() {
        return getInstance().commonHeaders;
    }

    /** Built on first use, after the app's setup in Application.onCreate. */
    public static synchronized OkHttpClient getOkHttpClient() {
        EasyHttp http = getInstance();
        if (http.okHttpClient == null) {
            http.okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(http.connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(http.readTimeOut, TimeUnit.MILLISECONDS)
                    .writeTimeout(http.writeTimeOut, TimeUnit.MILLISECONDS)
                    .build();
        }
        return http.okHttpClient;
    }

    /** Used only for its converters: bodies are read and written by the added factories. */
    public static synchronized Retrofit getRetrofit() {
        EasyHttp http = getInstance();
        if (http.retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(http.baseUrl).client(getOkHttpClient());
            for (Converter.Factory factory : http.converterFactories) {
                builder.addConverterFactory(factory);
            }
            http.retrofit = builder.build();
        }
        return http.retrofit;
    }
}
