package com.mirerix.edu.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.MainNewActivity;
import com.mirerix.edu.tools.SystemTools;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import stubserver.Backend;

/** Small steps shared by the account and help job tests. */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** Waits for a new SMS code to the phone (one other than before); null if none comes. */
    public static String newSmsCode(String phone, String before) {
        AppDriver.waitFor(() -> Backend.lastSmsCode(phone) != null && !Objects.equals(Backend.lastSmsCode(phone), before));
        String code = Backend.lastSmsCode(phone);
        return Objects.equals(code, before) ? null : code;
    }

    /** Taps the item showing text: its nearest ancestor that takes a click or a touch (tab items). */
    public static void clickText(Activity activity, String text) {
        View view = AppDriver.findText(activity.getWindow().getDecorView(), text);
        long t = SystemClock.uptimeMillis();
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0))) {
                v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
                break;
            }
        }
        AppDriver.idle();
    }

    /** Logs in and opens the main screen the login started, on the tab with the given title. */
    public static MainNewActivity mainOnTab(String phone, String password, String tab) {
        Intent main = AppDriver.login(phone, password);
        MainNewActivity activity = AppDriver.open(MainNewActivity.class, main);
        if (tab != null) {
            clickText(activity, tab);
        }
        return activity;
    }

    /** Clicks a button of the latest dialog and runs the looper. */
    public static void clickDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        AppDriver.idle();
    }

    /** The URL the first WebView under the view was last told to load; null if none. */
    public static String loadedUrl(View root) {
        if (root instanceof WebView) {
            return shadowOf((WebView) root).getLastLoadedUrl();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String url = loadedUrl(((ViewGroup) root).getChildAt(i));
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }

    /** The access token the login cached. */
    public static String token() {
        try {
            return new JSONObject(SystemTools.readDataFile(AppDriver.app(), "cache_of_users")).getString("accessToken");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a server action directly (to put seed data back after a test); returns the answer. */
    public static String post(String action, String json, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.school-app.example/api/services/app/" + action).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
