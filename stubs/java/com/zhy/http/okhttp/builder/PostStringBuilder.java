// Stand-in for the unserved library okhttputils 2.6 (com.zhy.http.okhttp.builder.PostStringBuilder):
// a POST of a string body with the given media type, written from this app's calls.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall(requestBuilder().url(url).post(RequestBody.create(mediaType, content)).build());
    }
}
