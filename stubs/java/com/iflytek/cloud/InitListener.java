// Stand-in for the unserved iFlytek MSC speech SDK (com.iflytek.cloud.InitListener), written from this
// app's calls.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
