/*
 * Lets the user record a voice-over for each page of a picture lesson, then passes all the
 * recordings to PictureCompleteActivity. The lesson is fetched by id. Each subtitle becomes one
 * ViewPager page that shows its text over a mapped photo, and VoicePlayController plays the
 * original audio for a page index. Each page's recording path is read from a SharedPreferences
 * file named "pic_dubing" plus the page index, which is the same name put in
 * SystemConsts.MEDIA_NAME just before recording starts. When paging settles, a PicturePageChanged
 * event goes on the app bus, and a throttled subscriber plays either the saved recording or the
 * original audio. Those preference files are wiped on hand-off and in onDestroy.
 */
package com.mirerix.edu.ui.activities.meater;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.lesson.LessonDetailResult;
import com.mirerix.edu.model.bus_evnets.PicturePageChanged;
import com.mirerix.edu.model.bus_evnets.RecordPlayComplete;
import com.mirerix.edu.tools.MediaPlay;
import com.mirerix.edu.tools.MediaUtils;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.adapter.ViewPicAdapter;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.live.voiceplay.VoicePlayController;
import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class PictureDubbingActivity extends BaseActivity {
    private static final String TAG = "PictureDubbingActivity";

    /**
     * Checked through SystemTools.verifyAudioPermissions before recording; if the check fails, the
     * record button does nothing.
     */
    private static String[] permissions = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};


    @ViewInject(R.id.dq_num)
    private TextView dq_num;

    @ViewInject(R.id.zg_num)
    private TextView zg_num;

    private AlertDialog dlg = null;

    private String homeWorkId = "";
    private String lessonId = "";

    @ViewInject(R.id.ks_btn)
    private LinearLayout ks_btn;

    @ViewInject(R.id.js_btn)
    private LinearLayout js_btn;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;


    @ViewInject(R.id.viewPage)
    private ViewPager viewPage;

    private ViewPicAdapter vPage;

    @ViewInject(R.id.ys_btn_img)
    private ImageView ysBtnImg;

    /**
     * Index of the page whose original audio was last started. It is written from the bus
     * subscriber as well as the UI thread, and the page-settle check compares against it to avoid
     * replaying the same page.
     */
    volatile int curPlaySubtitleIdx=0;

    @ViewInject(R.id.yl_btn)
    private LinearLayout preCon;

    @ViewInject(R.id.pre_voice)
    private ImageView preVoiceImg;

    @ViewInject(R.id.pre_voice_tv)
    private TextView preVoiceTv;

    /**
     * Every subtitle's original text, joined in page order with no separator, and sent on as
     * "orgTexts".
     */
    private StringBuffer orgTexts = new StringBuffer();


    /**
     * Pauses the original audio first so the two sounds don't overlap, then plays the current
     * page's saved recording; an empty path means the page has no recording yet.
     */
    private View.OnClickListener onPreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pausePlaying();
            String path = getRecordFilePath(viewPage.getCurrentItem());
            if (!"".equals(path)) {
                MediaPlay.startPlay(PictureDubbingActivity.this, path);
                preVoiceImg.setImageResource(R.mipmap.unplay_yellow);
            } else {
                SystemTools.Toast(PictureDubbingActivity.this, "暂无配音.");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Without extras both ids keep their "" defaults.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            lessonId = bundle.getString("id");
            homeWorkId = bundle.getString("homeWorkId");
        }

        // Preview stays disabled until a page with a saved recording is shown or a recording is
        // stopped.
        preCon.setEnabled(false);
        preCon.setOnClickListener(onPreClickListener);
        lessonDetail();
        bindEvent();

    }

    /**
     * Shows a loading dialog and GETs the lesson by Id with a bearer token. Both callbacks dismiss
     * the dialog and null the field so it is not dismissed twice. Only success goes on to
     * loadedData; on error the message is just logged.
     */
    public void lessonDetail() {
        String url = "/api/services/app/Lesson/Get";

        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");


        GetRequest getRequest = EasyHttp.get(url).headers("Authorization", "Bearer " + accessToken).params("Id",
                "" + lessonId);
        // The trailing empty body makes an anonymous subclass, so the proxy's generic arguments
        // stay visible to reflection.
        getRequest
                .execute(new CallBackProxy<MyApiResult<LessonDetailResult>, LessonDetailResult>(
                        new MyCallBack<LessonDetailResult>() {
                            @Override
                            public void onError(ApiException e, MyApiResult myApiResult) {
                                Logger.getGlobal().info(e.getDisplayMessage());
                                if (dlg != null) {
                                    dlg.dismiss();
                                    dlg = null;
                                }
                            }

                            @Override
                            public void onSuccess(LessonDetailResult myResult) {
                                loadedData(myResult);
                                if (dlg != null) {
                                    dlg.dismiss();
                                    dlg = null;
                                }
                            }
                        }) {
                });
    }

    private List<View> viewList = new ArrayList<>();

    /**
     * Returns "" when the page has no saved recording, and every caller treats "" as "none".
     */
    private  String getRecordFilePath(int position) {
        SharedPreferences sharedPreferences = getSharedPreferences("pic_dubing"+position, Context.MODE_PRIVATE);
        String audioPath =sharedPreferences.getString("audio_path","");
        return audioPath;
    }

    /**
     * Enables the preview button and shows its active icon only when the page has a stored path;
     * otherwise it is greyed out and disabled.
     */
    private void changePreviewStyle(int position) {
        SharedPreferences sharedPreferences = getSharedPreferences("pic_dubing"+position, Context.MODE_PRIVATE);

        String audioPath =sharedPreferences.getString("audio_path","");
        if(!"".equals(audioPath)){
            preVoiceImg.setImageResource(R.mipmap.ic_canpre_voice);
            preCon.setEnabled(true);
        }else{
            preVoiceImg.setImageResource(R.mipmap.ic_pre_voice);
            preCon.setEnabled(false);
        }
    }

    List<String> audioList = new ArrayList<>();
    LessonDetailResult lessonDetail;
    /**
     * parse() runs first because the page loop depends on the lists it fills in. Pages are built
     * only when there is at least one photo and audioUrls matches audio2PhotoNext in size. If that
     * fails, no pages exist, vPage stays null, and the finish button reports that there is nothing
     * to submit.
     */
    private void loadedData(LessonDetailResult data) {
        lessonDetail = data;
        com.mirerix.edu.tools.Logger.d("voiceplay", "data:" + new Gson().toJson(lessonDetail));
        if (lessonDetail != null) {
            lessonDetail.parse();
            String texts = SystemTools.filterNull(lessonDetail.title);
            tv_title.setText(texts);
            if (lessonDetail.photoUrls.size() > 0 && lessonDetail.audioUrls.size() == lessonDetail.audio2PhotoNext.size()) {

                // 每条字幕生成一页图片
                for (int i = 0; i < lessonDetail.subtitlesBeanList.size(); i++) {

                    LessonDetailResult.SubtitlesBean subtitlesBean = lessonDetail.subtitlesBeanList.get(i);
                    View view = getLayoutInflater().inflate(R.layout.picture_page_view, null);
                    ImageView img = view.findViewById(R.id.img_view);
                    TextView subtitleTV = view.findViewById(R.id.tv_subtitle);
                    subtitleTV.setText(subtitlesBean.orgText);
                    orgTexts.append(subtitlesBean.orgText);
                    // INVISIBLE rather than GONE, so an empty subtitle still takes its space and
                    // the layout matches the other pages.
                    if (subtitleTV.getText().length() == 0) {
                        subtitleTV.setVisibility(View.INVISIBLE);
                    }

                    // The photo comes through the index map. For example, if
                    // subtitleIdx2photoIdx[3] is 1, page 3 shows photoUrls[1], so several
                    // subtitles can share one picture.
                    String imgUrl = lessonDetail.photoUrls.get(lessonDetail.subtitleIdx2photoIdx.get(i));
                    Utils.showImages(this, imgUrl, img);
                    viewList.add(view);
                }

                // The total is the number of subtitles, not photos, because each subtitle is its
                // own page.
                zg_num.setText(String.valueOf(lessonDetail.subtitlesBeanList.size()));


                vPage = new ViewPicAdapter(viewList);
                viewPage.setAdapter(vPage);
                viewPage.addOnPageChangeListener(new MyOnPageChangeListener());

                // Voice files are prepared before play(0) is called. The completion listener only
                // resets the play icon.
                VoicePlayController.getInstance().createVoiceFile(data);

                VoicePlayController.getInstance().setOnVoicePlayCompleteListener(new VoicePlayController.OnVoicePlayCompleteListener() {
                    @Override
                    public void onPlayEnd() {
                        ysBtnImg.setImageResource(R.mipmap.ic_play_voice);
                    }
                });
                playOriSound(0);
            }
        }
    }


    /**
     * Dispatches the screen's buttons by view id.
     */
    public void clickBtn(View view) {

        switch (view.getId()) {
            case R.id.back_pre:
                finish();
                break;
            case R.id.js_btn:
                finish_record();
                break;
            // Recording only starts when permissions are granted. It swaps in the stop button and
            // pauses the original audio. Setting MEDIA_NAME ties the recording to the current
            // page; page 2, for example, uses "pic_dubing2", the name getRecordFilePath reads
            // back.
            case R.id.ks_btn:
                if (SystemTools.verifyAudioPermissions(this, permissions)) {
                    js_btn.setVisibility(View.VISIBLE);
                    ks_btn.setVisibility(View.INVISIBLE);
                    pausePlaying();
                    SystemConsts.MEDIA_NAME = "pic_dubing" + viewPage.getCurrentItem();
                    MediaUtils.onRecord(true, this);
                }
                break;
            // Every page must have an existing file. The first missing one aborts with a 1-based
            // page number, so a missing page index 0 shows "…1". A stored "" also fails, because
            // new File("") does not exist.
            case R.id.tv_btn_finish:
                if (vPage != null && vPage.getCount() > 0) {
                    List<String> recordFilePathList = new ArrayList<>();

                    for (int i = 0; i < vPage.getCount(); i++) {
                        SharedPreferences sharedPreferences = getSharedPreferences("pic_dubing"+ i, Context.MODE_PRIVATE);
                        String audioPath = sharedPreferences.getString("audio_path", "");
                        File file = new File(audioPath);
                        if (!file.exists()) {
                            SystemTools.Toast(this, "请首先完成配音：" + (i + 1));
                            return;
                        } else {
                            recordFilePathList.add(audioPath);
                        }
                    }


                    dlg = SystemDialog.initDownloadProcessBar(this, "请稍等...");

                    // The hop onto the single-thread executor and straight back to the UI thread
                    // makes this run only after any task already queued on that executor.
                    MyApplication.singleThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            SystemTools.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dlg != null) {
                                        dlg.dismiss();
                                        dlg = null;
                                    }

                                    // The preference files are wiped here, but the paths were
                                    // already copied into recordFilePathList, so the next screen
                                    // still gets them.
                                    clearData();

                                    Map<String, Object> map = new HashMap<>();
                                    Bundle bundle = new Bundle();

                                    map.put("lessonId", lessonId);
                                    map.put("homeWorkId", homeWorkId);
                                    map.put("orgTexts", orgTexts.toString());
                                    map.put("dubbingAudioPathList", recordFilePathList);
                                    map.put("dubbingVideoTmpPath", "");
                                    map.put("lessonDetail", lessonDetail);
                                    // The map is sent as a Serializable. Request code 10 is the
                                    // one onActivityResult checks.
                                    bundle.putSerializable("map", (Serializable) map);
                                    interceptor.startActivityForResult(PictureDubbingActivity.this, PictureCompleteActivity.class, bundle,10);
                                }
                            });
                        }
                    });

                } else {
                    SystemTools.Toast(this, "绘本配音不存在.");
                }
                break;
            // Replays the original audio for the page now on screen.
            case R.id.ys_btn:
                playOriSound(viewPage.getCurrentItem());
                break;
        }
    }


    /**
     * Acts only while the stop button is visible, meaning a recording is in progress, so calling
     * it from every scroll callback does nothing otherwise. Once stopped, preview is enabled for
     * the page.
     */
    private void finish_record() {
        if (js_btn.getVisibility() == View.VISIBLE) {
            js_btn.setVisibility(View.INVISIBLE);
            ks_btn.setVisibility(View.VISIBLE);
            MediaUtils.onRecord(false, this);
            preVoiceImg.setImageResource(R.mipmap.ic_canpre_voice);
            preCon.setEnabled(true);
        }
    }


    /**
     * Code -1 dismisses the dialog, if one exists, without clearing the field, then toasts
     * msg.obj.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == -1) {
                if (dlg != null) {
                    dlg.dismiss();
                }
                SystemTools.Toast(PictureDubbingActivity.this, "" + msg.obj);
            }
        }

    };

    /**
     * Links swiping to playback and recording state.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


        /**
         * Called repeatedly during a drag, so any swipe at once pauses the original audio and
         * stops an ongoing recording.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            pausePlaying();
            finish_record();
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is the idle state, reached once the pager has settled on a page.
            switch (state) {
                case 0: {
                    int idx = viewPage.getCurrentItem();

                    // The counter is 1-based, so page index 0 shows "1".
                    dq_num.setText(String.valueOf(idx + 1));

                    // Only a real page change posts the event and refreshes the preview button;
                    // settling back on the page already playing does neither.
                    if (idx != curPlaySubtitleIdx)   {
                        MyApplication.getInstance().bus().send(new PicturePageChanged(PictureDubbingActivity.class.getSimpleName(),idx));
                        changePreviewStyle(idx);
                    }
                }
                break;
            }
        }
    }

    /**
     * throttleLast keeps only the newest event in each 200 ms window, so quick swipes start one
     * playback. UI work is wrapped in runOnUiThread because the subscriber may run off the main
     * thread. RecordPlayComplete refreshes the current page's preview icon.
     */
    private void bindEvent() {

        getCompositeDisposable().add(MyApplication.getInstance().bus().toObservable().throttleLast(200, TimeUnit.MILLISECONDS).subscribe(event -> {
            if (event instanceof PicturePageChanged) {
                PicturePageChanged evt = (PicturePageChanged) event;
                if (evt.key.equals(PictureDubbingActivity.class.getSimpleName())){
                    String recordPath = getRecordFilePath( viewPage.getCurrentItem());
                    if (!"".equals(recordPath)) {
                        runOnUiThread(()->{
                            MediaPlay.startPlay(PictureDubbingActivity.this, recordPath);
                            preVoiceImg.setImageResource(R.mipmap.unplay_yellow);
                        });
                    } else {
                        // With no recording, the page's original audio plays and MediaPlay is
                        // paused so a previous page's recording stops.
                        playOriSound(evt.idx);
                        MediaPlay.pausePlaying();
                    }
                    curPlaySubtitleIdx = viewPage.getCurrentItem();
                }
            }
            if (event instanceof RecordPlayComplete) {
                runOnUiThread(()->{
                    changePreviewStyle(viewPage.getCurrentItem());
                });
            }
        }));


    }

    /**
     * The icon change is posted to the UI thread because the bus subscriber also calls this.
     * Storing idx keeps the settle check from posting again for this page.
     */
    private void playOriSound(int idx) {
        runOnUiThread(()->{ysBtnImg.setImageResource(R.mipmap.unplay_yellow);});
        VoicePlayController.getInstance().play(idx);
        curPlaySubtitleIdx =idx;
    }

    private void pausePlaying() {
        ysBtnImg.setImageResource(R.mipmap.ic_play_voice);
        VoicePlayController.getInstance().onPause();
    }
    /**
     * Releases the controller rather than pausing it, and clears keep-screen-on. Only onDestroy
     * calls it.
     */
    private void stopPlaying() {
        ysBtnImg.setImageResource(R.mipmap.ic_play_voice);
        VoicePlayController.getInstance().onDestory();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Does nothing before pages exist. commit() writes synchronously, so the files are empty once
     * this returns.
     */
    private void clearData(){
        if(viewPage == null || vPage == null){
            return;
        }
        for (int i = 0; i < vPage.getCount(); i++) {
            SharedPreferences sharedPreferences = getSharedPreferences("pic_dubing"+i, Context.MODE_PRIVATE);
            if(sharedPreferences !=null){
                sharedPreferences.edit().clear().commit();
            }
        }
    }


    @Override
    protected void onPause() {
        pausePlaying();
        super.onPause();
    }

    /**
     * Releases audio and wipes each page's stored path, so the next visit starts with no
     * recordings.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlaying();
        clearData();
    }

    /**
     * When PictureCompleteActivity returns 10 for request 10, the same code is passed back to the
     * caller and this screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10  && resultCode ==10){
            setResult(10, new Intent());
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.picture_dubbing;
    }
}
