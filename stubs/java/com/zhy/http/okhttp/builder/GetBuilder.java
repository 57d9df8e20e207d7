// Stand-in for the unserved library okhttputils 2.6 (com.zhy.http.okhttp.builder.GetBuilder): a GET
// with the params in the query, written from this app's calls.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            httpUrl.addQueryParameter(param.getKey(), param.getValue());
        }
        return new RequestCall(requestBuilder().url(httpUrl.build()).get().build());
    }
}
