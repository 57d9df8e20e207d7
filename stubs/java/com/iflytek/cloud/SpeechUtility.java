// Stand-in for the unserved iFlytek MSC speech SDK (com.iflytek.cloud.SpeechUtility): registers the
// app with the speech service, written from this app's calls.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    /** params is e.g. "appid=…"; the stand-in service needs no account. */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
