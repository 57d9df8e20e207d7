/*
 * Checks the input rules of the self-made book screens. Each test presses a save, add, preview or
 * delete button with something missing, then reads the latest toast. Most tests also check that
 * nothing moved on: the screen stays open, or no next screen was started. MadeSteps.started drains
 * every screen started for a result and reports whether one of the asked type was among them.
 */
package com.mirerix.edu.made;

import static com.mirerix.edu.made.MadeSteps.decor;
import static com.mirerix.edu.made.MadeSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.R;
import com.mirerix.edu.ui.activities.made.AddCoverUnitActivity;
import com.mirerix.edu.ui.activities.made.CreateMadeActivity;
import com.mirerix.edu.ui.activities.made.CreateUnitActivity;
import com.mirerix.edu.ui.activities.made.MadeListActivity;
import com.mirerix.edu.ui.activities.made.PreviewUnitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The checks the self-made book screens make before they send or open anything. */
@RunWith(RobolectricTestRunner.class)
public class MadeRulesTest {

    @Test
    public void aNewBookNeedsANameAndACoverAndIsNotSavedWithout() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        CreateMadeActivity create = AppDriver.open(CreateMadeActivity.class);
        create.findViewById(R.id.save_btn).performClick();
        // The name is checked before the cover, so with both missing only the name toast shows.
        assertEquals("请输入课本名称", ShadowToast.getTextOfLatestToast());
        MadeSteps.type(create, R.id.class_name, "No Cover");
        create.findViewById(R.id.save_btn).performClick();
        assertEquals("请选择课本图片", ShadowToast.getTextOfLatestToast());
        // idle runs queued work, so a finish posted by the click would show up in the check below.
        AppDriver.idle();
        assertFalse(create.isFinishing());
    }

    @Test
    public void aNewUnitNeedsANameAndACoverBeforeItsPagesOpen() {
        // The cover screen is opened with no login and no extras, and only its button checks run.
        AddCoverUnitActivity add = AppDriver.open(AddCoverUnitActivity.class);
        add.findViewById(R.id.add_btn).performClick();
        assertEquals("请输入单元名称", ShadowToast.getTextOfLatestToast());
        MadeSteps.type(add, R.id.class_name, "No Cover");
        add.findViewById(R.id.add_btn).performClick();
        assertEquals("请选择单元封面图片", ShadowToast.getTextOfLatestToast());
        // The editor would be started for a result, so started looks through everything the screen
        // has started.
        assertFalse(MadeSteps.started(add, CreateUnitActivity.class));
    }

    @Test
    public void aUnitWithoutPictureOrRecordingCannotBePreviewed() {
        AddCoverUnitActivity[] add = new AddCoverUnitActivity[1];
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        MadeListActivity list = AppDriver.open(MadeListActivity.class);
        MadeSteps.createBook(list, "Empty Pages", "空白");
        AppDriver.waitForText(decor(list), "Empty Pages");
        // The unit list from openBook is only passed on, because this test never saves.
        CreateUnitActivity create = MadeSteps.addUnit(MadeSteps.openBook(list, "Empty Pages"), add, "Blank");
        // other_btn is the editor's preview button, and no page here has a picture or a recording.
        create.findViewById(R.id.other_btn).performClick();
        assertEquals("单元图片或音频不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(MadeSteps.started(create, PreviewUnitActivity.class));
    }

    @Test
    public void deletingNeedsABookChosenFirst() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        MadeListActivity list = AppDriver.open(MadeListActivity.class);
        tap(decor(list), "管理");
        tap(decor(list), "删除课本");
        // No book was tapped in manage mode, so the delete asks for a selection instead of showing
        // a dialog.
        assertEquals("请选择要删除的课本", ShadowToast.getTextOfLatestToast());
    }
}
