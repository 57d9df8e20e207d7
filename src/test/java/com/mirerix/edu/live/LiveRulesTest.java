package com.mirerix.edu.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.ui.activities.live.LiveBroadListActivity;
import com.mirerix.edu.ui.live.im.ImUser;
import com.mirerix.edu.ui.live.view.LiveCallView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Who may do what on the live list; the call view's hang-up. */
@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest {

    @Test
    public void onlyTeachersSeeTheStartButton() {
        LiveSteps.loginToMain(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        assertFalse(AppDriver.texts(AppDriver.open(LiveBroadListActivity.class)).contains("[开始直播]"));
        LiveSteps.loginToMain(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        assertTrue(AppDriver.texts(AppDriver.open(LiveBroadListActivity.class)).contains("[开始直播]"));
    }

    /** Hanging up an outgoing call hands the called user on, whom the room is then told to disconnect. */
    @Test
    public void hangingUpACallHandsOnTheCalledUser() {
        LiveCallView call = new LiveCallView(AppDriver.app());
        List<ImUser> hungUp = new ArrayList<>();
        call.setOnLiveCallListener(new LiveCallView.OnLiveCallListener() {
            @Override
            public void onAgree(ImUser user) {
            }

            @Override
            public void onRefuse() {
            }

            @Override
            public void onCancel(ImUser user) {
                hungUp.add(user);
            }
        });
        ImUser student = new ImUser();
        call.show(false, student);
        // the outgoing call's only button, 挂断, is the view's last child
        call.getChildAt(call.getChildCount() - 1).performClick();
        assertEquals(Collections.singletonList(student), hungUp);
        assertEquals(View.GONE, call.getVisibility());
    }
}
