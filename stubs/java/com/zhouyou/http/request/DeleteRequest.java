// Stand-in for the unserved library RxEasyHttp 2.x (com.zhouyou.http.request.DeleteRequest): a
// DELETE with the params in the query, written from this app's calls.
package com.zhouyou.http.request;

import okhttp3.Request;

public class DeleteRequest extends BaseRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() {
        return requestBuilder(httpUrlWithQuery()).delete().build();
    }
}
