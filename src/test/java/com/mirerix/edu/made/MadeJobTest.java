/*
 * Drives the self-made book screens end to end as the teacher: books are made with
 * MadeSteps.createBook, a book's unit list is opened, and a unit goes from the cover screen into
 * the page editor and is saved through the preview. Each child screen is built from the intent its
 * parent started for a result. MadeSteps hands each child's result back in reverse order, so the
 * unit list reloads with what was saved. The second and third tests leave their books on the
 * server, and only the first test's cleanup removes them.
 */
package com.mirerix.edu.made;

import static com.mirerix.edu.made.MadeSteps.decor;
import static com.mirerix.edu.made.MadeSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.R;
import com.mirerix.edu.course.CourseSteps;
import com.mirerix.edu.ui.activities.made.AddCoverUnitActivity;
import com.mirerix.edu.ui.activities.made.CreateUnitActivity;
import com.mirerix.edu.ui.activities.made.MadeListActivity;
import com.mirerix.edu.ui.activities.made.PreviewUnitActivity;
import com.mirerix.edu.ui.activities.made.UnitListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The teacher's self-made books, their units and the pages of a unit. */
@RunWith(RobolectricTestRunner.class)
public class MadeJobTest {

    /**
     * Makes two books, then deletes them one at a time in manage mode, checking that the other
     * book and the new-book tile survive the first delete.
     */
    @Test
    public void teacherCreatesABookSeesItListedAndDeletesIt() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        // Books made in other tests go first, so that deleting both books here empties the list.
        for (Object book : (List<?>) ((Map<?, ?>) CourseSteps.post("Profile/GetAllMyBook", "{\"maxResultCount\":1000}")).get("items")) {
            // The count of 1000 asks for every leftover book in one page; each item map is deleted
            // by its id.
            CourseSteps.post("MediaToolAppServeice/DeleteBook", "{\"id\":" + ((Map<?, ?>) book).get("id") + "}");
        }
        // The list opens only after the cleanup, so its first load already has no old books.
        MadeListActivity list = AppDriver.open(MadeListActivity.class);
        // One decor view serves every tap and check, since manage mode and the deletes change this
        // same screen in place.
        View screen = decor(list);
        // createBook returns only after the new-book screen has closed and handed its result back
        // to this list.
        MadeSteps.createBook(list, "Farm Animals", "农场动物");
        MadeSteps.createBook(list, "Sea Animals", "海洋动物");
        // waitFor polls because the list reloads from the server after each result, and both names
        // must show at the same time.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(screen).contains("[Farm Animals]")
                && AppDriver.texts(screen).contains("[Sea Animals]")));

        tap(screen, "管理");
        tap(screen, "Farm Animals");
        tap(screen, "删除课本");
        // confirmDialog presses the positive button of the latest alert, and the delete happens
        // only after that press.
        MadeSteps.confirmDialog();
        // The bare name is checked, so any text still holding it keeps the wait going.
        assertTrue(AppDriver.waitFor(() -> !AppDriver.texts(screen).contains("Farm Animals")));
        assertTrue(AppDriver.texts(screen).contains("[Sea Animals]"));
        assertTrue(AppDriver.texts(screen).contains("[新建课本]"));

        tap(screen, "管理");
        tap(screen, "Sea Animals");
        tap(screen, "删除课本");
        MadeSteps.confirmDialog();
        // With this second delete, the teacher is left with no self-made books.
        assertTrue(AppDriver.waitFor(() -> !AppDriver.texts(screen).contains("Sea Animals")));
    }

    /**
     * A unit with a name, a cover and two pictured pages is saved, viewed, and then deleted once
     * it has been selected.
     */
    @Test
    public void teacherAddsAUnitWithNameAndCoverAndDeletesIt() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        MadeListActivity list = AppDriver.open(MadeListActivity.class);
        MadeSteps.createBook(list, "Safari", "野生动物");
        // The wait comes before openBook because tap fails when no view shows the title yet.
        assertTrue(AppDriver.waitForText(decor(list), "Safari"));
        UnitListActivity units = MadeSteps.openBook(list, "Safari");
        View screen = decor(units);
        assertTrue(AppDriver.waitForText(screen, "查无信息"));

        // The one-slot array lets addUnit also hand back the cover screen, which saveUnit needs to
        // close the chain.
        AddCoverUnitActivity[] add = new AddCoverUnitActivity[1];
        CreateUnitActivity create = MadeSteps.addUnit(units, add, "Lions");
        // The cover screen passes the unit on as the serializable "map" extra, carrying the typed
        // name and the book it belongs to.
        Map<?, ?> unit = (Map<?, ?>) create.getIntent().getSerializableExtra("map");
        assertEquals("Lions", unit.get("name"));
        assertEquals("Safari", unit.get("BookName"));
        MadeSteps.pickPicture(create, MadeSteps.page(create, 1).findViewById(R.id.pic_btn), "page-1.jpg");
        // Three pages, the middle one deleted: the last page still takes its own picture.
        create.findViewById(R.id.tj_btn).performClick();
        // With the click above, the two tj_btn clicks make three pages.
        create.findViewById(R.id.tj_btn).performClick();
        ((ViewGroup) create.findViewById(R.id.dy_gl)).getChildAt(1).findViewById(R.id.del_unit).performClick();
        // After the delete, the old third page is child 1 of data_linear, which page(create, 2)
        // returns. Pages 1, 2 and 3 become pages 1 and 3.
        MadeSteps.pickPicture(create, MadeSteps.page(create, 2).findViewById(R.id.pic_btn), "page-2.jpg");
        // This overload opens the preview itself, then closes the preview, the editor and the
        // cover screen in turn.
        MadeSteps.saveUnit(units, add[0], create);
        assertTrue(AppDriver.waitForText(screen, "Lions"));

        // Viewing the unit and then pressing 删除 in manage mode without a selection deletes nothing.
        tap(screen, "Lions");
        CreateUnitActivity viewed = MadeSteps.next(units, CreateUnitActivity.class);
        // Two pages come back from the server, matching the page deleted before saving.
        assertTrue(AppDriver.waitFor(() -> ((ViewGroup) viewed.findViewById(R.id.dy_gl)).getChildCount() == 2));
        viewed.onBackPressed();
        tap(screen, "管理");
        tap(screen, "删除");
        // Without a selected unit, 删除 only shows this toast and the unit stays listed.
        assertEquals("请选择要删除的单元", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.texts(screen).contains("[Lions]"));

        // In manage mode this tap selects Lions, so 删除 now asks for confirmation.
        tap(screen, "Lions");
        tap(screen, "删除");
        MadeSteps.confirmDialog();
        assertTrue(AppDriver.waitForText(screen, "查无信息"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teacherBuildsAUnitPageByPageWithARecordingPreviewsAndSavesIt() {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        MadeListActivity list = AppDriver.open(MadeListActivity.class);
        MadeSteps.createBook(list, "Ocean", "海洋");
        assertTrue(AppDriver.waitForText(decor(list), "Ocean"));
        UnitListActivity units = MadeSteps.openBook(list, "Ocean");
        assertTrue(AppDriver.waitForText(decor(units), "查无信息"));
        AddCoverUnitActivity[] add = new AddCoverUnitActivity[1];
        CreateUnitActivity create = MadeSteps.addUnit(units, add, "Whales");

        MadeSteps.pickPicture(create, MadeSteps.page(create, 1).findViewById(R.id.pic_btn), "page-1.jpg");
        // Lengths are shown in whole seconds, so holding for 1500 ms shows 00:01, 2400 ms shows
        // 00:02 and 3400 ms shows 00:03.
        String length = MadeSteps.record(create, MadeSteps.page(create, 1), 1500);
        assertEquals("00:01", length);
        // add_btn adds an audio item to the page, and record always holds the page's last item.
        create.findViewById(R.id.add_btn).performClick();
        assertEquals("00:02", MadeSteps.record(create, MadeSteps.page(create, 1), 2400));
        // A third recording, closed again, is left out of the unit.
        create.findViewById(R.id.add_btn).performClick();
        MadeSteps.record(create, MadeSteps.page(create, 1), 1200);
        ((ViewGroup) MadeSteps.page(create, 1).findViewById(R.id.yp_linear)).getChildAt(2).findViewById(R.id.ico_colse).performClick();
        create.findViewById(R.id.tj_btn).performClick();
        MadeSteps.pickPicture(create, MadeSteps.page(create, 2).findViewById(R.id.pic_btn), "page-2.jpg");
        assertEquals("00:03", MadeSteps.record(create, MadeSteps.page(create, 2), 3400));

        // The preview opens here because both pages have a picture and a recording.
        PreviewUnitActivity preview = MadeSteps.preview(create);
        // zg_num shows the page count and dq_num shows the current page, which right_btn moves
        // from 1 to 2.
        assertEquals("2", ((TextView) preview.findViewById(R.id.zg_num)).getText().toString());
        assertTrue(AppDriver.texts(preview).contains("[00:01]"));
        preview.findViewById(R.id.right_btn).performClick();
        assertEquals("2", ((TextView) preview.findViewById(R.id.dq_num)).getText().toString());
        MadeSteps.saveUnit(units, add[0], create, preview);
        assertTrue(AppDriver.waitForText(decor(units), "Whales"));

        tap(decor(units), "Whales");
        CreateUnitActivity saved = MadeSteps.next(units, CreateUnitActivity.class);
        assertTrue(AppDriver.waitFor(() -> ((ViewGroup) saved.findViewById(R.id.dy_gl)).getChildCount() == 2
                && AppDriver.texts(saved).contains("[音频1]") && AppDriver.texts(MadeSteps.page(saved, 1)).contains("[00:01]")
                && AppDriver.texts(MadeSteps.page(saved, 1)).contains("[00:02]") && AppDriver.texts(MadeSteps.page(saved, 2)).contains("[00:03]")));
        // dataList holds one map per page, and each page's "resList" holds one map per recording.
        List<Map<String, List<Map<String, Object>>>> pages = ReflectionHelpers.getField(saved, "dataList");
        // Page 1 keeps two recordings because the closed third one was dropped.
        assertEquals(2, pages.get(0).get("resList").size());
        assertEquals(1, pages.get(1).get("resList").size());
        // Three distinct file paths show that each recording was saved to its own file.
        assertEquals(3, new HashSet<>(Arrays.asList(pages.get(0).get("resList").get(0).get("mFilePath"),
                pages.get(0).get("resList").get(1).get("mFilePath"), pages.get(1).get("resList").get(0).get("mFilePath"))).size());
    }
}
