/*
 * Splits a lesson's audio into timed segments and plays one segment at a time through a single
 * lazily created MediaPlayer. createVoiceFile turns the lesson's photo, audio and cut-point lists
 * into the flat voiceFiles list. play(position) loads that segment's audio, seeks to its start and
 * starts on seek completion. A runnable polls every 10 ms; when the position reaches the segment's
 * end time, it stops the player and calls onPlayEnd. onDestory releases the player and clears the
 * segments, lesson and listener.
 */
package com.mirerix.edu.ui.live.voiceplay;

import android.media.MediaPlayer;

import com.mirerix.edu.MyApplication;
import com.mirerix.edu.dataserver.result.lesson.LessonDetailResult;
import com.mirerix.edu.tools.Logger;

import java.util.ArrayList;
import java.util.List;

public class VoicePlayController {

    private MediaPlayer mMediaPlayer;
    private static final String TAG = "VoicePlayController";
    private static VoicePlayController instance;


    private List<VoiceFile> voiceFiles;

    public void setOnVoicePlayCompleteListener(OnVoicePlayCompleteListener onVoicePlayCompleteListener) {
        this.onVoicePlayCompleteListener = onVoicePlayCompleteListener;
    }

    private OnVoicePlayCompleteListener onVoicePlayCompleteListener;

    public static VoicePlayController getInstance() {
        if (instance == null) {
            instance = new VoicePlayController();
        }
        return instance;
    }

    /**
     * Resets every piece of state, including the pending poll, so the shared instance can load
     * another lesson.
     */
    public void onDestory() {
        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
            }

            if (voiceFiles != null) {
                voiceFiles.clear();
            }
            onVoicePlayCompleteListener = null;
            MyApplication.handler.removeCallbacks(runnable);
            mMediaPlayer = null;
            currPosition = 0;
            curLessonDetailResult = null;
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    private LessonDetailResult curLessonDetailResult;

    /**
     * Builds the segments afresh. The list is cleared first and stays empty unless
     * audio2PhotoNext, audioUrls and photoUrls are all non-empty. Times are in seconds. An
     * exception, such as fewer audio URLs than photos, stops the build and keeps the segments
     * added so far.
     */
    public void createVoiceFile(LessonDetailResult lessonDetailResult) {
        if (lessonDetailResult != null) {
            try {
                this.curLessonDetailResult = lessonDetailResult;
                if (voiceFiles == null) {
                    voiceFiles = new ArrayList<>();
                }
                voiceFiles.clear();
                List<List<Float>> audio2PhotoNext = lessonDetailResult.audio2PhotoNext;
                List<String> audioUrls = lessonDetailResult.audioUrls;
                List<String> photoUrls = lessonDetailResult.photoUrls;

                if (audio2PhotoNext != null && !audio2PhotoNext.isEmpty()) {
                    if (audioUrls != null && !audioUrls.isEmpty()) {

                        if (photoUrls != null && !photoUrls.isEmpty()) {
                            // With one photo, the first audio URL becomes a single segment that
                            // starts at 0 and has no end time set.
                            if (photoUrls.size() == 1) {
                                //只有一张图的情况
                                VoiceFile file = new VoiceFile();
                                file.setVoiceUrl(audioUrls.get(0));
                                file.setStartTime(0f);
                                voiceFiles.add(file);
                            } else {
                                // Photo i uses audioUrls.get(i) and audio2PhotoNext.get(i). Photos
                                // beyond the cut-point list are skipped. Segment indexes are flat
                                // across photos, so play's position counts every segment of every
                                // earlier photo.
                                for (int i = 0; i < photoUrls.size(); i++) {
                                    if (i >= audio2PhotoNext.size()) {
                                        break;
                                    }
                                    List<Float> floatItems = audio2PhotoNext.get(i);
                                    // A null or empty entry, or one holding a lone -1, is treated
                                    // as unsplit, so the photo's audio becomes one segment from 0.
                                    if (floatItems == null || floatItems.size() == 0 || (floatItems.size() == 1 && floatItems.get(0) == -1)) {
                                        VoiceFile file = new VoiceFile();
                                        file.setStartTime(0f);
                                        file.setVoiceUrl(audioUrls.get(i));
                                        voiceFiles.add(file);
                                    } else {
                                        // n cut points give n + 1 segments. For cut points [3.5,
                                        // 8.0] the segments are 0 to 3.5, 3.5 to 8.0, and from 8.0
                                        // with no end time set.
                                        int cp = floatItems.size() + 1;
                                        float lastStartTime = 0;
                                        for (int p = 0; p < cp; p++) {

                                            if (floatItems.size() == p) {
                                                VoiceFile file = new VoiceFile();
                                                file.setVoiceUrl(audioUrls.get(i));
                                                file.setStartTime(lastStartTime);
                                                voiceFiles.add(file);
                                            } else {
                                                VoiceFile file = new VoiceFile();
                                                file.setVoiceUrl(audioUrls.get(i));
                                                file.setStartTime(lastStartTime);
                                                file.setEndTime(floatItems.get(p));

                                                lastStartTime = floatItems.get(p);
                                                voiceFiles.add(file);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    }

    private int currPosition = 0;

    public void play(int position) {
        // Does nothing while there are no segments. currPosition records the index so the runnable
        // can look up that segment's end time. An index past the end falls back to the last
        // segment.
        if (voiceFiles != null && !voiceFiles.isEmpty()) {

            this.currPosition = position;

            try {
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                }
                mMediaPlayer.reset();

                VoiceFile voiceFile;
                if (voiceFiles.size() > position) {
                    voiceFile = voiceFiles.get(position);
                } else {
                    voiceFile = voiceFiles.get(voiceFiles.size() - 1);
                }

                String path = voiceFile.getVoiceLocalPathOrUrl();
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.prepare();
                // Converts seconds to milliseconds, so a start of 3.5 seeks to 3500 ms.
                int startTime = (int) (voiceFile.getStartTime() * 1000);
                mMediaPlayer.seekTo(startTime);

                mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        Logger.d(TAG, "onSeekComplete...");
                        // Starts only once the seek lands, so playback begins at the segment
                        // start.
                        mMediaPlayer.start();
                    }
                });
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        MyApplication.handler.removeCallbacks(runnable);
                        MyApplication.handler.postDelayed(runnable, 100);
                    }
                });
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Logger.e(TAG, "播放完成");
                        // Natural completion only stops polling. onPlayEnd is called only from the
                        // runnable, when an end time is reached.
                        MyApplication.handler.removeCallbacks(runnable);
                    }
                });
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    }

    /**
     * Pauses but leaves the poll running. The position holds still, so no end time is reached
     * while paused.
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
                if (mMediaPlayer != null) {
                    int currentPosition = mMediaPlayer.getCurrentPosition();
                    if (voiceFiles != null && !voiceFiles.isEmpty()) {
                        // Converts the end time from seconds to milliseconds. A value of 0 or less
                        // is never treated as reached, so polling continues until the file
                        // completes. For an end of 8.0, the player stops at the first poll that
                        // sees 8000 ms or later, within roughly one 10 ms poll.
                        int endTimeInt = (int) (voiceFiles.get(currPosition).getEndTime() * 1000);

                        if (endTimeInt > 0 && endTimeInt <= currentPosition) {
                            Logger.d(TAG, "end progress " + currentPosition + ",endTime: " + endTimeInt);

                            //到达停止节点了
                            mMediaPlayer.stop();
                            if (onVoicePlayCompleteListener != null) {
                                onVoicePlayCompleteListener.onPlayEnd();
                            }
                            // The chain ends here. The stopped player is reset by the next play
                            // call before it runs again.
                            MyApplication.handler.removeCallbacks(this);
                        } else {
                            MyApplication.handler.postDelayed(this, 10);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    };

    /**
     * Called only when a segment with a positive end time reaches that time, not when the file
     * finishes on its own.
     */
    public interface OnVoicePlayCompleteListener {
        void onPlayEnd();
    }
}
