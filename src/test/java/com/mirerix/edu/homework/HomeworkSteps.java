package com.mirerix.edu.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.MainNewActivity;
import com.mirerix.edu.R;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.service.RecordingService;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.CommentTempActivity;
import com.mirerix.edu.ui.activities.homework.AddHomeWorkActivity;
import com.mirerix.edu.ui.activities.homework.CorrectSubmitActivity;
import com.mirerix.edu.ui.activities.homework.CorrectionTaskActivity;
import com.mirerix.edu.ui.activities.homework.HomeworkListActivity;
import com.mirerix.edu.ui.activities.meater.DubbingInfoActivity;
import com.mirerix.edu.ui.activities.meater.LessonListActivity;
import com.mirerix.edu.ui.activities.meater.PictureCompleteActivity;
import com.mirerix.edu.ui.activities.meater.PictureDubbingActivity;
import com.mirerix.edu.ui.activities.simplemessageset.SimpleMessageSetActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Steps of the homework jobs, done through the app's screens. */
final class HomeworkSteps {
    /** The seeded class 三年级一班, as ClassDetailctivity hands it to AddHomeWorkActivity. */
    static final String CLASS_ID = "1";
    /** Seeded books and their lessons: a video book and a picture book. */
    static final String VIDEO_BOOK = "1";
    static final String VIDEO_LESSON = "Muddy Puddles";
    static final String PICTURE_BOOK = "2";
    static final String PICTURE_LESSON = "Who will help me?";
    /** Surname of student 13800000002 as the teacher's screens show it. */
    static final String STUDENT_NAME = "李雷";

    private HomeworkSteps() {
    }

    /** Logs in on the login screen and opens the main screen it starts, as the program does after a login. */
    static void loginAs(String phone, String password) {
        AppDriver.app().deleteFile("cache_of_users");
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        Intent main = AppDriver.login(phone, password);
        assertEquals(MainNewActivity.class.getName(), main.getComponent().getClassName());
        AppDriver.open(MainNewActivity.class, main);
        shadowOf(AppDriver.app()).clearNextStartedActivities();
    }

    static void teacher() {
        loginAs(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
    }

    static void student() {
        loginAs(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
    }

    static String unique(String prefix) {
        return prefix + " " + System.nanoTime() % 1000000;
    }

    /** The nearest view around the shown text that reacts to clicks (a list row, a button); null if not shown. */
    static View rowOf(View root, String text) {
        View view = AppDriver.findText(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** The texts of the row showing the text, once it is shown. */
    static String rowTexts(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        assertTrue("not shown: " + text + " in " + AppDriver.texts(root), AppDriver.waitFor(() -> rowOf(root, text) != null));
        return AppDriver.texts(rowOf(root, text));
    }

    /** Waits for the text under root, then clicks the row or button showing it. */
    static void clickText(View root, String text) {
        assertTrue("not shown: " + text + " in " + AppDriver.texts(root), AppDriver.waitFor(() -> rowOf(root, text) != null));
        rowOf(root, text).performClick();
        AppDriver.idle();
    }

    static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    static void clickDialogButton(int which) {
        dialog().getButton(which).performClick();
        AppDriver.idle();
    }

    static boolean waitForToast(String text) {
        return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent started(Class<?> type) {
        Intent next = AppDriver.nextStarted();
        assertNotNull("nothing started, expected " + type.getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static AddHomeWorkActivity openAddHomework() {
        return AppDriver.open(AddHomeWorkActivity.class,
                new Intent(AppDriver.app(), AddHomeWorkActivity.class).putExtra("classId", CLASS_ID));
    }

    /** Teacher: picks the lesson in the lesson picker (LessonListActivity, code 1) as the material. */
    static void pickLesson(AddHomeWorkActivity add, String bookId, String lessonTitle) {
        LessonListActivity picker = AppDriver.open(LessonListActivity.class, new Intent(AppDriver.app(), LessonListActivity.class)
                .putExtra("id", bookId).putExtra("title", "").putExtra("code", "1"));
        clickText(picker, lessonTitle);
        assertEquals(10, shadowOf(picker).getResultCode());
        add.findViewById(R.id.metar_text).performClick();
        assertNotNull(shadowOf(add).getNextStartedActivityForResult());
        shadowOf(add).callOnActivityResult(10, 10, shadowOf(picker).getResultIntent());
    }

    /** Teacher: enters the title, picks the deadline in the wheel dialog and saves. */
    static void save(AddHomeWorkActivity add, String title) {
        ((EditText) add.findViewById(R.id.class_name)).setText(title);
        ((EditText) add.findViewById(R.id.remake)).setText("认真完成");
        add.findViewById(R.id.time_text).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        add.findViewById(R.id.save_btn).performClick();
        AppDriver.waitFor(add::isFinishing);
    }

    static void assignLesson(String title, String bookId, String lessonTitle) {
        AddHomeWorkActivity add = openAddHomework();
        pickLesson(add, bookId, lessonTitle);
        save(add, title);
        assertTrue(add.isFinishing());
    }

    /** Teacher: makes a self-made message set holding one text message and assigns it. */
    static void assignSelfMade(String title, String message) {
        AddHomeWorkActivity add = openAddHomework();
        add.findViewById(R.id.tv_homework_diy).performClick();
        SimpleMessageSetActivity editor = AppDriver.open(SimpleMessageSetActivity.class, started(SimpleMessageSetActivity.class));
        sendText(editor, message);
        save(add, title);
        assertTrue(add.isFinishing());
    }

    static void sendText(SimpleMessageSetActivity set, String text) {
        // as a user does, waits until the loading dialog (the reply set being made) has closed
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) set.findViewById(R.id.com_edit)).setText(text);
        set.findViewById(R.id.tv_comment_text).performClick();
        assertTrue(AppDriver.waitForText(set.findViewById(R.id.recycler_view), text));
    }

    /** Opens 班级作业 (HomeworkListActivity) and clicks the homework; returns what that starts. */
    static Intent openHomework(String title, Class<?> expected) {
        HomeworkListActivity list = AppDriver.open(HomeworkListActivity.class);
        clickText(list, title);
        return started(expected);
    }

    /** Records in the bottom media dialog that is showing: start, stop, then OK. */
    static void recordInMediaDialog(Activity activity) throws Exception {
        AppDriver.idle();
        AlertDialog dialog = dialog();
        dialog.findViewById(R.id.start_btn).performClick();
        dialog.findViewById(R.id.end_btn).performClick();
        String path = activity.getSharedPreferences(SystemConsts.MEDIA_NAME, 0).getString("audio_path", "");
        assertTrue("no recording saved", path.endsWith(".m4a"));
        // The microphone is not there under the test: put the bytes of a recording in the file.
        writeFile(new File(path), 2048);
        dialog.findViewById(R.id.ok_btn).performClick();
        AppDriver.idle();
    }

    /** Lets RecorderUtils bind RecordingService (called before the media dialog opens). */
    static void serveRecordingService() {
        Application app = AppDriver.app();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordingService.class),
                Robolectric.setupService(RecordingService.class).onBind(null));
    }

    static File writeFile(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** For assertions only: an action of the server, called with the logged-in user's token. */
    static JSONObject server(String pathAndQuery) throws Exception {
        String token = new JSONObject(SystemTools.readDataFile(AppDriver.app(), "cache_of_users")).getString("accessToken");
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.homework.example/api/services/app/" + pathAndQuery).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Teacher: adds a comment template on 评语模板 (CommentTempActivity); returns the screen showing it. */
    static CommentTempActivity addTemplate(String text) {
        CommentTempActivity templates = AppDriver.open(CommentTempActivity.class);
        clickText(templates, "添加评语");
        AppDriver.find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitForText(templates.getWindow().getDecorView(), text));
        return templates;
    }

    /**
     * A picture-book dubbing handed in for new homework: the teacher assigns the picture lesson, the
     * student opens it from 我的作业 and publishes the recordings on PictureCompleteActivity (with the
     * extras PictureDubbingActivity:322-333 sends once every page is recorded), and the teacher opens the
     * submission from 批改作业. Returns the intent that opens the grading screen.
     */
    static Intent pictureSubmissionToGrade(String title) throws Exception {
        return pictureSubmissionToGrade(title, 2);
    }

    /** As above, handing in recordings of the first pages only (1 or 2). */
    static Intent pictureSubmissionToGrade(String title, int recordings) throws Exception {
        teacher();
        assignLesson(title, PICTURE_BOOK, PICTURE_LESSON);
        student();
        Intent recorder = openHomework(title, PictureDubbingActivity.class);
        File dir = AppDriver.app().getCacheDir();
        HashMap<String, Object> map = new HashMap<>();
        map.put("lessonId", recorder.getStringExtra("id"));
        map.put("homeWorkId", recorder.getStringExtra("homeWorkId"));
        map.put("orgTexts", "The little red hen found some wheat.");
        map.put("dubbingAudioPathList", new ArrayList<>(Arrays.asList(writeFile(new File(dir, "page1.m4a"), 1024).getPath(),
                writeFile(new File(dir, "page2.m4a"), 1024).getPath()).subList(0, recordings)));
        map.put("dubbingVideoTmpPath", "");
        map.put("lessonDetail", null);
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PictureCompleteActivity complete = AppDriver.open(PictureCompleteActivity.class,
                new Intent(AppDriver.app(), PictureCompleteActivity.class).putExtra("map", map));
        complete.findViewById(R.id.fb_btn).performClick();
        started(DubbingInfoActivity.class);

        teacher();
        CorrectionTaskActivity task = AppDriver.open(CorrectionTaskActivity.class, openHomework(title, CorrectionTaskActivity.class));
        assertTrue(rowTexts(task, STUDENT_NAME).contains("已提交"));
        clickText(task, STUDENT_NAME);
        return started(CorrectSubmitActivity.class);
    }
}
