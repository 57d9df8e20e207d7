package com.mirerix.edu.dataserver.result.dubbing;

import java.util.List;

/**
 * A user's dubbing of a lesson, with play, like and comment counts and whether the current user
 * liked it.
 */
public class DubbingInfo {
    /**
     * isPublic : false
     * lessonId : 0
     * userId : 3
     * accuracyLevel : 0
     * fluentLevel : 0
     * completionLevel : 0
     * shareText : null
     * shareUrl : null
     * lesson : null
     * id : 72
     * createTime : 2018-06-26T21:28:18.3933333+08:00
     */

    public boolean isPublic;
    public long lessonId;
    public int userId;
    public int accuracyLevel;
    public int fluentLevel;
    public int completionLevel;
    public String shareText;
    public String shareUrl;
    /**
     * lesson is left untyped; the sample response sends it as null.
     */
    public Object lesson;
    public UserBean user;
    public int id;
    /**
     * createTime stays a string, time-zone offset included.
     */
    public String createTime;
    public List<String> dubbingUrls;
    public int playCount;
    public int likeCount;
    public int commentCount;
    public boolean isMyLiked;

    /**
     * The user who made this dubbing.
     */
    public static class UserBean {
        /**
         * isActive : true
         * lastLoginTime : null
         * creationTime : 2018-06-13T00:00:00
         * expirationDate : 0001-01-01T00:00:00
         * roleNames : null
         * englishName : null
         * id : 3
         * schoolId : 1
         * sex : 0
         * schoolPosition : null
         */

        public String userName;
        public String name;
        public String surname;
        public String emailAddress;
        public boolean isActive;
        public String fullName;
        public Object lastLoginTime;
        public String creationTime;
        public String expirationDate;
        public Object roleNames;
        public String avatarUrl;
        public String englishName;
        public int id;
        public int schoolId;
        /**
         * sex is a String although the sample sends a number; Gson reads numbers into String
         * fields.
         */
        public String sex;
        public String birthday;
        public String schoolPosition;
    }
}
