// Stand-in for the unserved Alibaba RTC SDK 1.x (com.alivc.rtc.AliRtcAuthInfo): the channel and user
// a joinChannel is for, written from this app's calls.
package com.alivc.rtc;

public class AliRtcAuthInfo {

    String conferenceId;
    String appid;
    String token;
    String nonce;
    String userId;
    String[] gslb;
    long timestamp;

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGslb(String[] gslb) {
        this.gslb = gslb;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
