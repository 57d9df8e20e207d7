/*
 * Mutable holder for one class: each of the eight fields has a getter and a setter, and no value
 * is checked or derived on the way in or out.
 */
package com.mirerix.edu.model;

/**
 * A school class as listed. teacher is set by the app, not by the server.
 */
public class Classes {
    /**
     * Held as a String; no numeric form is kept.
     */
    private String id;
    private String title;
    private String inviteCode;
    /**
     * An int, so it reads 0 when never set.
     */
    private int studentCount;
    private String photoCoverUrl;
    private String creatorUserName;
    /**
     * Kept as text; no date parsing happens here.
     */
    private String creationTime;
    /**
     * Defaults to false until setTeacher is called.
     */
    private boolean teacher;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public String getPhotoCoverUrl() {
        return photoCoverUrl;
    }

    public void setPhotoCoverUrl(String photoCoverUrl) {
        this.photoCoverUrl = photoCoverUrl;
    }

    public String getCreatorUserName() {
        return creatorUserName;
    }

    public void setCreatorUserName(String creatorUserName) {
        this.creatorUserName = creatorUserName;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public boolean isTeacher() {
        return teacher;
    }

    public void setTeacher(boolean teacher) {
        this.teacher = teacher;
    }
}
