/*
 * Checks password login end to end: AppDriver.login drives the login screen for the seeded teacher
 * and returns the intent it started. That intent must open the main screen with isTeacher set, and
 * the cached user record must hold an access token.
 */
package com.mirerix.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mirerix.edu.tools.SystemTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void teacherLogsInWithPhoneAndPassword() {
        Intent main = AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        assertEquals(MainNewActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getExtras().getBoolean("isTeacher"));
        assertTrue(SystemTools.readDataFile(AppDriver.app(), "cache_of_users").contains("accessToken"));
    }
}
