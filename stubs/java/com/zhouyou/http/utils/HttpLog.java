// Stand-in for the unserved library RxEasyHttp 2.x (com.zhouyou.http.utils.HttpLog): logging under
// the tag set by EasyHttp.debug, written from this app's calls.
package com.zhouyou.http.utils;

import android.util.Log;

public final class HttpLog {

    private static String tag = "RxEasyHttp";
    private static boolean enabled;

    public static void setLog(String logTag, boolean enable) {
        tag = logTag;
        enabled = enable;
    }

    public static void d(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
