/*
 * Shows one student's homework submission and lets the teacher grade it with a flower score, a
 * text comment or a recorded audio comment. onCreate reads the deal id and homeworkType: type "1"
 * plays the dubbing video in a NiceVideoPlayer, and any other type pages through the lesson's
 * photos while a MediaPlayer plays the matching dubbing clip for each page. The deal detail is
 * fetched with an EasyHttp callback. Comment templates, the file upload and the grading posts run
 * on worker threads and report back through handler messages, which run on the main thread and
 * reload the detail after a successful save. mMediaPlayer, audioList, the static one-second tick
 * and the next_btn/pay_btn pair are shared state that the play, pause, resume and stop methods
 * keep in step.
 */
package com.mirerix.edu.ui.activities.homework;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.mirerix.edu.API.http.HttpClazz;
import com.mirerix.edu.API.json.JsonTool;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.homework.HomeworkDealDetailResult;
import com.mirerix.edu.dataserver.result.lesson.LessonDetailResult;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.adapter.ViewAdapter;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.live.voiceplay.SimpleAudioPlayController;
import com.xiao.nicevideoplayer.Clarity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

//用户作业页面
public class CorrectSubmitActivity extends BaseActivity {
    @ViewInject(R.id.video_show)
    private RelativeLayout video_show;
    @ViewInject(R.id.picture_show)
    private LinearLayout picture_show;
    @ViewInject(R.id.viewPage)
    private ViewPager viewPage;
    @ViewInject(R.id.tv_all_pf)
    private TextView tv_all_pf;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.head_img)
    private ImageView head_img;
    /**
     * Holds the five tappable score items built in ready(); pf_num shows how many of them are lit.
     */
    @ViewInject(R.id.flower_linear)
    private LinearLayout flower_linear;
    @ViewInject(R.id.pf_num)
    private TextView pf_num;
    @ViewInject(R.id.com_edit)
    private EditText com_edit;
    /**
     * next_btn and pay_btn act as one pause/play toggle for the page clip: every play path shows
     * next_btn and hides pay_btn, and every pause, stop or error path does the reverse.
     */
    @ViewInject(R.id.next_btn)
    private ImageView next_btn;
    @ViewInject(R.id.pay_btn)
    private ImageView pay_btn;
    @ViewInject(R.id.slay)
    private RelativeLayout slay;

    @ViewInject(R.id.title)
    private TextView title;
    /**
     * Holds the existing text and audio comment rows, which ready() removes and rebuilds on each
     * detail load.
     */
    @ViewInject(R.id.comment_linear)
    private LinearLayout comment_linear;

    /**
     * Plays the dubbing clip for the current photo page; null means no clip is loaded, and onPlay
     * and resumePlaying use that to choose between starting fresh and resuming.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * A value of 1 makes a finished clip advance to the next page and play its clip; the field is
     * only read in this class.
     */
    private static int payState = 1;
    /**
     * Comment templates fetched by comment() on a worker thread and offered by the py_btn dialog;
     * the list stays empty if that call failed.
     */
    private List<Map<String, Object>> comList = new ArrayList<Map<String, Object>>();
    private String id = "";
    private String homeworkType = "";
    /**
     * Sent as-is in the comment() query string, so the empty default sends "Sorting=" with no
     * value.
     */
    private String Sorting = "";
    private AlertDialog dlg;
    /**
     * Flower score sent by submit(); ready() resets it to 0 and setFlower sets it to the tapped
     * index plus one.
     */
    private int resultCount = 0;
    private ViewAdapter vPage;
    /**
     * viewsList keeps the five flower items so setFlower can relight them; viewList keeps the
     * photo pages handed to the ViewPager adapter.
     */
    private List<View> viewsList = new ArrayList<View>();
    private List<View> viewList = new ArrayList<View>();
    /**
     * Set by a successful loadHomeworkDetail; ready, initPlayerView, pictureData and the audio
     * comment controls all read it.
     */
    HomeworkDealDetailResult homeworkDealDetail;
    @ViewInject(R.id.nice_video_player)
    private NiceVideoPlayer mNiceVideoPlayer;
    /**
     * mHandler and mRunnable form a one-second tick: updateSeekBar posts mRunnable, whose run
     * calls updateSeekBar again, so it repeats until removeCallbacks in pause, resume or stop
     * cancels it.
     */
    private static Handler mHandler = new Handler();
    LessonDetailResult lessonDetail;

    /**
     * Receives messages from worker threads and the page listener and acts on them on the main
     * thread: 15 page settled, 200 save succeeded, 101 fill the comment box, -101 toast, -1
     * failure, 110 recording finished.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 15:
                    // msg.obj is the boxed page index from MyOnPageChangeListener; turning it into
                    // text and parsing gives the int back, for example Integer 2 becomes "2" and
                    // then 2.
                    String strIndex = msg.obj + "";
                    int index = Integer.parseInt(strIndex);
                    updateView(index);
                    break;
                case 200:
                    // The detail is reloaded with false, so the flower row and comment rows are
                    // rebuilt with the new grade while the video player or photo pager is not
                    // created again.
                    if (dlg != null) dlg.dismiss();
                    SystemConsts.MEDIA_NAME = "";
                    SystemTools.Toast(CorrectSubmitActivity.this, "操作成功");
                    com_edit.setText("");
                    loadHomeworkDetail(false);
                    break;
                case 101:
                    // Fills the comment box with the text in msg.obj, passed through filterNull
                    // first.
                    String d = SystemTools.filterNull(msg.obj + "");
                    com_edit.setText(d);
                    break;
                case -101:
                    String s = SystemTools.filterNull(msg.obj + "");
                    SystemTools.Toast(CorrectSubmitActivity.this, s);
                    break;
                case -1:
                    // Closes any progress dialog first; an obj of exactly "error" opens the token
                    // dialog, and any other text is shown as a toast.
                    if (dlg != null) dlg.dismiss();
                    String mail = SystemTools.filterNull(msg.obj + "");
                    if ("error".equals(mail)) {
                        SystemDialog.showTokenDialog(CorrectSubmitActivity.this);
                    } else {
                        SystemTools.Toast(CorrectSubmitActivity.this, msg.obj + "");
                    }
                    break;
                case 110:
                    // Reads audio_path from the SharedPreferences file named by MEDIA_NAME, which
                    // clickBtn sets to "corr_sumit" before opening the recording dialog;
                    // MEDIA_NAME is cleared right after so the name serves one recording.
                    SharedPreferences rs = CorrectSubmitActivity.this.getSharedPreferences(SystemConsts.MEDIA_NAME,
                            MODE_PRIVATE);
                    filePath = rs.getString("audio_path", "");
                    SystemConsts.MEDIA_NAME = "";
                    // Without a recorded path nothing is uploaded and the handler returns early.
                    if (filePath == null || "".equals(filePath)) {
                        SystemTools.Toast(CorrectSubmitActivity.this, "请先完成录音");
                        return;
                    }
                    // The upload and the post run off the main thread because toFileUpload and
                    // submit1 make network calls that return their results directly.
                    new DrinkThread().start();
                    break;
            }
        }
    };

    /**
     * Uploads the recorded file, then posts its URL as the audio comment; an empty URL from
     * toFileUpload means the upload failed, which is reported as -1 and skips the post.
     */
    private class DrinkThread extends Thread {
        public void run() {
            String audiourl = "";
            if (filePath != null && !"".equals(filePath)) {
                audiourl = toFileUpload(filePath);
            }
            if ("".equals(audiourl)) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "网络异常,请重新连接.";
                handler.sendMessage(msg);
                return;
            }
            submit1(audiourl);
        }
    }

    private static Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            updateSeekBar();
        }
    };

    /**
     * Dubbing clip URLs in page order, set in pictureData: clip i belongs to photo page i, and
     * pages past the end of this list play nothing.
     */
    static List<String> audioList;

    @Override
    public int getLayoutId() {
        return R.layout.correct_submit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // id is the homeworkDealId used by every request; without extras both fields keep "" and
        // the photo mode is used.
        Bundle menuExtras = getIntent().getExtras();
        if (menuExtras != null) {
            id = menuExtras.getString("id");
            homeworkType = menuExtras.getString("homeworkType");
        }
        if ("1".equals(homeworkType)) {
            // Video mode turns on hardware acceleration and fullscreen window flags before showing
            // the video panel.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            video_show.setVisibility(View.VISIBLE);
            picture_show.setVisibility(View.GONE);
        } else {
            video_show.setVisibility(View.GONE);
            picture_show.setVisibility(View.VISIBLE);
            title.setText("作业详情");
        }
        // The detail load and the template load run side by side; comment() returns its result
        // directly, so it is run on its own thread.
        loadHomeworkDetail(true);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                comment();
            }
        });
        thread.start();
    }

    /**
     * b is true only on the first load from onCreate, where success also builds the player; the
     * handler's reload after a save passes false. On error the dialog is closed and the message
     * only logged, so the screen keeps its previous content.
     */
    public void loadHomeworkDetail(boolean b) {
        // The dialog is kept in a field so the handler and onDestroy can dismiss it.
        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        String url = "https://api.homework-service.example/api/services/app/Homework/GetHomeworkDealDetail";
        EasyHttp.get(url).headers("Authorization", "Bearer " + accessToken)
                .params("homeworkDealId", id + "").execute(new CallBackProxy<MyApiResult<HomeworkDealDetailResult>, HomeworkDealDetailResult>(new MyCallBack<HomeworkDealDetailResult>() {

            @Override
            public void onSuccess(HomeworkDealDetailResult homeworkDealDetailData) {
                homeworkDealDetail = homeworkDealDetailData;
                if (dlg != null) dlg.dismiss();
                if (b) {
                    initPlayerView();
                }
                ready();
            }

            @Override
            public void onError(ApiException e, MyApiResult result) {
                Logger.getGlobal().info(e.getDisplayMessage());
                if (dlg != null) dlg.dismiss();
            }
        }) {
        });
    }

    /**
     * Fetches the first 30 of the user's comment templates. On a null response, a success flag
     * other than "true" or an unexpected shape, comList keeps its previous value.
     */
    public void comment() {
        String body = "?Sorting=" + Sorting + "&SkipCount=0&MaxResultCount=30";
        String JSONS = "https://api.homework-service.example/api/services/app/CommentRepository/GetAllMy" + body;
        Map<String, Object> rs = clazz.getResultGet(JSONS, accessToken, CorrectSubmitActivity.this);
        if (rs == null) return;
        if ("true".equals(String.valueOf(rs.get("success")))) {
            try {
                // The casts expect result to be a map holding an items list; a ClassCastException
                // or NullPointerException here is swallowed.
                Map<String, Object> obj = (Map<String, Object>) rs.get("result");
                comList = (List<Map<String, Object>>) obj.get("items");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing until the detail has loaded; video mode plays the dubbing URLs directly, while
     * photo mode first fetches the lesson to get its photos.
     */
    public void initPlayerView() {
        if (homeworkDealDetail != null) {
            if ("1".equals(homeworkType)) {
                List<String> dubbingUrls = homeworkDealDetail.dubbing.dubbingUrls;
                videoData(dubbingUrls);
            } else {
                pictureLessonDetail(homeworkDealDetail.dubbing.lessonId);
            }
        }
    }

    /**
     * Fetches the lesson by id and on success stores it and builds the pages through pictureData;
     * errors are only logged, so the pager stays empty.
     */
    public void pictureLessonDetail(Long lessonId) {
        String url = "/api/services/app/Lesson/Get";
        EasyHttp.get(url).headers("Authorization", "Bearer " + MyApplication.apiClient.getAccessToken())
                .params("Id", lessonId + "").execute(new CallBackProxy<MyApiResult<LessonDetailResult>, LessonDetailResult>(new MyCallBack<LessonDetailResult>() {

            @Override
            public void onSuccess(LessonDetailResult lessonDetailData) {
                lessonDetail = lessonDetailData;
                pictureData();
            }

            @Override
            public void onError(ApiException e, MyApiResult result) {
                com.mirerix.edu.tools.Logger.e("ApiClient", e);
            }
        }) {
        });
    }

    /**
     * Relies on each item's hidden iput text holding its position as set in ready(). For example
     * tapping index 2 sets resultCount to 3, lights items 0, 1 and 2 and dims items 3 and 4.
     */
    private void setFlower(int index) {
        resultCount = index + 1;
        pf_num.setText(String.valueOf(resultCount));
        if (viewsList != null && !viewsList.isEmpty()) {
            for (View v : viewsList) {
                ImageView imageView = v.findViewById(R.id.flower_img);
                TextView iput = v.findViewById(R.id.iput);
                if (Integer.parseInt(iput.getText() + "") <= index) {
                    imageView.setImageResource(R.mipmap.task_score_star);
                } else {
                    imageView.setImageResource(R.mipmap.task_score_star_false);
                }
            }
        }
    }

    /**
     * Rebuilds the score row and comment rows each time the detail loads, and resets the score to
     * 0 so an earlier tap is not carried into the next save.
     */
    private void ready() {

        if (homeworkDealDetail == null) {
            return;
        }
        if (flower_linear != null) flower_linear.removeAllViews();
        if (viewsList != null && !viewsList.isEmpty()) viewsList.clear();
        resultCount = 0;
        pf_num.setText(String.valueOf(0));
        // Five items are created, and iput text 0 to 4 stores each item's position for setFlower.
        for (int i = 0; i < 5; i++) {
            final int index = i;
            View v = getLayoutInflater().inflate(R.layout.correct_flower_item, null);
            final ImageView img = v.findViewById(R.id.flower_img);
            TextView iput = v.findViewById(R.id.iput);
            iput.setText(String.valueOf(i));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFlower(index);
                }
            });
            viewsList.add(v);
            flower_linear.addView(v);
        }
        String name1 = SystemTools.filterNull(homeworkDealDetail.studentUserSureName);
        // Shows the total flower count already on the deal, separate from the score being picked
        // in pf_num.
        String flower = String.valueOf(homeworkDealDetail.flowerCount);
        String all_flower = SystemTools.filterNull(flower);
        name.setText(name1);
        tv_all_pf.setText(all_flower);
        if (comment_linear != null) comment_linear.removeAllViews();
        //文字
        View v1 = getLayoutInflater().inflate(R.layout.correct_coment1_item, null);
        TextView pl_text = v1.findViewById(R.id.pl_text);
        TextView txt_del = v1.findViewById(R.id.txt_del);
        txt_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        pl_text.setText(homeworkDealDetail.textComment);
        comment_linear.addView(v1);
        //语音
        View v2 = getLayoutInflater().inflate(R.layout.correct_coment2_item, null);
        final SeekBar seekBar = (SeekBar) v2.findViewById(R.id.bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses playback; on release playback restarts from the dragged
                // progress, which uses the same units as the duration passed to onPre and set as
                // the seek bar's max.
                SimpleAudioPlayController.getInstance().onPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SimpleAudioPlayController.getInstance().playNetUrl(homeworkDealDetail.audioCommentUrl, seekBar.getProgress());
            }
        });
        final ImageView play_btn = v2.findViewById(R.id.play_btn);
        // Without an audio URL only a toast is shown; otherwise the video or page clip is paused
        // first so the two sounds do not overlap, then the controller toggles between pause and
        // play.
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(homeworkDealDetail.audioCommentUrl)) {
                    SystemTools.Toast(CorrectSubmitActivity.this, "没有音频评语");
                } else {
                    if ("1".equals(homeworkType)) {
                        if (mNiceVideoPlayer != null)
                            mNiceVideoPlayer.pause();
                    } else {
                        pausePlaying();
                    }
                    if (SimpleAudioPlayController.getInstance().isPlaying()) {
                        play_btn.setImageResource(R.mipmap.zt_yp);
                        SimpleAudioPlayController.getInstance().onPause();
                    } else {
                        SimpleAudioPlayController.getInstance().playNetUrl(homeworkDealDetail.audioCommentUrl);
                    }
                    // Registered again on each tap; onPre sets the seek bar's max to the duration,
                    // onProgress moves it, and onPlayEnd puts the play icon back.
                    SimpleAudioPlayController.getInstance().setOnAudioPlayCompleteListener(new SimpleAudioPlayController.onAudioPlayCompleteListener() {
                        @Override
                        public void onPre(long timeDuratuion) {
                            seekBar.setMax((int) timeDuratuion);
                            play_btn.setImageResource(R.mipmap.bf_yp);
                        }

                        @Override
                        public void onProgress(long playProgress) {
                            seekBar.setProgress((int) playProgress);
                        }

                        @Override
                        public void onPlayEnd() {
                            play_btn.setImageResource(R.mipmap.zt_yp);
                        }
                    });
                }
            }
        });
        comment_linear.addView(v2);
        // Visibility is set after both rows are added, so an empty comment leaves its row in the
        // layout but hidden.
        v1.setVisibility(TextUtils.isEmpty(homeworkDealDetail.textComment) ? View.GONE : View.VISIBLE);
        v2.setVisibility(TextUtils.isEmpty(homeworkDealDetail.audioCommentUrl) ? View.GONE : View.VISIBLE);
    }

    /**
     * Acts only when the scroll state returns to 0 (idle), that is after a swipe or a
     * setCurrentItem has settled, not on each onPageSelected.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            if (arg0 == 0) {
                final int index = viewPage.getCurrentItem();
                // The settled index goes through the handler as message 15 so updateView runs on
                // the main thread, where it stops the current clip and plays the clip for the new
                // page.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 15;
                        msg.obj = index;
                        handler.sendMessage(msg);
                    }
                });
                t.start();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
        }
    }


    /**
     * Plays the first dubbing URL in the NiceVideoPlayer; with no URLs an empty string is given to
     * the controller. Playback starts as soon as the controller is set.
     */
    private void videoData(List<String> dubbingUrls) {
        String url = "";
        if (dubbingUrls != null && !dubbingUrls.isEmpty()) {
            url = dubbingUrls.get(0);
        }
        mNiceVideoPlayer.setPlayerType(111); // IjkPlayer or MediaPlayer
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle("");
        controller.setLenght(117000); // 视频时长
        // Index 0 selects the first entry of the clarity list as the starting one.
        controller.setClarity(getClarites(url), 0); // 清晰度
        Glide.with(this)
                .load(R.drawable.tp)
                .into(controller.imageView());
        mNiceVideoPlayer.setController(controller);
        mNiceVideoPlayer.start();
    }


    /**
     * Builds four clarity entries that all point to the same url, so switching clarity replays the
     * same stream under a different label.
     */
    public List<Clarity> getClarites(String url) {
        List<Clarity> clarities = new ArrayList<>();
        clarities.add(new Clarity("标清", "270P", url));
        clarities.add(new Clarity("高清", "480P", url));
        clarities.add(new Clarity("超清", "720P", url));
        clarities.add(new Clarity("蓝光", "1080P", url));
        return clarities;
    }


    /**
     * Builds one page per lesson photo, or per URL in a fixed list of four when the lesson has
     * none, each showing the lesson title. The page count comes from the photos and the clips from
     * dubbingUrls, so the two lists can differ in length.
     */
    private void pictureData() {
        List<String> photoUrls = lessonDetail.photoUrls;
        audioList = homeworkDealDetail.dubbing.dubbingUrls;
        String title = SystemTools.filterNull(lessonDetail.title);
        List<String> urls = new ArrayList<String>();
        if (photoUrls != null && !photoUrls.isEmpty()) {
            for (String photoUrl : photoUrls) {
                urls.add(photoUrl);
            }
        } else {
            urls.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic21363tj30ci08ct96.jpg");
            urls.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic259ohaj30ci08c74r.jpg");
            urls.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic2b16zuj30ci08cwf4.jpg");
            urls.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic2e7vsaj30ci08cglz.jpg");
        }
        // Pages are appended to viewList, which this method never clears.
        for (String url : urls) {
            View v = getLayoutInflater().inflate(R.layout.correct_page_view, null);
            TextView hb_fy = (TextView) v.findViewById(R.id.hb_fy);
            TextView hb_title = (TextView) v.findViewById(R.id.hb_title);
            hb_title.setText(title);
            Utils.showImageRans(this, url, 20, (ImageView) v.findViewById(R.id.hb_img));
            viewList.add(v);
        }
        //内容
        vPage = new ViewAdapter(viewList);//初始化适配器
        viewPage.setAdapter(vPage);//指定适配器
        //绑定监听事件回调
        viewPage.setOnPageChangeListener(new MyOnPageChangeListener());
        // Returning false passes every touch on to the ViewPager's own swipe handling.
        viewPage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent arg1) {

                return false;
            }
        });
        if (audioList != null && !audioList.isEmpty()) {
            // Starts the first page's clip as soon as the pages are built.
            onPlay(true, audioList.get(0), 0);
        }
    }

    /**
     * Handles clicks for the buttons listed below, chosen by view id.
     */
    public void clickBtn(View v) {
        int index = 0;
        switch (v.getId()) {
            // A page change here settles into MyOnPageChangeListener, which then plays that page's
            // clip.
            case R.id.xyy_btn://下一页
                index = viewPage.getCurrentItem();
                if (index < vPage.getCount()) {
                    viewPage.setCurrentItem((index + 1));
                }
                break;
            case R.id.syy_btn://上一页
                index = viewPage.getCurrentItem();
                if (index > 0) {
                    viewPage.setCurrentItem((index - 1));
                }
                break;
            // Stops whatever is playing, then sets MEDIA_NAME so the handler's case 110 can read
            // the recording from that preferences file, and opens the bottom recording dialog with
            // the handler.
            case R.id.ly_btn://音频
                if ("1".equals(homeworkType)) {
                    if (mNiceVideoPlayer != null)
                        mNiceVideoPlayer.pause();
                } else {
                    pausePlaying();
                }
                SystemConsts.MEDIA_NAME = "corr_sumit";
                SystemDialog.showBottomMediaDialog(CorrectSubmitActivity.this, handler);
                break;
            case R.id.save_btn:

                // An empty comment shows a toast and sends nothing; otherwise the progress dialog
                // is kept in dlg so case 200 or -1 in the handler can close it, and submit() runs
                // on a worker thread.
                resultText = SystemTools.filterNull(com_edit.getText() + "");
                if (resultText == null || "".equals(resultText)) {
                    SystemTools.Toast(CorrectSubmitActivity.this, "请输入您的评论.");
                    return;
                } else {
                    dlg = SystemDialog.initDownloadProcessBar(this, "正在提交...");
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            submit();
                        }
                    });
                    thread.start();
                }
                //保存
                break;
            case R.id.py_btn:
                // The template dialog only opens after comment() has filled comList.
                if (comList != null && !comList.isEmpty()) {
                    SystemDialog.showBottomCommectDialog(CorrectSubmitActivity.this, handler, "请选择评语", comList);
                } else {
                    SystemTools.Toast(this, "暂无评语数据.");
                }
                break;
            case R.id.next_btn://停止播放

                pausePlaying();
                break;
            case R.id.pay_btn://开始播放
                resumePlaying();
                break;
            case R.id.back_pre:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Uploads the file with HttpClazz.uploads and returns result.url from the response; any
     * exception, including a missing result map, yields "", which DrinkThread treats as failure.
     */
    private String toFileUpload(String filePath) {
        String s = "";
        String jsonS = "";
        try {
            jsonS = HttpClazz.uploads(filePath, "https://api.homework-service.example/api/services/app/File/Upload", accessToken);
            Map<String, Object> map = JsonTool.toMap(jsonS);
            if (map != null && !map.isEmpty()) {
                Map<String, Object> result = (Map<String, Object>) map.get("result");
                s = SystemTools.filterNull(result.get("url") + "");
            }
        } catch (Exception e) {

        }
        return s;
    }

    private String resultText = "";
    private String filePath = "";
    Map<String, Object> moduleObj = null;

    /**
     * The JSON body is built by string concatenation with the uploaded URL and the deal id. A null
     * response sends a network error as -1, success sends 200, and anything else sends the
     * server's error.message as -1.
     */
    private void submit1(String audiourl) {
        String s = "{\"audioCommentUrl\": \"" + audiourl + "\",\"homeworkDealId\": " + id + "}";
        String JSONS = "https://api.homework-service.example/api/services/app/Homework/AudioCommentHomework";
        moduleObj = clazz.getResultPost(JSONS, s, accessToken, CorrectSubmitActivity.this);
        if (moduleObj == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }
        if ("true".equals(String.valueOf(moduleObj.get("success")))) {
            try {
                handler.sendEmptyMessage(200);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "数据处理异常.";
                handler.sendMessage(msg);
            }
        } else {
            // Expects an error map whenever success is not "true".
            Map<String, Object> map = (Map<String, Object>) moduleObj.get("error");
            Message msg = new Message();
            msg.what = -1;
            msg.obj = SystemTools.filterNull(map.get("message") + "");
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts the text comment and then the flower count, in that order; moduleObj is overwritten by
     * the second response, so only the flower-count result decides which message is sent.
     */
    private void submit() {
        // the comment text is quoted so that it stays a single JSON string value
        String s = "{\"textComment\": " + JSONObject.quote(resultText) + ",\"homeworkDealId\": " + id + "}";
        String JSONS = "https://api.homework-service.example/api/services/app/Homework/TextCommentHomework";
        moduleObj = clazz.getResultPost(JSONS, s, accessToken, CorrectSubmitActivity.this);
        // resultCount is the number of lit flowers, 0 when none was tapped since the flower row
        // was last built.
        String s2 = "{\"flowerCount\": " + resultCount + ",\"homeworkDealId\": " + id + "}";
        String JSONS2 = "https://api.homework-service.example/api/services/app/Homework/SetHomeworkFlowerCount";
        moduleObj = clazz.getResultPost(JSONS2, s2, accessToken, CorrectSubmitActivity.this);
        if (moduleObj == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }
        if ("true".equals(String.valueOf(moduleObj.get("success")))) {
            try {
                handler.sendEmptyMessage(200);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "数据处理异常.";
                handler.sendMessage(msg);
            }
        } else {
            Map<String, Object> map = (Map<String, Object>) moduleObj.get("error");
            Message msg = new Message();
            msg.what = -1;
            msg.obj = SystemTools.filterNull(map.get("message") + "");
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Releases the video player each time the activity leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // When the video player manager reports that it handled the key, the activity stays open.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }

    /**
     * Releases the video player, the audio comment controller, any open dialog and the page clip.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        SimpleAudioPlayController.getInstance().onDestory();
        if (dlg != null && dlg.isShowing())
            dlg.dismiss();
        this.stopPlaying();
    }


    /**
     * Stops the current clip and starts the one for index; an index past the end of audioList
     * leaves the page silent.
     */
    private void updateView(int index) {
        this.stopPlaying();
        if (audioList != null && index < audioList.size()) {
            onPlay(true, audioList.get(index), 0);
        }
    }

    /**
     * When isPlaying is true nothing starts while the audio comment controller is playing;
     * otherwise a missing player is created from url and position, and an existing one is resumed.
     * When false, the clip is paused.
     */
    private void onPlay(boolean isPlaying, String url, int position) {
        if (isPlaying) {
            if (SimpleAudioPlayController.getInstance().isPlaying()) {
                return;
            }
            if (mMediaPlayer == null)
                startPlaying(url, position); //default is from the beginning
            else
                resumePlaying();
        } else {
            pausePlaying();
        }
    }

    /**
     * Cancels the one-second tick and shows the play button in place of the pause button.
     */
    private void pausePlaying() {
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null)
            mMediaPlayer.pause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        next_btn.setVisibility(View.GONE);
        pay_btn.setVisibility(View.VISIBLE);
    }

    /**
     * With a player, playback continues; without one, as after completion, an error or a stop, it
     * goes back to page 0 and replays the first clip. The tick is restarted and the toggle shows
     * next_btn.
     */
    private void resumePlaying() {
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            mHandler.removeCallbacks(mRunnable);
            viewPage.setCurrentItem(0);
            stopPlaying();
            if (audioList != null && !audioList.isEmpty()) {
                onPlay(true, audioList.get(0), 0);
            }
        }
        updateSeekBar();
        next_btn.setVisibility(View.VISIBLE);
        pay_btn.setVisibility(View.GONE);
    }

    /**
     * position is passed to seekTo in milliseconds. If setDataSource throws IOException, the
     * player is released and set to null and the method returns before any listener or button
     * change.
     */
    private void startPlaying(String url, int position) {
        // prepareAsync() returns at once; the clip seeks and starts when the player reports that
        // it is prepared.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.seekTo(position);
                    mediaPlayer.start();
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    stopPlaying();
                    next_btn.setVisibility(View.GONE);
                    pay_btn.setVisibility(View.VISIBLE);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            return;
        }

        // With four pages and four clips, finishing the clip on page 1 moves to page 2 and plays
        // clip 2; on the last page index + 1 equals the page count, so playback stops and the play
        // button is shown.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopPlaying();
                if (payState == 1) {
                    int index = viewPage.getCurrentItem();
                    if ((index + 1) < vPage.getCount()) {
                        viewPage.setCurrentItem((index + 1));
                        if (audioList != null && index + 1 < audioList.size()) {
                            onPlay(true, audioList.get(index + 1), 0);
                        }
                    }
                }
                next_btn.setVisibility(View.GONE);
                pay_btn.setVisibility(View.VISIBLE);
            }
        });
        updateSeekBar();
        next_btn.setVisibility(View.VISIBLE);
        pay_btn.setVisibility(View.GONE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Releases the player fully and sets it to null so the next onPlay creates a new one; it also
     * cancels the tick and clears the keep-screen-on flag.
     */
    private void stopPlaying() {
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Only schedules the next tick one second ahead; nothing in this method touches a seek bar.
     */
    private static void updateSeekBar() {
        mHandler.postDelayed(mRunnable, 1000);
    }
}
