// Stand-in for the unserved Alibaba RTC SDK 1.x (com.alivc.rtc.AliRtcEngineEventListener): results of
// the engine's calls, on the engine's callback thread; every method does nothing unless overridden.
// Written from this app's calls.
package com.alivc.rtc;

public abstract class AliRtcEngineEventListener {

    /** 0 when the channel was joined. */
    public void onJoinChannelResult(int result) {
    }

    public void onSubscribeResult(String uid, int result, AliRtcEngine.AliRtcVideoTrack videoTrack, AliRtcEngine.AliRtcAudioTrack audioTrack) {
    }

    public void onUnsubscribeResult(int result, String uid) {
    }

    public void onOccurError(int error) {
    }

    public void onPublishChangedNotify(int result, boolean isPublished) {
    }

    public void onUpdateRoleNotify(AliRtcEngine.AliRTCSDK_Client_Role oldRole, AliRtcEngine.AliRTCSDK_Client_Role newRole) {
    }
}
