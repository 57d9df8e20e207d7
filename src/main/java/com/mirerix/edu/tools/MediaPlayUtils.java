package com.mirerix.edu.tools;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirerix.edu.R;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Plays back one recorded clip ({"filePath": String, "elpased": long ms}) on a playback panel: a
 * SeekBar, a current-time and a length TextView (mm:ss), a play button and a pause button (shown
 * instead of play while playing). One clip plays at a time; state is static. Starting the paused
 * clip again resumes it, starting another clip first stops the current one and resets its panel.
 */
public class MediaPlayUtils {
    private static MediaPlayer mMediaPlayer;
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static Activity mActivity;
    private static String mFilePath;
    private static SeekBar mSeekBar;
    private static TextView mCurrentText, mLengthText;
    private static View mPlayBtn, mPauseBtn;

    /**
     * Moves the SeekBar and the current time once a second while playing.
     */
    private static final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null) {
                int position = mMediaPlayer.getCurrentPosition();
                mSeekBar.setProgress(position);
                mCurrentText.setText(format(position));
                mHandler.postDelayed(mRunnable, 1000);
            }
        }
    };

    /**
     * Plays the clip on the recording panel, whose views are bar, current_progress_text_view,
     * file_length_text_view, play_btn and next_btn (the pause button).
     */
    public static void startPlay(Activity activity, View panel, Map<String, Object> obj) {
        startPlay(activity, obj, (SeekBar) panel.findViewById(R.id.bar),
                (TextView) panel.findViewById(R.id.current_progress_text_view),
                (TextView) panel.findViewById(R.id.file_length_text_view),
                panel.findViewById(R.id.play_btn), panel.findViewById(R.id.next_btn));
    }

    public static void startPlay(Activity activity, Map<String, Object> obj, SeekBar seekBar, TextView currentText,
                                 TextView lengthText, View playBtn, View pauseBtn) {
        String filePath = String.valueOf(obj.get("filePath"));
        if (mMediaPlayer != null && filePath.equals(mFilePath) && seekBar == mSeekBar) {
            resumePlaying();
            return;
        }
        stopPlaying(mActivity);
        mActivity = activity;
        mFilePath = filePath;
        mSeekBar = seekBar;
        mCurrentText = currentText;
        mLengthText = lengthText;
        mPlayBtn = playBtn;
        mPauseBtn = pauseBtn;
        mLengthText.setText(format(Long.parseLong(String.valueOf(obj.get("elpased")))));
        mPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlaying();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mMediaPlayer != null) {
                    mMediaPlayer.seekTo(progress);
                    mCurrentText.setText(format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(mFilePath);
            mMediaPlayer.prepare();
        } catch (IOException e) {
            Logger.e("MediaPlayUtils", e);
            mMediaPlayer.release();
            mMediaPlayer = null;
            showPlaying(false);
            SystemTools.Toast(activity, "文件读取失败.");
            return;
        }
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying(mActivity);
            }
        });
        mSeekBar.setMax(mMediaPlayer.getDuration());
        mSeekBar.setProgress(0);
        mCurrentText.setText(format(0));
        mMediaPlayer.start();
        showPlaying(true);
        mHandler.postDelayed(mRunnable, 1000);
        // Kept on while playing; pausePlaying and stopPlaying clear it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private static void pausePlaying() {
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        showPlaying(false);
        if (mActivity != null) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private static void resumePlaying() {
        mHandler.removeCallbacks(mRunnable);
        mMediaPlayer.start();
        showPlaying(true);
        mHandler.postDelayed(mRunnable, 1000);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Stops and frees the player and resets its panel (SeekBar and current time at the start, play
     * button shown). Does nothing when no clip is loaded.
     */
    public static void stopPlaying(Activity activity) {
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
        mSeekBar.setProgress(0);
        mCurrentText.setText(format(0));
        showPlaying(false);
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Stops playback and lets go of the panel and the activity.
     */
    public static void release() {
        stopPlaying(mActivity);
        mActivity = null;
        mFilePath = null;
        mSeekBar = null;
        mCurrentText = null;
        mLengthText = null;
        mPlayBtn = null;
        mPauseBtn = null;
    }

    private static void showPlaying(boolean playing) {
        mPlayBtn.setVisibility(playing ? View.GONE : View.VISIBLE);
        mPauseBtn.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * mm:ss, e.g. 75000 ms gives "01:15".
     */
    private static String format(long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes);
        return String.format("%02d:%02d", minutes, seconds);
    }
}
