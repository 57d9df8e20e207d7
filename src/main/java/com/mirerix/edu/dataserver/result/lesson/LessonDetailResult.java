/*
 * Lesson detail as read from JSON, plus an index that parse() builds from it. The index flattens
 * the per-audio subtitle groups into one list and maps each flattened subtitle to its audio file
 * and to the photo shown with it. subtitles and pointReads are grouped per audio file, and
 * audio2PhotoNext gives, per audio, the times at which the picture advances. parse() must run
 * after deserialization and before the three derived fields are read. Each call rebuilds them from
 * scratch.
 */
package com.mirerix.edu.dataserver.result.lesson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonDetailResult implements Serializable {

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
     * pointReads : [[{"orgText":"aaa","transText":"aaabb","inTime":1,"outTime":2,"width":1,"height":1,"left":11,"top":11}]]
     * videoUrls : [null]
     * audioUrls : [null]
     * photoUrls : [null]
     * subtitles : [[{"id":"0","orgText":"Hello.Please meet Grandpa.","transText":"你好，请你们见一下爷爷。","inTime":0.92,"outTime":4.64}]]
     * dubbingCount : 0
     * readCount : 0
     * id : 1
     */

    public long bookId;
    public String desc;
    /**
     * Accepts either id or Id as the JSON key.
     */
    @SerializedName(value = "id", alternate = {"Id"})
    public long Id;
    public String title;
    public int readCount;
    public int dubbingCount;
    public boolean hasPointRead;
    public int difficultyLevel;
    public String groupTitle;
    public List<List<PointReadsBean>> pointReads;
    public List<List<SubtitlesBean>> subtitles;
    public long weight;
    public String photoCoverUrl;
    public String photoCoverLandscapeUrl;
    public boolean isVideo;
    public List<String> videoUrls;
    public List<String> audioUrls;
    public List<String> photoUrls;
    /**
     * One list per audio file of the times, in the same units as inTime, at which the next photo
     * starts. A value of -1 leaves the last span open-ended.
     */
    public List<List<Float>> audio2PhotoNext;


    /**
     * Filled by parse(). Null until it runs.
     */
    public List<SubtitlesBean> subtitlesBeanList;
    public Map<Integer, Integer> subtitleIdx2audioIdx;//通过句子下标映射所属音频文件下标
    public Map<Integer, Integer> subtitleIdx2photoIdx;//通过句子下标映射当前句子应该显示的是第几张图

    public void parse() {
        subtitleIdx2audioIdx = new HashMap<>();
        subtitleIdx2photoIdx = new HashMap<>();
        subtitlesBeanList = new ArrayList<>();
        // Shared across all audio files, so photo numbering continues from one audio to the next
        // instead of restarting at zero.
        int currentPhotoIndex = 0;
        // Loops over audio2PhotoNext and stops as soon as it runs out of subtitle groups. Subtitle
        // groups beyond the length of audio2PhotoNext are never indexed.
        for (int i = 0; i < audio2PhotoNext.size(); i++) {
            if (i >= subtitles.size()) { //这里有个小bug，一个脚本中，有些项是设置了字幕->音频关系，却没有设置字幕->图像的关系
                return;
            }
            List<SubtitlesBean> sb = subtitles.get(i);
            if (i < audio2PhotoNext.size()) {
                List<Float> a2pn = audio2PhotoNext.get(i);
                // No breakpoints for this audio: every subtitle in the group stays on the current
                // photo.
                if (a2pn.size() == 0) {
                    for (SubtitlesBean s : sb) {
                        subtitlesBeanList.add(s);
                        // The key is the position just added to the flat list, so both maps share
                        // that list's indices.
                        subtitleIdx2audioIdx.put(subtitlesBeanList.size()-1,i);
                        subtitleIdx2photoIdx.put(subtitlesBeanList.size()-1,currentPhotoIndex);
                    }
                } else {
                    // Each breakpoint f takes the subtitles whose inTime falls in [before, f).
                    // Example with breakpoints 3.0 and -1 and subtitles at 0.9, 2.5 and 4.0: the
                    // first two go to the current photo, and 4.0 goes to the next one.
                    float before=-1;
                    for (Float f:a2pn) {
                        for (SubtitlesBean s : sb) {
                            // Subtitles are scanned in group order once per breakpoint, so the
                            // flat list is ordered by breakpoint first, then by position in the
                            // group.
                            if(s.inTime>=before && (s.inTime<f || f==-1))
                            {
                                subtitlesBeanList.add(s);
                                subtitleIdx2audioIdx.put(subtitlesBeanList.size()-1,i);
                                subtitleIdx2photoIdx.put(subtitlesBeanList.size()-1,currentPhotoIndex);
                            }
                        }
                        // The index advances only while photoUrls has more entries than the index,
                        // so it reaches at most photoUrls.size(). After that, this audio's
                        // remaining breakpoints are skipped.
                        if(photoUrls.size()>currentPhotoIndex)
                        {
                            currentPhotoIndex++;
                            before = f;
                        }
                        else
                            break;
                    }
                }
            }


        }
    }

    /**
     * One point-reading region: text, translation, a time span and a rectangle given by left, top,
     * width and height.
     */
    public static class PointReadsBean implements Serializable{
        /**
         * orgText : aaa
         * transText : aaabb
         * inTime : 1.0
         * outTime : 2.0
         * width : 1.0
         * height : 1.0
         * left : 11.0
         * top : 11.0
         */

        public String orgText;
        public String transText;
        public float inTime;
        public float outTime;
        public float width;
        public float height;
        public float left;
        public float top;


    }

    public static class SubtitlesBean implements Serializable {
        /**
         * id : 0
         * orgText : Hello.Please meet Grandpa.
         * transText : 你好，请你们见一下爷爷。
         * inTime : 0.92
         * outTime : 4.64
         * firstLevelId : 1
         * secondLevelId : 2
         */
        public String orgText;
        public String transText;
        public float inTime;
        public float outTime;

        public boolean isReRecord; //是不是重新录过的
        public boolean isProgressing; //是不是正在录着



        /**
         * Converts the float field to whole milliseconds by truncation; for example, 1.5 gives
         * 1500. Both getters return int while the fields stay float.
         */
        public int getInTime() {
            return (int) (inTime * 1000);
        }

        public int getOutTime() {
            return (int) (outTime * 1000);
        }
    }
}
