/*
 * Checks the school screens as the teacher and the student: class notices, the learning statistics
 * tab, one teacher's overview, and adding a teacher. Data is set up through direct server calls
 * with CourseSteps.post. The user is switched with CourseSteps.logout followed by AppDriver.login.
 * When a click starts a screen, the test takes the intent from AppDriver.nextStarted and checks
 * its target class. It then opens the screen from that same intent, so the screen gets the extras
 * the app set.
 */
package com.mirerix.edu.school;

import static com.mirerix.edu.AppDriver.texts;
import static com.mirerix.edu.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.MainNewActivity;
import com.mirerix.edu.R;
import com.mirerix.edu.course.CourseSteps;
import com.mirerix.edu.ui.activities.AddTeacherActivity;
import com.mirerix.edu.ui.activities.classes.TeacherGeneralActivity;
import com.mirerix.edu.ui.activities.classes.TeacherMoreActivity;
import com.mirerix.edu.ui.activities.notice.NoticeInfoActivity;
import com.mirerix.edu.ui.activities.notice.NoticeListActivity;
import com.mirerix.edu.ui.activities.notice.ReleaseNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class SchoolJobTest {

    /**
     * The teacher posts a notice to their class, and the student finds it below newer notices and
     * opens its detail.
     */
    @Test
    public void studentReadsANoticeOfTheirClass() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        // The notice is addressed to the id list holding CourseSteps.classId(), and its content is
        // what the detail screen must show.
        CourseSteps.post("Notice/Create", "{\"type\":2,\"title\":\"春游通知46\",\"content\":\"周五去植物园\",\"classIdList\":["
                + CourseSteps.classId() + "]}");
        // Ten newer notices put it 11th in the list.
        for (int i = 0; i < 10; i++) {
            CourseSteps.post("Notice/Create", "{\"type\":2,\"title\":\"通知" + i + "\",\"content\":\"放假\",\"classIdList\":[" + CourseSteps.classId() + "]}");
        }
        // Logging out before the student's login keeps the teacher's session from carrying over.
        CourseSteps.logout();
        AppDriver.login(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        NoticeListActivity list = AppDriver.open(NoticeListActivity.class);
        // scrollTo is polled until it reaches the bracketed title, because ten newer notices sit
        // above it.
        assertTrue(waitFor(() -> CourseSteps.scrollTo(list.getWindow().getDecorView(), "[春游通知46]")));
        // A student's list has no publish button.
        assertFalse(texts(list).contains("[发布公告]"));
        CourseSteps.viewWithText(list.getWindow().getDecorView(), "春游通知46").performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(NoticeInfoActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen is built from the started intent, so it knows which notice to load.
        NoticeInfoActivity info = AppDriver.open(NoticeInfoActivity.class, next);
        assertTrue(texts(info).contains("[周五去植物园]"));
    }

    /**
     * The teacher publishes through the release screen, which refuses to save until a class is
     * picked, and the student then sees the notice.
     */
    @Test
    public void teacherPublishesANoticeToAClassAndItsStudentsSeeIt() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        NoticeListActivity list = AppDriver.open(NoticeListActivity.class);
        CourseSteps.viewWithText(list.getWindow().getDecorView(), "发布公告").performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(ReleaseNoticeActivity.class.getName(), next.getComponent().getClassName());
        ReleaseNoticeActivity release = AppDriver.open(ReleaseNoticeActivity.class, next);
        // The wait lets the class grid load from the server before anything is typed or picked.
        assertTrue(waitFor(() -> texts(release).contains("[三年级一班]")));
        ((EditText) release.findViewById(R.id.title_edit)).setText("家长会47");
        ((EditText) release.findViewById(R.id.conent)).setText("周六上午九点");
        release.findViewById(R.id.save_btn).performClick();
        // Saving with a title and content but no class shows this toast and sends nothing.
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        // Item 0 of the class grid is picked, the class whose name the wait above found.
        CourseSteps.clickGridItem(release.findViewById(R.id.class_linear), 0);
        release.findViewById(R.id.save_btn).performClick();
        // The screen finishes only after a successful publish, so this wait covers the server
        // call.
        assertTrue(waitFor(release::isFinishing));

        CourseSteps.logout();
        AppDriver.login(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        NoticeListActivity studentList = AppDriver.open(NoticeListActivity.class);
        assertTrue(waitFor(() -> texts(studentList).contains("[家长会47]")));
    }

    /**
     * Switches the home screen to the statistics tab, checks the per-teacher counts, then follows
     * a teacher row and the more button.
     */
    @Test
    public void learningTabShowsEveryTeachersStatisticsAndLeadsToMoreAndToOneTeacher() {
        // login returns the intent for the main screen, and the screen is opened with it to keep
        // its extras.
        Intent main = AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        MainNewActivity home = AppDriver.open(MainNewActivity.class, main);
        View tab = CourseSteps.viewWithText(home.getWindow().getDecorView(), "学情");
        // The press goes to the grandparent of the tab's text, which is the view that handles the
        // tab's touches.
        View item = (View) tab.getParent().getParent();
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same time and point make a tap, not a long press or a drag.
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(waitFor(() -> texts(home).contains("[王芳]")));
        // Only the opening bracket is given, because a count follows each label.
        assertTrue(texts(home).contains("[班级数: "));
        assertTrue(texts(home).contains("[学生数: "));

        CourseSteps.viewWithText(home.getWindow().getDecorView(), "王芳").performClick();
        Intent general = AppDriver.nextStarted();
        assertEquals(TeacherGeneralActivity.class.getName(), general.getComponent().getClassName());
        // The row passes the teacher's user id as "id". That is the id the next test puts in
        // directly to open the overview.
        assertEquals(CourseSteps.userId(), general.getStringExtra("id"));

        home.findViewById(R.id.more_btn).performClick();
        Intent more = AppDriver.nextStarted();
        assertEquals(TeacherMoreActivity.class.getName(), more.getComponent().getClassName());
        TeacherMoreActivity table = AppDriver.open(TeacherMoreActivity.class, more);
        assertTrue(waitFor(() -> texts(table).contains("[王芳]")));
    }

    /**
     * Opens a teacher's overview with their id and checks the summary's dates and the classes tab.
     */
    @Test
    public void teacherOverviewShowsThisMonthsSummaryAndTheTeachersClasses() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        Intent intent = new Intent(AppDriver.app(), TeacherGeneralActivity.class).putExtra("id", CourseSteps.userId());
        TeacherGeneralActivity general = AppDriver.open(TeacherGeneralActivity.class, intent);
        // The summary covers the current month up to today, shown as yyyy-MM-dd strings. On June
        // 15th, for example, the two dates are the 1st and the 15th of June.
        String firstDay = LocalDate.now().withDayOfMonth(1).toString();
        assertTrue(waitFor(() -> texts(general).contains("[" + firstDay + "]")));
        assertTrue(texts(general).contains("[" + LocalDate.now() + "]"));

        // tv2 switches the overview to the teacher's class list.
        general.findViewById(R.id.tv2).performClick();
        assertTrue(waitFor(() -> texts(general).contains("[三年级一班]")));
    }

    /**
     * Adds a teacher with a new phone number and checks that the new account can log in as a
     * teacher.
     */
    @Test
    public void teacherAddsATeacherWhoCanThenLogIn() {
        CourseSteps.loginToMain(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        AddTeacherActivity add = AppDriver.open(AddTeacherActivity.class);
        fill(add, "13911110050", "赵老师", "zhao123");
        CourseSteps.viewWithText(add.getWindow().getDecorView(), "添加").performClick();
        // The screen finishes once the server accepts the new teacher, and the success toast
        // follows.
        assertTrue(waitFor(add::isFinishing));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        Intent main = AppDriver.login("13911110050", "zhao123");
        // login returns the main screen's intent, and its isTeacher extra shows the new account's
        // role.
        assertTrue(main.getExtras().getBoolean("isTeacher"));
    }

    /**
     * A seven-digit phone number is rejected at once with a toast. A phone number that is already
     * registered shows the server's message, and the screen stays open.
     */
    @Test
    public void addTeacherRejectsABadPhoneAndShowsTheServersMessageForATakenOne() {
        CourseSteps.loginToMain(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        AddTeacherActivity add = AppDriver.open(AddTeacherActivity.class);
        fill(add, "1280000", "钱老师", "qian123");
        View button = CourseSteps.viewWithText(add.getWindow().getDecorView(), "添加");
        button.performClick();
        assertEquals("请检查手机号码", ShadowToast.getTextOfLatestToast());

        // The student's number already has an account. The message comes from the server's answer,
        // so the test waits for it.
        fill(add, AppDriver.STUDENT, "钱老师", "qian123");
        button.performClick();
        assertTrue(waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(add.isFinishing());
    }

    /**
     * Fills the screen's fields by their order in the view tree: the first field is the phone, the
     * second the name, the third the password.
     */
    private static void fill(AddTeacherActivity add, String phone, String name, String password) {
        java.util.List<EditText> edits = new java.util.ArrayList<>();
        collect(add.getWindow().getDecorView(), edits);
        edits.get(0).setText(phone);
        edits.get(1).setText(name);
        edits.get(2).setText(password);
    }

    /**
     * Walks the tree depth-first in child order, so fields are collected in layout order; the walk
     * does not descend into an EditText.
     */
    private static void collect(View view, java.util.List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
