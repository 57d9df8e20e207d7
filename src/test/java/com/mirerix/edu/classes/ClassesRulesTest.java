/*
 * Drives the create-class, add-student and class-member screens under Robolectric as the logged-in
 * teacher, pressing save or delete before a required choice is made. Each test checks that the
 * latest toast names the missing choice and that the screen stays open or the member is kept. The
 * third test expects an existing class 三年级一班 with member 李雷.
 */
package com.mirerix.edu.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.R;
import com.mirerix.edu.ui.activities.classes.CreateClassActivity;
import com.mirerix.edu.ui.activities.student.AddStudentActivity;
import com.mirerix.edu.ui.activities.student.StudentListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The required choices of the class and student screens: each missing one shows its hint and sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class ClassesRulesTest {

    @Test
    public void creatingAClassNeedsANameAndAPicture() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        CreateClassActivity create = AppDriver.open(CreateClassActivity.class);
        // With both fields empty the name hint must come first, so the name check runs before the
        // picture check.
        create.findViewById(R.id.save_btn).performClick();
        assertEquals("请输入班级名称", ClassesSteps.toast());
        // With only the name filled in, the failure moves on to the picture hint.
        ClassesSteps.type(create, R.id.class_name, "没图班");
        create.findViewById(R.id.save_btn).performClick();
        assertEquals("请选择班级图片", ClassesSteps.toast());
        AppDriver.idle();
        assertFalse(create.isFinishing());
    }

    @Test
    public void addingAStudentNeedsAStudentAndAClass() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        // As from student management's 添加: code 2, the class is picked on the screen.
        AddStudentActivity add = AppDriver.open(AddStudentActivity.class,
                new Intent(AppDriver.app(), AddStudentActivity.class).putExtra("code", "2"));
        View root = add.getWindow().getDecorView();
        add.findViewById(R.id.save_btn).performClick();
        assertEquals("请选择学生", ClassesSteps.toast());
        // Opens the search field; choosing a found student clears the first hint and leaves only
        // the class one.
        add.findViewById(R.id.searh_btn).performClick();
        ClassesSteps.type(add, R.id.name_edit, "李雷");
        add.findViewById(R.id.sear_btn).performClick();
        // The search answer arrives later, so the test waits for the name to show before tapping
        // it.
        assertTrue(AppDriver.waitFor(() -> ClassesSteps.findText(root, "李雷") != null));
        ClassesSteps.tapText(root, "李雷");
        add.findViewById(R.id.save_btn).performClick();
        // Code 2 carries no classId, so even with a student chosen the save fails for the missing
        // class.
        assertEquals("请选择班级", ClassesSteps.toast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void removingAMemberNeedsAChosenStudent() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        // classId is read from the intent openClass used, so the member list opens for that same
        // class.
        String classId = ClassesSteps.openClass("三年级一班").getIntent().getStringExtra("classId");
        StudentListActivity list = AppDriver.open(StudentListActivity.class,
                new Intent(AppDriver.app(), StudentListActivity.class).putExtra("classId", classId));
        View root = list.getWindow().getDecorView();
        assertTrue(AppDriver.waitForText(root, "李雷"));
        // 管理 then 删除 are tapped with no student ticked.
        ClassesSteps.tapText(root, "管理");
        ClassesSteps.tapText(root, "删除");
        assertEquals("请选择要删除的学生", ClassesSteps.toast());
        // Matching [李雷] rather than 李雷 ties the check to one whole shown text.
        assertTrue(AppDriver.texts(root).contains("[李雷]"));
    }
}
