/*
 * Holder for one comment: id and userFK have getters only, while the other seven fields have both
 * a getter and a setter. No value is checked or derived.
 */
package com.mirerix.edu.model;

/**
 * A text or audio comment on a dubbing, with its like state and the commenting user.
 */
public class Comment {
    private String id;
    private String dubbingId;
    private String dubbingCommentId;
    private String createTime;
    private String content;
    private String audioCommentUrl;
    /**
     * An int, so a comment with no count reads 0.
     */
    private int likeCount;
    /**
     * The accessors are isMyLiked() and setMyLiked(boolean), while the field itself keeps the is
     * prefix.
     */
    private boolean isMyLiked;
    /**
     * The commenting user, read-only here, and null when never filled, since there is no setter or
     * default.
     */
    private User userFK;

    public String getId() {
        return id;
    }

    public String getDubbingId() {
        return dubbingId;
    }

    public void setDubbingId(String dubbingId) {
        this.dubbingId = dubbingId;
    }

    public String getDubbingCommentId() {
        return dubbingCommentId;
    }

    public void setDubbingCommentId(String dubbingCommentId) {
        this.dubbingCommentId = dubbingCommentId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAudioCommentUrl() {
        return audioCommentUrl;
    }

    public void setAudioCommentUrl(String audioCommentUrl) {
        this.audioCommentUrl = audioCommentUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isMyLiked() {
        return isMyLiked;
    }

    public void setMyLiked(boolean myLiked) {
        isMyLiked = myLiked;
    }

    public User getUserFK() {
        return userFK;
    }
}
