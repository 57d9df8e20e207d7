/*
 * Read-only holder for the join credentials: each of the seven fields has a getter and none has a
 * setter, so the values stay as filled.
 */
package com.mirerix.edu.model;

import java.util.List;

/**
 * RTC channel credentials returned by LiveVideo/JoinRoom.
 */
public class LiveInitParam {
    private String appId;
    private String channelId;
    private String nonce;
    private String token;
    private String userId;
    private long timestamp;
    private List<String> gslbs;

    public String getAppId() {
        return appId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getNonce() {
        return nonce;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<String> getGslbs() {
        return gslbs;
    }
}
