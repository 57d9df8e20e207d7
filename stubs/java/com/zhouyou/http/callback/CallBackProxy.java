// Stand-in for the unserved library RxEasyHttp 2.x (com.zhouyou.http.callback.CallBackProxy): names
// the envelope type a reply is parsed into and carries the callback. Written from this app's calls.
package com.zhouyou.http.callback;

import com.zhouyou.http.model.ApiResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callers subclass it anonymously, e.g. {@code new CallBackProxy<MyApiResult<X>, X>(cb) {}}, so the
 * first type argument of that subclass is the type the reply body is parsed into.
 */
public abstract class CallBackProxy<T extends ApiResult<R>, R> {

    private final CallBack<R> callBack;

    public CallBackProxy(CallBack<R> callBack) {
        this.callBack = callBack;
    }

    public CallBack<R> getCallBack() {
        return callBack;
    }

    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
