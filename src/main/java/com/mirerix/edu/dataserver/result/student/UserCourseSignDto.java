package com.mirerix.edu.dataserver.result.student;

import com.mirerix.edu.dataserver.result.dubbing.DubbingInfo;

/**
 * A student's attendance on a course schedule.
 */
public class UserCourseSignDto {
    public boolean isSignIn;
    public DubbingInfo.UserBean user;
}
