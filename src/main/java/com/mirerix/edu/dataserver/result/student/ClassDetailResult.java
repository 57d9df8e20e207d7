package com.mirerix.edu.dataserver.result.student;

import java.util.List;

/**
 * Result of Class/GetClassDetail; only the roster is read.
 */
public class ClassDetailResult {
    public List<StudentProfileDto> studentProfileDtoList;
}
