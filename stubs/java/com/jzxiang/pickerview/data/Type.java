// Stand-in for the unserved library TimePickerDialog (com.jzxiang.pickerview): which fields the
// dialog lets the user pick, written from this app's calls.
package com.jzxiang.pickerview.data;

public enum Type {
    /** Date and time. */
    ALL,
    /** Date only. */
    YEAR_MONTH_DAY,
    /** Time of day only, on the day of the current time given. */
    HOURS_MINS
}
