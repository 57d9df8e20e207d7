package com.mirerix.edu.model;

/**
 * One change of score, course time or flowers. All values are text because they go straight into
 * TextViews.
 */
public class CourseRecordModel {
    private String addedScore;
    private String addedCourseTime;
    private String addedFlower;
    private String remark;
    private String createTime;

    public String getAddedScore() {
        return addedScore;
    }

    public String getAddedCourseTime() {
        return addedCourseTime;
    }

    public String getAddedFlower() {
        return addedFlower;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateTime() {
        return createTime;
    }
}
