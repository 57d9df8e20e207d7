// Stand-in for the unserved library RxEasyHttp 2.x (com.zhouyou.http.callback.CallBack): the result
// callback of a request, called on the main thread. Written from this app's calls.
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

public abstract class CallBack<T> {

    /** Before the request is sent, on the calling thread. */
    public abstract void onStart();

    /** After onSuccess. */
    public abstract void onCompleted();

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
