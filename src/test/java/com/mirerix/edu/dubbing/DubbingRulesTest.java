/*
 * Checks that both dubbing screens refuse to finish while a sentence or page still lacks a
 * recording. Each test opens a screen for a lesson and presses its finish or compose button
 * without recording anything. It then asserts on the prompt that comes back and that no further
 * activity was started. The @Before step signs in as the student and gives every media source a
 * length so the player can prepare. It also grants the recording and storage permissions both
 * screens ask for.
 */
package com.mirerix.edu.dubbing;

import static com.mirerix.edu.AppDriver.open;
import static com.mirerix.edu.AppDriver.waitFor;
import static com.mirerix.edu.AppDriver.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.R;
import com.mirerix.edu.ui.activities.meater.PictureDubbingActivity;
import com.mirerix.edu.ui.activities.meater.VideoDubbingDoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Dubbing is only finished when every sentence / page has a recording. */
@RunWith(RobolectricTestRunner.class)
public class DubbingRulesTest {

    @Before
    public void enter() {
        DubbingSteps.enter(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        DubbingSteps.mediaPlays();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void composingAVideoWithUnrecordedSentencesAsksFirstAndStartsNothing() {
        VideoDubbingDoActivity dubbing = open(VideoDubbingDoActivity.class,
                new Intent(AppDriver.app(), VideoDubbingDoActivity.class).putExtras(VideoDubbingDoActivity.newBundle(1, "")));
        // Waits until the screen has set its private fileVideoPath, read by reflection, so the
        // click below is made only once the screen has a video path to compose from.
        assertTrue(waitFor(() -> ReflectionHelpers.getField(dubbing, "fileVideoPath") != null));
        dubbing.findViewById(R.id.btn_view_dubbing).performClick();
        // The compose runs off the main thread and posts the question back.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null));
        assertEquals("还有句子未完成配音,确定完成吗?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Null means the click started no activity, so nothing goes on while the question is still
        // open.
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void finishingAPictureBookNamesTheFirstUnrecordedPage() {
        PictureDubbingActivity dubbing = open(PictureDubbingActivity.class,
                new Intent(AppDriver.app(), PictureDubbingActivity.class).putExtra("id", "2").putExtra("homeWorkId", ""));
        // The book's title appears only after the lesson has loaded, so the finish check below
        // runs against the real list of pages.
        assertTrue(waitForText(dubbing.getWindow().getDecorView(), "Who will help me?"));
        dubbing.findViewById(R.id.tv_btn_finish).performClick();
        // Runs the work the click posted to the main looper so the toast exists before it is read.
        AppDriver.idle();
        // The toast counts pages from 1, so the first page of the book is named by the number 1.
        assertEquals("请首先完成配音：1", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }
}
