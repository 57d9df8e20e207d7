/*
 * Shows a full-screen black overlay that fetches one lesson by id, first shows a placeholder and
 * then the lesson's cover image, and plays the lesson's first video URL in a VideoView. show(id)
 * makes the view visible and calls initData. The HTTP success callback in initData loads the cover
 * and passes the URL to playVideo. A runnable posted on the shared MyApplication.handler copies
 * the playback position into a progress bar every 100 ms. It starts on prepare and on play from
 * the menu, and is removed on completion, dissim and destory. The host forwards onPause, onResume
 * and destory from its own lifecycle.
 */
package com.mirerix.edu.ui.live.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.lesson.LessonDetailResult;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.live.cell.LiveVideoMenuView;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

public class LiveVideoPlayerView extends FrameLayout {
    private Context mContext;
    private VideoView videoView;
    private final ImageView coverView;

    private final LiveVideoMenuView menuView;
    private final ProgressBar progressBar;
    /**
     * Duration in milliseconds, captured in onPrepared. On completion the bar is set to it,
     * because the last 100 ms poll can stop short of the end.
     */
    private int maxProgress;
    /**
     * Reschedules itself every 100 ms until it is removed. The bar's max is the duration in
     * milliseconds, so positions map one to one. Each place that starts it removes it first, so
     * only one chain runs at a time.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Logger.e("ContentValues", "current position: " + videoView.getCurrentPosition());
            progressBar.setProgress(videoView.getCurrentPosition());
            MyApplication.handler.postDelayed(runnable, 100);
        }
    };

    private LiveVideoMenuView.OnVideoMenuListener onVideoMenuListener = new LiveVideoMenuView.OnVideoMenuListener() {
        @Override
        public void onPlayOrPause() {
            // Toggles on the VideoView's own state and keeps the menu icon in step. Pausing leaves
            // the poll running, so the bar simply holds its position.
            if (videoView.isPlaying()) {
                videoView.pause();
                menuView.setPlayStatus(false);
            } else {
                videoView.start();
                MyApplication.handler.removeCallbacks(runnable);
                MyApplication.handler.postDelayed(runnable, 100);
                menuView.setPlayStatus(true);
            }
        }

        @Override
        public void onExit() {
            dissim();
        }
    };

    public LiveVideoPlayerView(@NonNull Context context) {
        super(context);
        this.mContext = context;
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // Sits over the video area until onPrepared hides it. The placeholder or the lesson cover
        // stays on screen until the video is ready.
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout top = new FrameLayout(context);
        // Semi-transparent black bar (alpha 0x90) holding the back button, which hides the player
        // just like the menu's exit.
        top.setBackgroundColor(0x90000000);
        addView(top, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 48, Gravity.TOP));

        ImageView back = new ImageView(context);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dissim(); // 隐藏播放器
            }
        });
        back.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        back.setImageResource(R.mipmap.ic_live_back);
        top.addView(back, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 15, 0, 0, 0));


        menuView = new LiveVideoMenuView(context);
        menuView.setOnVideoMenuListener(onVideoMenuListener);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemTools.dp(48));
        layoutParams.gravity = Gravity.BOTTOM;
        addView(menuView, layoutParams);

        // Inflated with no parent, so the root's XML layout params are dropped and replaced here.
        // The 50 dp bottom margin lifts the bar just above the 48 dp menu.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.progress_bar, null);
        progressBar = linearLayout.findViewById(R.id.my_progress);
        // Stays hidden until onPrepared has the duration to use as its max.
        progressBar.setVisibility(GONE);
        FrameLayout.LayoutParams layoutParams1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.BOTTOM;
        layoutParams1.bottomMargin = SystemTools.dp(50);
        addView(linearLayout, layoutParams1);
        init();

    }

    private void init() {
        try {
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener. The player is simply hidden.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.e("live", "播放异常");
                    dissim();
                    return true;
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Removes and then posts, so a poll already running from the menu does not
                    // double up.
                    MyApplication.handler.removeCallbacks(runnable);
                    MyApplication.handler.postDelayed(runnable, 100);

                    if (progressBar != null) {
                        progressBar.setMax(mediaPlayer.getDuration());
                        progressBar.setVisibility(VISIBLE);
                    }
                    maxProgress = mediaPlayer.getDuration();
                    menuView.setPlayStatus(true);
                    coverView.setVisibility(GONE);
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Logger.e("ContentValues", "播放完成");
                    progressBar.setProgress(maxProgress);
                    MyApplication.handler.removeCallbacks(runnable);
                    menuView.setPlayStatus(false);
                }
            });
        } catch (Exception e) {
            Logger.e("ContentValues", e);
        }
    }

    /**
     * Ignores an empty URL, which leaves the cover on screen. Any exception while setting the
     * source hides the whole player.
     */
    private void playVideo(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                videoView.setVideoURI(Uri.parse(url));
                videoView.start();
            }
        } catch (Exception e) {
            dissim();
        }
    }


    /**
     * Hides and stops the player, then drops the VideoView reference so onResume and onPause
     * become no-ops.
     */
    public void destory() {
        dissim();
        MyApplication.handler.removeCallbacks(runnable);
        if (this.videoView != null) {
            if (this.videoView.isPlaying()) {
                this.videoView.stopPlayback();
            }
            this.videoView = null;
        }
    }

    public void onResume() {
        if (this.videoView != null) {
            this.videoView.resume();
        }

    }

    public void onPause() {
        if (this.videoView != null) {
            this.videoView.pause();
        }

    }

    /**
     * Hides the overlay, stops the position poll and playback, and resets the menu to its paused
     * state. Playing again needs show, which fetches the lesson anew.
     */
    public void dissim() {
        setVisibility(GONE);
        MyApplication.handler.removeCallbacks(runnable);

        menuView.setPlayStatus(false);
        if (this.videoView != null) {
            this.videoView.stopPlayback();
        }
    }

    private String lessonId;

    /**
     * An empty id hides the player instead of fetching. Otherwise the bundled placeholder drawable
     * fills the cover until the lesson's own cover URL arrives.
     */
    public void show(String id) {
        if (TextUtils.isEmpty(id)) {
            dissim();
            return;
        }
        this.coverView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        Glide.with(this).load(R.drawable.tp).into(coverView);
        this.lessonId = id;
        initData();
    }

    /**
     * Sends a GET for the lesson with the current access token as a Bearer header and lessonId as
     * the Id query parameter. On error it only logs, so the placeholder cover stays visible and
     * nothing plays. On success only the first entry of videoUrls is played.
     */
    public void initData() {
        String url = "/api/services/app/Lesson/Get";

        GetRequest getRequest = EasyHttp.get(url).headers("Authorization", "Bearer " + MyApplication.apiClient.getAccessToken());
        getRequest.params("Id", "" + lessonId);
        // The trailing empty braces make an anonymous subclass, so the proxy's generic type
        // arguments are kept in its class and can be read by reflection.
        getRequest.execute(new CallBackProxy<MyApiResult<LessonDetailResult>, LessonDetailResult>(new MyCallBack<LessonDetailResult>() {
            @Override
            public void onError(ApiException e, MyApiResult<LessonDetailResult> errResult) {
                Logger.e("live", e);
            }

            @Override
            public void onSuccess(LessonDetailResult result) {
                if (result != null) {
                    Glide.with(mContext).load(result.photoCoverUrl).into(coverView);
                    if (result.videoUrls != null && !result.videoUrls.isEmpty()) {
                        playVideo(result.videoUrls.get(0));
                    }
                }
            }
        }) {
        });
    }
}
