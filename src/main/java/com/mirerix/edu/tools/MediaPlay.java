/*
 * Plays recordings through a single shared MediaPlayer, with all state held in static fields.
 * startPlay is the entry point, and each call toggles isPlaying. The first call creates and
 * prepares a player, and later calls pause it when it is playing and resume it when it is paused.
 * When playback finishes, a RecordPlayComplete event carrying the current file name is sent on the
 * application bus and the player is released, so the next startPlay begins a new session. The
 * window is kept on from start until completion, and mRunnable is posted once, one second after
 * each start or resume, and is removed on pause and stop.
 */
package com.mirerix.edu.tools;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.WindowManager;

import com.mirerix.edu.MyApplication;
import com.mirerix.edu.model.bus_evnets.RecordPlayComplete;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MediaPlay {

    /**
     * Null when idle; non-null means a session has started and not yet completed, possibly paused.
     */
    private static MediaPlayer mMediaPlayer;
    private static Handler mHandler = new Handler();
    /**
     * True while playing; the failure path and the completion path each flip it as well, so it
     * ends at false in both cases.
     */
    private static boolean isPlaying = false;
    private static String curPlayfileName;//正在播放的文件

    /**
     * One call toggles play, pause and resume based on isPlaying; fileName is used for playback
     * only when no player exists, and curPlayfileName takes it only then.
     */
    public static void startPlay(Activity activity, String fileName) {
        if (mMediaPlayer == null) {
            curPlayfileName = fileName;
        }
        onPlay(isPlaying, activity, fileName);
        isPlaying = !isPlaying;
    }

    /**
     * The parameter shadows the field and holds its value from before startPlay's toggle.
     */
    private static void onPlay(boolean isPlaying, Activity activity, String fileName) {
        if (!isPlaying) {//开始播放录音
            if (mMediaPlayer == null) {//即第一次播放
                startPlaying(activity, fileName);
            } else {//播放过程中暂停了，点击继续播放
                resumePlaying();
            }
        } else {
            pausePlaying();
        }
    }

    private static void startPlaying(Activity activity, String fileName) {
        mMediaPlayer = new MediaPlayer();
        try {
            // prepare() blocks until the source is ready; an IOException from setDataSource or
            // prepare takes the catch branch.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(fileName);
            mMediaPlayer.prepare();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // Releasing and nulling the player lets the next startPlay try a fresh start.
            mMediaPlayer.release();
            mMediaPlayer = null;
            // Flipped here so the toggle in startPlay leaves the state at not playing.
            isPlaying = !isPlaying;
            return;
        }

        //播放结束：发送通知并停止播放
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Sends the name set when this player was created, even if later calls passed
                // other names.
                MyApplication.getInstance().bus().send(new RecordPlayComplete(curPlayfileName));
                stopPlaying(activity);
            }
        });
        // Posts mRunnable once after one second; the runnable does not repost itself.
        updateSeekBar();
        // Keeps the screen on during playback; stopPlaying clears the flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void pausePlaying() {
        // Cancels any pending mRunnable so it does not run while paused.
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    private static void resumePlaying() {
        mHandler.removeCallbacks(mRunnable);
        // Reached only when a player exists, because onPlay calls it only in that case.
        mMediaPlayer.start();
        updateSeekBar();
    }

    private static void stopPlaying(Activity activity) {
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            // Turns isPlaying from true back to false, so the next startPlay creates a new player
            // instead of pausing.
            isPlaying = !isPlaying;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    private static Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null) {

                int mCurrentPosition = mMediaPlayer.getCurrentPosition();

                // Splits the position into minutes and remaining seconds, e.g. 125000 ms gives
                // minute 2 and second 5.
                int minute = (int) TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition);
                int second = (int) (TimeUnit.MILLISECONDS.toSeconds(mCurrentPosition) - TimeUnit.MINUTES.toSeconds(minute));
            }
        }
    };

    private static void updateSeekBar() {
        mHandler.postDelayed(mRunnable, 1000);
    }

}
