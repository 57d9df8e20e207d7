/*
 * Shows a homework-correction detail screen. In onCreate it builds a ViewPager with one inflated
 * page per hard-coded image address, loading each picture with Glide, and then adds a single
 * comment item view below the pager. clickBtn closes the screen or opens a bottom media dialog
 * that is given this activity's handler. The handler reacts to message codes by dismissing dlg or
 * showing a toast. MyLoader adapts Glide to the banner library's ImageLoaderInterface.
 */
package com.mirerix.edu.ui.activities.homework;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.ViewAdapter;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批改作业详情
 */
public class CorrectInfoActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.viewPage)
    private ViewPager viewPage;
    @ViewInject(R.id.comment_linear)
    private LinearLayout comment_linear;

    private AlertDialog dlg = null;
    private Map<String, Object> map = new HashMap<>();
    /**
     * Pages in the same order as the image list; the adapter is built from this list, so page
     * index N shows image N.
     */
    private List<View> viewList = new ArrayList<>();
    private DisplayImageOptions options;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("批改作业");
        // Pager pages are built first, then the comment item is added under them.
        initViews();
        initView();
    }

    private void initViews() {
        List<String> images = new ArrayList<>();
        images.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic21363tj30ci08ct96.jpg");
        images.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic259ohaj30ci08c74r.jpg");
        images.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic2b16zuj30ci08cwf4.jpg");
        images.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic2e7vsaj30ci08cglz.jpg");

        // one page per image, each showing its image
        for (String address : images){
            // Inflating with a null root means the page's own root layout_* attributes are not
            // applied by a parent here.
            View view = getLayoutInflater().inflate(R.layout.correct_page_view,null);
            // Glide loads asynchronously and is tied to this activity, so a load still pending
            // when the activity is destroyed is dropped.
            Glide.with(this).load(address).into((ImageView) view.findViewById(R.id.hb_img));
            viewList.add(view);
        }
        ViewAdapter viewAdapter = new ViewAdapter(viewList);
        viewPage.setAdapter(viewAdapter);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs on the UI thread. Code 1 means success, -1 means failure with msg.obj as
     * its text, and 110 shows a fixed toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //加载成功
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    break;
                case -1:
                    //加载失败
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    // Concatenating with "" turns a null obj into the text "null" rather than
                    // throwing.
                    SystemTools.Toast(CorrectInfoActivity.this, msg.obj + "");
                    break;
                case 110:
                    SystemTools.Toast(CorrectInfoActivity.this,"000000000000000");
                    break;
            }
        }
    };



    public void initView(){
        // Exactly one comment row is added, with a null root like the pager pages.
        View view = getLayoutInflater().inflate(R.layout.correct_coment1_item,null);
        comment_linear.addView(view);
    }



    public void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.back_pre:
                this.finish();
                break;
            case R.id.yi_j_btn:
                // The dialog receives this activity's handler.
                SystemDialog.showBottomMediaDialog(this,handler);
                break;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.correct_info;
    }

    // ImageLoader图片加载器
    private class MyLoader extends ImageLoader implements ImageLoaderInterface{

        @Override
        public View createImageView(Context context) {
            // No view is created here, so displayImage depends on the caller passing in an
            // ImageView.
            return null;
        }

        @Override
        public void displayImage(Context context, Object path, View v) {
            // path must be a String and v an ImageView, or the casts throw ClassCastException.
            // Loading uses the application context, so it is not bound to the activity lifecycle.
            Glide.with(context.getApplicationContext()).load((String) path).into((ImageView) v);
        }

    }





}
