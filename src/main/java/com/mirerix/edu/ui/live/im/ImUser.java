/*
 * Plain Serializable holder of a chat participant's id, display name, avatar and teacher id, with
 * a getter and setter for each. Nothing is validated, so any field may be null.
 */
package com.mirerix.edu.ui.live.im;

import java.io.Serializable;

/**
 * A live-room chat participant.
 */
public class ImUser implements Serializable {
    private String userId;
    private String userName;
    private String avatar;
    /**
     * Stored separately from userId; nothing here links the two.
     */
    private String teacherId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }
}
