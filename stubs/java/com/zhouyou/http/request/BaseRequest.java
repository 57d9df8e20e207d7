// Stand-in for the unserved library RxEasyHttp 2.x (com.zhouyou.http.request.BaseRequest): url,
// headers and params of one request and its execution over OkHttp, written from this app's calls.
package com.zhouyou.http.request;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.ApiResult;
import com.zhouyou.http.model.HttpHeaders;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {

    protected final String url;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final Map<String, String> params = new LinkedHashMap<>();
    /** Kept with the request; nothing is cached, as the app sets no cache mode. */
    protected String cacheKey;

    public BaseRequest(String url) {
        this.url = url;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    /** The OkHttp request: method, url and body of this kind of request. */
    protected abstract Request buildRequest() throws IOException;

    /** The url resolved against the base url; an absolute url stays as it is. */
    protected HttpUrl httpUrl() {
        return HttpUrl.get(EasyHttp.getBaseUrl()).resolve(url);
    }

    protected HttpUrl httpUrlWithQuery() {
        HttpUrl.Builder builder = httpUrl().newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    /** The common headers first, then this request's own. */
    protected Request.Builder requestBuilder(HttpUrl httpUrl) {
        Request.Builder builder = new Request.Builder().url(httpUrl);
        for (Map.Entry<String, String> header : EasyHttp.getCommonHeaders().headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    /**
     * Parses a 2xx reply into the proxy's envelope type with the added converter; an envelope
     * whose isOk() is false goes to onError with its code and message, else its data to
     * onSuccess, then onCompleted.
     */
    public <T> Disposable execute(CallBackProxy<? extends ApiResult<T>, T> proxy) {
        final CallBack<T> callBack = proxy.getCallBack();
        final Converter<ResponseBody, ?> converter = EasyHttp.getRetrofit().responseBodyConverter(proxy.getType(), new Annotation[0]);
        callBack.onStart();
        return new HttpTask() {
            @Override
            protected void onReply(Response response) throws IOException {
                final ApiResult<T> result = (ApiResult<T>) converter.convert(response.body());
                deliver(() -> {
                    if (result.isOk()) {
                        callBack.onSuccess(result.getData());
                        callBack.onCompleted();
                    } else {
                        callBack.onError(new ApiException(null, result.getCode(), result.getMsg()));
                    }
                });
            }

            @Override
            protected void onFailed(ApiException e) {
                callBack.onError(e);
            }
        }.start(this);
    }
}
