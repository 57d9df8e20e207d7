// Stand-in for the unserved library okhttputils 2.6 (com.zhy.http.okhttp.request.RequestCall): runs a
// built request on OkHttp and reports to the callback on the main thread. Written from this app's
// calls.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RequestCall {

    /** No request sets an id, so every callback gets this one. */
    private static final int ID = 0;

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * A non-2xx reply goes to onError like a failed call. A request with a body reports the bytes
     * written through inProgress (fraction 0..1, total length).
     */
    public void execute(final StringCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Request sent = request;
        if (request.body() != null) {
            sent = request.newBuilder().method(request.method(), new CountingBody(request.body(), callback, handler)).build();
        }
        // Unlike okhttputils, no onBefore or onAfter hook runs around the call, since this stub's
        // StringCallback has neither.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(sent).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(() -> callback.onError(call, e, ID));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                // okhttputils first turns a cancelled call into an onError with a "Canceled!"
                // IOException; this stub has no such check.
                try {
                    if (!response.isSuccessful()) {
                        final IOException e = new IOException("request failed, response code is: " + response.code());
                        handler.post(() -> callback.onError(call, e, ID));
                        return;
                    }
                    final String body = response.body().string();
                    handler.post(() -> callback.onResponse(body, ID));
                } catch (final IOException e) {
                    handler.post(() -> callback.onError(call, e, ID));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static class CountingBody extends RequestBody {

        private final RequestBody body;
        private final StringCallback callback;
        private final Handler handler;

        CountingBody(RequestBody body, StringCallback callback, Handler handler) {
            this.body = body;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final float progress = written * 1.0f / total;
                    handler.post(() -> callback.inProgress(progress, total, ID));
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
