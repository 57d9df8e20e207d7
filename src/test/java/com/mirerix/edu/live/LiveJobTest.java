/*
 * Three Robolectric tests drive the live-room screens as a teacher and as a student through
 * AppDriver and the LiveSteps helpers. A started room is checked by its intent and the list
 * status. A live course is created and started from its info screen. A teacher's room is joined by
 * a student, and a separate SignalR hub connection, opened with the teacher's token, confirms that
 * the student's entry and chat reach the room. Each test logs in first, because cached values such
 * as userId and accessToken come from the current login.
 */
package com.mirerix.edu.live;

import static com.mirerix.edu.live.LiveSteps.decor;
import static com.mirerix.edu.live.LiveSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.ui.activities.classes.InteractiveRoomActivity;
import com.mirerix.edu.ui.activities.course.CourseInfoActivity;
import com.mirerix.edu.ui.activities.live.LiveBroadListActivity;
import com.mirerix.edu.ui.live.LiveActivity;
import com.mirerix.edu.ui.live.LiveController;
import com.microsoft.signalr.HubConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Live rooms. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobTest {

    /**
     * Starting a room from the list must open LiveActivity for this teacher, show it as live after
     * a refresh, and let the dialog's 结束 button end it.
     */
    @Test
    public void teacherStartsALiveRoomAndEndsItFromTheList() {
        LiveSteps.loginToMain(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        LiveBroadListActivity list = AppDriver.open(LiveBroadListActivity.class);
        View screen = decor(list);
        tap(screen, "开始直播");
        Intent room = AppDriver.nextStarted();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        // The teacherId extra has to equal the userId this login cached, so the room is opened for
        // the logged-in user.
        assertEquals(LiveSteps.cached("userId"), room.getStringExtra("teacherId"));

        // The list is refreshed by hand so that its rows include the room just created before the
        // status is read.
        list.onRefresh();
        // newestStatus reads the first bracketed status on the screen, which is the newest room's.
        assertTrue(AppDriver.waitFor(() -> "正在直播".equals(LiveSteps.newestStatus(screen))));
        tap(screen, "正在直播");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("结束", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> "直播已结束".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppDriver.waitFor(() -> "已结束".equals(LiveSteps.newestStatus(screen))));
    }

    /**
     * A course saved as live must appear on InteractiveRoomActivity, and its info screen's zb_btn
     * must start LiveActivity; pressing it again must ask whether to end the live.
     */
    @Test
    public void teacherStartsTheLiveRoomOfALiveCourse() {
        LiveSteps.loginToMain(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        LiveSteps.createLiveCourse("Phonics Live");
        InteractiveRoomActivity courses = AppDriver.open(InteractiveRoomActivity.class);
        assertTrue(AppDriver.waitForText(decor(courses), "Phonics Live"));
        tap(decor(courses), "Phonics Live");
        Intent info = AppDriver.nextStarted();
        assertEquals(CourseInfoActivity.class.getName(), info.getComponent().getClassName());
        CourseInfoActivity course = AppDriver.open(CourseInfoActivity.class, info);
        View start = course.findViewById(R.id.zb_btn);
        // Waits until the button is shown, so the click is one a user could make.
        assertTrue(AppDriver.waitFor(start::isShown));
        start.performClick();
        // Robolectric only records the started activity; the intent is checked here rather than
        // launched.
        Intent room = AppDriver.nextStarted();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(LiveSteps.cached("userId"), room.getStringExtra("teacherId"));
        // After the room has started, the same button opens a confirm dialog instead of starting
        // another room.
        course.findViewById(R.id.zb_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains("[是否结束直播?]")));
    }

    /**
     * The teacher's room is built for real so that it joins the channel, then a student joins from
     * the list and chats, with the hub listener as the witness.
     */
    @Test
    public void teacherBroadcastsAndAJoinedStudentsChatReachesTheRoomThroughTheHub() {
        LiveSteps.loginToMain(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        tap(decor(AppDriver.open(LiveBroadListActivity.class)), "开始直播");
        Intent room = AppDriver.nextStarted();
        String roomId = room.getStringExtra("roomId");
        ActivityController<LiveActivity> teacher = Robolectric.buildActivity(LiveActivity.class, room).setup();
        assertTrue(AppDriver.waitFor(() -> "加入频道成功".equals(ShadowToast.getTextOfLatestToast())));
        // Both flags are read from the LiveController singleton, set once the teacher is in the
        // channel and pushing.
        assertTrue(AppDriver.waitFor(() -> LiveController.getInstance().curUserIsTeacher && LiveController.getInstance().isStuPushing));
        // 00:01 only appears once the room's clock has run for a second, so the broadcast is live.
        assertTrue(AppDriver.waitForText(decor(teacher.get()), "00:01"));
        List<String> heard = new CopyOnWriteArrayList<>();
        // The listener uses its own hub connection with the teacher's token, which outlives the
        // activity torn down next.
        HubConnection teacherHub = LiveSteps.listen(LiveSteps.cached("accessToken"), roomId, heard);
        teacher.pause().stop().destroy();

        LiveSteps.loginToMain(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        LiveBroadListActivity list = AppDriver.open(LiveBroadListActivity.class);
        assertTrue(AppDriver.waitForText(decor(list), "正在直播"));
        tap(decor(list), "正在直播");
        Intent join = AppDriver.nextStarted();
        assertEquals(roomId, join.getStringExtra("roomId"));
        // Clears the teacher's 加入频道成功 toast so the next wait only passes on the student's own
        // join.
        ShadowToast.reset();
        ActivityController<LiveActivity> studentRoom = Robolectric.buildActivity(LiveActivity.class, join).setup();
        View student = decor(studentRoom.get());
        assertTrue(AppDriver.waitFor(() -> "加入频道成功".equals(ShadowToast.getTextOfLatestToast())));
        // This now reads the student's id, because loginToMain replaced the cached login.
        String studentId = LiveSteps.cached("userId");
        // The hub reports the student's entry as "enter:" plus the id.
        assertTrue(AppDriver.waitFor(() -> heard.contains("enter:" + studentId)));

        ((EditText) LiveSteps.findHint(student, "输入发言内容")).setText("Hello, teacher!");
        tap(student, "发送");
        assertTrue(AppDriver.waitForText(student, "Hello, teacher!"));
        // The message must show in the student's room and also reach the hub as "<id>:<text>".
        assertTrue(AppDriver.waitFor(() -> heard.contains(studentId + ":Hello, teacher!")));

        // The teacher's call to the student, as the room relays it: it stops ringing when the teacher hangs up.
        MyApplication.apiClient.invitConnect(roomId, studentId, result -> { });
        assertTrue(AppDriver.waitForText(student, "[王芳发起了直播]"));
        // Disconnecting the invited student must take the incoming-call banner away.
        MyApplication.apiClient.disUserConnect(roomId, studentId, result -> { });
        assertTrue(AppDriver.waitFor(() -> !AppDriver.texts(student).contains("[王芳发起了直播]")));
        // Called again and accepted, the student's preview bears the name.
        MyApplication.apiClient.invitConnect(roomId, studentId, result -> { });
        assertTrue(AppDriver.waitForText(student, "[王芳发起了直播]"));
        tap(student, "接受");
        // Accepting shows the student's name in brackets on the preview.
        assertTrue(AppDriver.waitForText(student, "[李雷]"));
        // Stops the listener and tears the student's room down so no connection outlives the test.
        teacherHub.stop();
        studentRoom.pause().stop().destroy();
    }
}
