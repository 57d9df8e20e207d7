/*
 * Read-only holder: every field has a getter and none has a setter. Example: daysInWeek 3 with
 * startMinutesInDay 570 is Wednesday; 570 / 60 = 9 h and 570 % 60 = 30 min, so the start is 09:30.
 */
package com.mirerix.edu.model;

/**
 * A course: daysInWeek 1..7 is Monday..Sunday, startMinutesInDay counts minutes from midnight.
 */
public class Course {
    private String id;
    private String title;
    private String className;
    private String teacher;
    private String photoCoverUrl;
    private String startTime;
    private int daysInWeek;
    private int startMinutesInDay;
    /**
     * Read through isDeleted(); false when never set.
     */
    private boolean isDeleted;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getClassName() {
        return className;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getPhotoCoverUrl() {
        return photoCoverUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getDaysInWeek() {
        return daysInWeek;
    }

    public int getStartMinutesInDay() {
        return startMinutesInDay;
    }

    public boolean isDeleted() {
        return isDeleted;
    }
}
