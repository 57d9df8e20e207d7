/*
 * Checks two refusals on the add-homework screen, both as a teacher. Saving with only a name, and
 * with neither a material nor a self-made set, shows a toast and keeps the screen open. Once a
 * lesson is picked, asking for a self-made set shows a toast and opens nothing.
 */
package com.mirerix.edu.homework;

import static com.mirerix.edu.homework.HomeworkSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.R;
import com.mirerix.edu.ui.activities.homework.AddHomeWorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 布置作业: homework is either a dubbing material or a self-made message set, and needs one of them. */
@RunWith(RobolectricTestRunner.class)
public class AddHomeworkRulesTest {

    @Test
    public void savingWithoutMaterialOrMessagesAsksForOneAndStays() {
        teacher();
        AddHomeWorkActivity add = openAddHomework();
        ((EditText) add.findViewById(R.id.class_name)).setText(unique("空作业"));
        add.findViewById(R.id.save_btn).performClick();
        assertEquals("请选择素材或自制作业", ShadowToast.getTextOfLatestToast());
        // A screen that is not finishing shows the save was refused rather than completed.
        assertFalse(add.isFinishing());
    }

    @Test
    public void chosenMaterialRefusesSelfMadeMessages() {
        teacher();
        AddHomeWorkActivity add = openAddHomework();
        pickLesson(add, VIDEO_BOOK, VIDEO_LESSON);
        // Clears the activities started while picking the lesson, so the null check below sees
        // only what the self-made button started.
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        add.findViewById(R.id.tv_homework_diy).performClick();
        AppDriver.idle();
        assertEquals("已选择配音素材，无需自制作业！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }
}
