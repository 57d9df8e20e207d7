package com.mirerix.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mirerix.edu.ui.activities.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Backend;

/**
 * Test helper: drives the app's screens the way the host and a user do. Starts the backend
 * replacement, opens screens, runs the main looper while background threads answer, and logs in
 * through the login screen.
 */
public final class AppDriver {
    public static final String TEACHER = "13800000001";
    public static final String TEACHER_PASSWORD = "teacher123";
    public static final String STUDENT = "13800000002";
    public static final String STUDENT_PASSWORD = "student123";

    private AppDriver() {
    }

    public static Application app() {
        Backend.start();
        return RuntimeEnvironment.getApplication();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        app();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the main looper and waits for background threads until the condition holds; false after about 15 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Waits for the next activity the app starts; null if none starts. */
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until the view shows the text. */
    public static boolean waitForText(View root, String text) {
        return waitFor(() -> texts(root).contains(text));
    }

    /** Logs in with phone and password on the login screen; returns the intent of the main screen it opens. */
    public static Intent login(String phone, String password) {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens started before the login are not its result
        }
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.tel_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return nextStarted();
    }

    /** The visible texts under a view, in order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The first view of the type under root, depth first; null if none. */
    public static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text view under root whose text is exactly text; null if none. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
