package com.mirerix.edu.live;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.ui.activities.live.LiveBroadListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Who may do what on the live list. */
@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest {

    @Test
    public void onlyTeachersSeeTheStartButton() {
        LiveSteps.loginToMain(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        assertFalse(AppDriver.texts(AppDriver.open(LiveBroadListActivity.class)).contains("[开始直播]"));
        LiveSteps.loginToMain(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        assertTrue(AppDriver.texts(AppDriver.open(LiveBroadListActivity.class)).contains("[开始直播]"));
    }
}
