/*
 * Keeps one lazily created MediaPlayer that plays a single audio URL, or its cached local copy,
 * from a start offset, and reports duration, position and end to one registered listener.
 * playNetUrl resets the player and prepares it synchronously, then seeks to the offset and starts
 * playback only when the seek completes. A handler runnable reports the position every 100 ms.
 * onDestory releases the player and drops the listener, and the next playNetUrl builds a fresh
 * player.
 */
package com.mirerix.edu.ui.live.voiceplay;

import android.media.MediaPlayer;

import com.mirerix.edu.MyApplication;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.tools.MediaCacheUtil;

public class SimpleAudioPlayController {

    private MediaPlayer mMediaPlayer;
    private static final String TAG = "SimpleAudioPlayController";
    private static SimpleAudioPlayController instance;


    public void setOnAudioPlayCompleteListener(SimpleAudioPlayController.onAudioPlayCompleteListener onAudioPlayCompleteListener) {
        this.onAudioPlayCompleteListener = onAudioPlayCompleteListener;
    }

    private onAudioPlayCompleteListener onAudioPlayCompleteListener;

    /**
     * Lazily creates the single shared instance. All callers share its player and listener, so a
     * later setter replaces an earlier listener.
     */
    public static SimpleAudioPlayController getInstance() {
        if (instance == null) {
            instance = new SimpleAudioPlayController();
        }
        return instance;
    }

    public void onDestory() {
        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
            }

            onAudioPlayCompleteListener = null;
            // Clearing the field makes the progress runnable stop rescheduling on its next tick,
            // since it reposts only while a player exists.
            mMediaPlayer = null;
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void playNetUrl(String netUrl) {
        playNetUrl(netUrl, 0);
    }

    /**
     * seekSeconds is in seconds and is converted to milliseconds for seekTo, so 90 seeks to 90000
     * ms. A null or empty URL is ignored, and any failure during setup is only logged.
     */
    public void playNetUrl(String netUrl, long seekSeconds) {
        if (netUrl == null || netUrl.isEmpty()) return;
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            // Reset returns a reused player to the idle state so a new data source can be set.
            mMediaPlayer.reset();
            String path = MediaCacheUtil.getLocalPathOrUrl(netUrl);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            mMediaPlayer.seekTo((int) (seekSeconds * 1000));
            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    Logger.d(TAG, "onSeekComplete...");
                    // Playback starts here rather than right after seekTo, so the audio begins at
                    // the requested offset.
                    mMediaPlayer.start();
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (onAudioPlayCompleteListener != null) {
                        onAudioPlayCompleteListener.onPre(mediaPlayer.getDuration());
                    }
                    MyApplication.handler.removeCallbacks(runnable);
                    MyApplication.handler.postDelayed(runnable, 100);
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Logger.e(TAG, "播放完成");
                    MyApplication.handler.removeCallbacks(runnable);

                    if (onAudioPlayCompleteListener != null) {
                        onAudioPlayCompleteListener.onPlayEnd();
                    }
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Pauses without removing the runnable, so progress keeps being reported at the paused
     * position.
     */
    public void onPause() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The chain ends on its own once the player is null or an exception is caught,
                // because neither path reposts.
                if (mMediaPlayer != null) {
                    int currentPosition = mMediaPlayer.getCurrentPosition();

                    if (onAudioPlayCompleteListener != null) {
                        onAudioPlayCompleteListener.onProgress(currentPosition);
                    }

                    MyApplication.handler.postDelayed(this, 100);
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    };

    public interface onAudioPlayCompleteListener {
        void onPlayEnd();

        void onPre(long duration);

        void onProgress(long position);
    }
}
