package com.mirerix.edu.ui.live.voiceplay;

import com.mirerix.edu.tools.MediaCacheUtil;

/**
 * One audio segment of a picture-book page: the track url and start/end in seconds. No end time
 * means the segment plays to the end of the track.
 */
public class VoiceFile {
    private String voiceUrl;
    private float startTime;
    private Float endTime;

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    /**
     * The cached local file when there is one, else the url (and the download is started).
     */
    public String getVoiceLocalPathOrUrl() {
        return MediaCacheUtil.getLocalPathOrUrl(voiceUrl);
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    /**
     * 0 when no end time is set.
     */
    public float getEndTime() {
        return endTime == null ? 0 : endTime;
    }

    public void setEndTime(Float endTime) {
        this.endTime = endTime;
    }
}
