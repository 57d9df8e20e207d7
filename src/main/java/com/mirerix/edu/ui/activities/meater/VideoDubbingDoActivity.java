/*
 * Runs a line-by-line dubbing exercise: it fetches a lesson, shows its first subtitle set in a
 * DubbingItemAdapter, plays the lesson video from a local cache or a stream, records the learner's
 * voice for each subtitle span, and mixes every recording with the video through FFmpeg before
 * opening a preview screen. A 100 ms RxJava timer calls timeTick, which moves the shared
 * dubbingStatus through looping, waiting, recording and playback. The adapter's current index ties
 * recording files, SoundPool ids and subtitle timings together. Setup waits for recording and
 * storage permissions.
 */
package com.mirerix.edu.ui.activities.meater;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.lesson.LessonDetailResult;
import com.mirerix.edu.tools.Encryption;
import com.mirerix.edu.tools.FileHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.DubbingItemAdapter;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.xiao.nicevideoplayer.Clarity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.utils.HttpLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Screen state is held in fields shared between the main thread, the io-thread timer, download
 * callbacks and the FFmpeg worker thread, so UI work from those threads is posted with
 * runOnUiThread.
 */
public class VideoDubbingDoActivity extends BaseActivity {
    @Override
    public int getLayoutId() {

        // The layout must contain the nice_video_player and recycler_view ids bound by @ViewInject
        // below.
        return R.layout.video_dubbing_do;
    }

    @ViewInject(R.id.nice_video_player)
    private NiceVideoPlayer mNiceVideoPlayer;
    /**
     * Created in initView and disabled until playVideo gives it a source; loadedData later sets
     * its title and cover image.
     */
    TxVideoPlayerController controller;

    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;

    /**
     * 请求码
     */
    int RECORD_AUDIO = 1;
    /**
     * 音频录制对象
     */
    MediaRecorder mMediaRecorder;
    /**
     * 音频配音输出路径
     */
    String filePath;


    /**
     * States read by timeTick every 100 ms; the listener methods set PlayOri and WaitDubbing,
     * timeTick moves WaitDubbing to DoDubbing, and playDubbing sets PlayDubbing.
     */
    enum DubbingStatus {
        /**
         * 1、播放原音
         */
        PlayOri,
        /**
         * 2、等待配音
         */
        WaitDubbing,
        /**
         * 3、配音中
         */
        DoDubbing,
        /**
         * 4、播放配音
         */
        PlayDubbing
    }

    /**
     * Starts in PlayOri, so a freshly started video loops the current span until a dubbing button
     * is pressed.
     */
    DubbingStatus dubbingStatus = DubbingStatus.PlayOri;

    /**
     * Created only in loadedData, so timeTick, startRecord and composeDubbingAudio rely on the
     * lesson having loaded first.
     */
    DubbingItemAdapter adapter;

    /**
     * 原音量
     */
    int lastVolume = 50;

    /**
     * 视频播放地址
     */
    String fileVideoPath;

    /**
     * 背景音乐播放地址
     */
    String fileVideoBackPath;

    private long lessonId = 1;

    private String homeWorkId = "";
    LessonDetailResult lessonDetail;

    /**
     * The keys written here must match the ones onCreate reads back, for example newBundle(7,
     * "hw1") yields lessonId 7 and homeWorkId "hw1".
     */
    public static Bundle newBundle(long lessonId, String homeWorkId) {

        Bundle bundle = new Bundle();
        bundle.putLong("lessonId", lessonId);
        bundle.putString("homeWorkId", homeWorkId);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Expects extras built by newBundle; a missing homeWorkId reads as null.
        Bundle data = getIntent().getExtras();
        lessonId = data.getLong("lessonId");
        homeWorkId = data.getString("homeWorkId");

        //获取权限
        if (hasRecordPermission())//判断是否拥有录音、写文件的权限
        {
            //初始化布局控件
            initView();
            initData();

        }
    }


    private boolean hasRecordPermission() {
        // All three permissions must be granted; if any one is missing, all three are requested
        // together under the RECORD_AUDIO code and false is returned.
        int permissionRecordAudio = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int permissionReadFile = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWriteFile = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionRecordAudio != PackageManager.PERMISSION_GRANTED
                || permissionReadFile != PackageManager.PERMISSION_GRANTED
                || permissionWriteFile != PackageManager.PERMISSION_GRANTED) {
            //没有权限，向用户请求权限
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, RECORD_AUDIO);
            return false;

        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 如果请求被取消按钮，则数组长度为0
        if (requestCode == RECORD_AUDIO) {
            // Only the first entry, the record-audio grant, decides whether setup runs; a
            // cancelled request gives an empty array and closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //开启权限后，初始化布局控件
                initView();
                initData();

            } else {
                finish();
                showTip("开启权限后才能进行录音！");

            }

            return;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    public void initView() {
        // Selects the IJK backend of NiceVideoPlayer before the controller is attached.
        mNiceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK); // IjkPlayer
        controller = new TxVideoPlayerController(this);
        Glide.with(this)
                .load(R.drawable.tp)
                .into(controller.imageView());
        mNiceVideoPlayer.setController(controller);
        controller.setEnabled(false);
        // The recorder gets its source, format and encoder here, ahead of the first startRecord.
        initMediaRecord();
    }


    public String getCacheFileName(String key) {
        // The remote URL is turned into a file-name key with Encryption.encrypByMD5; the same key
        // names the downloaded file and its preference entry.
        String cacheKey = Encryption.encrypByMD5(key);
        return cacheKey;
    }

    private void cacheFilePath(String key, String filePath) {
        // Maps a cache key to an absolute downloaded path in the private "data" preferences; apply
        // writes asynchronously.
        SharedPreferences.Editor sp = getSharedPreferences("data", MODE_PRIVATE).edit();
        // 取得用于存储的key
        String name = "video_cachepath_" + key;
        sp.putString(name, filePath);
        // 保存数据
        sp.apply();
    }

    private String getFilePath(String key) {
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        // 取得用于读取的key
        String name = "video_cachepath_" + key;
        // Returns null when the key was never stored; callers also check that the file still
        // exists.
        String currentcacheFilePath = sp.getString(name, null);
        return currentcacheFilePath;
    }

    /**
     * 加载网络数据
     */

    public void loadedData(LessonDetailResult result) {
        lessonDetail = result;
        // Uses only the first subtitle list. Each line's text is appended with a trailing comma,
        // so "Hi" and "Bye" give enResult "Hi,Bye,".
        List<LessonDetailResult.SubtitlesBean> datas = this.lessonDetail.subtitles.get(0);
        if (datas != null && !datas.isEmpty()) {
            for (LessonDetailResult.SubtitlesBean item : datas) {
                enResult += item.orgText + ",";
                zhResult += item.transText + ",";


            }

        }
        adapter = new DubbingItemAdapter(this, datas);
        adapter.setDubbingItemListener(listener);
        mRecyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // The pool is sized to one stream per subtitle line and plays on the music stream.
        soundPool = new SoundPool(adapter.getItemCount(), android.media.AudioManager.STREAM_MUSIC, 5);

        controller.setTitle(lessonDetail.title);
        Glide.with(this)
                .load(lessonDetail.photoCoverUrl)
                .into(controller.imageView());
        String videoUrl = "";
        if (lessonDetail.videoUrls.size() > 0) {
            videoUrl = lessonDetail.videoUrls.get(0);
        }

        String audioUrl = "";
        if (lessonDetail.audioUrls.size() > 0) {
            audioUrl = lessonDetail.audioUrls.get(0);
        }
        String tmpPath = MyApplication.getInstance().getVideoCacheDir();

        // The background audio key is the video key plus "mp3", so both cache entries derive from
        // the video URL alone.
        String videoKey = getCacheFileName(videoUrl);
        String audiocacheKey = videoKey + "mp3";
        // 文件绝对路径
        String fullNamevideo = getFilePath(videoKey);
        String fullNamebackM = getFilePath(audiocacheKey);
        //优先本地缓存获取
        if (fullNamevideo != null && FileHelper.isFileExist(new File(fullNamevideo))) {

            fileVideoPath = fullNamevideo;
            playVideo(fullNamevideo);
        } else {
            //播放网络资料
            playVideo(videoUrl);

            //下载文件
            EasyHttp.downLoad(videoUrl)
                    .savePath(tmpPath)
                    .saveName(videoKey)
                    .cacheKey(videoKey)
                    .execute(new DownloadProgressCallBack<String>() {
                        @Override
                        public void update(long bytesRead, long contentLength, boolean done) {
                            // Percent of bytes received, for example 512 of 2048 bytes gives 25;
                            // it is only logged.
                            int progress = (int) (bytesRead * 100 / contentLength);
                            HttpLog.e(progress + "% ");

                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(String filePath) {
                            // The path is stored before being published, so the next visit plays
                            // the local copy.
                            cacheFilePath(videoKey, filePath);
                            loadedVideoFile(filePath);
                        }

                        @Override
                        public void onError(ApiException e) {
                            // On download failure fileVideoPath stays null and composition stays
                            // blocked.
                            SystemTools.Toast(VideoDubbingDoActivity.this, "素材下载失败，请返回后重试");
                        }

                    });

        }
        if (audioUrl != null) {
            // A cached background track is reused; otherwise it downloads, and on error the path
            // stays null.
            if (fullNamebackM != null && FileHelper.isFileExist(new File(fullNamebackM))) {

                fileVideoBackPath = fullNamebackM;

            } else {

                //下载文件
                EasyHttp.downLoad(audioUrl)
                        .savePath(tmpPath)
                        .saveName(audiocacheKey)
                        .cacheKey(audiocacheKey)
                        .execute(new DownloadProgressCallBack<String>() {
                            @Override
                            public void update(long bytesRead, long contentLength, boolean done) {

                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete(String filePath) {
                                cacheFilePath(audiocacheKey, filePath);
                                fileVideoBackPath = filePath;
                            }

                            @Override
                            public void onError(ApiException e) {

                            }

                        });
            }
        }

    }

    public void playVideo(String videoFile) {
        // A volume under 2 is treated as muted, left over from dubbing; it is restored to
        // lastVolume, or to 50 when lastVolume is 0 or less.
        if (mNiceVideoPlayer.getVolume() < 2) {
            mNiceVideoPlayer.setVolume(lastVolume <= 0 ? 50 : lastVolume);

        }


        // Every clarity entry points at the same source, and index 0 is selected.
        List<Clarity> clarities = new ArrayList<>();
        clarities.add(new Clarity("标清", "270P", videoFile));
        clarities.add(new Clarity("标清", "480P", videoFile));
        clarities.add(new Clarity("超清", "720P", videoFile));
        clarities.add(new Clarity("蓝光", "1080P", videoFile));
        controller.setClarity(clarities, 0);
        controller.setEnabled(true);
        mNiceVideoPlayer.start();
        // Starts the 100 ms timer that drives timeTick.
        startTime();

    }

    /**
     * 视频加载完成
     */
    public void loadedVideoFile(String filePath) {
        fileVideoPath = filePath;
    }

    /**
     * Runs on the timer's io thread, so adapter calls go through runOnUiThread. Each branch
     * compares the playback position with the current line's in and out times; for example, with
     * in 2000 and out 5000, PlayOri seeks back to 2000 once the position passes 5000.
     */
    void timeTick() {

        LessonDetailResult.SubtitlesBean curSubtitleBean = adapter.getCurSubtitleBean();
        if (mNiceVideoPlayer.isPlaying()) {
            switch (dubbingStatus) {
                case PlayOri:
                    if (mNiceVideoPlayer.getCurrentPosition() > curSubtitleBean.getOutTime()) {
                        runOnUiThread(() -> adapter.setPlayCurDubbing(false));
                        mNiceVideoPlayer.seekTo(curSubtitleBean.getInTime());
                    }
                    break;
                // Recording begins only when playback crosses the in time, so the seek in
                // OnDubbingClick lands before recording starts.
                case WaitDubbing:
                    if (mNiceVideoPlayer.getCurrentPosition() > curSubtitleBean.getOutTime()) {
                        runOnUiThread(() -> adapter.setPlayCurDubbing(false));
                        mNiceVideoPlayer.seekTo(curSubtitleBean.getInTime());
                    } else {

                        if (mNiceVideoPlayer.getCurrentPosition() > curSubtitleBean.getInTime()) {

                            dubbingStatus = DubbingStatus.DoDubbing;

                            //开始配音
                            startRecord();
                            runOnUiThread(() -> adapter.startRecord());
                        }
                    }
                    break;
                // At the out time playback pauses and the volume comes back before stopRecord runs
                // on the UI thread; inside the span the adapter follows the position for
                // highlighting.
                case DoDubbing:
                    if (mNiceVideoPlayer.getCurrentPosition() > curSubtitleBean.getOutTime()) {
                        runOnUiThread(() -> adapter.setPlayCurDubbing(false));
                        //禁止视频播放
                        mNiceVideoPlayer.pause();
                        //视频音恢复
                        mNiceVideoPlayer.setVolume(lastVolume);
                        SystemTools.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                stopRecord();
                            }
                        });

                    } else {
                        runOnUiThread(() -> {
                            adapter.setCurSubtitlePosition(mNiceVideoPlayer.getCurrentPosition());
                        });
                    }

                    break;
                // Plays the recorded clip against the muted video and pauses at the out time.
                case PlayDubbing:
                    if (mNiceVideoPlayer.getCurrentPosition() > curSubtitleBean.getOutTime()) {
                        runOnUiThread(() -> adapter.setPlayCurDubbing(false));

                        mNiceVideoPlayer.pause();

                    } else {
                        runOnUiThread(() -> {
                            adapter.setCurSubtitlePosition(mNiceVideoPlayer.getCurrentPosition());
                        });
                    }
                    break;
            }

        }
    }

    DubbingItemAdapter.DubbingItemListener listener = new DubbingItemAdapter.DubbingItemListener() {

        // A second press while the line is progressing pauses both the video and the SoundPool
        // stream; failures there are ignored.
        @Override
        public void OnPlayDubbingClick(LessonDetailResult.SubtitlesBean bean) {
            if (bean.isProgressing) {

                try {
                    if (mNiceVideoPlayer.isPlaying()) {
                        mNiceVideoPlayer.pause();

                    }
                    if (soundPool != null) {
                        soundPool.pause(voiceStreemId);
                    }
                } catch (Exception e) {

                }


            } else {
                playCurDubbing();
            }


        }

        @Override
        public void OnPlayOriginClick(LessonDetailResult.SubtitlesBean bean) {
            //播放原版字幕
            mNiceVideoPlayer.setVolume(50);
            mNiceVideoPlayer.seekTo(bean.getInTime());

            if (!mNiceVideoPlayer.isPlaying()) {
                mNiceVideoPlayer.restart();
            }
            dubbingStatus = DubbingStatus.PlayOri;
        }

        @Override
        public void OnDubbingClick(LessonDetailResult.SubtitlesBean bean) {
            //录制声音
            mNiceVideoPlayer.seekTo(bean.getInTime());
            // The current volume is saved before muting so timeTick can restore it when the span
            // ends.
            lastVolume = mNiceVideoPlayer.getVolume();
            mNiceVideoPlayer.setVolume(0);
            dubbingStatus = DubbingStatus.WaitDubbing;

            if (!mNiceVideoPlayer.isPlaying()) {
                mNiceVideoPlayer.restart();
            }
        }

    };

    /**
     * 配音音乐播放对象
     */
    private SoundPool soundPool;
    /**
     * 配音音乐播放对象流ID
     */
    private int voiceStreemId;


    /**
     * 播放当前配音
     */
    public void playCurDubbing() {

        if (mNiceVideoPlayer.getVolume() < 2) {
            mNiceVideoPlayer.setVolume(lastVolume <= 0 ? 50 : lastVolume);

        }
        // Does nothing until the current line has a recording path in the adapter.
        if (!TextUtils.isEmpty(adapter.getAudioRecordTempFilePath(adapter.getCurIdx()))) {

            mNiceVideoPlayer.seekTo(adapter.getCurSubtitleBean().getInTime());
            // Mutes the video from the line's in time so only the recorded clip is heard over it.
            lastVolume = mNiceVideoPlayer.getVolume();
            mNiceVideoPlayer.setVolume(0);

            if (!mNiceVideoPlayer.isPlaying()) {
                mNiceVideoPlayer.restart();
            }

            //播放配音
            playDubbing(adapter.getCurIdx());
        }
    }

    /**
     * 播放配音
     */
    public void playDubbing(int idx) {
        try {

            String filePath = adapter.getAudioRecordTempFilePath(idx);
            // The clip plays from the load-complete callback, since a sound cannot play before
            // SoundPool has decoded it.
            int soundId = soundPool.load(filePath, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    voiceStreemId = soundPool.play(soundId, 1, 1, 1, 0, 1);//播放音频
                }
            });
            dubbingStatus = DubbingStatus.PlayDubbing;
            adapter.setPlayCurDubbing(true);
        } catch (Exception ex) {

        }
    }

    /**
     * 初始化录音对象
     */
    private void initMediaRecord() {
        // Source, format and encoder are set in this order, as MediaRecorder requires, and must be
        // set again after every reset.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

    }

    /**
     * 开始录音
     */
    public void startRecord() {
        if (hasRecordPermission()) {
            if (mMediaRecorder != null) {
                adapter.setRecording(true);
                try {
                    if (mMediaRecorder != null) {
                        // reset returns the recorder to its initial state, so the configuration is
                        // applied again before the output file is set.
                        mMediaRecorder.reset();// 设置恢复到初始化状态，可以重新设置Audio
                    }
                    initMediaRecord();
                    String fileName = adapter.getCurIdx() + ".m4a";
                    filePath = getCacheDir() + "/" + fileName;
                    mMediaRecorder.setOutputFile(filePath);

                    mMediaRecorder.prepare();// 准备录音
                    mMediaRecorder.start();// 开始录音
                } catch (IllegalStateException | IOException e) {
                    Logger.getGlobal().info("call startAmr(File mRecAudioFile) failed!" + e.getMessage());
                }
            }
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // stop throws a RuntimeException when no valid audio was captured, which leads to the
        // catch branch.
        adapter.setRecording(false);
        try {

            //立即释放资源
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();// 停止刻录
                mMediaRecorder.reset();// 重置录音对象
            }
            // The previous take's SoundPool sample for this line is unloaded before the new file
            // is loaded, so one sample is kept per line.
            int oldId = adapter.getAudioRecordIdInSoundPool(adapter.getCurIdx());
            if (oldId > 0) {
                soundPool.unload(oldId);
            }

            int newId = soundPool.load(filePath, 1);

            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Once loaded, the path and sample id are registered in the adapter and the
                    // new take plays back at once.
                    adapter.setAudioRecordFor(adapter.getCurIdx(), filePath, newId);
                    playCurDubbing();
                }
            });


        } catch (RuntimeException e) {
            Logger.getGlobal().info(e.getMessage());
            // After a failure the recorder is released and rebuilt, and the partial file is
            // deleted so the line counts as unrecorded.
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            initMediaRecord();

            //出错则删除文件
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }


    public void initData() {


        //获取文章详情
        EasyHttp.get("/api/services/app/Lesson/Get")
                .headers("Authorization", "Bearer " + accessToken)
                .params("Id", "" + lessonId)
                .execute(new CallBackProxy<MyApiResult<LessonDetailResult>, LessonDetailResult>(new MyCallBack<LessonDetailResult>() {
                    @Override
                    public void onError(ApiException e, MyApiResult data) {
                        Logger.getGlobal().info(e.getDisplayMessage());
                    }


                    @Override
                    public void onSuccess(LessonDetailResult result) {
                        loadedData(result);

                    }

                }) {
                });


    }


    /**
     * Recording paths gathered by composeDubbingAudio in line order and passed on to the preview
     * screen.
     */
    List<String> audioList = new ArrayList<>();

    /**
     * 合成配音音频
     */
    String composeDubbingAudio() {
        // Runs on composeVideo's worker thread, and FFmpeg.execute blocks until the command ends.
        // Each recorded line becomes one input, delayed by its in time in milliseconds on both
        // channels, then all are mixed.
        audioList.clear();
        String out = MyApplication.getInstance().getVideoCacheDir() + "tmp_audio.mp3";
        //f1.mp3 -i f2.mp3 -filter_complex "[0]adelay=0|0[s0];[1]adelay=5000|5000[s1];[s0][s1]amix=2[mixout]"
        String cmd = "-y ";
        String filter = " -filter_complex \"";
        String key = " ";
        int idx = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            String curAudioPath = adapter.getAudioRecordTempFilePath(i);
            // Lines without a recording are skipped here, but the size check below then rejects
            // the whole mix.
            if (curAudioPath == null) {//没发生录音则略过
                continue;
            }
            cmd += " -i " + curAudioPath;

            // The delay uses the line's in time, so a take recorded from 5000 ms is placed at 5000
            // ms in the mix.
            filter += "[" + idx + "]adelay=" + adapter.getSubtitleBean(i).getInTime() + "|" + adapter.getSubtitleBean(i).getInTime() + "[s" + idx + "];";
            key += "[s" + idx + "]";
            idx++;
            audioList.add(curAudioPath);
        }

        // Every line must have a recording; otherwise a dialog is shown with the handler and null
        // tells the caller to stop.
        if (audioList.size() != adapter.getItemCount()) {
            runOnUiThread(() -> SystemDialog.showSoundDialog(this, handler, ""));
            return null;
        }
        // amix takes the number of inputs, for example three recordings give amix=3 over
        // [s0][s1][s2].
        cmd = cmd + filter + key + "amix=" + idx + "[mixout]\"";
        cmd += " -map [mixout]";
        cmd += " " + out;
        int rc = FFmpeg.execute(cmd);
        if (rc == Config.RETURN_CODE_SUCCESS) {
            Logger.getGlobal().info("Command execution completed successfully.");
            return out;

        } else if (rc == Config.RETURN_CODE_CANCEL) {
            Logger.getGlobal().info("Command execution cancelled by user.");
            runOnUiThread(() -> SystemTools.Toast(this, "合成配音音频失败：255!请重试！"));

        } else {
            Logger.getGlobal().info(String.format("Command execution failed with rc=%d and the output below.", rc));
            Config.printLastCommandOutput(Log.INFO);
            runOnUiThread(() -> SystemTools.Toast(this, "合成配音音频失败！请重试！"));
        }
        return null;
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                if (dlg != null) {
                    dlg.dismiss();
                }
                SystemTools.Toast(VideoDubbingDoActivity.this, msg.obj + "");
            }
        }

    };


    /**
     * Progress dialog shown during composition; it is cleared to null after dismissal so later
     * paths do not dismiss it twice.
     */
    private AlertDialog dlg = null;

    /**
     * 合成视频
     */
    void composeVideo() {
        // The dialog is shown on the main thread, and the FFmpeg work runs on a new thread to keep
        // the UI responsive.
        dlg = SystemDialog.initDownloadProcessBar(this, "正在合成...");
        new Thread(() -> {
        String audioFile = composeDubbingAudio();
        if (audioFile == null) {
            runOnUiThread(() -> {
            if (dlg != null) {
                dlg.dismiss();
                dlg = null;
            }
            });
            return;
        }
        String outPath = MyApplication.getInstance().getVideoCacheDir() + "tmp.mp4";
        String cmd = "-y  -i " + audioFile;
        String filter = " -filter_complex \"";
        String key = " ";
        int idx = 0;
        filter += "[" + idx + "]adelay=0|0[a" + idx + "];";
        // volume=4 multiplies the dubbing track's amplitude by four before it is mixed with the
        // background.
        filter += "[a" + idx + "]volume=4[s" + idx + "];";
        key += "[s" + idx + "]";
        idx++;
        if (fileVideoBackPath != null) {
            cmd += " -i " + fileVideoBackPath;
            filter += "[" + idx + "]adelay=0|0[s" + idx + "];";
            key += "[s" + idx + "]";
            idx++;
        }
        // Input order here is dubbing audio, then the background track if present, then the video
        // file. "-map idx:v" takes the video stream of the last input, which is the video file.
        // "amix=idx" mixes the boosted dubbing [s0] and, if present, background [s1] into [mixout].
        cmd = cmd + " -i " + fileVideoPath + filter + key + "amix=" + idx + "[mixout]\"";
        cmd += " -map " + idx + ":v";
        cmd += " -map [mixout]";
        // -c:v copy keeps the video stream as it is and encodes only the mixed audio, and -y
        // overwrites an earlier tmp.mp4.
        cmd += " -c:v copy";
        cmd += " " + outPath;
        int rc = FFmpeg.execute(cmd);
        runOnUiThread(() -> {

        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
        }
        if (rc == Config.RETURN_CODE_SUCCESS) {
            Logger.getGlobal().info("Command execution completed successfully.");
            // The preview receives the output paths, per-line recordings, subtitle texts and saved
            // volume, and is opened with request code 10.
            Map<String, Object> datas = new HashMap<>();
            datas.put("lessonId", lessonId);
            datas.put("dubbingVideoTmpPath", outPath);
            datas.put("dubbingAudioPath", audioFile);
            datas.put("audioList", audioList);
            datas.put("homeWorkId", homeWorkId);
            datas.put("zhResult", zhResult);
            datas.put("enResult", enResult);
            datas.put("lastVolume", lastVolume);
            Bundle bundle = VideoDubbingDoPreviewActivity.newBundle(datas);
            interceptor.startActivityForResult(VideoDubbingDoActivity.this, VideoDubbingDoPreviewActivity.class, bundle, 10);

        } else if (rc == Config.RETURN_CODE_CANCEL) {
            Logger.getGlobal().info("Command execution cancelled by user.");
            SystemTools.Toast(this, "合成配音失败：255!请重试！");

        } else {
            Logger.getGlobal().info(String.format("Command execution failed with rc=%d and the output below.", rc));
            Config.printLastCommandOutput(Log.INFO);
            SystemTools.Toast(this, "合成配音失败！请重试！");
        }
        });
        }).start();

    }

    /**
     * Comma-joined subtitle texts built in loadedData and forwarded to the preview.
     */
    private String zhResult = "";
    private String enResult = "";

    public void clickBtn(View v) {
        int r = v.getId();
        // Back closes the screen; the preview button is refused until the video file has finished
        // downloading or was found in the cache.
        if (r == R.id.back_pre) {
            finish();

        } else if (r == R.id.btn_view_dubbing) {
            if (fileVideoPath == null) {
                SystemTools.Toast(this, "还未下载完素材，请稍后操作");
                return;

            }
            composeVideo();
        }
    }

    /**
     * Handle of the running timer, kept so closeTimer can stop it.
     */
    private Disposable mDisposable;


    void startTime() {
        // Emits on the io scheduler every 100 ms; because timeTick runs there, it must post UI
        // changes.
        io.reactivex.Observable.interval(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        //定时事件发生时的操作
                        timeTick();
                    }

                    @Override
                    public void onComplete() {
                        closeTimer();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }


    void closeTimer() {
        // Disposing stops further ticks, and clearing the field makes repeated calls harmless.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the preview returns result 10 for request 10, the same result is passed up and this
        // screen closes.
        if (requestCode == 10 && resultCode == 10) {
            setResult(10, new Intent());
            finish();
        }


    }

    @Override
    protected void onPause() {
        //恢复之前的音量大小
        mNiceVideoPlayer.setVolume(lastVolume);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player through the NiceVideoPlayerManager singleton.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // The player manager handles back first; the activity closes only when it declines.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The recorder is released and the timer stopped before teardown, so no tick runs against
        // released players.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        closeTimer();
        super.onDestroy();
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        releaseSoundPool();
    }


    private void releaseSoundPool() {
        if (soundPool != null) {
            // Pauses any active streams before releasing the pool and clears the field so later
            // checks see null.
            soundPool.autoPause();
            soundPool.release();
            soundPool = null;
        }
    }

}
