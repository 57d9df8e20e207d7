/*
 * Plays a fixed remote video and replays a saved audio track next to it. initView sets up the
 * player with a cover image and a quality list. clickBtn opens a bottom media dialog that reports
 * back through handler, and plays audio through MaterUtil using the path and elapsed value from
 * the sp_name_audio preferences. A 101 message writes the reported path into com_edit.
 * NiceVideoPlayerManager releases the current player on both onStop and onDestroy, and gets the
 * first chance to handle back presses.
 */
package com.mirerix.edu.ui.activities.meater;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.MaterUtil;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.xiao.nicevideoplayer.Clarity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDubbingActivity extends BaseActivity {


    /**
     * This static field is shared by every instance of this activity.
     */
    private static AlertDialog dlg;


    @ViewInject(R.id.bar)
    private SeekBar bar;

    @ViewInject(R.id.com_edit)
    private EditText com_edit;
    @ViewInject(R.id.current_progress_text_view)
    private TextView current_progress_text_view;

    @ViewInject(R.id.file_length_text_view)
    private TextView file_length_text_view;

    @ViewInject(R.id.play_btn)
    private LinearLayout play_btn;

    @ViewInject(R.id.next_btn)
    private LinearLayout next_btn;

    @ViewInject(R.id.nice_video_player)
    private NiceVideoPlayer mNiceVideoPlayer;

    private Map<String,Object> map=new HashMap<String,Object>();



    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    break;

                case 1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    break;
                case 101:
                    SystemTools.Toast(VideoDubbingActivity.this, msg.obj + "");
                    // Concatenation turns a null obj into the text "null" before filterNull sees
                    // it.
                    String audioPath=msg.obj + "";
                    audioPath=SystemTools.filterNull(audioPath);
                    com_edit.setText(audioPath);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 初始化播放器
     */
    public void initView() {
        mNiceVideoPlayer.setPlayerType(111);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle("");
        controller.setLenght(117000);
        // Index 0 makes the 270P entry the starting quality. All four entries from getClarites
        // share one URL.
        controller.setClarity(getClarites(), 0);
        Glide.with(this)//直接加载图片到controller的封面中
                .load("http://imgsrc.baidu.com/image/c0%3Dshijue%2C0%2C0%2C245%2C40/sign=304dee3ab299a9012f38537575fc600e/91529822720e0cf3f8b77cd50046f21fbe09aa5f.jpg")
                .into(controller.imageView());
        mNiceVideoPlayer.setController(controller);
        mNiceVideoPlayer.start();
    }

    public List<Clarity> getClarites() {
        List<Clarity> clarities = new ArrayList<>();
        clarities.add(new Clarity("标清", "270P", "http://2449.vod.myqcloud.com/2449_22ca37a6ea9011e5acaaf51d105342e3.f20.mp4"));
        clarities.add(new Clarity("高清", "480P", "http://2449.vod.myqcloud.com/2449_22ca37a6ea9011e5acaaf51d105342e3.f20.mp4"));
        clarities.add(new Clarity("超清", "720P", "http://2449.vod.myqcloud.com/2449_22ca37a6ea9011e5acaaf51d105342e3.f20.mp4"));
        clarities.add(new Clarity("蓝光", "1080P", "http://2449.vod.myqcloud.com/2449_22ca37a6ea9011e5acaaf51d105342e3.f20.mp4"));
        return clarities;
    }

    /**
     * 点击事件
     */
    public void clickBtn(View v) {
        // Called through the layout's android:onClick, and the clicked view's id chooses the
        // action.
        switch (v.getId()) {
            case R.id.back_pre:
                finish();
                break;
            case R.id.ly_btn:
                // handler is passed on so the dialog can post results, such as the 101 audio path,
                // back to this activity.
                SystemDialog.showBottomMediaDialog(this, handler);
                break;
            case R.id.play_btn: {
                // Reads from private preferences written elsewhere. A missing audio_path gives the
                // "" default, and a missing elpased gives 0L.
                SharedPreferences sp_audio = getSharedPreferences("sp_name_audio", Context.MODE_PRIVATE);
                String audioPath = sp_audio.getString("audio_path", "");
                long elpased = sp_audio.getLong("elpased", 0L);
                // With no usable path, the method toasts and returns before any MaterUtil is
                // built, so nothing plays.
                if (audioPath == null || "".equals(audioPath)) {
                    SystemTools.Toast(this, "文件路径获取失败.");
                    return;
                }

                // This local map hides the field of the same name and carries only the path and
                // the elapsed value to MaterUtil.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("filePath", audioPath);
                map.put("elpased", elpased);
                // The new MaterUtil is not kept. startPlay is static and takes no arguments, so
                // the map and the views reach it only through this constructor call, which must
                // come first.
                new MaterUtil(VideoDubbingActivity.this, map, bar, current_progress_text_view, file_length_text_view,
                        play_btn, next_btn);
                MaterUtil.startPlay();
                break;
            }


            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is released on every stop, and initView runs only in onCreate, so nothing in
        // this class restarts the video when the screen returns.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();//释放播放器
    }

    @Override
    public void onBackPressed() {
        // If the manager reports that it consumed the back press, the activity stays. Otherwise
        // the normal back handling finishes it.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases again after onStop already did. Here the release follows super.onDestroy, while
        // the other two screens release first.
        super.onDestroy();
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public int getLayoutId() {
        // Names video_dubbing as this screen's layout resource.
        return R.layout.video_dubbing;
    }

}
