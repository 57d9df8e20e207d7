package com.mirerix.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mirerix.edu.ui.activities.AdverActivity;
import com.mirerix.edu.ui.activities.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.Backend;

/**
 * The start: does the host's part. Starts the backend replacement, launches the manifest's
 * MAIN/LAUNCHER activity with the manifest's Application, lets its timers run, follows each
 * activity it starts and prints each screen, paging through intro pages as a user would, until it
 * rests on a screen that waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

    @Test
    public void startRestsOnTheLoginScreen() throws Exception {
        Activity resting = start();
        assertEquals("com.mirerix.edu.ui.activities.LoginActivity", resting.getClass().getName());
        // The ad's link reaches the login screen, which caches it for the next start's ad.
        assertEquals("http://api.school-app.example/pages/ad.html", resting.getIntent().getStringExtra("targetUrl"));
    }

    @Test
    public void skippingTheAdBeforeItLoadsOpensTheIntroOnce() {
        // The skip is tapped as soon as the screen is there, before the ad request has answered.
        AdverActivity ad = Robolectric.buildActivity(AdverActivity.class, new Intent(AppDriver.app(), AdverActivity.class)).create().get();
        ad.findViewById(R.id.tg_btn).performClick();
        assertEquals(GuideActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        // The ad arrives after the skip; no countdown may start and open the intro a second time.
        long end = System.currentTimeMillis() + 8000;
        Intent[] again = new Intent[1];
        AppDriver.waitFor(() -> (again[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null || System.currentTimeMillis() > end);
        assertNull(again[0]);
    }

    static Activity start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (true) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            Intent next = settle(app);
            System.out.println("Screen: " + type.getSimpleName() + " " + AppDriver.texts(activity));
            ViewPager pager = AppDriver.find(activity.getWindow().getDecorView(), ViewPager.class);
            // Intro pages: a user swipes to the last page, then taps the button it shows.
            while (next == null && pager != null && pager.getAdapter() != null
                    && pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                settle(app);
                System.out.println("  page " + (pager.getCurrentItem() + 1) + " " + AppDriver.texts(pager));
                if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                    View start = activity.findViewById(R.id.start_btn);
                    if (start != null && start.isShown()) {
                        start.performClick();
                        next = settle(app);
                    }
                }
            }
            if (next == null) {
                System.out.println("Resting on " + type.getSimpleName());
                return activity;
            }
            intent = next;
        }
    }

    /** Runs the main looper's timers and waits for background work until an activity starts or 8 s pass. */
    private static Intent settle(Application app) throws InterruptedException {
        for (int i = 0; i < 80; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

}
