package com.mirerix.edu.dubbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.MainNewActivity;
import com.mirerix.edu.R;
import com.mirerix.edu.service.RecordingService;
import com.mirerix.edu.ui.activities.meater.PictureCompleteActivity;
import com.mirerix.edu.ui.activities.meater.PictureDubbingActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper for the dubbing jobs: finds views by their text and taps them as a finger does. */
final class DubbingSteps {
    private DubbingSteps() {
    }

    /** Logs in through the login screen and opens the main screen it starts, as the program does. */
    static MainNewActivity enter(String phone, String password) {
        return AppDriver.open(MainNewActivity.class, AppDriver.login(phone, password));
    }

    /** Clicks the view showing text: the nearest clicking ancestor, or an AdapterView item. */
    static void clickText(View root, String text) {
        View v = AppDriver.findText(root, text);
        while (v != null) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        throw new AssertionError("no clickable view shows " + text);
    }

    /** A finger touches the view and lifts. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
    }

    /** Writes a short real voice clip (a tone) where the app's recorder was told to write: Robolectric's recorder writes nothing. */
    static File voice(File file, double seconds) throws Exception {
        file.getParentFile().mkdirs();
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, "-c:a", "aac", file.getPath()).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new AssertionError("ffmpeg could not write " + file);
        }
        return file;
    }

    /** Lets the media device report that the sound pool finished loading the file; false until the app asked for it. */
    static boolean soundLoaded(SoundPool pool, String path) {
        try {
            shadowOf(pool).notifyPathLoaded(path, true);
            return true;
        } catch (IllegalArgumentException notLoadedYet) {
            return false;
        }
    }

    /** Scrolls the list to the row as a finger does and returns the row's view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppDriver.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Every media source plays for 3 s on the device (Robolectric's player needs a length for each). */
    static void mediaPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * The steps of dubbing the picture book "Who will help me?" (lesson 2): records each page, waits
     * for the evaluation and publishes. Needs a session (enter). Returns the intent of the work's
     * detail screen that publishing opens.
     */
    static Intent publishPictureDubbing() throws Exception {
        mediaPlays();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PictureDubbingActivity dubbing = AppDriver.open(PictureDubbingActivity.class,
                new Intent(AppDriver.app(), PictureDubbingActivity.class).putExtra("id", "2").putExtra("homeWorkId", ""));
        assertTrue(AppDriver.waitForText(dubbing.getWindow().getDecorView(), "Who will help me?"));
        ViewPager pages = dubbing.findViewById(R.id.viewPage);
        for (int i = 0; i < 2; i++) {
            pages.setCurrentItem(i);
            AppDriver.idle();
            dubbing.findViewById(R.id.ks_btn).performClick();
            // The system runs the service the screen starts and ends the one it stops.
            ServiceController<RecordingService> recorder = Robolectric.buildService(RecordingService.class,
                    shadowOf(AppDriver.app()).getNextStartedService()).create().startCommand(0, i + 1);
            dubbing.findViewById(R.id.js_btn).performClick();
            assertEquals(RecordingService.class.getName(), shadowOf(AppDriver.app()).getNextStoppedService().getComponent().getClassName());
            recorder.destroy();
            voice(new File(dubbing.getSharedPreferences("pic_dubing" + i, 0).getString("audio_path", "")), 1.9);
        }
        dubbing.findViewById(R.id.tv_btn_finish).performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(PictureCompleteActivity.class.getName(), next.getComponent().getClassName());

        PictureCompleteActivity complete = AppDriver.open(PictureCompleteActivity.class, next);
        TextView accuracy = complete.findViewById(R.id.zqd_tvs);
        assertTrue(AppDriver.waitFor(() -> accuracy.getText().toString().endsWith("%")));
        complete.findViewById(R.id.fb_btn).performClick();
        return AppDriver.nextStarted();
    }

    /**
     * Like AppDriver.waitFor, but the looper's clock runs at about half real speed, so a screen that
     * samples the player's position on a real-time timer (VideoDubbingDoActivity, every 100 ms)
     * sees each sentence's end before the player runs past it; false after about 60 s.
     */
    static boolean waitInStep(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(30);
        }
        return false;
    }
}
