/*
 * Plays back a dubbed video whose location comes in the launching intent's extras. newBundle packs
 * lessonId and dubbingVideoTmpPath under the same keys onCreate reads back. onCreate stores both
 * before initView1, so getClarites can put the path into every quality entry. The player is
 * rewound to 0 and started at creation and released in onDestroy, and clickBtn handles only the
 * back button.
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

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.xiao.nicevideoplayer.Clarity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundCompleteActivity extends BaseActivity {

    @ViewInject(R.id.pf_linear)
    private LinearLayout pf_linear;

    private AlertDialog dlg = null;

    @ViewInject(R.id.nice_video_player)
    private NiceVideoPlayer mNiceVideoPlayer;

    private DisplayImageOptions options;

    private Map<String,Object> map =new HashMap<String,Object>();

    private long lessonId = 0;
    /**
     * Must be assigned before initView1 builds the controller, because getClarites copies this
     * value into each Clarity.
     */
    private String dubbingVideoTmpPath = null;

    /**
     * Handles the same codes as the sound books screen. -1 dismisses dlg if set and toasts msg.obj
     * as text, 1 only dismisses, 110 toasts fixed text, and other codes are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    SystemTools.Toast(SoundCompleteActivity.this, msg.obj+"");
                    break;
                case 1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    break;
                case 110:
                    SystemTools.Toast(SoundCompleteActivity.this, "000000000000000");
                    break;
                default:
                    break;
            }
        }

        ;

    };

    /**
     * The keys written here must match the reads in onCreate. When a key is missing, getLong gives
     * 0 and getString gives null.
     */
    public static Bundle newBundle(long lessonId,String dubbingVideoTmpPath){
        Bundle bundle = new Bundle();
        bundle.putLong("lessonId",lessonId);
        bundle.putString("dubbingVideoTmpPath",dubbingVideoTmpPath);
        return bundle;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // getExtras returns null when the intent carries no extras, so this screen needs a
        // launching Bundle such as the one newBundle makes.
        Bundle params=this.getIntent().getExtras();
        lessonId = params.getLong("lessonId");
        dubbingVideoTmpPath = params.getString("dubbingVideoTmpPath");

        // Runs only after both fields are read, because getClarites depends on
        // dubbingVideoTmpPath.
        initView1();
    }



    private void initView1() {
        mNiceVideoPlayer.setPlayerType(111);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle("");
        controller.setLenght(117000);
        // Index 0 starts on the 270P entry.
        controller.setClarity(getClarites(), 0);
        mNiceVideoPlayer.setController(controller);
        // Rewinding to 0 before start makes playback begin at the start of the dubbed file.
        mNiceVideoPlayer.seekTo(0);
        mNiceVideoPlayer.start();
    }

    /**
     * Four entries from 270P to 1080P, each holding dubbingVideoTmpPath. That is null when the
     * extras lacked the key.
     */
    public List<Clarity> getClarites() {
        List<Clarity> clarities = new ArrayList<>();
        clarities.add(new Clarity("标清", "270P", dubbingVideoTmpPath));
        clarities.add(new Clarity("高清", "480P", dubbingVideoTmpPath));
        clarities.add(new Clarity("超清", "720P", dubbingVideoTmpPath));
        clarities.add(new Clarity("蓝光", "1080P", dubbingVideoTmpPath));
        return clarities;
    }


    private void initViews() {
        //加载列表项
        View item = getLayoutInflater().inflate(R.layout.sound_book_item,
                null);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }});
        pf_linear.addView(item);
    }

    /**
     * Meant for android:onClick in the layout, and only back_pre has an action: it finishes the
     * activity.
     */
    public void clickBtn(View v) {
        switch (v.getId()) {
            case R.id.back_pre:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        // Frees the player before super.onDestroy runs.
        mNiceVideoPlayer.release();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.sound_complete;
    }
}
