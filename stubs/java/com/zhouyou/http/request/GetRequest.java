// Stand-in for the unserved library RxEasyHttp 2.x (com.zhouyou.http.request.GetRequest): a GET with
// the params in the query, written from this app's calls.
package com.zhouyou.http.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() {
        return requestBuilder(httpUrlWithQuery()).get().build();
    }
}
