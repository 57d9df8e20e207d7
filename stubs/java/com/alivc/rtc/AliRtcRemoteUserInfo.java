// Stand-in for the unserved Alibaba RTC SDK 1.x (com.alivc.rtc.AliRtcRemoteUserInfo): another user in
// the channel, written from this app's calls. The stand-in engine has no other users, so
// AliRtcEngine.getUserInfo returns none of these.
package com.alivc.rtc;

public class AliRtcRemoteUserInfo {

    private String userID;
    private String displayName;
    private AliRtcEngine.AliVideoCanvas cameraCanvas;
    private AliRtcEngine.AliVideoCanvas screenCanvas;

    public String getUserID() {
        return userID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public AliRtcEngine.AliVideoCanvas getCameraCanvas() {
        return cameraCanvas;
    }

    public AliRtcEngine.AliVideoCanvas getScreenCanvas() {
        return screenCanvas;
    }
}
