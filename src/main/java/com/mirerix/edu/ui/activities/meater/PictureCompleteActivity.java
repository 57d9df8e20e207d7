/*
 * Scores a recorded dubbing against its reference text and lets the user publish it. onCreate
 * unpacks the serialized "map" extra and starts the speech evaluator. Once both storage
 * permissions are held, it runs dubbingEval, whose listener fills three percentage bars and a
 * five-star row through initView. Publishing uploads each recorded audio path and collects the
 * returned URLs in pathList. When all URLs have arrived, submit posts the scores and URLs to the
 * dubbing create service and opens the new dubbing. Evaluation, upload and submit share the
 * loading dialog dlg, and upload errors reach the UI through handler.
 */
package com.mirerix.edu.ui.activities.meater;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mirerix.edu.R;
import com.mirerix.edu.API.http.HttpClazz;
import com.mirerix.edu.API.json.JsonTool;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.SpeechEvaluatorController;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.dataserver.request.dubbing.DubbingCreateInput;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.lesson.LessonDetailResult;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.WebIse;
import com.mirerix.edu.tools.xml.Result;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作品 完成
 *
 **/
public class PictureCompleteActivity extends BaseActivity {
    private static final String TAG = "PictureCompleteActivity";
    private static final int PERMISSION_REQ_ID = 2;
    /**
     * Both entries are requested together whenever either permission check fails.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @ViewInject(R.id.lld_tv)
    private ProgressBar lld_tv;

    @ViewInject(R.id.pf_linear)
    private LinearLayout pf_linear;

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.lld_tvs)
    private TextView lld_tvs;

    @ViewInject(R.id.wzd_tv)
    private ProgressBar wzd_tv;

    @ViewInject(R.id.wzd_tvs)
    private TextView wzd_tvs;

    @ViewInject(R.id.zqd_tv)
    private ProgressBar zqd_tv;

    @ViewInject(R.id.zqd_tvs)
    private TextView zqd_tvs;




    /**
     * Shared loading dialog. submit creates one only when it is null, and the network callbacks
     * null it after dismissing, so a later submit shows a fresh one.
     */
    private AlertDialog dlg=null;
    private Map<String, Object> map = new HashMap<>();
    private String lessonId = "";
    /**
     * Stays 0 when the extra map has no usable homeWorkId.
     */
    private long homeWorkId = 0;
    private String orgTexts = "";
    private List<String> dubbingAudioPathList = null;
    /**
     * Audio file handed to the evaluator, read from the "dubbingVideoTmpPath" entry.
     */
    private String dubbingAudioPath = null; // 视频地址
    LessonDetailResult lessonDetail;

    @Override
    protected void onDestroy() {
        // The evaluator comes from a shared getInstance(), so it is released here before the
        // activity is torn down.
        SpeechEvaluatorController.getInstance().destory();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("配音评测");
        SpeechEvaluatorController.getInstance().createEvaluator(this);
        //拿取来的参数
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            map =(Map <String, Object>) bundle.getSerializable("map");
            // Values become text by string concatenation, so a missing key gives "null" rather
            // than null. For example, with no homeWorkId the text is "null", parsing is skipped
            // and homeWorkId stays 0.
            lessonId = ""+map.get("lessonId");
            dubbingAudioPathList = (List<String>) map.get("dubbingAudioPathList");
            lessonDetail=(LessonDetailResult) map.get("lessonDetail");
            String _homeWorkId=""+map.get("homeWorkId");
            if (!"".equals(_homeWorkId)&&!"null".equals(_homeWorkId))
                homeWorkId = Long.parseLong(""+map.get("homeWorkId"));
            orgTexts=""+map.get("orgTexts");
            dubbingAudioPath= ""+map.get("dubbingVideoTmpPath");
        }

        // && stops at the first missing permission; that check has already asked for both, and the
        // answer arrives in onRequestPermissionsResult. Any exception from dubbingEval closes the
        // screen.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)) {
            try {
                dubbingEval();
            } catch (Exception e) {
                finish();
                Logger.e(TAG,e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID) {
            // Evaluation starts only when both permissions are granted; otherwise the screen
            // closes.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                try {
                    dubbingEval();
                } catch (Exception e) {
                    finish();
                    Logger.e(TAG,e);
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Returns true when the permission is held. Otherwise it asks for every entry of
     * REQUESTED_PERMISSIONS under requestCode and returns false.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    REQUESTED_PERMISSIONS,
                    requestCode);
            return false;
        }

        return true;
    }

    /**
     * True when the reference text contains Chinese; it picks the evaluation language.
     */
    boolean flag = true;
    private void dubbingEval() {
        dlg= SystemDialog.initDownloadProcessBar(this, "正在加载...");
        // Chinese text selects zh_cn and anything else selects en_us. The choice is also kept in
        // the static WebIse.LANGUAGE.
        flag = SystemTools.isContainChinese(orgTexts);
        if(flag){
            WebIse.LANGUAGE= "zh_cn";
        }else{
            WebIse.LANGUAGE= "en_us";
        }
        SpeechEvaluatorController.getInstance().setLanguage(WebIse.LANGUAGE);
        // The listener is registered before evaluation starts, and the score display waits for its
        // callback.
        SpeechEvaluatorController.getInstance().setOnEvaluatorListener(new SpeechEvaluatorController.OnEvaluatorListener() {
            @Override
            public void onResult(Result result) {
                if(dlg != null)
                    dlg.dismiss();
                // A null result only dismisses the dialog, so the bars and stars stay empty.
                if (result != null) {
                    PictureCompleteActivity.this.initView(result.integrity_score, result.fluency_score, result.accuracy_score, result.total_score);
                }
            }
        });
        SpeechEvaluatorController.getInstance().startEvaluating(orgTexts,dubbingAudioPath);
    }

    /**
     * Only code -1 is handled. It dismisses the dialog and shows msg.obj as a toast, or the token
     * dialog when the text is "error". Upload failures post here from DrinkThread.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (dlg != null)
                        dlg.dismiss();
                    String messages = SystemTools.filterNull("" + msg.obj);
                    if ("error".equals(messages))
                        SystemDialog.showTokenDialog(PictureCompleteActivity.this);
                    else
                        SystemTools.Toast(PictureCompleteActivity.this, "" + msg.obj);
                    break;
            }
        }
    };

    /**
     * The three levels start at 1 and are overwritten by initView. submit sends whatever values
     * they hold at the time it runs.
     */
    private int accuracyLevel=1;// 正确度
    private int fluentLevel=1; // 流利度
    private int completionLevel=1; // 完整度

    private void initView(float integrity_score,float fluency_score,float accuracy_score,float total_score) {
            completionLevel=SystemTools.getInt(integrity_score);// 完整度
            fluentLevel=SystemTools.getInt(fluency_score); // 流利度
            accuracyLevel=SystemTools.getInt(accuracy_score); // 正确度
            float totalScore =SystemTools.getInt(total_score);
            // Each level appears both as bar progress and as percent text.
            zqd_tv.setProgress(accuracyLevel);
            zqd_tvs.setText(""+accuracyLevel+"%");

            lld_tv.setProgress(fluentLevel);
            lld_tvs.setText(""+fluentLevel+"%");

            wzd_tv.setProgress(completionLevel);
            wzd_tvs.setText(""+ completionLevel +"%");

            // Star bands are (0,20]→1, (20,40]→2, (40,60]→3, (60,80]→4 and (80,100]→5. For
            // example, 65 gives four like views followed by one unlike view. A total of 0 or less,
            // or above 100, gives five unlike views, so every call adds exactly five views to
            // pf_linear.
            if(totalScore>0){
               // totalScore 总得分 范围0-100分
               int star;
               if(totalScore>0 && totalScore<=20){
                   star=1;
               }else if(totalScore>20 && totalScore<=40){
                   star=2;
               }else if(totalScore>40 && totalScore<=60){
                   star=3;
               }else if(totalScore>60 && totalScore<=80){
                   star=4;
               }else if(totalScore>80 && totalScore<=100){
                   star=5;
               }else{
                   star=0;
               }
                if(star>0){
                    for (int i = 0; i < star; i++) {// 显示多少颗
                        View view=getLayoutInflater().inflate(R.layout.like, null);
                        pf_linear.addView(view);
                    }// 无星星iamge
                    for (int i = 0; i < 5-star; i++) {
                        View view=getLayoutInflater().inflate(R.layout.unlike, null);
                        pf_linear.addView(view);
                    }
                }else{
                    for (int i = 0; i < 5; i++) {// 5颗无星星
                        View view=getLayoutInflater().inflate(R.layout.unlike, null);
                        pf_linear.addView(view);
                    }
                }
            }else{
              // 无星星iamge
                for (int i = 0; i < 5; i++) {// 5颗无星星
                    View view=getLayoutInflater().inflate(R.layout.unlike, null);
                    pf_linear.addView(view);
                }
            }
    }


    /**
     * back_pre and cl_btn both close the screen; fx_btn only shows a notice that sharing is
     * unavailable.
     */
    public void clickBtn(View arg) {
        switch (arg.getId()) {
            case R.id.back_pre:
                finish();
                break;
            case R.id.fb_btn:
                //发布到作品
                if (dubbingAudioPathList != null && !dubbingAudioPathList.isEmpty()) {
                    dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
                    new DrinkThread().start();
                } else {
                    SystemTools.Toast(this, "配音获取失败,请重新录制");
                }
                break;
            case R.id.cl_btn:
                finish();
                break;
            case R.id.fx_btn:
                SystemTools.Toast(this, "暂不支持分享");
                break;
        }
    }

    /**
     * The upload Observables get no scheduler, so each upload runs in turn on this thread.
     */
    private class DrinkThread extends Thread {

        public void run() {
            if (dubbingAudioPathList != null && !dubbingAudioPathList.isEmpty()) {
                toFileUploads(dubbingAudioPathList);
            }
        }
    }

    private List<String> pathList = new ArrayList<>();

    private void toFileUploads(List<String> photoPaths) {
        // Cleared so that a repeated publish counts URLs from zero.
        pathList.clear();
        try {
            for (String path : photoPaths) {
                Observable observable = Observable.create(new ObservableOnSubscribe<String>() {

                    @Override
                    public void subscribe(@NonNull ObservableEmitter<String> e) {
                        Map<String, Object> map = JsonTool.toMap(HttpClazz.uploads(path,"https://api.eduapp.example/api/services/app/File/Upload", accessToken));
                        // Success requires a non-empty response map whose result is a map; its url
                        // is then emitted, and anything else raises an error.
                        if (!map.isEmpty() && map.get("result") instanceof Map) {
                            String url = SystemTools.filterNull("" + ((Map<String, Object>) map.get("result")).get("url"));
                            e.onNext(url);
                        } else {
                            e.onError(new Exception("上传失败"));
                        }
                    }
                });

                getCompositeDisposable().add(observable.subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        pathList.add(o.toString());

                        // submit runs once the number of collected URLs equals the number of
                        // paths; for example, with three paths it runs after the third URL. A
                        // failed upload adds no URL, so that attempt never reaches the count and
                        // never submits.
                        if (pathList.size() == photoPaths.size()) {
                            submit();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        // Each failed upload posts its own -1 message to the UI handler.
                        handler.sendMessage(handler.obtainMessage(-1, "上传失败,请重试"));
                    }
                }));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sent as the public flag; nothing in this class changes it.
     */
    private boolean isPublic = true;

    private void submit() {
        // lessonId must be a numeric string, because Long.parseLong throws on "null" or other
        // text. The URLs are sent in pathList's order, which matches the upload order here.
        DubbingCreateInput dubbingCreateInput = new DubbingCreateInput(Long.parseLong(lessonId),
                isPublic,
                accuracyLevel,
                fluentLevel,
                completionLevel,
                homeWorkId,
                pathList);

        if (dlg == null) {
            dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        }

        EasyHttp.post("https://api.eduapp.example/api/services/app/Dubbing/Create")
                .headers("Authorization", "Bearer " + accessToken)
                .upObject(dubbingCreateInput)
                .execute(new CallBackProxy<MyApiResult<Long>, Long>(new MyCallBack<Long>() {
                    @Override
                    public void onError(ApiException e, MyApiResult result) {
                        // The tip appears only when the result carries an error object; the dialog
                        // is dismissed and cleared either way.
                        if(result.error != null){
                            PictureCompleteActivity.this.showTip(e.getDisplayMessage());
                        }
                        if (dlg != null) {
                            dlg.dismiss();
                            dlg = null;
                        }
                    }

                    @Override
                    public void onSuccess(Long response) {
                        if (dlg != null) {
                            dlg.dismiss();
                            dlg = null;
                        }

                        // The id returned by the service opens DubbingInfoActivity, which replaces
                        // this screen.
                        interceptor.startActivityAndFinishCurrent(PictureCompleteActivity.this,
                                DubbingInfoActivity.newIntent(PictureCompleteActivity.this, response));
                    }
                }) {
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.picture_complete;
    }
}
