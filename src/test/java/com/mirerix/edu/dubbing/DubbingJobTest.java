/*
 * Robolectric tests of the textbook and dubbing screens. Each test logs in through
 * DubbingSteps.enter, then drives one screen at a time: it opens an activity from an intent, waits
 * with waitFor or waitForText for data to show, taps views, and checks the intent nextStarted
 * returns before opening it as the next screen. The recording test grants audio and storage
 * permissions, places a real clip where the screen records to, and reads the private fields
 * soundPool and fileVideoPath through ReflectionHelpers to follow the work's progress. Several
 * tests start from publishPictureDubbing, which returns the intent for the published work's detail
 * screen.
 */
package com.mirerix.edu.dubbing;

import static com.mirerix.edu.AppDriver.idle;
import static com.mirerix.edu.AppDriver.nextStarted;
import static com.mirerix.edu.AppDriver.open;
import static com.mirerix.edu.AppDriver.texts;
import static com.mirerix.edu.AppDriver.waitFor;
import static com.mirerix.edu.AppDriver.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.R;
import com.mirerix.edu.ui.activities.PicturePreviewActivity;
import com.mirerix.edu.ui.activities.VideoPreviewActivity;
import com.mirerix.edu.ui.activities.homework.RankListActivity;
import com.mirerix.edu.ui.activities.meater.DubbingInfoActivity;
import com.mirerix.edu.ui.activities.meater.DubbookDetailActivity;
import com.mirerix.edu.ui.activities.meater.LessonListActivity;
import com.mirerix.edu.ui.activities.meater.MaterialsListActivity;
import com.mirerix.edu.ui.activities.meater.PictureDubbingActivity;
import com.mirerix.edu.ui.activities.meater.VideoDubbingDoActivity;
import com.mirerix.edu.ui.activities.meater.VideoDubbingDoPreviewActivity;
import com.mirerix.edu.ui.activities.notice.MyWorkListActivity;
import com.mirerix.edu.ui.activities.notice.WorkShowListActivity;
import com.mirerix.edu.ui.activities.user.MyCollectionActivity;
import com.mirerix.edu.ui.adapter.DubbingItemAdapter;
import com.mirerix.edu.ui.live.voiceplay.SimpleAudioPlayController;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/** Textbooks, lessons, dubbing, works, favourites, rankings. */
@RunWith(RobolectricTestRunner.class)
public class DubbingJobTest {

    /** Find tab → a textbook category → its book grid → the book's detail screen. */
    @Test
    public void studentBrowsesTextbooksByCategory() {
        Activity main = DubbingSteps.enter(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        // The 发现 label sits two levels below its tappable tab, so the tap goes to the label's
        // grandparent.
        DubbingSteps.tap((View) AppDriver.findText(main.getWindow().getDecorView(), "发现").getParent().getParent());
        assertTrue(waitForText(main.getWindow().getDecorView(), "绘本"));
        DubbingSteps.clickText(main.getWindow().getDecorView(), "绘本");
        // Tapping the category starts MaterialsListActivity. That intent is opened next so the
        // book grid can be searched.
        Intent list = nextStarted();
        assertEquals(MaterialsListActivity.class.getName(), list.getComponent().getClassName());

        MaterialsListActivity materials = open(MaterialsListActivity.class, list);
        assertTrue(waitForText(materials.getWindow().getDecorView(), "The Little Red Hen"));
        assertTrue(texts(materials).contains("故事绘本"));
        DubbingSteps.clickText(materials.getWindow().getDecorView(), "The Little Red Hen");
        Intent detail = nextStarted();
        assertEquals(DubbookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the book's id as a string extra, "2" for this book.
        assertEquals("2", detail.getStringExtra("id"));

        // 更多 under the 视频配音 section opens the list on the 视频配音 tab.
        View sections = main.findViewById(R.id.story_linears);
        ((View) AppDriver.findText(sections, "视频配音").getParent()).findViewById(R.id.story_more).performClick();
        // The 更多 button is looked up inside the parent of that section's 视频配音 title. The list it
        // opens must land on the page titled 视频配音.
        MaterialsListActivity videos = open(MaterialsListActivity.class, nextStarted());
        ViewPager pager = videos.findViewById(R.id.pager);
        // The pager's adapter is null until the categories load, so the wait comes before any page
        // title is read.
        assertTrue(waitFor(() -> pager.getAdapter() != null));
        assertEquals("视频配音", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    /** A book's lessons → one lesson's detail with its ranking → its preview. */
    @Test
    public void studentListsLessonsAndOpensOne() {
        DubbingSteps.enter(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        LessonListActivity lessons = open(LessonListActivity.class,
                new Intent(AppDriver.app(), LessonListActivity.class).putExtra("id", "1").putExtra("title", "Peppa Pig"));
        assertTrue(waitForText(lessons.getWindow().getDecorView(), "Muddy Puddles"));
        DubbingSteps.clickText(lessons.getWindow().getDecorView(), "Muddy Puddles");
        Intent next = nextStarted();
        assertEquals(DubbookDetailActivity.class.getName(), next.getComponent().getClassName());

        DubbookDetailActivity detail = open(DubbookDetailActivity.class, next);
        assertTrue(waitForText(detail.getWindow().getDecorView(), "播放视频"));
        // 已完成配音 loads separately from the lesson itself, so it has its own wait.
        assertTrue(waitFor(() -> texts(detail).contains("已完成配音")));
        detail.findViewById(R.id.btn_pre).performClick();
        Intent preview = nextStarted();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the lesson's id as the string extra lessonId, "1" here.
        assertEquals("1", preview.getStringExtra("lessonId"));
    }

    /** The video lesson plays; the picture book shows its pages with their subtitles. */
    @Test
    public void studentPreviewsVideoAndPictureLessons() {
        DubbingSteps.enter(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        DubbingSteps.mediaPlays();
        VideoPreviewActivity video = open(VideoPreviewActivity.class,
                new Intent(AppDriver.app(), VideoPreviewActivity.class).putExtra("lessonId", "1"));
        NiceVideoPlayer player = AppDriver.find(video.getWindow().getDecorView(), NiceVideoPlayer.class);
        // The player must reach the playing state. The screen is then finished before the picture
        // preview opens.
        assertTrue(waitFor(player::isPlaying));
        video.finish();

        PicturePreviewActivity picture = open(PicturePreviewActivity.class,
                new Intent(AppDriver.app(), PicturePreviewActivity.class).putExtra("lessonId", "2"));
        // One wait covers the first subtitle; the others are checked directly once it shows.
        assertTrue(waitForText(picture.getWindow().getDecorView(), "The little red hen found some wheat."));
        assertTrue(texts(picture).contains("Who will help me plant it?"));
        assertTrue(texts(picture).contains("Who will help me?"));
    }

    /** Record each sentence of a video lesson, compose the dubbed video, see the scores, publish, dub it again. */
    @Test
    @SuppressWarnings("unchecked")
    public void studentDubsAVideoAndPublishesIt() throws Exception {
        DubbingSteps.enter(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        DubbingSteps.mediaPlays();
        // The permissions are granted before the dubbing screen opens, so it can record and write
        // files without asking.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoDubbingDoActivity dubbing = open(VideoDubbingDoActivity.class,
                new Intent(AppDriver.app(), VideoDubbingDoActivity.class).putExtras(VideoDubbingDoActivity.newBundle(1, "")));
        RecyclerView rows = dubbing.findViewById(R.id.recycler_view);
        assertTrue(waitForText(rows, "I'm Peppa Pig."));
        DubbingItemAdapter adapter = (DubbingItemAdapter) rows.getAdapter();
        // soundPool is a private field of the screen. A take counts as finished once its recording
        // is loaded into this pool.
        SoundPool pool = ReflectionHelpers.getField(dubbing, "soundPool");
        // Robolectric moves the clock to the end of the ring's animation at once, which would carry
        // the video past the line's end; with no animation time the clock moves in steps.
        android.animation.ValueAnimator.setDurationScale(0);
        // Only rows 0 and 1 are recorded, one take each. After both takes, the screen is expected
        // to produce the composed video.
        for (int i = 0; i < 2; i++) {
            // Robolectric's recorder writes nothing: a real clip goes where the screen records to.
            String recording = DubbingSteps.voice(new File(dubbing.getCacheDir(), i + ".m4a"), 1.4).getPath();
            DubbingSteps.row(rows, i).findViewById(R.id.btn_dubbing).performClick();
            // waitInStep polls while the clock advances in steps. The recording must be in the
            // pool before the adapter is asked for row i's file path, and the two paths must
            // match.
            assertTrue(DubbingSteps.waitInStep(() -> DubbingSteps.soundLoaded(pool, recording)));
            assertEquals(recording, adapter.getAudioRecordTempFilePath(i));
        }
        // fileVideoPath stays null until the composed video exists.
        assertTrue(waitFor(() -> ReflectionHelpers.getField(dubbing, "fileVideoPath") != null));
        dubbing.findViewById(R.id.btn_view_dubbing).performClick();
        Intent result = nextStarted();
        assertEquals(VideoDubbingDoPreviewActivity.class.getName(), result.getComponent().getClassName());
        // The preview receives a serializable map, and the file at its dubbingVideoTmpPath must be
        // non-empty.
        Map<String, Object> map = (Map<String, Object>) result.getSerializableExtra("map");
        assertTrue(new File((String) map.get("dubbingVideoTmpPath")).length() > 0);

        VideoDubbingDoPreviewActivity preview = open(VideoDubbingDoPreviewActivity.class, result);
        TextView accuracy = preview.findViewById(R.id.zqd_tvs);
        assertTrue(waitFor(() -> accuracy.getText().toString().endsWith("%")));
        // The scores area must hold exactly five child views.
        assertEquals(5, ((ViewGroup) preview.findViewById(R.id.pf_linear)).getChildCount());
        preview.findViewById(R.id.fb_btn).performClick();
        Intent info = nextStarted();
        assertEquals(DubbingInfoActivity.class.getName(), info.getComponent().getClassName());

        DubbingInfoActivity work = open(DubbingInfoActivity.class, info);
        assertTrue(waitForText(work.getWindow().getDecorView(), "李雷"));
        work.findViewById(R.id.save_btn).performClick();
        Intent again = nextStarted();
        assertEquals(VideoDubbingDoActivity.class.getName(), again.getComponent().getClassName());
        // The extra is read with a default of 0, so a missing lessonId fails against 1L.
        assertEquals(1L, again.getLongExtra("lessonId", 0));
    }

    /** Record each page of a picture book, see the evaluation, publish; the work shows its pages. */
    @Test
    public void studentDubsAPictureBookAndPublishesIt() throws Exception {
        DubbingSteps.enter(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        Intent info = DubbingSteps.publishPictureDubbing();
        assertEquals(DubbingInfoActivity.class.getName(), info.getComponent().getClassName());
        DubbingInfoActivity work = open(DubbingInfoActivity.class, info);
        assertTrue(waitForText(work.getWindow().getDecorView(), "配音详情"));
        assertTrue(texts(work).contains("Who will help me?"));
    }

    /** A work plays, gets a like and a comment, and "dub this too" opens the same lesson. */
    @Test
    public void studentViewsLikesAndCommentsAWork() throws Exception {
        DubbingSteps.enter(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        DubbingInfoActivity work = open(DubbingInfoActivity.class, DubbingSteps.publishPictureDubbing());
        View root = work.getWindow().getDecorView();
        assertTrue(waitForText(root, "李雷"));
        // The work's audio plays through the shared SimpleAudioPlayController instance.
        assertTrue(waitFor(() -> SimpleAudioPlayController.getInstance().isPlaying()));
        TextView likes = work.findViewById(R.id.dz_num);
        // A just-published work starts at 0 likes. One tap on dz_btn must raise it to 1 once the
        // server replies.
        assertEquals("0", likes.getText().toString());
        work.findViewById(R.id.dz_btn).performClick();
        assertTrue(waitFor(() -> "1".equals(likes.getText().toString())));

        // pl_tv opens the comment input, fs_btn sends it, and the comment must then show on the
        // screen.
        work.findViewById(R.id.pl_tv).performClick();
        ((EditText) work.findViewById(R.id.editText)).setText("Great job!");
        work.findViewById(R.id.fs_btn).performClick();
        assertTrue(waitForText(root, "Great job!"));

        assertEquals("配音", ((TextView) work.findViewById(R.id.save_btn)).getText().toString());
        work.findViewById(R.id.save_btn).performClick();
        Intent again = nextStarted();
        assertEquals(PictureDubbingActivity.class.getName(), again.getComponent().getClassName());
        // The dub-again intent targets the same book, with its id "2" as a string extra.
        assertEquals("2", again.getStringExtra("id"));
    }

    /** The new work heads my works (newest first) and is in the works show; each opens a work's detail. */
    @Test
    public void studentFindsTheWorkInMyWorksAndTheShow() throws Exception {
        DubbingSteps.enter(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        // The published work's id is a long extra of its detail intent. Entries in both lists must
        // lead back to that id.
        long id = DubbingSteps.publishPictureDubbing().getExtras().getLong("dubbingId");
        MyWorkListActivity mine = open(MyWorkListActivity.class);
        assertTrue(waitForText(mine.getWindow().getDecorView(), "Who will help me?"));
        DubbingSteps.clickText(mine.getWindow().getDecorView(), "Who will help me?");
        // The newest work heads my works, so the first match for its text must open this same
        // work.
        assertEquals(id, nextStarted().getExtras().getLong("dubbingId"));

        WorkShowListActivity show = open(WorkShowListActivity.class);
        assertTrue(waitForText(show.getWindow().getDecorView(), "Who will help me?"));
        assertTrue(texts(show).contains("李雷"));
        DubbingSteps.clickText(show.getWindow().getDecorView(), "Who will help me?");
        assertEquals(DubbingInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Favourite two lessons on their pages, find them in my favourites, unfavourite one there. */
    @Test
    public void studentFavouritesLessonsAndRemovesOne() {
        DubbingSteps.enter("13800000003", AppDriver.STUDENT_PASSWORD);
        // Books "1" and "2" are each opened and starred, and both must then appear in the
        // favourites list.
        for (String book : new String[]{"1", "2"}) {
            DubbookDetailActivity detail = open(DubbookDetailActivity.class,
                    new Intent(AppDriver.app(), DubbookDetailActivity.class).putExtra("id", book));
            assertTrue(waitForText(detail.getWindow().getDecorView(), "开始配音"));
            idle();
            ImageView star = detail.findViewById(R.id.img_view);
            star.performClick();
            // The star turns from grey to yellow once the server has stored the favourite.
            assertTrue(waitFor(() -> ((GradientDrawable) star.getDrawable()).getColor().getDefaultColor() == 0xFFFFB700));
        }

        MyCollectionActivity favourites = open(MyCollectionActivity.class);
        View root = favourites.getWindow().getDecorView();
        assertTrue(waitForText(root, "Who will help me?"));
        assertTrue(texts(favourites).contains("Muddy Puddles"));
        // 管理 switches the list to manage mode. In that mode, tapping an entry selects it, and 删除
        // asks for confirmation in an AlertDialog.
        DubbingSteps.clickText(root, "管理");
        DubbingSteps.clickText(root, "Who will help me?");
        DubbingSteps.clickText(root, "删除");
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !texts(favourites).contains("Who will help me?")));
        assertTrue(texts(favourites).contains("Muddy Puddles"));
        // Manage mode ends with the delete button gone; removing the last favourite empties the list.
        assertFalse(texts(favourites).contains("删除") || texts(favourites).contains("[收藏]"));
        // Manage mode must be entered again before the second removal.
        DubbingSteps.clickText(root, "管理");
        DubbingSteps.clickText(root, "Muddy Puddles");
        DubbingSteps.clickText(root, "删除");
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !texts(favourites).contains("Muddy Puddles")));
    }

    /** The likes ranking lists the school's students; the class ranking and the flowers page load too. */
    @Test
    public void studentSeesTheRankings() {
        DubbingSteps.enter(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        RankListActivity rank = open(RankListActivity.class);
        View root = rank.getWindow().getDecorView();
        assertTrue(waitForText(root, "韩梅梅"));
        assertTrue(texts(rank).contains("李雷"));
        // texts(rank) doubles as the assertion message, so a failure shows all the text on screen.
        assertTrue(texts(rank), texts(rank).contains("[点赞榜] [鲜花榜] [成绩榜]"));
        // bj_btn switches to the class ranking, which must list the same student.
        rank.findViewById(R.id.bj_btn).performClick();
        assertTrue(waitForText(root, "韩梅梅"));
        // tv2 switches to the flowers page, whose rows load into main_list_layout2. 查无信息 must not
        // appear anywhere on the screen.
        rank.findViewById(R.id.tv2).performClick();
        ViewGroup flowers = rank.findViewById(R.id.main_list_layout2);
        assertTrue(waitFor(() -> texts(flowers).contains("李雷")));
        assertFalse(texts(rank).contains("查无信息"));
    }
}
