/*
 * List response of the user's homework entries. items holds this batch and totalCount the count
 * reported by the server.
 */
package com.mirerix.edu.dataserver.result.homework;

import java.util.List;

public class GetAllMyHomeworkResult {

    /**
     * totalCount : 4
     * items : [{"desc":"string","classId":1,"teacherId":1,"lessonId":"1","homeworkType":1,"myDubbingId":1,"simpleMessageSetId":1,"deadLine":"2018-07-04T00:00:00","isDeleted":true,"deleterUserId":1,"deletionTime":"2018-07-04T00:00:00","lastModificationTime":"2018-07-04T00:00:00","lastModifierUserId":1,"creationTime":"2018-07-04T00:00:00","creatorUserId":1,"id":1,"className":"六年四班","title":"作业标题","isMyComplete":false,"isCommentForMe":false,"isCommentAll":false}]
     */

    public int totalCount;
    public List<HomeworkBean> items;

  
}
