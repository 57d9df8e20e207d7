/*
 * Robolectric tests walk the course screens as a teacher or a student would. Each test logs in
 * through AppDriver, creates the courses, sessions or live rooms it needs by posting JSON to the
 * server through CourseSteps, then opens an activity and checks what it shows. Data loads
 * asynchronously, so each check waits inside waitFor until the expected text appears; texts(...)
 * returns one string, and the contains checks run against it. A tap that leaves a screen is
 * checked through AppDriver.nextStarted, whose intent can then be opened as the next activity, and
 * pickTime and clickOk confirm the pickers and dialogs a screen raises.
 */
package com.mirerix.edu.course;

import static com.mirerix.edu.AppDriver.texts;
import static com.mirerix.edu.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.R;
import com.mirerix.edu.ui.activities.classes.InteractiveRoomActivity;
import com.mirerix.edu.ui.adapter.InteractiveRoomAdapter;
import com.mirerix.edu.ui.component.swipeToLoadLayout.SwipeToLoadLayout;
import com.mirerix.edu.ui.activities.course.AddCourseActivity;
import com.mirerix.edu.ui.activities.course.CourseInfoActivity;
import com.mirerix.edu.ui.activities.course.CourseListActivity;
import com.mirerix.edu.ui.activities.course.CourseRecordActivity;
import com.mirerix.edu.ui.activities.course.CourseTimeTableActivity;
import com.mirerix.edu.ui.activities.course.SchedulDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Robolectric builds a new application for every test, so each test logs in again before it sets
 * anything up.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseJobTest {

    /**
     * Builds an explicit intent to the given activity with one string extra. Ids taken from server
     * maps go through String.valueOf first, so they always reach the screen as strings.
     */
    private static Intent withExtra(Class<?> type, String key, String value) {
        return new Intent(AppDriver.app(), type).putExtra(key, value);
    }

    @Test
    public void courseListShowsRecentCoursesAndAllCoursesIncludingLaterOnes() {
        CourseSteps.loginToMain(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        CourseSteps.createCourse("自然拼读18", false, null);
        // The start is day 1 of the month two months ahead, at 00:00:00. For example, a run in
        // month 5 gives the first of month 7, which always lies beyond the current month.
        // LocalDate prints as year-month-day, and the time is appended to that.
        CourseSteps.createCourse("暑期阅读18", false, LocalDate.now().plusMonths(2).withDayOfMonth(1) + " 00:00:00");
        CourseListActivity list = AppDriver.open(CourseListActivity.class);
        View root = list.getWindow().getDecorView();
        // scrollTo moves the shown RecyclerView one position at a time and returns false until the
        // text is on screen, so waitFor retries it while the list is still loading.
        assertTrue(waitFor(() -> CourseSteps.scrollTo(root, "[自然拼读18]")));
        assertTrue(texts(list).contains("[班级：三年级一班]"));
        // viewWithText climbs to the row's clickable ancestor, so the texts of that view also
        // cover the status label drawn in the same row as the title.
        assertTrue(texts(CourseSteps.viewWithText(root, "[自然拼读18]")).contains("[进行中]"));
        // The title has no brackets, so this check fails if any text on screen even contains it;
        // the later course must be absent from the default list.
        assertFalse(CourseSteps.scrollTo(root, "暑期阅读18"));
        // Switching to 全部课程 reloads the list's contents, so the scroll below is wrapped in waitFor
        // again.
        CourseSteps.viewWithText(root, "全部课程").performClick();
        assertTrue(waitFor(() -> CourseSteps.scrollTo(root, "[暑期阅读18]")));

        CourseSteps.viewWithText(root, "[暑期阅读18]").performClick();
        // nextStarted returns the intent the tap started. Only its target class is checked here;
        // the activity is never opened.
        Intent info = AppDriver.nextStarted();
        assertEquals(CourseInfoActivity.class.getName(), info.getComponent().getClassName());
    }

    @Test
    public void teacherCreatesALiveCourseWithPictureWeekdayTimesAndHours() throws Exception {
        CourseSteps.loginToMain(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        AddCourseActivity add = AppDriver.open(AddCourseActivity.class);
        // The class grid fills from the server, so the first grid tap must wait until the class
        // entry is shown.
        assertTrue(waitFor(() -> texts(add).contains("[三年级一班]")));
        // clickGridItem taps position 0 of the grid under that container. If that position has no
        // laid-out child yet, it asks the adapter for a view, so the tap works before layout.
        CourseSteps.clickGridItem(add.findViewById(R.id.sel_class_linear), 0);
        CourseSteps.clickGridItem(add.findViewById(R.id.sel_xq_linear), 2);
        add.findViewById(R.id.sel_teach).performClick();
        AppDriver.idle();
        // The teacher choice opens a dialog. Its decor view is searched for the teacher's name,
        // and the nearest clickable view is tapped.
        CourseSteps.viewWithText(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), "王芳").performClick();
        AppDriver.idle();
        add.findViewById(R.id.hd_btn).performClick();
        ((EditText) add.findViewById(R.id.rec_name)).setText("绘本直播课19");
        ((EditText) add.findViewById(R.id.remake)).setText("每周三");

        // Tapping the image view starts a picker activity. The picker never runs; the test hands
        // back a result for that same started intent below.
        add.findViewById(R.id.imgView).performClick();
        File picture = new File(add.getCacheDir(), "cover.png");
        // Files.copy throws if the target already exists. The cache directory belongs to this
        // test's new application, so cover.png is not there yet.
        Files.copy(new File("stubs/server/media/banner.png").toPath(), picture.toPath());
        // receiveResult delivers RESULT_OK with a file Uri to the request the screen made, as a
        // picker would on success.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        pickTime(add, R.id.start_time);
        pickTime(add, R.id.end_time);
        // The start time is read after picking, so the list check further down compares against
        // whatever value the picker confirmed.
        String start = ((TextView) add.findViewById(R.id.start_time)).getText().toString();
        ((EditText) add.findViewById(R.id.total_time)).setText("12");
        add.findViewById(R.id.kk_time).performClick();
        clickOk();
        add.findViewById(R.id.save_btn).performClick();
        // Saving is asynchronous. The screen finishing marks a completed submit, and only then is
        // the toast checked.
        assertTrue(waitFor(add::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        InteractiveRoomActivity room = AppDriver.open(InteractiveRoomActivity.class);
        assertTrue(waitFor(() -> CourseSteps.scrollTo(room.getWindow().getDecorView(), "[绘本直播课19]")));
        assertTrue(texts(room).contains("[老师：王芳]"));
        CourseListActivity list = AppDriver.open(CourseListActivity.class);
        assertTrue(waitFor(() -> CourseSteps.scrollTo(list.getWindow().getDecorView(), "[绘本直播课19]")));
        // The course lists at the time entered on the add screen.
        assertTrue(texts(CourseSteps.viewWithText(list.getWindow().getDecorView(), "[绘本直播课19]")).contains(" " + start + "]"));
        // The tap is made on the room list's row. The intent it starts is opened as
        // CourseInfoActivity to check the course type and the 12 hours entered above.
        CourseSteps.viewWithText(room.getWindow().getDecorView(), "[绘本直播课19]").performClick();
        CourseInfoActivity info = AppDriver.open(CourseInfoActivity.class, AppDriver.nextStarted());
        assertTrue(waitFor(() -> texts(info).contains("[互动课程]")));
        assertEquals("12", ((TextView) info.findViewById(R.id.time)).getText().toString());
    }

    /**
     * Clicks the time field, idles so the picker fragment attaches, then presses 确定 inside it. The
     * fragment is looked up by the tag "all"; if it has not attached after idle, picker is null
     * and getView throws.
     */
    private static void pickTime(AddCourseActivity add, int field) {
        add.findViewById(field).performClick();
        AppDriver.idle();
        androidx.fragment.app.Fragment picker = add.getSupportFragmentManager().findFragmentByTag("all");
        CourseSteps.viewWithText(picker.getView(), "确定").performClick();
        AppDriver.idle();
    }

    @Test
    public void courseInfoShowsTheCourseItsClassRecordsAndItsLiveRecords() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        String id = CourseSteps.createCourse("直播口语20", true, null);
        // Creates one session with courseTime 2 and empty attendance lists. Its 09:00 start is the
        // time the info screen must show.
        CourseSteps.post("Course/CreateOrUpdateCourseSchedule", "{\"id\":0,\"courseId\":" + id
                + ",\"startTime\":\"2026-03-02 09:00:00\",\"endTime\":\"2026-03-02 10:00:00\",\"courseTime\":2,"
                + "\"presentUserIdList\":[],\"absentUserIdList\":[]}");
        // Creates the course's live room, which the zbjl tab below must list as running.
        CourseSteps.post("LiveVideo/CreateLiveRoomForCourse", "{\"courseId\":" + id + "}");
        CourseInfoActivity info = AppDriver.open(CourseInfoActivity.class, withExtra(CourseInfoActivity.class, "id", id));
        // The course and its schedule load separately, so the wait holds until the title and the
        // session time are on screen together.
        assertTrue(waitFor(() -> texts(info).contains("[直播口语20]") && texts(info).contains("09:00")));
        assertTrue(texts(info).contains("[互动课程]"));
        assertTrue(texts(info).contains("[三年级一班]"));

        info.findViewById(R.id.zbjl).performClick();
        assertTrue(waitFor(() -> texts(info).contains("[正在直播]")));
        assertTrue(texts(info).contains("[进入]"));
        // The running room has no end time yet.
        assertEquals("", ((TextView) info.findViewById(R.id.jssj)).getText().toString());
    }

    @Test
    public void teacherRecordsAClassSessionWithSignInAndTheCourseShowsIt() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        String id = CourseSteps.createCourse("课堂记录21", false, null);
        CourseInfoActivity info = AppDriver.open(CourseInfoActivity.class, withExtra(CourseInfoActivity.class, "id", id));
        assertTrue(waitFor(() -> texts(info).contains("[课堂记录21]")));
        // The new-record button starts SchedulDetailActivity. The intent is kept in next because
        // the result is later delivered against it.
        info.findViewById(R.id.xj_btn).performClick();
        Intent next = AppDriver.nextStarted();
        SchedulDetailActivity record = AppDriver.open(SchedulDetailActivity.class, next);
        TextView students = record.findViewById(R.id.zrs);
        // zrs holds the class's student count and stays empty until it loads. That count is later
        // the expected signed-in number.
        assertTrue(waitFor(() -> students.getText().length() > 0));
        assertEquals("0", ((TextView) record.findViewById(R.id.tv_signed_num)).getText().toString());
        // The start time and the end time each open a dialog, which clickOk accepts with its
        // current value.
        record.findViewById(R.id.kssj).performClick();
        clickOk();
        record.findViewById(R.id.jssj).performClick();
        clickOk();
        ((EditText) record.findViewById(R.id.zks)).setText("2");
        // qx_btn signs in every student, so the signed count must equal the total. For example, a
        // class of 3 shows 3 signed out of 3.
        record.findViewById(R.id.qx_btn).performClick();
        String all = students.getText().toString();
        assertEquals(all, ((TextView) record.findViewById(R.id.tv_signed_num)).getText().toString());
        record.findViewById(R.id.xj_btn).performClick();
        assertTrue(waitFor(record::isFinishing));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        // Delivers result code 10 for the kept request to the info screen, as if the record screen
        // had returned. The attendance count and the 2 hours entered must then appear there.
        shadowOf(info).receiveResult(next, 10, new Intent());
        assertTrue(waitFor(() -> info.findViewById(R.id.cjrs) != null));
        assertEquals(all, ((TextView) info.findViewById(R.id.cjrs)).getText().toString());
        assertEquals("2", ((TextView) info.findViewById(R.id.zks)).getText().toString());

        // In a class without students 全选 has no one to sign in.
        Map<?, ?> empty = (Map<?, ?>) CourseSteps.post("Class/Create", "{\"title\":\"空班级21\",\"desc\":\"\",\"photoCoverUrl\":\"\"}");
        // Posted directly rather than through createCourse, because classId() takes the teacher's
        // first class and not the empty one.
        Map<?, ?> course = (Map<?, ?>) CourseSteps.post("Course/Create", "{\"classId\":" + empty.get("id") + ",\"title\":\"空班课程21\",\"desc\":\"\","
                + "\"daysInWeek\":1,\"startMinutesInDay\":540,\"endMinutesInDay\":600,\"totalCourseTime\":10,\"isLive\":false,\"bookIdList\":[]}");
        CourseInfoActivity emptyInfo = AppDriver.open(CourseInfoActivity.class, withExtra(CourseInfoActivity.class, "id", String.valueOf(course.get("id"))));
        assertTrue(waitFor(() -> texts(emptyInfo).contains("[空班课程21]")));
        emptyInfo.findViewById(R.id.xj_btn).performClick();
        SchedulDetailActivity emptyRecord = AppDriver.open(SchedulDetailActivity.class, AppDriver.nextStarted());
        // Waits until the latest dialog no longer shows, so the select-all tap happens after the
        // screen's load has ended.
        assertTrue(waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing()));
        emptyRecord.findViewById(R.id.qx_btn).performClick();
        // With nobody to sign in, the tap must leave the screen open.
        assertFalse(emptyRecord.isFinishing());
    }

    @Test
    public void studentSeesASessionsSignInButCannotChangeIt() {
        // The student logs in only to read its user id from the cached login data. It then logs
        // out, so the teacher's login starts a new session.
        AppDriver.login(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        String student = CourseSteps.userId();
        CourseSteps.logout();
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        String course = CourseSteps.createCourse("签到查看21", false, null);
        // The session lists that student as present with courseTime 1. The id in the returned map
        // is the session id the student's screen is opened with.
        Map<?, ?> session = (Map<?, ?>) CourseSteps.post("Course/CreateOrUpdateCourseSchedule", "{\"id\":0,\"courseId\":" + course
                + ",\"startTime\":\"2026-03-04 09:00:00\",\"endTime\":\"2026-03-04 10:00:00\",\"courseTime\":1,"
                + "\"presentUserIdList\":[" + student + "],\"absentUserIdList\":[]}");
        CourseSteps.logout();
        AppDriver.login(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        Intent intent = withExtra(SchedulDetailActivity.class, "id", String.valueOf(session.get("id"))).putExtra("courseId", course);
        SchedulDetailActivity record = AppDriver.open(SchedulDetailActivity.class, intent);
        TextView signed = record.findViewById(R.id.tv_signed_num);
        assertTrue(waitFor(() -> "1".equals(signed.getText().toString())));
        assertEquals("1", ((TextView) record.findViewById(R.id.zks)).getText().toString());
        // The student sees the count but cannot save or edit the hours, and select-all below
        // leaves the count at 1.
        assertFalse(record.findViewById(R.id.xj_btn).isShown());
        assertFalse(record.findViewById(R.id.zks).isEnabled());
        record.findViewById(R.id.qx_btn).performClick();
        assertEquals("1", signed.getText().toString());
    }

    /**
     * Presses the positive button of the latest dialog, then idles so its click handlers run. That
     * dialog must be an AlertDialog, or the cast throws.
     */
    private static void clickOk() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    @Test
    public void timetableShowsMyOfflineCoursesOfTheMonth() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        CourseSteps.createCourse("课表课程22", false, null);
        CourseTimeTableActivity table = AppDriver.open(CourseTimeTableActivity.class);
        assertTrue(waitFor(() -> texts(table).contains("[线下授课]")));
        assertTrue(texts(table).contains("[三年级一班]"));
        assertTrue(texts(table).contains("[王芳]"));
    }

    @Test
    public void interactiveRoomListsOnlyLiveCourses() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        CourseSteps.createCourse("互动课堂23", true, null);
        CourseSteps.createCourse("线下课堂23", false, null);
        InteractiveRoomActivity room = AppDriver.open(InteractiveRoomActivity.class);
        // The live course is found by scrolling. The other course, searched without brackets, must
        // match no text even after every row has been scrolled through.
        assertTrue(waitFor(() -> CourseSteps.scrollTo(room.getWindow().getDecorView(), "[互动课堂23]")));
        assertFalse(CourseSteps.scrollTo(room.getWindow().getDecorView(), "线下课堂23"));
        CourseSteps.viewWithText(room.getWindow().getDecorView(), "[互动课堂23]").performClick();
        assertEquals(CourseInfoActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

        // A teacher of 25 live courses loads the second page: five more, not the first 20 again.
        CourseSteps.post("SchoolAffair/CreateUser", "{\"phone\":\"13911110023\",\"password\":\"page123\",\"surname\":\"翻页老师\",\"position\":1}");
        CourseSteps.logout();
        AppDriver.login("13911110023", "page123");
        CourseSteps.post("Class/Create", "{\"title\":\"翻页班23\",\"desc\":\"\",\"photoCoverUrl\":\"\"}");
        // Creates 25 live courses, five more than the 20 rows the first page loads.
        for (int i = 0; i < 25; i++) {
            CourseSteps.createCourse("翻页课" + i, true, null);
        }
        InteractiveRoomActivity paged = AppDriver.open(InteractiveRoomActivity.class);
        RecyclerView rows = AppDriver.find(paged.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 20));
        // setLoadingMore(true) starts loading the next page.
        AppDriver.find(paged.getWindow().getDecorView(), SwipeToLoadLayout.class).setLoadingMore(true);
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() > 20));
        // Collecting the row ids proves the second page is new. 20 + 5 rows give 25 distinct ids,
        // whereas a repeated first page would give 40 rows with only 20 distinct ids.
        Set<Object> ids = new HashSet<>();
        for (Map<String, Object> row : ((InteractiveRoomAdapter) rows.getAdapter()).getObjectList()) {
            ids.add(row.get("id"));
        }
        assertEquals(25, ids.size());
        assertEquals(25, rows.getAdapter().getItemCount());
    }

    @Test
    public void studentSeesConsumedCourseHourRecords() {
        CourseSteps.loginToMain(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        // pageType is passed as an int extra, unlike the string id extras in the other tests.
        Intent intent = new Intent(AppDriver.app(), CourseRecordActivity.class).putExtra("pageType", 2);
        Activity records = AppDriver.open(CourseRecordActivity.class, intent);
        assertTrue(waitFor(() -> texts(records).contains("[购买课时]")));
        assertTrue(texts(records).contains("[已消课时]"));
        assertTrue(texts(records).contains("[课时]"));
    }
}
