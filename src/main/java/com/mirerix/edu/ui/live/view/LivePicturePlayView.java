/*
 * A full-screen white overlay that loads one lesson by id and shows its subtitles as swipeable
 * pages, each with the photo mapped to that subtitle and the subtitle text, while
 * VoicePlayController plays the audio for the current page. show(id) makes the view visible and
 * starts the GET request, and the success callback builds the pages in loadedData and starts
 * playback at page 0. curPlaySubtitleIdx is shared by the page-change listener and the menu's
 * previous and next handlers, so swipes and button taps stay in step. dissim() stops audio,
 * empties the pages and hides the view; back, exit, an empty id, a request error and any exception
 * while building pages all end there.
 */
package com.mirerix.edu.ui.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.lesson.LessonDetailResult;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.adapter.ViewPicAdapter;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.live.cell.LivePictureMenuView;
import com.mirerix.edu.ui.live.voiceplay.VoicePlayController;
import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播课件全屏视图
 */
public class LivePicturePlayView extends FrameLayout {

    /**
     * Must be an Activity, since it is cast to one for the loading dialog, image loading and the
     * window's keep-screen-on flag.
     */
    private Context mContext;
    private String lessonId;
    private final ViewPager viewPage;
    private final TextView countTv;
    private AlertDialog dlg;
    private LessonDetailResult lessonDetail;
    private ViewPicAdapter vPage;
    /**
     * Index of the page whose audio was last started; dissim resets it to 0 so the next lesson
     * starts at the first page.
     */
    private int curPlaySubtitleIdx = 0;

    public LivePicturePlayView(@NonNull Context context) {
        super(context);
        mContext = context;

        setBackgroundColor(Color.WHITE);

        viewPage = new ViewPager(context);
        addView(viewPage, LayoutHelper.createFrame(-1, -1));

        FrameLayout head = new FrameLayout(context);
        // ARGB colour with alpha 0x90, a translucent black strip over the pager.
        head.setBackgroundColor(0x90000000);
        // The third argument sits where other calls pass Gravity constants; 48 equals Gravity.TOP
        // here and 80 equals Gravity.BOTTOM for the menu below.
        addView(head, LayoutHelper.createFrame(-1, 48, 48));

        ImageView backIv = new ImageView(context);
        backIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dissim();
            }
        });
        backIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backIv.setImageResource(R.mipmap.ic_live_back);
        head.addView(backIv, LayoutHelper.createFrame(-2, -2, Gravity.CENTER_VERTICAL, 15, 0,
                0, 0));

        countTv = new TextView(context);
        countTv.setTextSize(15);
        countTv.setTextColor(Color.BLACK);
        head.addView(countTv, LayoutHelper.createFrame(-2, -2, Gravity.CENTER));

        LivePictureMenuView menuView = new LivePictureMenuView(context);
        menuView.setOnPicMenuListener(onPicMenuListener);
        addView(menuView, LayoutHelper.createFrame(-1, 48, 80));
    }

    /**
     * Resets everything show and loadedData set up: audio and screen-on flag, page index, pages
     * and lesson id, then hides the view.
     */
    public void dissim() {
        stopPlaying();
        curPlaySubtitleIdx = 0;
        // The adapter was built on this same list, so it is told the data changed after the pages
        // are removed.
        viewList.clear();
        if (vPage != null) {
            vPage.notifyDataSetChanged();
        }
        lessonId = "";
        setVisibility(GONE);
    }

    /**
     * A null or empty id hides the view instead of loading.
     */
    public void show(String id) {
        if (TextUtils.isEmpty(id)) {
            dissim();
            return;
        }
        lessonId = id;
        setVisibility(VISIBLE);

        lessonDetail();
    }

    private void lessonDetail() {
        // Kept in dlg so whichever callback runs can dismiss it and clear the field.
        dlg = SystemDialog.initDownloadProcessBar((Activity) mContext, "正在加载...");
        Logger.d("ApiClient", "/api/services/app/Lesson/Get" + ", params:" + "lessonId" + "=" + lessonId);
        // Sends the access token as a Bearer header and the lesson id as the Id parameter; the
        // result comes back through MyCallBack.
        EasyHttp.get("/api/services/app/Lesson/Get").
                headers("Authorization", "Bearer " + MyApplication.apiClient.getAccessToken()).
                params("Id", "" + lessonId).
                execute(new CallBackProxy<MyApiResult<LessonDetailResult>, LessonDetailResult>(new MyCallBack<LessonDetailResult>() {
                    @Override
                    public void onError(ApiException e, MyApiResult myApiResult) {
                        Logger.e("ApiClient", e);
                        if (dlg != null) {
                            dlg.dismiss();
                            dlg = null;
                        }
                        dissim();
                    }

                    @Override
                    public void onSuccess(LessonDetailResult result) {
                        if (dlg != null) {
                            dlg.dismiss();
                            dlg = null;
                        }
                        // Any exception while building pages, such as an index in the photo
                        // mapping lists being out of range, closes the view rather than leaving it
                        // half built.
                        try {
                            loadedData(result);
                            Logger.d("ApiClient", "result:" + new Gson().toJson(result));
                        } catch (Exception e) {
                            dissim();
                            Logger.e("live", e);
                        }
                    }
                }) {
                });
    }

    /**
     * Reads the lists that parse() fills in; pages are built only when there is at least one photo
     * and audioUrls and audio2PhotoNext have equal sizes, otherwise the view stays visible and
     * empty. Example: three subtitles with subtitleIdx2photoIdx [0, 0, 1] give three pages, the
     * first two showing photo 0 and the third photo 1.
     */
    private void loadedData(LessonDetailResult lessonDetailResult) {
        lessonDetail = lessonDetailResult;
        if (lessonDetail != null) {
            lessonDetail.parse();
            if (lessonDetail.photoUrls.size() > 0 &&
                    lessonDetail.audioUrls.size() == lessonDetail.audio2PhotoNext.size()) {

                for (int i = 0; i < lessonDetail.subtitlesBeanList.size(); ++i) {

                    LessonDetailResult.SubtitlesBean subtitlesBean = lessonDetail.subtitlesBeanList.get(i);

                    View v = LayoutInflater.from(mContext).inflate(R.layout.picture_page_view, null);
                    ImageView imgView = v.findViewById(R.id.img_view);
                    TextView textView = v.findViewById(R.id.tv_subtitle);
                    textView.setText(subtitlesBean.orgText);
                    // INVISIBLE rather than GONE keeps the subtitle's space, so pages without text
                    // keep the same layout.
                    if (textView.getText().length() == 0) {
                        textView.setVisibility(INVISIBLE);
                    }
                    int idx = lessonDetail.subtitleIdx2photoIdx.get(i);
                    String url = lessonDetail.photoUrls.get(idx);

                    Utils.showImages((Activity) mContext, url, imgView);
                    viewList.add(v);
                }
                vPage = new ViewPicAdapter(viewList);
                viewPage.setAdapter(vPage);
                // Removing old listeners first stops a second load from stacking listeners that
                // would each call onPlay.
                viewPage.clearOnPageChangeListeners();
                viewPage.addOnPageChangeListener(new MyOnPageChangeListener());

                // Voice files are prepared from the same result before page 0 is played.
                VoicePlayController.getInstance().createVoiceFile(lessonDetailResult);
                onPlay(0);
            }
        }
    }

    /**
     * One inflated page per subtitle, in subtitle order, so a page index is also the index passed
     * to the voice controller.
     */
    private List<View> viewList = new ArrayList<>();

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is ViewPager.SCROLL_STATE_IDLE: audio changes only once a swipe settles and
            // only when the settled page differs from curPlaySubtitleIdx. The menu handlers update
            // that index before moving the pager, so the idle callback after a button tap finds
            // them equal and does not play the page again.
            if (state == 0) //当前页面加载完毕
            {
                int nowPage = viewPage.getCurrentItem();
                if (nowPage != curPlaySubtitleIdx) {
                    curPlaySubtitleIdx = nowPage;
                    onPlay(nowPage);
                }
            }
        }
    }

    private LivePictureMenuView.OnPicMenuListener onPicMenuListener = new LivePictureMenuView.OnPicMenuListener() {

        @Override
        public void onNext() {
            // Stops at the last page: with 5 pages it advances while the index is 3 or less, so
            // the highest index reached is 4.
            if (viewList.size() - 1 > curPlaySubtitleIdx) {
                curPlaySubtitleIdx += 1;
                viewPage.setCurrentItem(curPlaySubtitleIdx);
                onPlay(curPlaySubtitleIdx);
            }
        }

        @Override
        public void onBefore() {
            // The index is updated before setCurrentItem, as in onNext, so the page listener does
            // not start the same audio a second time.
            if (curPlaySubtitleIdx > 0) {
                curPlaySubtitleIdx -= 1;
                onPlay(curPlaySubtitleIdx);
                viewPage.setCurrentItem(curPlaySubtitleIdx);
            }
        }

        @Override
        public void onExit() {
            dissim();
        }
    };

    /**
     * Plays the audio for page idx and keeps the screen on while it plays; a failure is logged and
     * the page stays shown without audio.
     */
    private void onPlay(int idx){
        try {
            VoicePlayController.getInstance().play(idx);
            ((Activity) mContext).getWindow().
                    addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Logger.e("live", e);
        }
    }

    /**
     * Only pauses audio; the keep-screen-on flag set by onPlay stays until stopPlaying.
     */
    public void onPause() {
        VoicePlayController.getInstance().onPause();
    }

    /**
     * Releases the voice controller and clears the keep-screen-on flag that onPlay set; errors are
     * logged so dissim can still hide the view.
     */
    private void stopPlaying() {
        try {
            VoicePlayController.getInstance().onDestory();
            ((Activity) mContext).getWindow().
                    clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Logger.e("live", e);
        }
    }
}
