// Stand-in for the unserved library okhttputils 2.6 (com.zhy.http.okhttp.builder): what every request
// builder takes (url, tag, headers, params), written from this app's calls.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected Object tag;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public T addHeader(String key, String value) {
        headers.put(key, value);
        return (T) this;
    }

    /** A null map adds nothing. */
    public T params(Map<String, String> params) {
        // Merges into the kept map across calls, and a null map adds nothing; okhttputils'
        // params(Map) instead replaces its map with the one passed.
        if (params != null) {
            this.params.putAll(params);
        }
        return (T) this;
    }

    protected Request.Builder requestBuilder() {
        Request.Builder builder = new Request.Builder().tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return builder;
    }

    public abstract RequestCall build();
}
