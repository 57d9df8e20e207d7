/*
 * Runs each homework job through the app's own screens against the server, switching between the
 * teacher's and the student's sessions with teacher() and student(). The jobs covered are
 * assigning dubbing and self-made homework, a student replying, reminding, and grading with
 * flowers, templates and audio comments. Results are checked on the screens and, where a screen
 * cannot show them, in the server's JSON read through server(). Titles go through unique(), so a
 * test finds its own row by title in lists shared with other tests. Every media source is given a
 * one-second length before each test.
 */
package com.mirerix.edu.homework;

import static com.mirerix.edu.AppDriver.open;
import static com.mirerix.edu.AppDriver.waitFor;
import static com.mirerix.edu.AppDriver.waitForText;
import static com.mirerix.edu.homework.HomeworkSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.R;
import com.mirerix.edu.ui.activities.CommentTempActivity;
import com.mirerix.edu.ui.activities.homework.AddHomeWorkActivity;
import com.mirerix.edu.ui.activities.homework.CorrectSubmitActivity;
import com.mirerix.edu.ui.activities.homework.CorrectionTaskActivity;
import com.mirerix.edu.ui.activities.homework.HomeworkListActivity;
import com.mirerix.edu.ui.activities.meater.VideoDubbingDoActivity;
import com.mirerix.edu.ui.activities.simplemessageset.SimpleMessageSetActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Arrays;

/** Homework jobs, each done through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobTest {

    @Before
    public void mediaPlays() {
        // Robolectric's player needs a length for each source to prepare; 1000 ms keeps every clip
        // short.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void teacherAssignsVideoDubbingToClass() {
        teacher();
        String title = unique("Peppa 配音");
        AddHomeWorkActivity add = openAddHomework();
        pickLesson(add, VIDEO_BOOK, VIDEO_LESSON);
        assertEquals(VIDEO_LESSON, ((TextView) add.findViewById(R.id.metar_text)).getText().toString());
        save(add, title);
        assertTrue(waitForToast("操作成功"));
        // A successful save hands result code 10 back to the screen that opened the add screen.
        assertEquals(10, shadowOf(add).getResultCode());
        // The teacher's 班级作业 list shows it as video dubbing (homeworkType 1) waiting to be corrected.
        String row = rowTexts(open(HomeworkListActivity.class), title);
        // The row must show the video-dubbing type, the waiting-for-correction state and the class
        // name together, with the row text as the failure message.
        assertTrue(row, row.contains("视频配音") && row.contains("待批改") && row.contains("三年级一班"));
        // The creation time is not labelled as the class.
        assertTrue(row, !row.contains("班级："));
    }

    @Test
    public void teacherComposesSelfMadeMessages() throws Exception {
        teacher();
        AddHomeWorkActivity add = openAddHomework();
        // With no lesson picked, the self-made button opens the message set editor instead of
        // refusing.
        add.findViewById(R.id.tv_homework_diy).performClick();
        Intent editor = started(SimpleMessageSetActivity.class);
        // usage 0 opens the editor for composing; the student's reply sees 1 and the teacher's
        // review sees 2 in the tests below.
        assertEquals(0, editor.getExtras().getInt("usage"));
        SimpleMessageSetActivity set = open(SimpleMessageSetActivity.class, editor);
        sendText(set, "Read the story, then draw it.");
        set.findViewById(R.id.iv_comment_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(set).getNextStartedActivityForResult();
        assertEquals("image/*", picker.intent.getType());
        File picture = writeFile(new File(AppDriver.app().getCacheDir(), "story.png"), 4096);
        // The file comes back as a file Uri, as a picker would return it, and becomes the set's
        // second message after the text.
        shadowOf(set).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(waitFor(() -> itemCount(set) == 2));
        // 录音 opens the bottom media dialog; OK uploads the recording as an audio message.
        serveRecordingService();
        set.findViewById(R.id.iv_comment_audio).performClick();
        recordInMediaDialog(set);
        // The recording adds the third item, after the text and the image.
        assertTrue(waitFor(() -> itemCount(set) == 3));
        // The set AddHomeWorkActivity will assign ("自制作业:<id>") now holds text, image and audio.
        String setId = ((TextView) add.findViewById(R.id.tv_homework_diy)).getText().toString().replace("自制作业:", "");
        // The server's copy of the set is read because the list on screen cannot show each
        // message's type.
        JSONArray messages = server("SimpleMessage/GetSimpleMessageSet?id=" + setId).getJSONObject("result").getJSONArray("simpleMessageList");
        assertEquals(3, messages.length());
        // Types 0, 1 and 2 match text, image and audio, the order in which they were sent.
        assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(messages.getJSONObject(0).getInt("simpleMessageType"),
                messages.getJSONObject(1).getInt("simpleMessageType"), messages.getJSONObject(2).getInt("simpleMessageType")));
        String image = messages.getJSONObject(1).getString("content");
        // The image message's stored content is a path ending in the picked file's name.
        assertTrue(image, image.endsWith("story.png"));
    }

    @Test
    public void studentRepliesToSelfMadeHomework() {
        teacher();
        String title = unique("自制作业 朗读");
        assignSelfMade(title, "Read page 5 aloud.");
        student();
        HomeworkListActivity list = open(HomeworkListActivity.class);
        // Before replying, the student's row shows the unfinished state.
        assertTrue(rowTexts(list, title).contains("未完成"));
        clickText(list, title);
        Intent reply = started(SimpleMessageSetActivity.class);
        // The student opens the same editor in reply mode, usage 1.
        assertEquals(1, reply.getExtras().getInt("usage"));
        SimpleMessageSetActivity set = open(SimpleMessageSetActivity.class, reply);
        assertTrue(waitForText(set.findViewById(R.id.recycler_view), "Read page 5 aloud."));
        sendText(set, "I read it to my mum.");
        String texts = AppDriver.texts(set.findViewById(R.id.recycler_view));
        // The teacher's prompt must come before the student's reply in the list's text.
        assertTrue(texts, texts.indexOf("Read page 5 aloud.") < texts.indexOf("I read it to my mum."));
        // Each message shows its sender.
        assertTrue(texts, texts.contains("[王芳]") && texts.contains("[" + STUDENT_NAME + "]"));
        // Sending one reply is enough to mark the homework done in the student's list.
        assertTrue(rowTexts(open(HomeworkListActivity.class), title).contains("已完成"));
    }

    @Test
    public void studentOpensVideoDubbingHomeworkInVideoRecorder() {
        teacher();
        String title = unique("视频作业");
        assignLesson(title, VIDEO_BOOK, VIDEO_LESSON);
        student();
        // A video lesson is homeworkType 1, which 我的作业 opens in the video recorder.
        Intent recorder = openHomework(title, VideoDubbingDoActivity.class);
        // The lesson id arrives as a long extra, while the homework id is a string that must parse
        // to a positive number.
        assertEquals(1L, recorder.getLongExtra("lessonId", 0));
        assertTrue(Long.parseLong(recorder.getStringExtra("homeWorkId")) > 0);
    }

    @Test
    public void teacherSeesSubmissionsAndRemindsAll() throws Exception {
        teacher();
        String title = unique("绘本作业");
        assignLesson(title, PICTURE_BOOK, PICTURE_LESSON);
        Intent task = openHomework(title, CorrectionTaskActivity.class);
        assertEquals("三年级一班", task.getStringExtra("className"));
        // A picture-book lesson is homeworkType 0, against 1 for video and 2 for self-made in the
        // other tests.
        assertEquals(0, task.getIntExtra("homeworkType", -1));
        CorrectionTaskActivity correction = open(CorrectionTaskActivity.class, task);
        String row = rowTexts(correction, STUDENT_NAME);
        // With nothing handed in, the student's row offers a reminder and the done count below
        // reads 0.
        assertTrue(row, row.contains("未提交") && row.contains("督促"));
        assertEquals("0", ((TextView) correction.findViewById(R.id.ywc)).getText().toString());
        // The remind-all button reminds every student of this homework at once.
        correction.findViewById(R.id.yi_j_btn).performClick();
        assertTrue(waitForToast("已督促"));
        // Each deal of the homework on the server must show exactly one reminder, so the button
        // sent one per student and none twice.
        JSONArray deals = server("Homework/GetAllHomeworkDeal?HomeworkId=" + task.getLongExtra("id", 0)).getJSONArray("result");
        for (int i = 0; i < deals.length(); i++) {
            assertEquals(1, deals.getJSONObject(i).getInt("remindCount"));
        }
    }

    @Test
    public void teacherGradesDubbingWithFlowersAndTemplate() throws Exception {
        String template = unique("发音清楚，继续加油");
        teacher();
        addTemplate(template);
        Intent grade = pictureSubmissionToGrade(unique("绘本批改"));
        // Here homeworkType arrives as a string extra, while the correction task carries it as an
        // int.
        assertEquals("0", grade.getStringExtra("homeworkType"));
        CorrectSubmitActivity submit = open(CorrectSubmitActivity.class, grade);
        assertTrue(waitForText(submit.findViewById(R.id.name), STUDENT_NAME));
        // 评语 opens the teacher's templates once they have loaded; picking one fills the comment.
        assertTrue(waitFor(() -> {
            // Clicking again on every poll retries until a dialog with a loaded list of templates
            // appears.
            submit.findViewById(R.id.py_btn).performClick();
            return dialog().getListView() != null && shadowOf(dialog()).getItems() != null;
        }));
        // The template is found by its text, so its place among older templates does not matter.
        shadowOf(dialog()).clickOnItem(Arrays.asList(shadowOf(dialog()).getItems()).indexOf(template));
        AppDriver.idle();
        assertEquals(template, ((EditText) submit.findViewById(R.id.com_edit)).getText().toString());
        // The stars show no row numbers beside them.
        assertEquals("", AppDriver.texts(submit.findViewById(R.id.flower_linear)));
        ((ViewGroup) submit.findViewById(R.id.flower_linear)).getChildAt(3).performClick();
        // Tapping the fourth flower (index 3) sets the score to 4, so the score counts the flowers
        // up to the tapped one.
        assertEquals("4", ((TextView) submit.findViewById(R.id.pf_num)).getText().toString());
        submit.findViewById(R.id.save_btn).performClick();
        assertTrue(waitForToast("操作成功"));
        // The total is read from the reloaded screen; contentEquals compares it because getText
        // returns a CharSequence.
        assertTrue(waitFor(() -> "4".contentEquals(((TextView) submit.findViewById(R.id.tv_all_pf)).getText())));
        assertTrue(waitForText(submit.findViewById(R.id.comment_linear), template));
        // The reloaded screen shows no lit flowers; a further comment sends none.
        assertEquals("0", ((TextView) submit.findViewById(R.id.pf_num)).getText().toString());
        ((EditText) submit.findViewById(R.id.com_edit)).setText("再读一遍");
        submit.findViewById(R.id.save_btn).performClick();
        assertTrue(waitForText(submit.findViewById(R.id.comment_linear), "再读一遍"));
        // The total now reads 0, not 4, so it shows the flowers of the latest save rather than
        // adding to the earlier score.
        assertEquals("0", ((TextView) submit.findViewById(R.id.tv_all_pf)).getText().toString());
    }

    @Test
    public void teacherTurnsToPageWithoutRecording() throws Exception {
        // The student handed in one recording for the two-page lesson.
        Intent grade = pictureSubmissionToGrade(unique("绘本缺页"), 1);
        CorrectSubmitActivity submit = open(CorrectSubmitActivity.class, grade);
        ViewPager pages = submit.findViewById(R.id.viewPage);
        // The pager gets its adapter only after the deal loads, and the two-page lesson must then
        // give two pages.
        assertTrue(waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2));
        // The teacher swipes to the page that has no recording and goes on to comment there.
        pages.beginFakeDrag();
        // Dragging left by a full page width moves the pager to the next page, as a swipe does.
        pages.fakeDragBy(-pages.getWidth());
        pages.endFakeDrag();
        // The page settles on the looper after the drag ends, so the change is waited for.
        assertTrue(waitFor(() -> pages.getCurrentItem() == 1));
        ((EditText) submit.findViewById(R.id.com_edit)).setText("第二页还没有录音");
        submit.findViewById(R.id.save_btn).performClick();
        // The comment saved on the page without a recording must still show in the comment list.
        assertTrue(waitForText(submit.findViewById(R.id.comment_linear), "第二页还没有录音"));
    }

    @Test
    public void teacherRecordsAudioComment() throws Exception {
        Intent grade = pictureSubmissionToGrade(unique("绘本语音点评"));
        CorrectSubmitActivity submit = open(CorrectSubmitActivity.class, grade);
        assertTrue(waitForText(submit.findViewById(R.id.name), STUDENT_NAME));
        serveRecordingService();
        submit.findViewById(R.id.ly_btn).performClick();
        recordInMediaDialog(submit);
        assertTrue(waitForToast("操作成功"));
        ViewGroup comments = submit.findViewById(R.id.comment_linear);
        // The reloaded deal has the uploaded recording, so the audio comment row is shown.
        assertTrue(waitFor(() -> comments.getChildCount() == 2 && comments.getChildAt(1).getVisibility() == View.VISIBLE));
        JSONObject deal = server("Homework/GetHomeworkDeal?homeworkDealId=" + grade.getStringExtra("id")).getJSONObject("result");
        // The uploaded recording is stored under an .m4a name; the deal's JSON is the failure
        // message for diagnosis.
        assertTrue(deal.toString(), deal.getString("audioCommentUrl").endsWith(".m4a"));
    }

    @Test
    public void teacherReviewsSelfMadeReplyAndGivesFlowers() throws Exception {
        teacher();
        String title = unique("自制作业 画画");
        assignSelfMade(title, "Draw your family.");
        student();
        SimpleMessageSetActivity reply = open(SimpleMessageSetActivity.class, openHomework(title, SimpleMessageSetActivity.class));
        assertTrue(waitForText(reply.findViewById(R.id.recycler_view), "Draw your family."));
        sendText(reply, "This is my family.");
        teacher();
        Intent task = openHomework(title, CorrectionTaskActivity.class);
        // Self-made homework reaches the correction task as homeworkType 2.
        assertEquals(2, task.getIntExtra("homeworkType", -1));
        clickText(open(CorrectionTaskActivity.class, task), STUDENT_NAME);
        Intent review = started(SimpleMessageSetActivity.class);
        // usage 2 opens the set for the teacher's review, showing the student's reply with the
        // prompt.
        assertEquals(2, review.getExtras().getInt("usage"));
        SimpleMessageSetActivity set = open(SimpleMessageSetActivity.class, review);
        assertTrue(waitForText(set.findViewById(R.id.recycler_view), "This is my family."));
        assertTrue(waitForText(set.findViewById(R.id.recycler_view), "Draw your family."));
        ((ViewGroup) set.findViewById(R.id.flower_linear)).getChildAt(2).performClick();
        String deal = "Homework/GetHomeworkDeal?homeworkDealId=" + review.getExtras().getLong("homeworkDealId");
        // Tapping the third flower (index 2) is saved without a save button, so the server's deal
        // is polled until it shows 3 flowers.
        assertTrue(waitFor(() -> serverResult(deal).optInt("flowerCount") == 3));
        // Once flowers are given, the student's row in the teacher's task list shows the graded
        // state.
        assertTrue(rowTexts(open(CorrectionTaskActivity.class, task), STUDENT_NAME).contains("已批改"));
        // The student views the done homework (查看) and sees the three flowers on their reply.
        student();
        clickText(open(HomeworkListActivity.class), title);
        // Done homework first asks in a dialog, and its positive button opens the set for viewing.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        SimpleMessageSetActivity mine = open(SimpleMessageSetActivity.class, started(SimpleMessageSetActivity.class));
        ViewGroup stars = mine.findViewById(R.id.flower_linear);
        // Index 2, the third flower, must carry the lit color value and index 3 the unlit one, so
        // exactly the three given flowers are lit.
        assertTrue(waitFor(() -> ((GradientDrawable) ((ImageView) stars.getChildAt(2)).getDrawable()).getColor().getDefaultColor() == 0xFFFFB700));
        assertEquals(0xFFDDDDDD, ((GradientDrawable) ((ImageView) stars.getChildAt(3)).getDrawable()).getColor().getDefaultColor());
    }

    @Test
    public void teacherAddsAndDeletesCommentTemplate() {
        teacher();
        String text = unique("书写工整");
        CommentTempActivity templates = addTemplate(text);
        clickText(templates, "管理");
        clickText(templates, text);
        clickText(templates, "删除评语");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The deleted template's text must vanish from the screen once the list reloads.
        assertTrue(waitFor(() -> AppDriver.findText(templates.getWindow().getDecorView(), text) == null));
    }

    /**
     * Wraps server() for use inside lambdas, which cannot throw its checked exceptions, turning
     * any failure into an AssertionError that fails the test.
     */
    private static JSONObject serverResult(String action) {
        try {
            return server(action).getJSONObject("result");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts the messages the adapter holds, including rows not yet laid out on screen.
     */
    private static int itemCount(SimpleMessageSetActivity set) {
        return ((androidx.recyclerview.widget.RecyclerView) set.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }
}
