/*
 * Each test logs in and builds its own classes and invited students through ClassesSteps, using a
 * nanoTime suffix for class names and a random phone for each student. It then works the add,
 * manage, list and info screens and checks the effect by reopening a class member list through
 * members. classWithStudent chains login, createClass, openClass and inviteStudent, so the class
 * exists and its id is known before the invite. The student test instead reads an existing class,
 * 三年级一班, and expects its invite code SUN001 and member 李雷.
 */
package com.mirerix.edu.classes;

import static com.mirerix.edu.classes.ClassesSteps.tapText;
import static com.mirerix.edu.classes.ClassesSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.R;
import com.mirerix.edu.ui.activities.classes.ClassDetailctivity;
import com.mirerix.edu.ui.activities.student.AddStudentActivity;
import com.mirerix.edu.ui.activities.student.StudentInfoActivity;
import com.mirerix.edu.ui.activities.student.StudentListActivity;
import com.mirerix.edu.ui.activities.student.StudentManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Add / manage / list / view students. Each works on a class and students it makes itself. */
@RunWith(RobolectricTestRunner.class)
public class StudentsJobTest {

    /** Logged-in teacher with a new class holding one invited student; returns the class page. */
    private static ClassDetailctivity classWithStudent(String name, String phone) throws Exception {
        // The order matters: creating and opening a class needs a logged-in teacher, and the
        // invite needs the classId that the class page was opened with.
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        ClassesSteps.createClass(name, "");
        ClassDetailctivity detail = ClassesSteps.openClass(name);
        ClassesSteps.inviteStudent(detail.getIntent().getStringExtra("classId"), phone);
        return detail;
    }

    /** The member list of the class, once loaded. */
    private static String members(String classId) {
        StudentListActivity list = AppDriver.open(StudentListActivity.class,
                new Intent(AppDriver.app(), StudentListActivity.class).putExtra("classId", classId));
        TextView className = list.findViewById(R.id.class_name);
        // The class name field fills only once the list has loaded, so its text signals that the
        // screen is ready before its texts are read.
        assertTrue(AppDriver.waitFor(() -> className.getText().length() > 0));
        return AppDriver.texts(list);
    }

    @Test
    public void teacherSearchesAStudentPicksAClassAndAddsIt() throws Exception {
        String phone = ClassesSteps.newPhone();
        // nanoTime % 100000 gives a suffix from 0 to 99999, e.g. 123456789012 gives 89012, so
        // reruns rarely reuse a name.
        String name = "加人班" + System.nanoTime() % 100000;
        String classId = classWithStudent(name, phone).getIntent().getStringExtra("classId");
        String other = "加人班二" + System.nanoTime() % 100000;
        ClassesSteps.createClass(other, "");
        // The second class is opened only to learn its id.
        String otherId = ClassesSteps.openClass(other).getIntent().getStringExtra("classId");

        // As from the home menu 邀请学生: no extras, so the class is picked on the screen.
        AddStudentActivity add = AppDriver.open(AddStudentActivity.class);
        View root = add.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> ClassesSteps.findText(root, other) != null));
        tapText(root, other);
        add.findViewById(R.id.searh_btn).performClick();
        type(add, R.id.name_edit, phone);
        add.findViewById(R.id.sear_btn).performClick();
        // The phone shows once the search answer arrives; tapping it chooses that student.
        assertTrue(AppDriver.waitFor(() -> ClassesSteps.findText(root, phone) != null));
        tapText(root, phone);
        add.findViewById(R.id.save_btn).performClick();
        assertTrue(AppDriver.waitFor(add::isFinishing));
        assertEquals("添加成功", ClassesSteps.toast());
        // On success the screen hands result code 10 back to its caller.
        assertEquals(10, shadowOf(add).getResultCode());

        assertTrue(members(otherId).contains("[" + phone + "]"));
        // Adding to the other class leaves the student in the first one, so both member lists hold
        // the phone.
        assertTrue(members(classId).contains("[" + phone + "]"));
    }

    @Test
    public void teacherRemovesAStudentInStudentManagement() throws Exception {
        String phone = ClassesSteps.newPhone();
        String name = "管理班" + System.nanoTime() % 100000;
        String classId = classWithStudent(name, phone).getIntent().getStringExtra("classId");
        StudentManageActivity manage = AppDriver.open(StudentManageActivity.class);
        View root = manage.getWindow().getDecorView();
        // Opened without extras; the test waits for the new phone, then checks that the new class
        // name shows as well.
        assertTrue(AppDriver.waitForText(root, phone));
        assertTrue(AppDriver.texts(root).contains("[" + name + "]"));
        tapText(root, "管理");
        tapText(root, phone);
        tapText(root, "删除");
        // Here the confirmation is an AlertDialog, matched by its message.
        assertTrue(ClassesSteps.waitForDialog("确认要删除该学生吗？"));
        ClassesSteps.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ClassesSteps.waitForToast("删除成功"));
        // The row goes only after the delete answer, so the check waits instead of asserting once.
        assertTrue(AppDriver.waitFor(() -> !AppDriver.texts(root).contains("[" + phone + "]")));
        // Reopening the class member list shows the removal reached the class itself.
        assertFalse(members(classId).contains("[" + phone + "]"));
    }

    @Test
    public void teacherRemovesAMemberFromTheClassMemberList() throws Exception {
        String phone = ClassesSteps.newPhone();
        String name = "成员班" + System.nanoTime() % 100000;
        classWithStudent(name, phone);
        ClassDetailctivity detail = ClassesSteps.openClass(name);
        detail.findViewById(R.id.stu_more).performClick();
        // stu_more starts the member list for a result, and the captured intent carries the class
        // to the list screen.
        StudentListActivity list = AppDriver.open(StudentListActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        View root = list.getWindow().getDecorView();
        assertTrue(AppDriver.waitForText(root, phone));
        assertTrue(AppDriver.texts(root).contains("[" + name + "]"));
        tapText(root, "管理");
        tapText(root, phone);
        tapText(root, "删除");
        // This screen confirms through a Dialog with its own layout, so its OK view is clicked by
        // id rather than through AlertDialog buttons.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_is_two_show_ok).performClick();
        assertTrue(ClassesSteps.waitForToast("删除成功"));
        assertTrue(AppDriver.waitFor(() -> !AppDriver.texts(root).contains("[" + phone + "]")));
    }

    @Test
    public void studentSeesTheMemberListWithoutManageControls() {
        AppDriver.login(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        ClassDetailctivity detail = ClassesSteps.openClass("三年级一班");
        assertTrue(AppDriver.waitForText(detail.getWindow().getDecorView(), "邀请码:SUN001"));
        // A student sees no edit button on the class page.
        assertEquals(View.GONE, detail.findViewById(R.id.edit_btn).getVisibility());
        detail.findViewById(R.id.stu_more).performClick();
        StudentListActivity list = AppDriver.open(StudentListActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        View root = list.getWindow().getDecorView();
        assertTrue(AppDriver.waitForText(root, "李雷"));
        // The exact states are checked: other_btn keeps its space as INVISIBLE, while add_btn is
        // GONE.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.other_btn).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.add_btn).getVisibility());
    }

    @Test
    public void teacherViewsAStudentAndChangesHoursAndClass() throws Exception {
        String phone = ClassesSteps.newPhone();
        String name = "档案班" + System.nanoTime() % 100000;
        String classId = classWithStudent(name, phone).getIntent().getStringExtra("classId");
        String other = "档案班二" + System.nanoTime() % 100000;
        ClassesSteps.createClass(other, "");
        String otherId = ClassesSteps.openClass(other).getIntent().getStringExtra("classId");
        ClassDetailctivity detail = ClassesSteps.openClass(name);
        tapText(detail.getWindow().getDecorView(), phone);
        // Tapping the phone starts the info screen without a result, so getNextStartedActivity is
        // read here, not the for-result one.
        StudentInfoActivity info = AppDriver.open(StudentInfoActivity.class, shadowOf(detail).getNextStartedActivity());
        assertTrue(AppDriver.waitFor(() -> phone.equals(((TextView) info.findViewById(R.id.tel)).getText().toString())));
        assertEquals(name, ((TextView) info.findViewById(R.id.nclass)).getText().toString());
        // A newly invited student starts with 0 hours.
        assertEquals("0", ((TextView) info.findViewById(R.id.times)).getText().toString());

        info.findViewById(R.id.xgks_btn).performClick();
        // The hours dialog is an AlertDialog whose first EditText takes the new value, saved by
        // its positive button.
        ClassesSteps.findEdit(ShadowAlertDialog.getLatestAlertDialog()).setText("12");
        ClassesSteps.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ClassesSteps.waitForToast("操作成功."));
        assertTrue(AppDriver.waitFor(() -> "12".equals(((TextView) info.findViewById(R.id.times)).getText().toString())));

        info.findViewById(R.id.hb_btn).performClick();
        // hb_btn lists classes as dialog items; picking the other class moves the student, and the
        // info screen then finishes with result code 10.
        ClassesSteps.tapDialogItem(other);
        assertTrue(AppDriver.waitFor(info::isFinishing));
        assertEquals(10, shadowOf(info).getResultCode());
        assertTrue(members(otherId).contains("[" + phone + "]"));
        // Unlike adding, the move takes the phone out of the first class.
        assertFalse(members(classId).contains("[" + phone + "]"));
    }
}
