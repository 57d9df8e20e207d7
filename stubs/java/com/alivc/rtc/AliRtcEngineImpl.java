// Stand-in for the unserved Alibaba RTC SDK 1.x (com.alivc.rtc.AliRtcEngineImpl): the engine
// AliRtcEngine.getInstance returns; the behaviour is in AliRtcEngine. Written from this app's calls.
package com.alivc.rtc;

import android.content.Context;

public class AliRtcEngineImpl extends AliRtcEngine {

    AliRtcEngineImpl(Context context) {
        super(context);
    }
}
