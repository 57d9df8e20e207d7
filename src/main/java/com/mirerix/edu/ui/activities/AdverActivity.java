/*
 * Shows a full-screen opening ad with a five-second countdown, then hands over to GuideActivity.
 * The ad comes from the inherited adverUrls/targetUrls, or from getData on a worker thread when
 * adverUrls is empty. getData and the Timer reach the UI only by posting to handler, which
 * switches on msg.what: 1 shows a fetched ad and starts the timer, 0 is one tick, and -1 reports
 * an error and moves on. Tapping the ad pauses the countdown while a web page is open; skipping or
 * reaching zero forwards the ad URLs to GuideActivity.
 */
package com.mirerix.edu.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.activities.other.WebViewInfoActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdverActivity extends BaseActivity {

    @ViewInject(R.id.time)
    private TextView time;

    private ImageView img_view;//图片广告

    /**
     * First entry of the ad list. getData writes it before posting message 1, and case 1 reads it.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    private Timer timer = null;
    /**
     * Seconds left. Each tick lowers it by one, and it keeps its value across a visit to the ad's
     * web page.
     */
    private int recLen = 5;

    private String  adverUrl="",targetUrl="";//广告链接


    /**
     * Runs on the Timer's own thread, so it only posts message 0 and never touches views.
     */
    class RequestTimerTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);//发送消息
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's looper and may update views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The ad request can answer after skip has already moved on; nothing more may start then.
            if (isFinishing()) {
                return;
            }
            try {
                switch (msg.what) {
                    case 0:
                        // Starting from 5, the tick at 0 ms shows 4s and later ticks show 3s, 2s,
                        // 1s and 0s. The sixth tick, about five seconds in, finds 0, stops the
                        // timer and leaves.
                        if (recLen == 0) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            time.setText(recLen + "s");
                            recLen = 2;
                            Bundle bundle = new Bundle();
                            bundle.putString("adverUrl", adverUrl);
                            bundle.putString("targetUrl", targetUrl);
                            interceptor.startActivityAndFinishCurrent(AdverActivity.this, GuideActivity.class, bundle);
                            return;
                        }
                        recLen--;
                        time.setText(recLen + "s");
                        break;
                    case 1:
                        if (map != null && !map.isEmpty()) {
                            // The "" + turns any value, null included, into a String before
                            // filterNull receives it.
                            adverUrl = SystemTools.filterNull("" + map.get("photoCoverUrl"));
                            targetUrl = SystemTools.filterNull("" + map.get("targetUrl"));
                            Utils.showsImages(AdverActivity.this, adverUrl, img_view);
                            timer = new Timer();
                            timer.schedule(new RequestTimerTask(), 0, 1000);//启动定时器
                        }
                        break;
                    case -1:
                        SystemTools.Toast(AdverActivity.this, String.valueOf(msg.obj));
                        interceptor.startActivityAndFinishCurrent(AdverActivity.this, GuideActivity.class, null);
                        break;
                    case 1010:
                        interceptor.startActivityAndFinishCurrent(AdverActivity.this, GuideActivity.class, null);
                        break;
                }
            } catch (Exception e) {

            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        img_view = (ImageView) findViewById(R.id.img_sview);

        // An empty adverUrls means no ad is at hand, so one is fetched off the main thread;
        // otherwise the inherited pair is used and the countdown starts at once.
        if (adverUrls == null || "".equals(adverUrls)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getData();
                }
            }).start();
        } else {
            targetUrl = targetUrls;
            Utils.showsImages(this, adverUrls, img_view);
            timer = new Timer();
            timer.schedule(new RequestTimerTask(), 0, 1000);//启动定时器
        }
    }

    /**
     * 获取广告
     */
    public void getData() {
        // This call blocks, hence the worker thread; a null result counts as a network failure.
        Map<String, Object> map1 = clazz.getResultGet("https://api.school-app.example/api/services/app/App/GetOpenScreenAdBannerList",
                "", this);
        if (map1 == null) {
            Message message = new Message();
            message.what = -1;
            message.obj = "网络异常,请重新连接.";
            handler.sendMessage(message);
            return;
        }
        // success is compared as text, so a Boolean true and the string "true" both count.
        if ("true".equals(String.valueOf(map1.get("success")))) {
            try {
                List<Map<String, Object>> list = (List<Map<String, Object>>) map1
                        .get("result");

                // Only the first ad is used; an empty list posts no message.
                if (list != null && !list.isEmpty()) {
                    map = list.get(0);
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> errorMap = (Map<String, Object>) map1
                    .get("error");
            Message message = new Message();
            message.obj = SystemTools.filterNull(""
                    + errorMap.get("message"));
            message.what = -1;
            handler.sendMessage(message);
        }
    }


    public void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.img_sview://图片广告
                // Both branches cancel the timer first, so no tick fires while the screen
                // switches.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                Bundle bd = new Bundle();
                bd.putString("name", "广告");
                bd.putString("url", targetUrl);
                // Request code 10 is passed, but onActivityResult restarts the countdown for any
                // result.
                interceptor.startActivityForResult(AdverActivity.this, WebViewInfoActivity.class, bd, 10);
                break;
            case R.id.tg_btn://跳过
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                Bundle bd2 = new Bundle();
                bd2.putString("adverUrl", adverUrl);
                bd2.putString("targetUrl", targetUrl);
                interceptor.startActivityAndFinishCurrent(AdverActivity.this, GuideActivity.class, bd2);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks, so no message 0 is posted once the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The countdown resumes from the current recLen, not from 5. The first tick fires at once,
        // so coming back at 3s shows 2s straight away.
        timer = new Timer();
        timer.schedule(new RequestTimerTask(), 0, 1000);//启动定时器
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adver;
    }

}
