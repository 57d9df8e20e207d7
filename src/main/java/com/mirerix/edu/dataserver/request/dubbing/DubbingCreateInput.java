/*
 * Request body for creating a dubbing, filled entirely through its one constructor: the lesson,
 * visibility, three level scores, the homework it answers and the recorded file URLs.
 */
package com.mirerix.edu.dataserver.request.dubbing;

import java.util.List;

public class DubbingCreateInput {

      public long lessonId;//课程id
      public boolean isPublic;//是否公开
      public int accuracyLevel;//准确度等级
      public int fluentLevel;//流利度等级
      public int completionLevel;//完整度等级
      public long forHomeworkId;//作业id
      public List<String> dubbingUrls;

    public DubbingCreateInput(long lessonId, boolean isPublic, int accuracyLevel, int fluentLevel, int completionLevel, long forHomeworkId, List<String> dubbingUrls) {
        this.lessonId = lessonId;
        this.isPublic = isPublic;
        this.accuracyLevel = accuracyLevel;
        this.fluentLevel = fluentLevel;
        this.completionLevel = completionLevel;
        this.forHomeworkId = forHomeworkId;
        // The caller's list is stored directly, not copied, so later changes to it show up in this
        // request.
        this.dubbingUrls = dubbingUrls;
    }
}
