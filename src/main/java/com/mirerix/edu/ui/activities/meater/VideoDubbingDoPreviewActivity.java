/*
 * Plays back a freshly recorded dubbing video, sends the dubbing audio off for pronunciation
 * scoring, and lets the user publish or share the attempt. onCreate unpacks the launch map into
 * fields, starts playback and runs the scoring request on a worker thread, which reports back
 * through handler messages: 1 fills the score bars and five-star row, while -1 and -2 show a
 * toast. Publishing uploads the video file on another worker thread, then posts a create request
 * with the returned URL and the displayed levels, and on success replaces this screen with the
 * dubbing details screen. The dlg field holds whichever progress dialog is open, and each
 * completion path dismisses it.
 */
package com.mirerix.edu.ui.activities.meater;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mirerix.edu.API.http.HttpUtil;
import com.mirerix.edu.API.json.JsonTool;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.dataserver.request.dubbing.DubbingCreateInput;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.WebIse;
import com.mirerix.edu.tools.WxShareUtils;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.xiao.nicevideoplayer.Clarity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * 视频配音Do预览
 */
public class VideoDubbingDoPreviewActivity extends BaseActivity {

    @ViewInject(R.id.zqd_tv)
    private ProgressBar accuracyProgress;
    @ViewInject(R.id.zqd_tvs)
    private TextView accuracyText;
    @ViewInject(R.id.lld_tv)
    private ProgressBar fluencyProgress;
    @ViewInject(R.id.lld_tvs)
    private TextView fluencyText;
    @ViewInject(R.id.wzd_tv)
    private ProgressBar completionProgress;
    @ViewInject(R.id.wzd_tvs)
    private TextView completionText;
    @ViewInject(R.id.pf_linear)
    private LinearLayout pf_linear;
    @ViewInject(R.id.nice_video_player)
    private NiceVideoPlayer mNiceVideoPlayer;
    private DisplayImageOptions options;
    private AlertDialog dlg = null;
    /**
     * Packs the launch parameters under the key "map", which onCreate reads back; the map must be
     * Serializable at runtime or the cast fails.
     */
    public static Bundle newBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", (Serializable) map);
        return bundle;
    }
    private Map<String, Object> map = new HashMap<>();
    private long lessonId = 0;
    private String dubbingVideoTmpPath = "";
    private String dubbingAudioTmpPath = "";
    private long homeWorkId = 0;
    private String enResult = "";
    private String zhResult = "";
    private List<String> audioList = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        //设置显示时刻处于全屏状态+隐藏status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Expected keys are lessonId, dubbingVideoTmpPath, dubbingAudioPath, homeWorkId, enResult,
        // zhResult and audioList; lessonId must be present and parse as a long.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            map = (Map<String, Object>) extras.getSerializable("map");
        }
        if (null != map && !map.isEmpty()) {
            lessonId = Long.valueOf("" + map.get("lessonId"));
            // String concatenation turns an absent key into the text "null" rather than a null
            // reference.
            dubbingVideoTmpPath = "" + map.get("dubbingVideoTmpPath");
            dubbingAudioTmpPath = "" + map.get("dubbingAudioPath");
            String homeWorkIdStr = "" + map.get("homeWorkId");
            // An absent homeWorkId arrives here as "null" (from "" + null), so the id stays 0
            // instead of throwing in parseLong; "42" would give 42.
            if(!("").equals(homeWorkIdStr)&&!("null").equals(homeWorkIdStr))
                homeWorkId = Long.parseLong(homeWorkIdStr);
            enResult = "" + map.get("enResult");
            zhResult = "" + map.get("zhResult");
            audioList = (List<String>) map.get("audioList");
            // Playback starts only when launch data was supplied, but scoring below is started
            // either way.
            playDubbinVideoTmp();
        }
        // The dialog is created before the worker starts so that the handler has something to
        // dismiss when the result arrives.
        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                dubinEvaluation();
            }
        }).start();
    }
    /**
     * Uses the IJK player, selects the first clarity entry and starts from position 0.
     */
    private void playDubbinVideoTmp() {
        mNiceVideoPlayer.setPlayerType(mNiceVideoPlayer.TYPE_IJK);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle("");
        controller.setClarity(getClarites(), 0);
        Glide.with(this).load(com.mirerix.edu.R.drawable.tp).into(controller.imageView());
        mNiceVideoPlayer.setController(controller);
        mNiceVideoPlayer.setVolume(100);
        controller.setEnabled(true);
        mNiceVideoPlayer.start(0);
    }

    /**
     * All four entries point at the same local file, so switching clarity in the controller
     * replays the same video.
     */
    public List<Clarity> getClarites() {
        List<Clarity> clarities = new ArrayList<>();
        clarities.add(new Clarity("标清", "270P", dubbingVideoTmpPath));
        clarities.add(new Clarity("高清", "480P", dubbingVideoTmpPath));
        clarities.add(new Clarity("超清", "720P", dubbingVideoTmpPath));
        clarities.add(new Clarity("蓝光", "1080P", dubbingVideoTmpPath));
        return clarities;
    }

    /**
     * Set by dubinEvaluation and read again in initView, so the score field chosen there matches
     * the language used for the request.
     */
    boolean flag = true;
    /**
     * Runs off the UI thread and never touches views; every outcome is reported as a handler
     * message.
     */
    private void dubinEvaluation() {
        // Chinese text anywhere in enResult switches the evaluation language to zh_cn; otherwise
        // en_us is used.
        flag = SystemTools.isContainChinese(enResult);
        if(flag) {
            WebIse.LANGUAGE = "zh_cn";
        } else {
            WebIse.LANGUAGE = "en_us";
        }

        //音频测试
        byte[] audioByteArray = new byte[0];
        // If the read fails, the evaluation is reported as failed and no request is sent.
        try {
            // On a read failure, message -2 closes the loading dialog and shows "音频读取失败".
            audioByteArray = WebIse.read(dubbingAudioTmpPath);
        } catch (IOException e) {
            e.printStackTrace();
            Message message=new Message();
            message.what=-2;
            message.obj = "音频读取失败";
            handler.sendMessage(message);
            return;
        }

        //参数字典转化为Base64编码字符串类型的参数
        Map<String, String>  paramMap = new HashMap<>();
        String result = "";
        try {
            // The audio bytes are Base64-encoded and then URL-encoded to travel as a form field;
            // the reference text sent is zhResult, not enResult. Only UnsupportedEncodingException
            // is caught here.
            result = HttpUtil.doPost1("http://api.xfyun.cn/v1/service/v1/ise", WebIse.buildHttpHeader(), "audio="+URLEncoder.encode(new String(Base64.encodeBase64(audioByteArray), "UTF-8"), "UTF-8")
                    + "&text=" + URLEncoder.encode(zhResult, "UTF-8"));
            Map<String, Object> m = JsonTool.toMap(result);
            if(null != m && !m.isEmpty()) {
                String ret = SystemTools.filterNull("" + m.get("code"));
                // Only a response code of exactly "0" counts as success; any other code, or an
                // empty or unparsable body, ends in message -2 with "数据解析失败".
                if("0".equals(ret)) {
                    // objMap must be assigned before message 1 is sent, because initView reads it
                    // on the UI thread.
                    objMap = (Map<String, Object>) m.get("data");
                    handler.sendEmptyMessage(1);
                } else {
                    Message message=new Message();
                    message.what=-2;
                    message.obj = "数据解析失败";
                    handler.sendMessage(message);
                }
            } else {
                Message message=new Message();
                message.what=-2;
                message.obj = "数据解析失败";
                handler.sendMessage(message);
            }
        } catch (UnsupportedEncodingException e) {
            Message message=new Message();
            message.what=-2;
            message.obj = "数据解析失败";
            handler.sendMessage(message);
        }
    }
    /**
     * Holds the "data" object of a successful evaluation response, and is null until one arrives.
     */
    Map<String, Object> objMap = null;
    /**
     * Created while the activity is being constructed, so messages sent from the worker threads
     * are handled on the thread that built the activity.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2: //数据解析失败
                    if(null != dlg)
                        dlg.dismiss();
                    SystemTools.Toast(VideoDubbingDoPreviewActivity.this, msg.obj + "");
                    break;
                // Fills the score display from objMap once the evaluation succeeded.
                case 1:
                    if (null != dlg)
                        dlg.dismiss();
                    initView();
                    break;
                case -1:
                    if (null != dlg)
                        dlg.dismiss();
                    SystemTools.Toast(VideoDubbingDoPreviewActivity.this, msg.obj + "");
                    break;
                // Finishes with result code 10 for the calling screen.
                case 100:
                    if (null != dlg)
                        dlg.dismiss();
                    SystemTools.Toast(VideoDubbingDoPreviewActivity.this, "操作成功");
                    Intent intent = new Intent();
                    setResult(10, intent);
                    finish();
                    break;
                // Cases 510 and 520 both reach shareApp, which receives 1 for the moments option
                // and 0 for the friends option.
                case 510://朋友圈
                    shareApp(1);
                    break;
                case 520://好友
                    shareApp(0);
                    break;
            }

        }
    };
    /**
     * All three levels start at 1, and that value is shown and submitted whenever the response
     * leaves a score blank.
     */
    private int fluentLevel = 1; //流利度
    private int accuracyLevel = 1; //准确度
    private int completionLevel = 1; //完整度

    private String dubbingVideoTmpUploadUrl = "";
    /**
     * Stays true, so every submission is made public.
     */
    private boolean isPublic = true;
    /**
     * Must run on the UI thread after objMap is set. It adds views to pf_linear without clearing
     * it, so a second call would append five more stars.
     */
    private void initView() {
        if(null != objMap && !objMap.isEmpty()) {
            // The scores sit under read_sentence, then rec_paper, then read_sentence again inside
            // the response data.
            Map read_sentence = (Map) ((Map) ((Map) objMap.get("read_sentence")).get("rec_paper")).get("read_sentence");
            String total_score = SystemTools.filterNull("" + read_sentence.get("total_score")); //总分
            String integrity_score = SystemTools.filterNull("" + read_sentence.get("integrity_score")); //完整度
            String fluency_score = SystemTools.filterNull("" + read_sentence.get("fluency_score")); //流利度
            String accuracy_score = "";
            // Chinese evaluation (flag true) takes phone_score as accuracy; English takes
            // accuracy_score.
            if(flag) {
                accuracy_score = SystemTools.filterNull("" + read_sentence.get("phone_score"));//准确度
            } else {
                accuracy_score = SystemTools.filterNull("" +read_sentence.get("accuracy_score"));//准确度
            }
            if(null != integrity_score && !"".equals(integrity_score))
                completionLevel = SystemTools.getInt(Double.valueOf(integrity_score));
            if(null != fluency_score && !"".equals(fluency_score))
                fluentLevel = SystemTools.getInt(Double.valueOf(fluency_score));
            if(null != accuracy_score && !"".equals(accuracy_score))
                accuracyLevel = SystemTools.getInt(Double.valueOf(accuracy_score));
            accuracyProgress.setProgress(accuracyLevel);
            accuracyText.setText(accuracyLevel  + "%");
            fluencyProgress.setProgress(fluentLevel);
            fluencyText.setText(fluentLevel  + "%");
            completionProgress.setProgress(completionLevel);
            completionText.setText(completionLevel  + "%");

            // Always adds exactly five views to pf_linear: filled ones (difficulty3) followed by
            // empty ones (difficulty4). For example, if getInt turns a total of 73.5 into 73, that
            // falls in 61–80, giving four filled stars and one empty one.
            if(null != total_score && !"".equals(total_score)) {
                double total_scoreDouble = Double.valueOf(total_score);
                int total_scoreInt = SystemTools.getInt(total_scoreDouble);
                int yellowSize = 0;
                if(total_scoreInt > 0 && total_scoreInt <= 20) {
                    yellowSize = 1;
                } else if (total_scoreInt > 20 && total_scoreInt <= 40) {
                    yellowSize = 2;
                } else if (total_scoreInt > 40 && total_scoreInt <= 60) {
                    yellowSize = 3;
                } else if (total_scoreInt > 60 && total_scoreInt <= 80) {
                    yellowSize = 4;
                } else if (total_scoreInt > 80 && total_scoreInt <= 100) {
                    yellowSize = 5;
                }
                // A total of 0 or less, or above 100, leaves yellowSize at 0 and shows five empty
                // stars.
                if(yellowSize > 0) {
                    for (int i = 0; i < yellowSize; i++) {
                        View view = getLayoutInflater().inflate(R.layout.difficulty3, null);
                        pf_linear.addView(view);
                    }
                    int grapySize = (5 - yellowSize);
                    for (int i = 0; i < grapySize; i++) {
                        View view = getLayoutInflater().inflate(R.layout.difficulty4, null);
                        pf_linear.addView(view);
                    }
                } else {
                    for (int i = 0; i < 5; i++) {
                        View view = getLayoutInflater().inflate(R.layout.difficulty4, null);
                        pf_linear.addView(view);
                    }
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    View view = getLayoutInflater().inflate(R.layout.difficulty4, null);
                    pf_linear.addView(view);
                }
            }
        }
    }
    public void clickBtn(View paramView) {
        switch (paramView.getId()) {
            // Re-record and back both simply close this screen.
            case R.id.cl_btn: //重录
            case R.id.back_pre:
                this.finish();
                break;
            case R.id.fb_btn: //发布
                // Reassigns dlg so that submit's callbacks dismiss this dialog.
                dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
                new DrinkThread().start();
                break;
            case R.id.fx_btn: //分享
                // The handler is passed in so the share choice can come back as message 510 or
                // 520.
                SystemDialog.showWXShareDialog(this, handler);
                break;
        }
    }
    /**
     * Keeps the network upload off the UI thread; it uploads only when a video path was supplied.
     */
    private class DrinkThread extends Thread {
        @Override
        public void run() {
            if(null != dubbingVideoTmpPath && !dubbingVideoTmpPath.isEmpty())
                toDubbingVideoFileUploads();
        }
    }

    //微信分享教程
    private void shareApp(int i) {
        // The dialog is handed to WxShareUtils, which now owns it.
        dlg = SystemDialog.initDownloadProcessBar(this, "正在分享...");
        WxShareUtils.shareAppWeb(this, i, dlg);
    }
    /**
     * Uploads the local video and then submits the dubbing with the returned URL. Any exception,
     * including a missing "result" object, is reported as message -1 with "上传失败".
     */
    private void toDubbingVideoFileUploads() {
        try {
            Map<String, Object> m = JsonTool.toMap(clazz.uploads(dubbingVideoTmpPath, "https://api.edu-platform.example/api/services/app/File/Upload", accessToken));
            if (!m.isEmpty()) {
                Map<String, Object> result = (Map<String, Object>) m.get("result");
                // The URL is stored in a field because submit reads it from there.
                dubbingVideoTmpUploadUrl = SystemTools.filterNull("" + result.get("url"));
                submit();
            } else {
                handler.sendMessage(handler.obtainMessage(-1, "上传失败"));
            }
        } catch (Exception e) {
            handler.sendMessage(handler.obtainMessage(-1, "上传失败"));
        }
    }

    /**
     * Posts the create request with the uploaded video URL as the only list entry.
     */
    private void submit() {
        List<String> vlist = new ArrayList<>();
        vlist.add(dubbingVideoTmpUploadUrl);
        // The levels sent are whatever is currently on screen, from initView.
        DubbingCreateInput dubbingCreateInput =new DubbingCreateInput(lessonId,isPublic,accuracyLevel,fluentLevel,completionLevel,homeWorkId, vlist);
        // The callbacks set dlg to null after dismissing it, so a new dialog is created only when
        // none is open.
        if(dlg == null) {
            dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        }
        EasyHttp.post("https://api.edu-platform.example/api/services/app/Dubbing/Create")
                .headers("Authorization", "Bearer " + accessToken)
                .upObject(dubbingCreateInput)
                .execute(new CallBackProxy<MyApiResult<Long>, Long>(new MyCallBack<Long>() {
                    @Override
                    public void onError(ApiException e, MyApiResult result) {
                        // A tip is shown only when the response carries an error object, but the
                        // dialog is dismissed in every case.
                        if(result.error!=null){
                            showTip(e.getDisplayMessage());
                        }
                        if(dlg != null) {
                            dlg.dismiss();
                            dlg = null;
                        }
                    }

                    @Override
                    public void onSuccess(final Long id) {
                        if(dlg != null) {
                            dlg.dismiss();
                            dlg = null;
                        }
                        // Opens the details screen for the newly created id and closes this
                        // activity.
                        interceptor.startActivityAndFinishCurrent(VideoDubbingDoPreviewActivity.this, DubbingInfoActivity.newIntent(VideoDubbingDoPreviewActivity.this, id));
                    }
                }) {
                });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared player instance so playback stops when the screen goes away.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }
    @Override
    public int getLayoutId() {
        // Supplies the content layout to BaseActivity.
        return R.layout.sound_complete;
    }
}
