/*
 * Detailed homework-deal record for one student's submission: the teacher's audio and text
 * comments, completion, flowers and score. The linked dubbing is embedded as a full DubbingInfo as
 * well as by its id.
 */
package com.mirerix.edu.dataserver.result.homework;

import com.mirerix.edu.dataserver.result.dubbing.DubbingInfo;

public class HomeworkDealDetailResult {

    /**
     * teacherId : 24
     * homeworkId : 4
     * userId : 6
     * audioCommentUrl : http://localhost:21021/app/Files/file/632726522071101104/17/8/31/FileDir/cbeb26eef0d146b4b03000c5683aee92/cbeb26eef0d146b4b03000c5683aee92.mp3
     * textComment : 表现不错，就是头发
     * dubbingId : 4521
     * homeworkType : 1
     * isComplete : true
     * flowerCount : 0
     * score : 0
     * isTeacherCommented : true
     * id : 70
     */

    public int teacherId;
    public int homeworkId;
    public int userId;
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
    /**
     * This nested object and dubbingId both describe the linked dubbing. If the JSON omits it,
     * this field stays null.
     */
    public DubbingInfo dubbing;



}
