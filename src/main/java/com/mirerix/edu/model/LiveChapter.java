package com.mirerix.edu.model;

/**
 * A lesson that can be shown in a live class: a video or a picture book.
 */
public class LiveChapter {
    private String id;
    private String title;
    private String photoCoverUrl;
    private boolean isVideo;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPhotoCoverUrl() {
        return photoCoverUrl;
    }

    public boolean isVideo() {
        return isVideo;
    }
}
