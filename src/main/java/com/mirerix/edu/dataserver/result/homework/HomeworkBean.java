package com.mirerix.edu.dataserver.result.homework;

/**
 * One homework as listed for a student; the isMy and isComment flags are given from the current
 * user's side.
 */
public class HomeworkBean {

    /**
     * desc : string
     * classId : 1
     * teacherId : 1
     * lessonId : 1
     * homeworkType : 1
     * myDubbingId : 1
     * simpleMessageSetId : 1
     * deadLine : 2018-07-04T00:00:00
     * isDeleted : true
     * deleterUserId : 1
     * deletionTime : 2018-07-04T00:00:00
     * lastModificationTime : 2018-07-04T00:00:00
     * lastModifierUserId : 1
     * creationTime : 2018-07-04T00:00:00
     * creatorUserId : 1
     * id : 1
     * className : 六年四班
     * title : 作业标题
     * isMyComplete : false
     * isCommentForMe : false
     * isCommentAll : false
     */

    public String desc;
    public int classId;
    public int teacherId;
    /**
     * Declared int although the sample sends "1" as a string; Gson parses numeric strings into
     * int.
     */
    public int lessonId;
    public int homeworkType;
    public int myDubbingId;
    public int simpleMessageSetId;
    public String deadLine;
    public boolean isDeleted;
    public int deleterUserId;
    public String deletionTime;
    public String lastModificationTime;
    public int lastModifierUserId;
    public String creationTime;
    public int creatorUserId;
    /**
     * id is long while every other id in this class is int.
     */
    public long id;
    public String className;
    public String photoCoverUrl;
    public String title;
    public boolean isMyComplete;
    public boolean isCommentForMe;
    public boolean isCommentAll;


}
