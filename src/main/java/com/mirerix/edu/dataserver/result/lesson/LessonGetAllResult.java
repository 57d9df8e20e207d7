/*
 * Lesson list response: a batch of LessonBean summaries with the server-reported total count.
 */
package com.mirerix.edu.dataserver.result.lesson;

import java.util.List;

public class LessonGetAllResult {

    /**
     * totalCount : 162
     * items : [{"desc":"string","title":"string","groupTitle":null,"bookId":0,"weight":0,"difficultyLevel":3,"photoCoverUrl":null,"photoCoverLandscapeUrl":null,"isVideo":true,"videoUrls":[null],"audioUrls":[null],"photoUrls":[null],"dubbingCount":0,"readCount":0,"id":1}]
     */

    public int totalCount;
    public List<LessonBean> items;


}
