package com.mirerix.edu.dataserver.result.student;

import java.util.List;

/**
 * Result of Course/GetCourseScheduleDetail. Times are the server's ISO strings.
 */
public class CourseScheduleDetailResult {
    public String startTime;
    public String endTime;
    public String courseTime;
    public List<UserCourseSignDto> userJoinInList;
}
