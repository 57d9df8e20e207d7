package com.mirerix.edu.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.R;
import com.mirerix.edu.ui.activities.classes.ClassDetailctivity;
import com.mirerix.edu.ui.activities.classes.CreateClassActivity;
import com.mirerix.edu.ui.activities.classes.MyClassListActivity;
import com.mirerix.edu.ui.activities.course.AddCourseActivity;
import com.mirerix.edu.ui.activities.homework.AddHomeWorkActivity;
import com.mirerix.edu.ui.activities.meater.LessonListActivity;
import com.mirerix.edu.ui.activities.meater.MaterialsListActivity;
import com.mirerix.edu.ui.activities.student.AddStudentActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Random;

/** Steps shared by the class and student job tests: find and tap views, pick a picture, and arrange own classes, students, courses and homework through the app's screens. */
final class ClassesSteps {
    private ClassesSteps() {
    }

    /** The shown TextView (not an input field) whose text is exactly text, or null. */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && !(view instanceof EditText) && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text: the nearest view that reacts to a click, as a finger on it would. */
    static void tapText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no text " + text + " in " + AppDriver.texts(root), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                AppDriver.idle();
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        AppDriver.idle();
    }

    /** The first ancestor of the text's view whose class is type (e.g. the cell holding a class name). */
    static View cellOf(View root, String text, Class<? extends View> type) {
        View v = findText(root, text);
        assertNotNull("no text " + text + " in " + AppDriver.texts(root), v);
        while (!type.isInstance(v)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean waitForToast(String text) {
        return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the latest AlertDialog shows the message. */
    static boolean waitForDialog(String message) {
        return AppDriver.waitFor(() -> {
            android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
    }

    /** Clicks a button of the latest AlertDialog (BUTTON_POSITIVE, ...). */
    static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        AppDriver.idle();
    }

    /** The first EditText of a dialog. */
    static EditText findEdit(android.app.Dialog dialog) {
        return AppDriver.find(dialog.getWindow().getDecorView(), EditText.class);
    }

    /** Taps the item with the text in the latest AlertDialog's list. */
    static void tapDialogItem(String text) {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (text.equals(items[i].toString())) {
                shadowOf(dialog).clickOnItem(i);
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Answers the picture picker the screen opened with a PNG file, as the user picking one. */
    static void pickPicture(Activity activity) throws Exception {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File png = new File(activity.getCacheDir(), "class-" + System.nanoTime() + ".png");
        Files.copy(new File("stubs/server/media/banner.png").toPath(), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppDriver.idle();
    }

    /** A phone number nobody has yet. */
    static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Logged-in teacher creates a class through the create screen with a picked picture. */
    static void createClass(String name, String remark) throws Exception {
        CreateClassActivity create = AppDriver.open(CreateClassActivity.class);
        type(create, R.id.class_name, name);
        type(create, R.id.remake, remark);
        create.findViewById(R.id.lin_create_class_img).performClick();
        pickPicture(create);
        create.findViewById(R.id.save_btn).performClick();
        assertTrue(AppDriver.waitFor(create::isFinishing));
    }

    /** Opens the class list and taps the class cell; returns the class screen it opens, once it has loaded. */
    static ClassDetailctivity openClass(String name) {
        MyClassListActivity list = AppDriver.open(MyClassListActivity.class);
        View root = list.getWindow().getDecorView();
        RecyclerView grid = list.findViewById(R.id.swipe_target);
        assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getItemCount() > 0));
        // Scrolls down the list, as the user does, until the class shows.
        for (int i = 0; findText(root, name) == null && i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            AppDriver.idle();
        }
        tapText(root, name);
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
        ClassDetailctivity page = AppDriver.open(ClassDetailctivity.class, detail);
        assertTrue(AppDriver.texts(page), AppDriver.waitFor(() -> AppDriver.texts(page).contains("[邀请码:")));
        return page;
    }

    /**
     * Logged-in teacher adds an offline course for the class on the add-course screen (teacher 王芳,
     * Monday, now to now, 10 hours, starting today) with the textbook picked on the textbook list.
     */
    static void createCourse(String className, String title, String textbook) throws Exception {
        AddCourseActivity add = AppDriver.open(AddCourseActivity.class);
        View root = add.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> findText(root, className) != null));
        tapText(root, className);
        tapText(root, "一");
        type(add, R.id.rec_name, title);
        type(add, R.id.total_time, "10");
        add.findViewById(R.id.sel_teach).performClick();
        View teachers = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> findText(teachers, "王芳") != null));
        tapText(teachers, "王芳");
        add.findViewById(R.id.imgView).performClick();
        pickPicture(add);
        for (int id : new int[]{R.id.start_time, R.id.end_time}) {
            add.findViewById(id).performClick();
            AppDriver.idle();
            DialogFragment time = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("all");
            tapText(time.getDialog().getWindow().getDecorView(), "确定");
        }
        add.findViewById(R.id.kk_time).performClick();
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        add.findViewById(R.id.tjjc_btn).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        MaterialsListActivity books = AppDriver.open(MaterialsListActivity.class, pick);
        assertTrue(AppDriver.waitFor(() -> findText(books.getWindow().getDecorView(), textbook) != null));
        tapText(books.getWindow().getDecorView(), textbook);
        shadowOf(add).receiveResult(pick, shadowOf(books).getResultCode(), shadowOf(books).getResultIntent());
        add.findViewById(R.id.save_btn).performClick();
        assertTrue(toast(), AppDriver.waitFor(add::isFinishing));
    }

    /** Logged-in teacher assigns homework to the class: the lesson picked through the textbook and lesson lists, deadline now. */
    static void createHomework(String classId, String title, String textbook, String lesson) {
        AddHomeWorkActivity add = AppDriver.open(AddHomeWorkActivity.class,
                new Intent(AppDriver.app(), AddHomeWorkActivity.class).putExtra("classId", classId));
        type(add, R.id.class_name, title);
        add.findViewById(R.id.time_text).performClick();
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        add.findViewById(R.id.metar_text).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        MaterialsListActivity books = AppDriver.open(MaterialsListActivity.class, pick);
        assertTrue(AppDriver.waitFor(() -> findText(books.getWindow().getDecorView(), textbook) != null));
        tapText(books.getWindow().getDecorView(), textbook);
        Intent lessonsIntent = shadowOf(books).getNextStartedActivityForResult().intent;
        LessonListActivity lessons = AppDriver.open(LessonListActivity.class, lessonsIntent);
        assertTrue(AppDriver.waitFor(() -> findText(lessons.getWindow().getDecorView(), lesson) != null));
        tapText(lessons.getWindow().getDecorView(), lesson);
        shadowOf(books).receiveResult(lessonsIntent, shadowOf(lessons).getResultCode(), shadowOf(lessons).getResultIntent());
        shadowOf(add).receiveResult(pick, shadowOf(books).getResultCode(), shadowOf(books).getResultIntent());
        add.findViewById(R.id.save_btn).performClick();
        assertTrue(toast(), AppDriver.waitFor(add::isFinishing));
    }

    /** Logged-in teacher invites a new phone into the class (create-account branch of the add screen). */
    static void inviteStudent(String classId, String phone) {
        AddStudentActivity add = AppDriver.open(AddStudentActivity.class,
                new Intent(AppDriver.app(), AddStudentActivity.class).putExtra("code", "1").putExtra("classId", classId));
        add.findViewById(R.id.searh_btn).performClick();
        type(add, R.id.name_edit, phone);
        add.findViewById(R.id.sear_btn).performClick();
        assertTrue(waitForDialog("未找到账号信息,是否创建账号?"));
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitForToast("创建成功"));
    }
}
