package com.mirerix.edu.ui.adapter;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirerix.edu.tools.MediaPlayUtils;

import java.util.Map;

/**
 * Plays a recorded clip ({"filePath": String, "elpased": long ms}) on the given playback views
 * through MediaPlayUtils. The constructor stores the clip and views in static fields, and the
 * static startPlay() plays whatever the last constructor stored.
 */
public class MaterUtil {
    private static Activity activity;
    private static Map<String, Object> map;
    private static SeekBar bar;
    private static TextView currentText;
    private static TextView lengthText;
    private static LinearLayout playBtn;
    private static LinearLayout nextBtn;

    public MaterUtil(Activity activity, Map<String, Object> map, SeekBar bar, TextView currentText, TextView lengthText,
                     LinearLayout playBtn, LinearLayout nextBtn) {
        MaterUtil.activity = activity;
        MaterUtil.map = map;
        MaterUtil.bar = bar;
        MaterUtil.currentText = currentText;
        MaterUtil.lengthText = lengthText;
        MaterUtil.playBtn = playBtn;
        MaterUtil.nextBtn = nextBtn;
    }

    /**
     * Plays the stored clip, or resumes it when it is the paused clip on the same views; next_btn
     * (shown while playing) pauses.
     */
    public static void startPlay() {
        MediaPlayUtils.startPlay(activity, map, bar, currentText, lengthText, playBtn, nextBtn);
    }
}
