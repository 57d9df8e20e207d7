package com.mirerix.edu.model;

/**
 * A book offered as teaching material in a live class.
 */
public class LivePlayRes {
    private String id;
    private String title;
    private String photoCoverUrl;
    private String bookType;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPhotoCoverUrl() {
        return photoCoverUrl;
    }

    public String getBookType() {
        return bookType;
    }
}
