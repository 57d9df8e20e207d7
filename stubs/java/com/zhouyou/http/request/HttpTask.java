// Part of the stand-in for the unserved library RxEasyHttp 2.x (com.zhouyou.http.request): one
// request on OkHttp's threads, with the retries set by EasyHttp.setRetryCount and the results
// handed to the main thread. Written for this app's calls.
package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.utils.HttpLog;

import java.io.IOException;

import io.reactivex.disposables.Disposable;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

abstract class HttpTask implements Callback, Disposable {

    /** Code of an ApiException that has no HTTP status (network or parse failure). */
    static final int NO_STATUS = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile Call call;
    private volatile boolean disposed;
    private int retries;

    /** On an OkHttp thread, for a 2xx reply. */
    protected abstract void onReply(Response response) throws IOException;

    /** On the main thread. */
    protected abstract void onFailed(ApiException e);

    Disposable start(BaseRequest<?> request) {
        Request okRequest;
        try {
            okRequest = request.buildRequest();
        } catch (IOException e) {
            fail(new ApiException(e, NO_STATUS, "数据解析错误"));
            return this;
        }
        HttpLog.d("--> " + okRequest.method() + " " + okRequest.url());
        call = EasyHttp.getOkHttpClient().newCall(okRequest);
        call.enqueue(this);
        return this;
    }

    @Override
    public void onFailure(Call failed, IOException e) {
        if (disposed) {
            return;
        }
        if (retries < EasyHttp.getRetryCount()) {
            retries++;
            HttpLog.d("retry " + retries + " " + failed.request().url() + ": " + e);
            call = failed.clone();
            call.enqueue(this);
            return;
        }
        HttpLog.e(failed.request().url() + ": " + e);
        fail(new ApiException(e, NO_STATUS, "网络连接失败"));
    }

    @Override
    public void onResponse(Call done, Response response) {
        HttpLog.d("<-- " + response.code() + " " + done.request().url());
        try {
            if (response.isSuccessful()) {
                onReply(response);
            } else {
                // The error body is read here, so the app can read it again on the main thread.
                ResponseBody body = response.body();
                ResponseBody errorBody = ResponseBody.create(body.contentType(), body.bytes());
                HttpException httpException = new HttpException(retrofit2.Response.error(errorBody, response));
                fail(new ApiException(httpException, response.code(), httpException.getMessage()));
            }
        } catch (IOException e) {
            fail(new ApiException(e, NO_STATUS, "网络连接失败"));
        } catch (RuntimeException e) {
            fail(new ApiException(e, NO_STATUS, "数据解析错误"));
        } finally {
            response.close();
        }
    }

    /** Runs r on the main thread unless the request was disposed meanwhile. */
    protected void deliver(final Runnable r) {
        handler.post(() -> {
            if (!disposed) {
                r.run();
            }
        });
    }

    private void fail(final ApiException e) {
        deliver(() -> onFailed(e));
    }

    @Override
    public void dispose() {
        disposed = true;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
