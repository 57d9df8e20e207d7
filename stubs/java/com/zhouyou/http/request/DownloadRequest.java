// Stand-in for the unserved library RxEasyHttp 2.x (com.zhouyou.http.request.DownloadRequest): a GET
// whose body is saved as savePath/saveName, with progress. Written from this app's calls.
package com.zhouyou.http.request;

import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.disposables.Disposable;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest extends BaseRequest<DownloadRequest> {

    private String savePath;
    private String saveName;

    public DownloadRequest(String url) {
        super(url);
    }

    public DownloadRequest savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadRequest saveName(String saveName) {
        this.saveName = saveName;
        return this;
    }

    @Override
    protected Request buildRequest() {
        return requestBuilder(httpUrlWithQuery()).get().build();
    }

    /**
     * update() is called whenever the whole percentage changes (every chunk when the length is
     * unknown, -1), then onComplete with the saved file's absolute path.
     */
    public <T> Disposable execute(final DownloadProgressCallBack<T> callBack) {
        callBack.onStart();
        return new HttpTask() {
            @Override
            protected void onReply(Response response) throws IOException {
                // A null savePath or saveName throws NullPointerException here, which
                // HttpTask.onResponse turns into onError with code -1; the library instead falls
                // back to a default folder and file name.
                File dir = new File(savePath);
                dir.mkdirs();
                final File file = new File(dir, saveName);
                ResponseBody body = response.body();
                long total = body.contentLength();
                long read = 0;
                int lastPercent = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        read += n;
                        int percent = total > 0 ? (int) (read * 100 / total) : -1;
                        if (total <= 0 || percent != lastPercent) {
                            lastPercent = percent;
                            update(read, total, read == total);
                        }
                    }
                }
                if (total < 0) {
                    update(read, total, true);
                }
                deliver(() -> callBack.onComplete(file.getAbsolutePath()));
            }

            private void update(final long bytesRead, final long contentLength, final boolean done) {
                deliver(() -> callBack.update(bytesRead, contentLength, done));
            }

            @Override
            protected void onFailed(ApiException e) {
                callBack.onError(e);
            }
        }.start(this);
    }
}
