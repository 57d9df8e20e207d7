package com.mirerix.edu.course;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.MainNewActivity;
import com.mirerix.edu.API.http.HttpClazz;
import com.mirerix.edu.API.json.JsonTool;
import com.mirerix.edu.tools.SystemTools;

import java.util.List;
import java.util.Map;

/** Test steps: server calls made with the logged-in user's token, for setting up courses. */
public final class CourseSteps {
    private static final String API = "https://api.edu-service.example/api/services/app/";

    private CourseSteps() {
    }

    /** Logs in and opens the main screen the login leads to (it hands the session to the app's ApiClient). */
    public static MainNewActivity loginToMain(String phone, String password) {
        return AppDriver.open(MainNewActivity.class, AppDriver.login(phone, password));
    }

    /** Logs out the way the app does (SystemTools.cancelUser), so that a next login is a new session. */
    public static void logout() {
        SystemTools.cancelUser(AppDriver.app());
        org.robolectric.Shadows.shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    /** Scrolls the list item by item until the screen shows the text. */
    public static boolean scrollTo(View root, String text) {
        androidx.recyclerview.widget.RecyclerView list = shownList(root);
        for (int i = 0; i < list.getAdapter().getItemCount() && !AppDriver.texts(root).contains(text); i++) {
            list.scrollToPosition(i);
            AppDriver.idle();
        }
        return AppDriver.texts(root).contains(text);
    }

    private static androidx.recyclerview.widget.RecyclerView shownList(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.isShown()) {
            return (androidx.recyclerview.widget.RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView v = shownList(((ViewGroup) view).getChildAt(i));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    public static String token() {
        return String.valueOf(JsonTool.toMap(SystemTools.readDataFile(AppDriver.app(), "cache_of_users")).get("accessToken"));
    }

    public static String userId() {
        return String.valueOf(JsonTool.toMap(SystemTools.readDataFile(AppDriver.app(), "cache_of_users")).get("userId"));
    }

    @SuppressWarnings("unchecked")
    public static Object post(String action, String json) {
        Map<String, Object> map = new HttpClazz().getResultPost(API + action, json, token(), null);
        return map.get("result");
    }

    @SuppressWarnings("unchecked")
    public static String classId() {
        List<Map<String, Object>> classes = (List<Map<String, Object>>) post("Class/MyClasses", "");
        return String.valueOf(classes.get(0).get("id"));
    }

    /** Creates a course of the teacher's class, 10 hours, starting at startTime (null: now); returns its id. */
    @SuppressWarnings("unchecked")
    public static String createCourse(String title, boolean live, String startTime) {
        Map<String, Object> course = (Map<String, Object>) post("Course/Create", "{\"classId\":" + classId()
                + (startTime == null ? "" : ",\"startTime\":\"" + startTime + "\"")
                + ",\"title\":\"" + title + "\",\"desc\":\"\",\"daysInWeek\":1,\"startMinutesInDay\":540,"
                + "\"endMinutesInDay\":600,\"totalCourseTime\":10,\"isLive\":" + live + ",\"bookIdList\":[]}");
        return String.valueOf(course.get("id"));
    }

    /** The view showing the text ("[text]" or "text"), or its nearest clickable parent. */
    public static View viewWithText(View root, String text) {
        String plain = text.startsWith("[") ? text.substring(1, text.length() - 1) : text;
        View found = AppDriver.findText(root, plain);
        for (View v = found; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                return v;
            }
        }
        return found;
    }

    /** Taps item position of the first grid under root, as a user does. */
    public static void clickGridItem(View root, int position) {
        AbsListView grid = AppDriver.find(root, AbsListView.class);
        AppDriver.idle();
        View item = grid.getChildAt(position) != null ? grid.getChildAt(position)
                : grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(item, position, grid.getAdapter().getItemId(position));
        AppDriver.idle();
    }
}
