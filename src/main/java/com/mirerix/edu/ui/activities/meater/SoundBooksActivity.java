/*
 * Plays a fixed remote video with a cover image, shows one sound book list item, and sends button
 * clicks to a sound dialog, to SoundCompleteActivity, or back. onCreate builds the player first
 * (initView1) and then adds the list item (initViews), and onDestroy releases the player. The
 * handler field goes to SystemDialog.showSoundDialog. Messages with what -1, 1 or 110 dismiss dlg
 * when it is set, or show toasts.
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

import com.bumptech.glide.Glide;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.xiao.nicevideoplayer.Clarity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundBooksActivity extends BaseActivity {

    @ViewInject(R.id.sound_linear)
    private LinearLayout sound_linear;

    private AlertDialog dlg = null;

    @ViewInject(R.id.nice_video_player)
    private NiceVideoPlayer mNiceVideoPlayer;

    private DisplayImageOptions options;

    private Map<String,Object> map =new HashMap<String,Object>();

    /**
     * Built on the main thread while the activity is constructed, so the no-argument Handler runs
     * its messages on the main looper and may touch views. -1 dismisses dlg if non-null and toasts
     * msg.obj. Concatenating with "" turns a null obj into the text "null". 1 only dismisses, 110
     * toasts fixed text, and any other code is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    SystemTools.Toast(SoundBooksActivity.this, msg.obj+"");
                    break;
                case 1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    break;
                case 110:
                    SystemTools.Toast(SoundBooksActivity.this, "000000000000000");
                    break;
                default:
                    break;
            }
        }

        ;

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on hardware acceleration for the whole window before the player or list item is
        // built.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        initView1();
        initViews();
    }



    private void initView1() {
        mNiceVideoPlayer.setPlayerType(111);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle("");
        // The controller gets the fixed value 117000 rather than one read from the stream.
        controller.setLenght(117000);
        // Index 0 picks the first entry of getClarites, the 270P one, as the starting quality.
        controller.setClarity(getClarites(), 0);
        Glide.with(this)//直接加载图片到controller的封面中
                .load("http://imgsrc.baidu.com/image/c0%3Dshijue%2C0%2C0%2C245%2C40/sign=304dee3ab299a9012f38537575fc600e/91529822720e0cf3f8b77cd50046f21fbe09aa5f.jpg")
                .into(controller.imageView());
        // The controller, with its title, length, quality list and cover, is attached before start
        // so playback begins with it in place.
        mNiceVideoPlayer.setController(controller);
        mNiceVideoPlayer.start();
    }

    /**
     * Builds four quality entries in rising order: 270P, 480P, 720P, 1080P, labelled standard,
     * high, super and Blu-ray definition. All four carry the same video URL.
     */
    public List<Clarity> getClarites() {
        List<Clarity> clarities = new ArrayList<>();
        clarities.add(new Clarity("标清", "270P", "http://2449.vod.myqcloud.com/2449_22ca37a6ea9011e5acaaf51d105342e3.f20.mp4"));
        clarities.add(new Clarity("高清", "480P", "http://2449.vod.myqcloud.com/2449_22ca37a6ea9011e5acaaf51d105342e3.f20.mp4"));
        clarities.add(new Clarity("超清", "720P", "http://2449.vod.myqcloud.com/2449_22ca37a6ea9011e5acaaf51d105342e3.f20.mp4"));
        clarities.add(new Clarity("蓝光", "1080P", "http://2449.vod.myqcloud.com/2449_22ca37a6ea9011e5acaaf51d105342e3.f20.mp4"));
        return clarities;
    }


    /**
     * Inflating with a null parent means the item's root layout params are not applied until
     * addView places it in sound_linear.
     */
    private void initViews() {
        //加载列表项
        View item = getLayoutInflater().inflate(R.layout.sound_book_item,
                null);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }});
        sound_linear.addView(item);
    }

    /**
     * The public (View) signature lets a layout's android:onClick attribute target this method,
     * and the clicked view's id chooses the action.
     */
    public void clickBtn(View v) {
        switch (v.getId()) {
            case R.id.wc_btn:
                SystemDialog.showSoundDialog(this, handler, "");
                break;
            case R.id.yl_btn:
                // Opens SoundCompleteActivity with request code 10 and an empty Bundle, not one
                // made by SoundCompleteActivity.newBundle.
                interceptor.startActivityForResult(SoundBooksActivity.this, SoundCompleteActivity.class, new Bundle(),10);
                break;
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
        // Releases the player before super.onDestroy, and only when the injected field holds a
        // player.
        if (mNiceVideoPlayer != null) {
            mNiceVideoPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.sound_books;
    }
}
