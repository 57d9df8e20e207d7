package com.mirerix.edu.consts;

/**
 * App version announced by the server: version code, apk url, change notes (HTML) and isupdate 1
 * when the update is compulsory.
 */
public class Version {
    private int version;
    private String url;
    private String content;
    private int isupdate;

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public int getIsupdate() {
        return isupdate;
    }
}
