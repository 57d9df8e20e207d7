package com.mirerix.edu.dataserver.result.homework;

/**
 * Same record as HomeworkDealDetailResult but with simpleMessageSetId and no embedded dubbing.
 */
public class HomeworkDeallResult {

    /**
     * teacherId : 1
     * homeworkId : 1
     * userId : 1
     * simpleMessageSetId : 1
     * audioCommentUrl : string
     * textComment : string
     * dubbingId : 1
     * homeworkType : 1
     * isComplete : true
     * studentUserSureName : string
     * flowerCount : 1
     * score : 1
     * isTeacherCommented : true
     * id : 1
     */

    public int teacherId;
    public int homeworkId;
    public int userId;
    public int simpleMessageSetId;
    public String audioCommentUrl;
    public String textComment;
    public int dubbingId;
    public int homeworkType;
    public boolean isComplete;
    public String studentUserSureName;
    public int flowerCount;
    public int score;
    public boolean isTeacherCommented;
    public int id;

}
