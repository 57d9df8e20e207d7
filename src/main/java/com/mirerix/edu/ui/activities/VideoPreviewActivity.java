/*
 * Full-screen lesson video preview whose views are built in code. onCreate stacks a
 * NiceVideoPlayer under a LivePageAction bar in a FrameLayout, then initData fetches the lesson
 * named by the "lessonId" extra. On success, startPlay gives the first video URL to the controller
 * and starts playback, and the lesson cover replaces the placeholder image. The bar's left action
 * closes the screen and its right action opens VideoDubbingDoActivity for the same lesson.
 */
package com.mirerix.edu.ui.activities;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.lesson.LessonDetailResult;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.meater.VideoDubbingDoActivity;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.live.cell.LivePageAction;
import com.xiao.nicevideoplayer.Clarity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

public class VideoPreviewActivity extends BaseActivity {
    private static final String TAG = "VideoPreviewActivity";
    private AlertDialog loading;
    private NiceVideoPlayer videoPlayer;
    private LivePageAction actionBarView;
    private TxVideoPlayerController controller;
    private String lessonId;
    /**
     * onRight needs lessonId to be a decimal long string, because Long.parseLong throws otherwise;
     * request code 10 identifies the dubbing result.
     */
    private LivePageAction.OnLivePagerActionListener onLivePagerActionListener = new LivePageAction.OnLivePagerActionListener() {
        @Override
        public void onLeft() {
            finish();
        }

        @Override
        public void onRight() {

            Bundle bundle = VideoDubbingDoActivity.newBundle(Long.parseLong(lessonId),"");
            interceptor.startActivityForResult(VideoPreviewActivity.this, VideoDubbingDoActivity.class,bundle,10);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is requested before super.onCreate; hardware acceleration is added after it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        FrameLayout window = new FrameLayout(this);
        window.setBackgroundColor(0xFFEDFEF6);
        videoPlayer = new NiceVideoPlayer(VideoPreviewActivity.this);
        // Black fill with 10dp rounded corners behind the video.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(SystemTools.dp(10));
        background.setColor(0xFF000000);

        videoPlayer.setBackground(background);
        FrameLayout.LayoutParams lpParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        window.addView(videoPlayer, lpParams);

        videoPlayer.setPlayerType(111);

        // The controller stays disabled until startPlay gives it a non-empty URL, and the local
        // drawable is shown until the cover loads.
        controller = new TxVideoPlayerController(VideoPreviewActivity.this);
        controller.showfullScreenIcon(false);

        Glide.with(this).load(R.drawable.tp).into(controller.imageView());

        videoPlayer.setController(controller);
        controller.setEnabled(false);



        actionBarView = new LivePageAction(this);
        actionBarView.setBackgroundColor(0);
        actionBarView.setOnLivePagerActionListener(onLivePagerActionListener);
        actionBarView.setBackImg(R.mipmap.ic_live_back);

        FrameLayout.LayoutParams actionBarViewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        actionBarViewLp.gravity = Gravity.TOP;
        window.addView(actionBarView, actionBarViewLp);


        ImageView img = new ImageView(this);
        img.setVisibility(View.GONE);
        img.setImageResource(R.mipmap.ic_resrouce_paly);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        actionBarView.addRightView(img);

        // The code-built root becomes the content view; getLayoutId returns 0 for this activity.
        setContentView(window);


        initData();
    }

    @Override
    protected void onDestroy() {
        // Releases this player and then the manager's current player, so playback resources are
        // freed before the activity is destroyed.
        if (videoPlayer != null)
            videoPlayer.release();

        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Shows a loading dialog, then sends an authenticated GET with the lesson id; both callbacks
     * close the dialog. An error toasts and logs. A success with at least one video URL plays the
     * first URL and loads photoCoverUrl into the controller's image.
     */
    public void initData() {
        loading = SystemDialog.initDownloadProcessBar(this,"正在加载...");
        try{
            lessonId = getIntent().getStringExtra("lessonId");
            GetRequest request = EasyHttp.get("/api/services/app/Lesson/Get").headers("Authorization","Bearer "+ accessToken)
                    .params("Id",""+lessonId);
            // The trailing {} creates an anonymous subclass, so CallBackProxy's generic type
            // arguments stay readable through reflection.
            request.execute(new CallBackProxy<MyApiResult<LessonDetailResult>, LessonDetailResult>(new MyCallBack<LessonDetailResult>() {
                @Override
                public void onError(ApiException e,MyApiResult result) {
                    if(loading != null){
                        loading.dismiss();
                    }
                    SystemTools.Toast(VideoPreviewActivity.this,"网络异常");
                    Logger.e(TAG,e);
                }

                @Override
                public void onSuccess(LessonDetailResult result) {
                    if (loading != null) {
                        loading.dismiss();
                    }
                    // A result with no video URLs leaves nothing playing after the loading dialog
                    // closes.
                    if (result != null)
                        if (result.videoUrls != null && !result.videoUrls.isEmpty()) {
                            startPlay(result.videoUrls.get(0), result.title);
                            Glide.with(VideoPreviewActivity.this).load(result.photoCoverUrl).into(controller.imageView());
                        }
                }
            }) {});
        }catch(Exception e){

        }


    }

    /**
     * Blank URLs are ignored. Otherwise the clarity list is set with index 0 selected, the title
     * is cleared and playback starts.
     */
    private void startPlay(String playUrl, String title) {
        try{
            if (!TextUtils.isEmpty(playUrl)) {
                controller.setClarity(getClarites(playUrl), 0);
                controller.setEnabled(true);
                controller.setTitle("");
                videoPlayer.start();
            }
        }catch (Exception e){
            Logger.e(TAG,e);
        }

    }

    /**
     * All four entries share the same url and differ only in label and resolution tag, so every
     * choice points at one stream.
     */
    public List<Clarity> getClarites(String url) {
        List<Clarity> clarities = new ArrayList<>();
        clarities.add(new Clarity("标清", "270P", url));
        clarities.add(new Clarity("高清", "480P", url));
        clarities.add(new Clarity("超清", "720P", url));
        clarities.add(new Clarity("蓝光", "1080P", url));

        return clarities;
    }
}
