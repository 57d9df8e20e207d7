// Stand-in for the unserved library okhttputils 2.6 (com.zhy.http.okhttp.callback.StringCallback):
// the reply body as a string, on the main thread. Written from this app's calls.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);

    /** Upload progress: the written fraction of the body (0..1) and its length. */
    public void inProgress(float progress, long total, int id) {
    }
}
