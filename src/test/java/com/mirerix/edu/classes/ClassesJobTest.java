/*
 * Drives the teacher's and student's class screens against the Backend stub. Each test logs in
 * through AppDriver, seeds classes, students, courses and homework with ClassesSteps helpers, and
 * then opens the screen under test. Class names get a suffix from nanoTime, so each test works on
 * its own class. Screen content is checked with AppDriver.texts, which wraps each shown text in
 * brackets. Started activities are read from the shadow activity's queues: plain starts from one
 * queue and starts for a result from another.
 */
package com.mirerix.edu.classes;

import static com.mirerix.edu.classes.ClassesSteps.cellOf;
import static com.mirerix.edu.classes.ClassesSteps.tapText;
import static com.mirerix.edu.classes.ClassesSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.MainNewActivity;
import com.mirerix.edu.R;
import com.mirerix.edu.ui.activities.classes.ClassDetailctivity;
import com.mirerix.edu.ui.activities.classes.CreateClassActivity;
import com.mirerix.edu.ui.activities.classes.EditClassActivity;
import com.mirerix.edu.ui.activities.classes.MyClassListActivity;
import com.mirerix.edu.ui.activities.meater.LessonListActivity;
import com.mirerix.edu.ui.activities.other.UploadImageFileActivity;
import com.mirerix.edu.ui.activities.student.StudentInfoActivity;
import com.mirerix.edu.ui.activities.student.StudentListActivity;
import com.mirerix.edu.ui.cell.classes.MyClassCell;
import com.mirerix.edu.ui.component.CusScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home page, my classes, create / edit / view a class. */
@RunWith(RobolectricTestRunner.class)
public class ClassesJobTest {

    @Test
    public void teacherHomePageShowsBannerClassesCoursesHomeworkAndTeacherMenu() throws Exception {
        // The main intent is kept and opened only after seeding, so the home page loads the new
        // class, course and homework.
        Intent main = AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        // nanoTime modulo 100000 keeps at most five digits; for example, a time of 123456789 gives
        // the suffix 56789.
        String name = "首页班" + System.nanoTime() % 100000;
        ClassesSteps.createClass(name, "");
        // The class id comes from the intent that opened the new class's page.
        String classId = ClassesSteps.openClass(name).getIntent().getStringExtra("classId");
        ClassesSteps.inviteStudent(classId, ClassesSteps.newPhone());
        ClassesSteps.createCourse(name, name + "课", "Peppa Pig");
        ClassesSteps.createHomework(classId, name + "作业", "Peppa Pig", "Muddy Puddles");
        MainNewActivity home = AppDriver.open(MainNewActivity.class, main);
        View root = home.getWindow().getDecorView();
        // waitForText waits for each part that loads in the background: the invite code line, the
        // new course and the new homework.
        assertTrue(AppDriver.waitForText(root, "邀请码: SUN001"));
        assertTrue(AppDriver.waitForText(root, name + "课"));
        assertTrue(AppDriver.waitForText(root, name + "作业"));
        String shown = AppDriver.texts(root);
        // The teacher sees the seeded class and the teacher menu, and none of the student-only
        // items.
        assertTrue(shown, shown.contains("[我的班级]") && shown.contains("[三年级一班]"));
        assertTrue(shown, shown.contains("[邀请学生]") && shown.contains("[自制绘本]") && shown.contains("[添加学生]"));
        assertFalse(shown, shown.contains("[作品秀场]") || shown.contains("[班级作业]"));
        // The header shows the server's home banner picture instead of the built-in one.
        ImageView header = AppDriver.find(AppDriver.find(root, CusScrollView.class), ImageView.class);
        assertTrue(AppDriver.waitFor(() -> header.getDrawable() instanceof BitmapDrawable
                && shadowOf(header.getDrawable()).getCreatedFromResId() == -1));
    }

    @Test
    public void studentHomePageShowsStudentMenuAndClassCreator() {
        // The student's home page shows the student menu and the teacher named in the expected
        // text, and none of the teacher's menu items.
        Intent main = AppDriver.login(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        MainNewActivity home = AppDriver.open(MainNewActivity.class, main);
        View root = home.getWindow().getDecorView();
        assertTrue(AppDriver.waitForText(root, "邀请码: SUN001"));
        String shown = AppDriver.texts(root);
        assertTrue(shown, shown.contains("[作品秀场]") && shown.contains("[班级作业]") && shown.contains("[王芳]"));
        assertFalse(shown, shown.contains("[邀请学生]") || shown.contains("[自制绘本]") || shown.contains("[添加学生]"));
    }

    @Test
    public void myClassListCopiesInviteCodeAndOpensTheClass() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        MyClassListActivity list = AppDriver.open(MyClassListActivity.class);
        View root = list.getWindow().getDecorView();
        assertTrue(AppDriver.waitForText(root, "三年级一班"));
        // cellOf finds the MyClassCell showing this class name, so the copy tap hits that row's
        // button.
        View cell = cellOf(root, "三年级一班", MyClassCell.class);
        tapText(cell, "复制");
        assertEquals("复制成功", ClassesSteps.toast());
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must be the seeded class's invite code.
        assertEquals("SUN001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        cell.performClick();
        // The cell opens the class page for a result, so the intent comes from the for-result
        // queue, not from getNextStartedActivity.
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ClassDetailctivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("三年级一班", detail.getStringExtra("title"));
    }

    @Test
    public void teacherCreatesAClassWithNameRemarkAndPicture() throws Exception {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        String name = "新建班" + System.nanoTime() % 100000;
        CreateClassActivity create = AppDriver.open(CreateClassActivity.class);
        type(create, R.id.class_name, name);
        type(create, R.id.remake, "周末英语");
        // Tapping the picture area and picking a picture must show the change-picture control.
        create.findViewById(R.id.lin_create_class_img).performClick();
        ClassesSteps.pickPicture(create);
        assertEquals(View.VISIBLE, create.findViewById(R.id.lin_create_class_change_img).getVisibility());
        create.findViewById(R.id.save_btn).performClick();
        // Saving happens in the background; the screen finishes with the success toast and result
        // code 10.
        assertTrue(AppDriver.waitFor(create::isFinishing));
        assertEquals("操作成功", ClassesSteps.toast());
        assertEquals(10, shadowOf(create).getResultCode());

        ClassDetailctivity detail = ClassesSteps.openClass(name);
        assertTrue(AppDriver.waitForText(detail.getWindow().getDecorView(), name));
        detail.findViewById(R.id.edit_btn).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The edit intent carries the stored remark and cover URL. The URL pattern shows the
        // picture was uploaded and is served under files with a numbered class file name.
        assertEquals("周末英语", edit.getStringExtra("desc"));
        assertTrue(edit.getStringExtra("photoCoverUrl"), edit.getStringExtra("photoCoverUrl").matches("https://.*/files/\\d+/class-\\d+\\.png"));
    }

    @Test
    public void teacherEditsAClassAndTheClassPageShowsTheNewName() throws Exception {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        String name = "待改班" + System.nanoTime() % 100000;
        ClassesSteps.createClass(name, "旧备注");
        ClassDetailctivity detail = ClassesSteps.openClass(name);
        assertTrue(AppDriver.waitForText(detail.getWindow().getDecorView(), name));
        detail.findViewById(R.id.edit_btn).performClick();
        Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The edit intent from the class page opens CreateClassActivity filled in, as the next two
        // checks confirm.
        CreateClassActivity edit = AppDriver.open(CreateClassActivity.class, editIntent);
        assertEquals(name, ((TextView) edit.findViewById(R.id.class_name)).getText().toString());
        assertEquals("旧备注", ((TextView) edit.findViewById(R.id.remake)).getText().toString());
        type(edit, R.id.class_name, name + "改");
        type(edit, R.id.remake, "新备注");
        edit.findViewById(R.id.lin_create_class_change_img).performClick();
        ClassesSteps.pickPicture(edit);
        edit.findViewById(R.id.save_btn).performClick();
        assertTrue(AppDriver.waitFor(edit::isFinishing));
        assertEquals(10, shadowOf(edit).getResultCode());

        // Robolectric does not deliver the result by itself, so the test hands code 10 back to the
        // class page. The page then shows the new name.
        shadowOf(detail).receiveResult(editIntent, 10, new Intent());
        assertTrue(AppDriver.waitForText(detail.getWindow().getDecorView(), name + "改"));
        assertEquals(name + "改", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        detail.findViewById(R.id.edit_btn).performClick();
        Intent edited = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("新备注", edited.getStringExtra("desc"));
        // The newly picked picture was uploaded: the class keeps a served URL, not the local path.
        assertTrue(edited.getStringExtra("photoCoverUrl"), edited.getStringExtra("photoCoverUrl").matches("https://.*/files/\\d+/class-\\d+\\.png")
                && !edited.getStringExtra("photoCoverUrl").equals(editIntent.getStringExtra("photoCoverUrl")));
    }

    @Test
    public void classEditScreenOpensTheAlbumOnAPhoneWithoutCamera() throws Exception {
        // Grants the storage and camera permissions up front, so no permission prompt stands
        // between the tap and the album.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        EditClassActivity edit = AppDriver.open(EditClassActivity.class);
        edit.findViewById(R.id.pic_btn).performClick();
        // Chooses the album entry in the photo source dialog.
        ClassesSteps.tapDialogItem("从相册选择");
        Intent upload = shadowOf(edit).getNextStartedActivityForResult().intent;
        UploadImageFileActivity album = AppDriver.open(UploadImageFileActivity.class, upload);
        // The device has no camera, which the album does not need: the album opens.
        assertFalse(ClassesSteps.toast(), album.isFinishing());
        // The album screen asks the system picker for a result with ACTION_PICK.
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
    }

    @Test
    public void classPageShowsInviteCodeStudentsAndTextbooksAndOpensThem() throws Exception {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        String name = "查看班" + System.nanoTime() % 100000;
        String phone = ClassesSteps.newPhone();
        ClassesSteps.createClass(name, "");
        // A new phone is invited into the new class, so its row can be found by that phone.
        ClassesSteps.inviteStudent(ClassesSteps.openClass(name).getIntent().getStringExtra("classId"), phone);
        ClassesSteps.createCourse(name, name + "课", "Peppa Pig");
        ClassDetailctivity detail = ClassesSteps.openClass(name);
        View root = detail.getWindow().getDecorView();
        String shown = AppDriver.texts(root);
        // The invite code is shown as six capital letters or digits, such as the seeded SUN001.
        assertTrue(shown, shown.matches(".*\\[邀请码:[A-Z0-9]{6}\\].*"));
        assertTrue(shown, shown.contains("[" + phone + "]") && shown.contains("[Peppa Pig]") && shown.contains("[编辑]"));
        ImageView cover = detail.findViewById(R.id.img_view);
        assertTrue(AppDriver.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
                && shadowOf(cover.getDrawable()).getCreatedFromResId() == -1));
        // Tapping the student row starts StudentInfoActivity without a result, with the class name
        // as cname.
        tapText(root, phone);
        Intent student = shadowOf(detail).getNextStartedActivity();
        assertEquals(StudentInfoActivity.class.getName(), student.getComponent().getClassName());
        assertEquals(name, student.getStringExtra("cname"));
        // Tapping the textbook starts the lesson list for a result, titled with the book's name.
        tapText(root, "Peppa Pig");
        Intent book = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(LessonListActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("Peppa Pig", book.getStringExtra("title"));
        // stu_more opens the member list for a result, passing the same classId the class page was
        // opened with.
        detail.findViewById(R.id.stu_more).performClick();
        Intent members = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(StudentListActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(detail.getIntent().getStringExtra("classId"), members.getStringExtra("classId"));
    }
}
