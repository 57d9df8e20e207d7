// Stand-in for the unserved Alibaba RTC SDK 1.x (com.alivc.rtc.AliRtcEngineNotify): what other users
// in the channel do, on the engine's callback thread; every method does nothing unless overridden.
// Written from this app's calls.
package com.alivc.rtc;

public abstract class AliRtcEngineNotify {

    public void onRemoteUserUnPublish(AliRtcEngine engine, String uid) {
    }

    public void onRemoteUserOnLineNotify(String uid) {
    }

    public void onRemoteUserOffLineNotify(String uid) {
    }

    public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
    }
}
