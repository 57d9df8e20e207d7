/*
 * Helpers for the live-room tests that log in, find and tap views by text or hint, and read values
 * from the cached login. They also open a SignalR listener and fill the add-course form. They rely
 * on AppDriver for view texts, waiting and idling. Values read by cached() belong to whoever
 * loginToMain last logged in. The screen helpers expect the activity to be open already.
 * createLiveCourse drains the started-activity queue so that a test's next nextStarted() sees only
 * intents started after the course was saved.
 */
package com.mirerix.edu.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.MainNewActivity;
import com.mirerix.edu.R;
import com.mirerix.edu.ui.activities.course.AddCourseActivity;
import com.mirerix.edu.tools.SystemTools;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Single;

/** Steps of the live-room jobs. */
final class LiveSteps {
    private LiveSteps() {
    }

    /** Logs in through the login screen and opens the main screen it starts, as the app does after a login. */
    static void loginToMain(String phone, String password) {
        // Removes the previous user's cached login so the cache afterwards holds only this login.
        AppDriver.app().deleteFile("cache_of_users");
        Intent main = AppDriver.login(phone, password);
        AppDriver.open(MainNewActivity.class, main);
        // Grants the permissions the live room asks for, so no permission prompt interrupts the
        // tests.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Taps what shows the text (its nearest clickable ancestor). */
    static void tap(View root, String text) {
        View v = AppDriver.findText(root, text);
        assertNotNull("no view shows " + text, v);
        // Climbs from the view showing the text to its nearest clickable ancestor, such as a row
        // or button.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppDriver.idle();
    }

    static View findHint(View view, String hint) {
        // Depth-first in child order, so the first matching view in layout order wins; a view with
        // no hint compares as "null".
        if (view instanceof TextView && hint.contentEquals(String.valueOf(((TextView) view).getHint()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findHint(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The status the list shows first, i.e. of the newest room. */
    static String newestStatus(View list) {
        // AppDriver.texts puts each text in brackets, and the list shows the newest room first, so
        // the first status match belongs to it; null when no room is listed.
        Matcher m = Pattern.compile("\\[(正在直播|已结束|已取消|正在创建)\\]").matcher(AppDriver.texts(list));
        return m.find() ? m.group(1) : null;
    }

    /** A value the login cached for the screens (accessToken, userId, ...). */
    static String cached(String key) {
        String cache = SystemTools.readDataFile(AppDriver.app(), "cache_of_users");
        // Matches only string values in the raw JSON: with "userId":"42" in the cache,
        // cached("userId") returns 42, and a number or missing key gives null.
        Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(cache);
        return m.find() ? m.group(1) : null;
    }

    /**
     * For assertions only: a hub connection of the user with the token in the room, recording each
     * user that enters ("enter:<id>") and each chat message ("<id>:<text>") the hub delivers.
     */
    static HubConnection listen(String token, String roomId, List<String> heard) {
        // Every connection attempt presents the same fixed token.
        HubConnection hub = HubConnectionBuilder.create("https://api.liveclass.example/signalr-messagehub")
                .withAccessTokenProvider(Single.just(token)).build();
        // The entering user's id arrives as a Long and is recorded as "enter:<id>".
        hub.on("OnEnterRoomSuccess", id -> heard.add("enter:" + id), Long.class);
        hub.on("OnMessage", (id, text) -> heard.add(id + ":" + text), String.class, String.class);
        // Blocks until connected; only then does EnterChatRoom join the room so its events are
        // delivered.
        hub.start().blockingAwait();
        hub.send("EnterChatRoom", roomId);
        return hub;
    }

    /**
     * On the add-course screen: the class, the first teacher, 直播 (live), title, picture, the
     * first weekday, start and end time (now), total hours and start date (today); 保存.
     */
    static void createLiveCourse(String title) {
        AddCourseActivity add = AppDriver.open(AddCourseActivity.class);
        // Waits for the class list to load before its first entry is clicked.
        assertTrue(AppDriver.waitForText(decor(add), "三年级一班"));
        clickFirst((AdapterView<?>) ((ViewGroup) add.findViewById(R.id.sel_class_linear)).getChildAt(0));
        // Repeats the click until a dialog is showing, since the teacher list may not be ready on
        // the first tries.
        assertTrue(AppDriver.waitFor(() -> {
            add.findViewById(R.id.sel_teach).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        }));
        AppDriver.idle();
        RecyclerView teachers = AppDriver.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), RecyclerView.class);
        // Chooses the first teacher row's button in the dialog's list.
        teachers.getChildAt(0).findViewById(R.id.btn).performClick();
        add.findViewById(R.id.hd_btn).performClick();
        ((TextView) add.findViewById(R.id.rec_name)).setText(title);
        add.findViewById(R.id.imgView).performClick();
        // Answers the picture picker with a local image file as the chosen picture.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(
                Uri.fromFile(new File("stubs/server/media/cover-video.png").getAbsoluteFile())));
        clickFirst((AdapterView<?>) ((ViewGroup) add.findViewById(R.id.sel_xq_linear)).getChildAt(0));
        // Each time field opens a picker fragment tagged "all"; confirming it with 确定 keeps its
        // current value.
        for (int id : new int[]{R.id.start_time, R.id.end_time}) {
            add.findViewById(id).performClick();
            AppDriver.idle();
            DialogFragment picker = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("all");
            tap(picker.getDialog().getWindow().getDecorView(), "确定");
        }
        ((TextView) add.findViewById(R.id.total_time)).setText("20");
        // The start-date dialog's positive button accepts the date it shows.
        add.findViewById(R.id.kk_time).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        add.findViewById(R.id.save_btn).performClick();
        assertTrue(AppDriver.waitFor(add::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Drains the picker intents so later nextStarted() calls do not see them.
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            // the picker it started is done with
        }
    }

    static void clickFirst(AdapterView<?> grid) {
        // Idles first so the AdapterView has laid out the child passed to performItemClick.
        AppDriver.idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
    }
}
