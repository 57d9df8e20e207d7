// Stand-in for the unserved library RxEasyHttp 2.x (com.zhouyou.http.callback.DownloadProgressCallBack):
// progress and completion of a download, called on the main thread. Written from this app's calls.
package com.zhouyou.http.callback;

public abstract class DownloadProgressCallBack<T> extends CallBack<T> {

    public abstract void update(long bytesRead, long contentLength, boolean done);

    /** With the absolute path of the saved file. */
    public abstract void onComplete(String path);

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onCompleted() {
    }
}
