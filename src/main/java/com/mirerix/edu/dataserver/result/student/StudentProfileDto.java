package com.mirerix.edu.dataserver.result.student;

import com.mirerix.edu.dataserver.result.dubbing.DubbingInfo;

/**
 * A roster entry of a class.
 */
public class StudentProfileDto {
    public DubbingInfo.UserBean userFk;
}
