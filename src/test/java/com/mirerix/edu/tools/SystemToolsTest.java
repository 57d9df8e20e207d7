package com.mirerix.edu.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text rules the screens rest on when they show the server's values. */
@RunWith(RobolectricTestRunner.class)
public class SystemToolsTest {

    @Test
    public void serverTimesAndMissingValuesAreShownAsTheScreensExpect() {
        assertEquals("2018-06-26 21:28:18", SystemTools.dateEdit("2018-06-26T21:28:18.3933333+08:00"));
        // CourseInfoActivity passes a course's hours ("2") and a running room's end time (null) through it.
        assertEquals("2", SystemTools.dateEdit("2"));
        assertEquals("", SystemTools.dateEdit(null));
        // "" + map.get(key) turns a missing key into "null" before the screens filter it.
        assertEquals("", SystemTools.filterNull("null"));
        assertEquals("", SystemTools.filterNull(null));
        // recording lengths: minutes and seconds, hours only from one hour on
        assertEquals("00:07", SystemTools.formattedTime(7));
        assertEquals("01:05:05", SystemTools.formattedTime(3905));
    }
}
