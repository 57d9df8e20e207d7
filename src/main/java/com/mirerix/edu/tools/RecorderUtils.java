/*
 * Drives an audio recording panel by binding to RecordingService, keeping the panel's views in
 * static fields, and switching them between a recording state and a playback state. init must run
 * first, because it starts the binding and fills every view field that onRecord, startRecording
 * and stopRecording use. The binding completes asynchronously, so recordingservice stays null
 * until onServiceConnected runs; start or stop calls made before then only change the UI. Playback
 * reads the saved audio path and elapsed time from shared preferences and passes them to
 * MediaPlayUtils, and release undoes the binding and frees both players.
 */
package com.mirerix.edu.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirerix.edu.R;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.service.RecordingService;
import com.mirerix.edu.ui.live.voiceplay.SimpleAudioPlayController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RecorderUtils {
    private static boolean mStartRecording = true;
    /**
     * Reset to 0 each time recording stops; visible to the rest of the package.
     */
    static long timeWhenPaused;
    /**
     * Written only by the connection callbacks below, so it is null before the bind completes and
     * after a disconnect; start and stop check it for that reason.
     */
    private static RecordingService recordingservice;
    private static LinearLayout chor_show, play_show, mVideoLin, mPlayLin;
    private static ImageView start_btn, end_btn, play_btn, next_btn;
    private static TextView ok_btn, colse_btn;
    private static SeekBar bar;
    private static Chronometer mChronometerTime;

    /**
     * A single shared connection instance, so release can hand the same object to unbindService
     * that init passed to bindService.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Assumes the binder returned by RecordingService is its RecordingServiceBinderClient
            // type.
            recordingservice = ((RecordingService.RecordingServiceBinderClient) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recordingservice = null;
        }
    };

    /**
     * The given view must contain every id looked up below; findViewById returns null for a
     * missing id, and the listener calls that follow would then throw.
     */
    public static void init(final Activity activity, View view) {
        Intent intent = new Intent(activity, RecordingService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running; the service reference
        // arrives later through serviceConnection.
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        start_btn = (ImageView) view.findViewById(R.id.start_btn);
        end_btn = (ImageView) view.findViewById(R.id.end_btn);
        play_btn = (ImageView) view.findViewById(R.id.play_btn);
        ok_btn = (TextView) view.findViewById(R.id.ok_btn);
        colse_btn = (TextView) view.findViewById(R.id.colse_btn);
        chor_show = (LinearLayout) view.findViewById(R.id.chor_show);
        play_show = (LinearLayout) view.findViewById(R.id.play_show);
        bar = (SeekBar) view.findViewById(R.id.bar);
        next_btn = (ImageView) view.findViewById(R.id.next_btn);
        mVideoLin = (LinearLayout) view.findViewById(R.id.video_lin);
        mPlayLin = (LinearLayout) view.findViewById(R.id.play_lin);
        mChronometerTime = (Chronometer) view.findViewById(R.id.record_audio_chronometer_time);
        end_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording(activity);
            }
        });
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the "audio_path" and "elpased" keys from the SystemConsts.MEDIA_NAME
                // preferences, defaulting to an empty path and 0 ms.
                SharedPreferences preferences = activity.getSharedPreferences(SystemConsts.MEDIA_NAME, Context.MODE_PRIVATE);
                String filePath = preferences.getString("audio_path", "");
                long time = preferences.getLong("elpased", 0);
                // With no saved path, a toast is shown and the panel stays as it is.
                if (filePath != null && !"".equals(filePath)) {
                    // Swapping the play button for next_btn marks that playback has started.
                    play_btn.setVisibility(View.GONE);
                    next_btn.setVisibility(View.VISIBLE);
                    Map<String, Object> obj = new HashMap<>();
                    obj.put("filePath", filePath);
                    obj.put("elpased", time);
                    // The map carries the keys filePath and elpased; the panel view is passed too,
                    // so MediaPlayUtils works on the same layout.
                    MediaPlayUtils.startPlay(activity, view, obj);
                } else {
                    SystemTools.Toast(activity, "文件读取失败.");
                }
            }
        });
    }

    /**
     * The service is told first and then the UI is switched, even when the service is not yet
     * bound.
     */
    public static void startRecording(Activity activity) {
        if (recordingservice != null) {
            recordingservice.startRecording();
        }
        onRecord(true, activity);
    }

    public static void stopRecording(Activity activity) {
        if (recordingservice != null) {
            recordingservice.stopRecording();
        }
        // Audio already playing through the shared SimpleAudioPlayController is paused before the
        // panel switches to playback.
        if (SimpleAudioPlayController.getInstance().isPlaying()) {
            SimpleAudioPlayController.getInstance().onPause();
        }
        onRecord(false, activity);
        MediaPlayUtils.stopPlaying(activity);
    }

    /**
     * Meant for activity teardown: it undoes the binding from init and shuts down both the shared
     * controller and MediaPlayUtils.
     */
    public static void release(Activity activity) {
        if (activity != null && serviceConnection != null) {
            activity.unbindService(serviceConnection);
        }
        SimpleAudioPlayController.getInstance().onDestory();
        MediaPlayUtils.release();
    }

    /**
     * true switches to the recording state and false to the playback state; either way the static
     * view fields from init must be set.
     */
    public static void onRecord(boolean start, Activity activity) {
        if (start) {
            start_btn.setVisibility(View.GONE);
            end_btn.setVisibility(View.VISIBLE);
            // Close and confirm stay disabled while recording and are re-enabled in the stop
            // branch.
            colse_btn.setEnabled(false);
            ok_btn.setEnabled(false);
            // Without an SD card the buttons have already switched, but the timer is not started
            // and the screen is not kept on; only a toast is shown.
            if (SystemTools.hasSdcard()) {
                String sdcard = SystemConsts.SDCARK_PATH;
                File folder = new File(sdcard + "/recorder");
                // mkdir creates only the last directory, so the parent path from SystemConsts must
                // already exist.
                if (!folder.exists()) {
                    folder.mkdir();
                }
                // Setting the base to the current elapsed time makes the timer count up from
                // 00:00.
                mChronometerTime.setBase(SystemClock.elapsedRealtime());
                mChronometerTime.start();
                // Keeps the screen on during recording; the stop branch clears the same flag.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                Toast.makeText(activity, "SD卡不存在", Toast.LENGTH_LONG).show();
            }
        } else {
            // Hides all recording controls and shows both playback areas.
            start_btn.setVisibility(View.GONE);
            end_btn.setVisibility(View.GONE);
            chor_show.setVisibility(View.GONE);
            mVideoLin.setVisibility(View.GONE);
            play_show.setVisibility(View.VISIBLE);
            mPlayLin.setVisibility(View.VISIBLE);
            colse_btn.setEnabled(true);
            ok_btn.setEnabled(true);
            mChronometerTime.stop();
            timeWhenPaused = 0;
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
