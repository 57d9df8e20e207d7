/*
 * Shows a textbook selection screen. It has an auto-playing banner of four fixed image URLs loaded
 * through Glide, and one inflated item row with a difficulty view nested inside it. The back and
 * media buttons go through clickBtn. The media button opens a bottom dialog and gives it the
 * handler, whose message codes dismiss the dialog or show toasts.
 */
package com.mirerix.edu.ui.activities.meater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mirerix.edu.API.http.HttpHelper;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class SelectedTextbooksActivity extends BaseActivity {


    @ViewInject(R.id.banner_view)
    private Banner banner;


    @ViewInject(R.id.sel_text_linear)
    private LinearLayout sel_text_linear;


    private AlertDialog dlg = null;
    private DisplayImageOptions options;


    /**
     * Read by initView1 under the keys "peopleInfo" and "researchResult"; it starts empty.
     */
    private Map<String, Object> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The banner is configured first, then the item row is added to the container.
        initViews();
        initView();
    }

    /**
     * Configures the banner through a chain of setters with a 2000 ms interval and auto-play. The
     * click toast is 1-based, so position 0 reads "第1张".
     */
    private void initViews() {

        List<String> imageUrls = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        imageUrls.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic21363tj30ci08ct96.jpg");
        imageUrls.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic259ohaj30ci08c74r.jpg");
        imageUrls.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic2b16zuj30ci08cwf4.jpg");
        imageUrls.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic2e7vsaj30ci08cglz.jpg");
        titles.add("好学习");
        titles.add("天天向上");
        titles.add("热爱劳动");
        titles.add("不乱搞");
        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new MyLoader());
        //设置图片集合
        banner.setImages(imageUrls);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播间隔
        banner.setDelayTime(2000);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置指示器位置，最后调用start()
        banner.setIndicatorGravity(6).setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                Toast.makeText(SelectedTextbooksActivity.this, "你点了第" + (position + 1) + "张轮播图", Toast.LENGTH_SHORT).show();

            }
        }).start();
    }


    /**
     * Inflates one sel_text_item, nests a difficulty1 view inside its tp_linear child, and appends
     * the row to sel_text_linear.
     */
    public void initView() {
        View view = getLayoutInflater().inflate(R.layout.sel_text_item, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        LinearLayout img_tp = view.findViewById(R.id.tp_linear);
        View v = getLayoutInflater().inflate(R.layout.difficulty1, null);
        img_tp.addView(v);

        sel_text_linear.addView(view);

    }


    /**
     * Sends a request with null arguments. On success it parses the JSON and reads "success" as a
     * string turned into an int; "result" is read only when that value is 1. A missing key or a
     * non-numeric value is caught and the method returns quietly. Failures are ignored.
     */
    void getListData() {
        Map<String, Object> params = new HashMap<>();

        HttpHelper.getRequests(SelectedTextbooksActivity.this, null, null,
                new HttpHelper.SetOnRequestResultListenes() {

                    @Override
                    public void success(String msgList, int tagCount, int page) {
                        try {
                            JSONObject jsonobject = new JSONObject(msgList);
                            int bl = Integer.parseInt(jsonobject.getString("success"));
                            if (bl == 1) {
                                String result = jsonobject.getString("result");

                            }

                        } catch (Exception e) {
                            return;
                        }
                    }

                    @Override
                    public void fail(Call call, Exception e, int page) {

                    }
                });
    }

    Map<String, Object> peopleMap = null;
    List<String> pathList = new ArrayList<>();

    /**
     * Runs only when map has entries. peopleInfo is cast to a map and researchResult to a list of
     * maps, so any other stored type throws ClassCastException.
     */
    public void initView1() {

        if (map != null && !map.isEmpty()) {

            peopleMap = (Map<String, Object>) map.get("peopleInfo");

            List<Map<String, Object>> researchResult = (List<Map<String, Object>>) map.get("researchResult");
        }


    }


    /**
     * Dispatches button clicks by view id; unknown ids are ignored.
     */
    public void clickBtn(View view) {

        switch (view.getId()) {
            case R.id.back_pre:
                finish();
                break;
            case R.id.yi_j_btn:
                SystemDialog.showBottomMediaDialog(this, handler);
                break;
            default:
                break;
        }
    }

    /**
     * Code 1 dismisses the dialog, 110 shows a fixed toast, and -1 dismisses the dialog and toasts
     * msg.obj; other codes do nothing.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    break;
                case 110:
                    SystemTools.Toast(SelectedTextbooksActivity.this, "000000000000000");
                    break;
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    SystemTools.Toast(SelectedTextbooksActivity.this, "" + msg.obj);
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    // 使用Glide加载轮播图片
    private class MyLoader extends ImageLoader implements ImageLoaderInterface {


        /**
         * Casts path to String, so every banner image must be a URL string. Loading with the
         * application context means the Glide request is not tied to this activity's lifecycle.
         */
        @Override
        public void displayImage(Context context, Object path, View imageView) {
            Glide.with(context.getApplicationContext()).load((String) path).into((ImageView) imageView);
        }

        @Override
        public View createImageView(Context context) {
            return null;
        }
    }


    /**
     * Supplies the layout that the base activity inflates.
     */
    @Override
    public int getLayoutId() {
        return R.layout.selected_text;
    }
}
