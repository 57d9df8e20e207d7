package com.mirerix.edu.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.tools.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Records audio from the microphone into SystemConsts.SDCARK_PATH/recorder/<time>.m4a. Bound
 * (RecorderUtils calls startRecording/stopRecording through RecordingServiceBinderClient) or
 * started (starting records, stopping the service ends the recording). When a recording stops,
 * its path and length in ms are saved under "audio_path" and "elpased" in the SharedPreferences
 * named by SystemConsts.MEDIA_NAME at the time recording started.
 */
public class RecordingService extends Service {
    private static final String TAG = "RecordingService";

    private final IBinder binder = new RecordingServiceBinderClient();
    private MediaRecorder mRecorder;
    private String mFilePath;
    private String mPrefsName;
    private long mStartingTimeMillis;

    public class RecordingServiceBinderClient extends Binder {
        public RecordingService getService() {
            return RecordingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startRecording();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mRecorder != null) {
            stopRecording();
        }
        super.onDestroy();
    }

    /**
     * Starts a new recording; one that is still running is stopped and saved first.
     */
    public void startRecording() {
        if (mRecorder != null) {
            stopRecording();
        }
        File folder = new File(SystemConsts.SDCARK_PATH + "/recorder");
        folder.mkdirs();
        mFilePath = new File(folder, System.currentTimeMillis() + ".m4a").getAbsolutePath();
        mPrefsName = SystemConsts.MEDIA_NAME;
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);
        mRecorder.setOutputFile(mFilePath);
        try {
            mRecorder.prepare();
            mRecorder.start();
            mStartingTimeMillis = SystemClock.elapsedRealtime();
        } catch (IOException e) {
            Logger.e(TAG, e);
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Stops the running recording and saves its path and length. Does nothing when none runs.
     */
    public void stopRecording() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Logger.e(TAG, e);
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mRecorder.release();
        mRecorder = null;
        long elapsedMillis = SystemClock.elapsedRealtime() - mStartingTimeMillis;
        SharedPreferences.Editor editor = getSharedPreferences(mPrefsName, Context.MODE_PRIVATE).edit();
        editor.putString("audio_path", mFilePath);
        editor.putLong("elpased", elapsedMillis);
        editor.commit();
    }
}
