/*
 * Shows a lesson as a swipeable series of picture pages, one per subtitle, and plays each page's
 * audio through the shared VoicePlayController instance. onCreate builds the view tree in code: a
 * ViewPager under a transparent action bar that has an orientation toggle. It then requests the
 * lesson detail, and the success callback hands the result to loadedData, which fills the pager
 * and starts playback at page 0. The autoPlay flag and curPlaySubtitleIdx are shared by the
 * play-complete listener, the page-change listener, the action bar listener and the lifecycle
 * hooks; autoPlay decides whether the end of one clip moves on to the next page. Rotation is
 * requested first, and the views are laid out again later in onConfigurationChanged.
 */
package com.mirerix.edu.ui.activities;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.lesson.LessonDetailResult;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.meater.PictureDubbingActivity;
import com.mirerix.edu.ui.adapter.ViewPicAdapter;
import com.mirerix.edu.ui.cell.PicPreiewCell;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.live.cell.LivePageAction;
import com.mirerix.edu.ui.live.voiceplay.VoicePlayController;
import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文直播界面
 */
public class PicturePreviewActivity extends BaseActivity {
    private static final String TAG = "PicturePreviewActivity";

    private ViewPager viewPage;
    private LivePageAction actionBarView;
    private LessonDetailResult lessonDetail;
    private String lessonId;
    private AlertDialog dlg;

    /**
     * Read once in onCreate; it is the top offset for the action bar and the pager in portrait,
     * and both layouts reuse it.
     */
    private int statusBarHeight;

    private ViewPicAdapter vPage;
    /**
     * Subtitle index whose audio was last started. The page-change listener compares it with the
     * pager's current item, so a scroll that settles on the page already playing does not start it
     * again.
     */
    private int curPlaySubtitleIdx = 0;
    /**
     * One PicPreiewCell per subtitle, in subtitle order. The adapter is built from this list, and
     * its size is the upper bound for auto-advance.
     */
    private List<View> viewList = new ArrayList<>();
    /**
     * 是否自动播放
     */
    private boolean autoPlay = true;


    @Override
    protected int getLayoutId() {
        // No layout resource is used; onCreate builds the view tree by hand and passes it to
        // setContentView.
        return 0;
    }


    @Override
    protected void onDestroy() {
        // Releases the player before the base class tears down; stopPlaying catches and logs its
        // own exceptions.
        stopPlaying();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // Pausing also clears autoPlay, so the next clip end does not advance the page.
        pausePlaying();
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait; the activity closes only when back is
        // pressed in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置竖屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarHeight = SystemTools.getStatusBarHeight(this);
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(0xff4A7E74);
        setContentView(layout);

        {
            viewPage = new ViewPager(this);

            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The top margin is the status bar height plus 45 dp, which leaves room for the action
            // bar above the pager. For example, a 24 px status bar gives 24 px plus 45 dp.
            params1.setMargins(SystemTools.dp(15), statusBarHeight + SystemTools.dp(30 + 15), SystemTools.dp(15), SystemTools.dp(15));
            params1.gravity = Gravity.CENTER;
            layout.addView(viewPage, params1);
        }

        {
            actionBarView = new LivePageAction(this);
            // An alpha of zero makes the bar fully transparent, so the green background shows
            // through.
            actionBarView.setBackgroundColor(0x00);
            actionBarView.getTitleView().setTextColor(0xffFFFFFF);
            actionBarView.getTitleView().setTypeface(Typeface.DEFAULT_BOLD);
            actionBarView.getTitleView().setTextSize(18);

            actionBarView.setOnLivePagerActionListener(onLivePagerActionListener);
            actionBarView.setBackImg(R.mipmap.ic_live_back);

            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.TOP;
            // Places the bar just below the status bar. onConfigurationChanged sets this back to 0
            // in landscape and to the status bar height in portrait.
            params1.topMargin = statusBarHeight;
            layout.addView(actionBarView, params1);

            // 横竖屏切换
            {
                // Container on the bar's right side that holds the orientation toggle and the
                // dubbing button.
                LinearLayout t = new LinearLayout(this);
                actionBarView.addRightView(t);

                {
                    ImageView img = new ImageView(this);
                    img.setImageResource(R.mipmap.icon_ori_change);
                    img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeScreenOrientation();
                        }
                    });
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params2.gravity = Gravity.CENTER_VERTICAL;
                    t.addView(img, params2);
                }

                {
                    ImageView img = new ImageView(this);
                    // The dubbing button starts hidden. Its click opens PictureDubbingActivity
                    // with the lesson id under "id" and request code 10.
                    img.setVisibility(View.GONE);
                    img.setImageResource(R.mipmap.ic_resrouce_paly);
                    img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", lessonId);
                            interceptor.startActivityForResult(PicturePreviewActivity.this, PictureDubbingActivity.class, bundle, 10);

                        }
                    });
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params2.setMargins(SystemTools.dp(15), 0, 0, 0);
                    params2.gravity = Gravity.CENTER_VERTICAL;
                    t.addView(img, params2);
                }
            }
        }

        // Any exception raised while starting the request is logged, and the activity stays open
        // with an empty pager.
        try {
            lessonDetail();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }



    private void lessonDetail() {
        lessonId = getIntent().getStringExtra("lessonId");
        // The dialog stays up until either callback dismisses it. Both callbacks null the field
        // after dismissing it, so it is dismissed at most once.
        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");

        Logger.d("ApiClient", "/api/services/app/Lesson/Get, params:lessonId=" + lessonId);
        Logger.d("ApiClient", "/api/services/app/Lesson/Get, params:accessToken=" + MyApplication.apiClient.getAccessToken());

        // GET request carrying the access token as a Bearer header and the lesson id as the Id
        // parameter.
        GetRequest request = EasyHttp.get("/api/services/app/Lesson/Get")
                .headers("Authorization", "Bearer " + MyApplication.apiClient.getAccessToken())
                .params("Id", "" + lessonId);

        // The proxy's type arguments have the response parsed as a MyApiResult envelope, and the
        // callback receives the inner LessonDetailResult.
        request.execute(new CallBackProxy<MyApiResult<LessonDetailResult>, LessonDetailResult>(new MyCallBack<LessonDetailResult>() {
            @Override
            public void onError(ApiException e, MyApiResult result) {
                // On failure the code only logs and dismisses the dialog; no pages are built and
                // no audio plays.
                Logger.e("ApiClient", e);
                if (dlg != null) {
                    dlg.dismiss();
                    dlg = null;
                }
            }

            @Override
            public void onSuccess(LessonDetailResult result) {
                if (dlg != null) {
                    dlg.dismiss();
                    dlg = null;
                }

                // If building the pages throws, the activity closes. The result is logged only
                // after loadedData completes.
                try {
                    loadedData(result);
                    Logger.d("ApiClient", "result:" + new Gson().toJson(result));
                } catch (Exception e) {
                    finish();
                    Logger.e("live", e);
                }
            }
        }) {
        });
    }

    /**
     * Returns silently, leaving the pager empty and nothing playing, in three cases: the result is
     * null, it has no photos, or the audioUrls and audio2PhotoNext lists differ in size. parse()
     * runs before any of these lists are read.
     */
    private void loadedData(LessonDetailResult lessonDetail) {
        this.lessonDetail = lessonDetail;
        if (this.lessonDetail == null)
            return;

        this.lessonDetail.parse();
        if (this.lessonDetail.photoUrls.size() <= 0)
            return;
        if (this.lessonDetail.audioUrls.size() != this.lessonDetail.audio2PhotoNext.size())
            return;

        actionBarView.setTitle(this.lessonDetail.title);

        for (int i = 0; i < this.lessonDetail.subtitlesBeanList.size(); i++) {
            PicPreiewCell cell = new PicPreiewCell(this);

            LessonDetailResult.SubtitlesBean subtitlesBean = this.lessonDetail.subtitlesBeanList.get(i);
            // subtitleIdx2photoIdx maps a subtitle index to a photo index. For example, if entry 3
            // holds 1, the fourth page shows photoUrls.get(1).
            String picUrl = this.lessonDetail.photoUrls.get(this.lessonDetail.subtitleIdx2photoIdx.get(i));
            String content = subtitlesBean.orgText;
            // The page number passed is 1-based: the third of ten subtitles receives 3 and 10.
            cell.setData(picUrl, content, i+1, this.lessonDetail.subtitlesBeanList.size());
            viewList.add(cell);
        }

        // An offscreen limit equal to the page count keeps every page attached while swiping.
        viewPage.setOffscreenPageLimit(this.lessonDetail.subtitlesBeanList.size());
        vPage = new ViewPicAdapter(viewList);
        viewPage.setAdapter(vPage);
        viewPage.addOnPageChangeListener(new MyOnPageChangeListener());
        // 创建播放器
        VoicePlayController.getInstance().createVoiceFile(lessonDetail);
        // When a clip ends and autoPlay is set, the listener moves to the next page and plays it.
        // It does nothing on the last page: at index 2 of 5 it moves to 3, and at index 4 it
        // stops. curPlaySubtitleIdx is raised before the pager scrolls, so the idle check in
        // MyOnPageChangeListener sees no change and does not play the page twice. autoPlay is set
        // back to true because onPlay clears it.
        VoicePlayController.getInstance().setOnVoicePlayCompleteListener(new VoicePlayController.OnVoicePlayCompleteListener() {
            @Override
            public void onPlayEnd() {
                if (!autoPlay) {
                    return;
                }

                if(curPlaySubtitleIdx + 1 < viewList.size()){
                    curPlaySubtitleIdx ++;
                    viewPage.setCurrentItem(viewPage.getCurrentItem() + 1, true);
                    onPlay(curPlaySubtitleIdx);
                    autoPlay = true;
                }
            }
        });

        // Playback starts on the first page. Setting autoPlay back after onPlay lets clips chain
        // from the start.
        onPlay(0);
        autoPlay = true;
    }


    /**
     * 开始播放
     */
    private void onPlay(int curIndex) {
        // Starts the clip for the given subtitle index and records that index. autoPlay is
        // cleared, so a play started from a swipe does not chain; callers that want chaining set
        // it again afterwards.
        VoicePlayController.getInstance().play(curIndex);
        curPlaySubtitleIdx = curIndex;
        autoPlay = false;
    }

    /**
     * 暂停播放
     */
    private void pausePlaying() {
        VoicePlayController.getInstance().onPause();
        autoPlay = false;
    }


    /**
     * 停止播放
     */
    private void stopPlaying() {
        try {
            // Tears down the player, drops the keep-screen-on flag and stops auto-advance;
            // failures are only logged.
            VoicePlayController.getInstance().onDestory();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            autoPlay = false;
        } catch (Exception e) {
            Logger.e("live", e);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Read after super has run, so this is the orientation that was just applied.
        int ori = getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            {
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) viewPage.getLayoutParams();
                // Restores the portrait margins exactly as onCreate set them.
                params1.setMargins(SystemTools.dp(15), statusBarHeight + SystemTools.dp(30 + 15), SystemTools.dp(15), SystemTools.dp(15));
                viewPage.setLayoutParams(params1);
            }

            {
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) actionBarView.getLayoutParams();
                params1.gravity = Gravity.TOP;
                params1.topMargin = statusBarHeight;
                actionBarView.setLayoutParams(params1);
                // lessonDetail is null until a load succeeds, so the title is restored only when
                // it exists.
                if(lessonDetail != null){
                    actionBarView.setTitle(lessonDetail.title);
                }
            }
        } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            {
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) viewPage.getLayoutParams();
                // In landscape the pager fills the screen with no margins, and the bar overlays
                // the top with its title cleared.
                params1.setMargins(0, 0, 0, 0);
                params1.gravity = Gravity.CENTER;
                viewPage.setLayoutParams(params1);
            }

            {
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) actionBarView.getLayoutParams();
                params1.gravity = Gravity.TOP;
                params1.topMargin = 0;
                actionBarView.setLayoutParams(params1);
                actionBarView.setTitle("");
            }
        }

        // vPage is null until loadedData runs. When present, it asks the pager to refresh its
        // pages after the layout change.
        if(vPage!=null){
            vPage.notifyDataSetChanged();
        }
    }

    /**
     * 改变屏幕的方向
     */
    private void changeScreenOrientation() {
        // Toggles orientation: fullscreen is turned on together with landscape and cleared
        // together with portrait. The layout changes follow in onConfigurationChanged.
        int ori = getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //设置横屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置竖屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The left button mirrors back. In landscape it returns to portrait and stops auto-advance; in
     * portrait it closes the activity.
     */
    private LivePageAction.OnLivePagerActionListener onLivePagerActionListener = new LivePageAction.OnLivePagerActionListener() {
        @Override
        public void onLeft() {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置竖屏显示
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                autoPlay = false;
            } else {
                finish();
            }
        }

        @Override
        public void onRight() {
            // The right action only stops clips from chaining.
            autoPlay = false;
        }
    };

    /**
     * 滑动停止后，若页面变化则播放当前页
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Any drag by the user turns off auto-advance.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                autoPlay = false;
            }
            // When a scroll settles on a page other than the playing one, that page is played, and
            // autoPlay stays off afterwards. For example, if page 2 is playing and the user swipes
            // to 3, onPlay(3) runs once the pager is idle.
            if (state == ViewPager.SCROLL_STATE_IDLE){
                int curIdx = viewPage.getCurrentItem();
                if(curIdx != curPlaySubtitleIdx){
                    onPlay(curIdx);
                }
            }
        }
    }
}
