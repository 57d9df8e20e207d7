package com.mirerix.edu.dataserver.result.lesson;

import java.util.List;

/**
 * Lesson as shown in lists; LessonDetailResult adds subtitles, point reads and the audio-to-photo
 * mapping.
 */
public class LessonBean {

    /**
     * desc : string
     * title : string
     * groupTitle : null
     * bookId : 0
     * weight : 0
     * difficultyLevel : 3
     * photoCoverUrl : null
     * photoCoverLandscapeUrl : null
     * isVideo : true
     * videoUrls : [null]
     * audioUrls : [null]
     * photoUrls : [null]
     * dubbingCount : 0
     * readCount : 0
     * id : 1
     */

    public int bookId;
    public String desc;
    public String title;

    public int readCount;
    public int dubbingCount;
    public int difficultyLevel;
    /**
     * id is long, while bookId stays int here.
     */
    public long id;


    public boolean hasPointRead;//充电宝课文是否配有句子点读
    /**
     * groupTitle is untyped here; LessonDetailResult reads it as a String.
     */
    public Object groupTitle;

    public int weight;
    public String photoCoverUrl;
    public String photoCoverLandscapeUrl;
    public boolean isVideo;
    public List<String> videoUrls;
    public List<String> audioUrls;
    public List<String> photoUrls;

}
