package com.mirerix.edu.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.mirerix.edu.service.RecordingService;

/**
 * Starts and stops RecordingService; the service saves the recording's path under "audio_path"
 * in the SharedPreferences named SystemConsts.MEDIA_NAME.
 */
public class MediaUtils {

    public static void onRecord(boolean start, Activity activity) {
        Intent intent = new Intent(activity, RecordingService.class);
        if (start) {
            activity.startService(intent);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.stopService(intent);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
