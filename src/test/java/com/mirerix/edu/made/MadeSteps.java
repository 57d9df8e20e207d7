package com.mirerix.edu.made;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.R;
import com.mirerix.edu.ui.activities.made.AddCoverUnitActivity;
import com.mirerix.edu.ui.activities.made.CreateUnitActivity;
import com.mirerix.edu.ui.activities.made.PreviewUnitActivity;
import com.mirerix.edu.ui.activities.made.UnitListActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Steps of the self-made book jobs: taps, pickers and results between the screens. */
final class MadeSteps {
    private MadeSteps() {
    }

    /** The intent each screen opened by next() was started with, to hand its result back. */
    private static final Map<Activity, Intent> REQUESTS = new HashMap<>();

    /** Taps what shows the text: the list row it sits in, or its nearest clickable ancestor. */
    static void tap(View root, String text) {
        View v = AppDriver.findText(root, text);
        assertNotNull("no view shows " + text, v);
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            ViewParent p = c.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                list.performItemClick(c, list.getPositionForView(c), 0);
                break;
            }
            if (c.isClickable()) {
                c.performClick();
                break;
            }
        }
        AppDriver.idle();
    }

    static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Answers the picture picker the click opens with a picture of the seed media. */
    static void pickPicture(Activity a, View button, String media) {
        button.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertTrue(Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction()));
        Uri picture = Uri.fromFile(new File("stubs/server/media/" + media).getAbsoluteFile());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        AppDriver.idle();
    }

    /** Opens the screen the activity started for a result. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(type.getSimpleName() + " not started", started);
        assertTrue(started.intent.getComponent().getClassName().equals(type.getName()));
        T opened = Robolectric.buildActivity(type, started.intent).setup().get();
        REQUESTS.put(opened, started.intent);
        AppDriver.idle();
        return opened;
    }

    /** Whether the activity has started a screen of the type since the last look. */
    static boolean started(Activity from, Class<?> type) {
        boolean found = false;
        for (ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult(); i != null;
                i = shadowOf(from).getNextStartedActivityForResult()) {
            found |= i.intent.getComponent().getClassName().equals(type.getName());
        }
        return found;
    }

    /** Waits until the child closes, then hands its result to the screen that started it. */
    static void handBack(Activity from, Activity child) {
        assertTrue(type(child) + " did not close", AppDriver.waitFor(child::isFinishing));
        shadowOf(from).receiveResult(REQUESTS.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppDriver.idle();
    }

    private static String type(Activity a) {
        return a.getClass().getSimpleName();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void confirmDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /** On the book list: 新建课本, name, description and cover on the new-book screen, 保存; back on the list. */
    static void createBook(Activity list, String title, String desc) {
        tap(decor(list), "新建课本");
        Activity create = next(list, com.mirerix.edu.ui.activities.made.CreateMadeActivity.class);
        type(create, R.id.class_name, title);
        type(create, R.id.remake, desc);
        pickPicture(create, create.findViewById(R.id.pic_btn), "cover-picture.png");
        create.findViewById(R.id.save_btn).performClick();
        handBack(list, create);
    }

    /** On the book list: taps the book and opens its unit list. */
    static UnitListActivity openBook(Activity list, String title) {
        tap(decor(list), title);
        return next(list, UnitListActivity.class);
    }

    /** On the unit list: 添加, name, remark and cover; returns the page editor it opens. */
    static CreateUnitActivity addUnit(UnitListActivity units, AddCoverUnitActivity[] add, String name) {
        tap(decor(units), "添加");
        add[0] = next(units, AddCoverUnitActivity.class);
        type(add[0], R.id.class_name, name);
        type(add[0], R.id.remake, name + "单元");
        pickPicture(add[0], add[0].findViewById(R.id.pic_btn), "lesson-picture.png");
        add[0].findViewById(R.id.add_btn).performClick();
        return next(add[0], CreateUnitActivity.class);
    }

    /** The page editor's bottom view of page n (1-based). */
    static View page(Activity create, int n) {
        return ((ViewGroup) create.findViewById(R.id.data_linear)).getChildAt(n - 1);
    }

    static void saveUnit(UnitListActivity units, AddCoverUnitActivity add, CreateUnitActivity create) {
        saveUnit(units, add, create, preview(create));
    }

    /** The page editor's preview button (更多). */
    static PreviewUnitActivity preview(CreateUnitActivity create) {
        create.findViewById(R.id.other_btn).performClick();
        return next(create, PreviewUnitActivity.class);
    }

    /** 保存 on the preview, then each screen of the chain closes with its result back to the unit list. */
    static void saveUnit(UnitListActivity units, AddCoverUnitActivity add, CreateUnitActivity create, PreviewUnitActivity preview) {
        preview.findViewById(R.id.save_btn).performClick();
        handBack(create, preview);
        handBack(add, create);
        handBack(units, add);
    }

    /**
     * Holds the page's last audio item pressed for ms while the microphone hears a 440 Hz tone,
     * lets the recognition and its translation arrive, and returns the length the item shows.
     */
    static String record(Activity create, View page, long ms) {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long t;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * t++ / 16000));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
        ViewGroup items = page.findViewById(R.id.yp_linear);
        View item = items.getChildAt(items.getChildCount() - 1);
        View button = item.findViewById(R.id.start_ly);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        settle(ms);
        button.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(AppDriver.waitFor(() -> "进入识别过程".equals(ShadowToast.getTextOfLatestToast())));
        settle(3000);
        return ((TextView) item.findViewById(R.id.ly_name)).getText().toString();
    }

    /** Runs the main looper for about ms of real time. */
    static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            AppDriver.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
