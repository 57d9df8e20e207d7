/*
 * Shows one notice's title and content, passed in through intent extras under "ncTitle" and
 * "ncContent" as NoticeListActivity's item click puts them there. No network call is made; the
 * text is set once when init runs.
 */
package com.mirerix.edu.ui.activities.notice;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;

/**
 * 公告详情
 */
public class NoticeInfoActivity extends BaseArcBarActivity {

    @ViewInject(R.id.notice_title)
    private TextView notice_title;  //标题
    @ViewInject(R.id.notice_cent)
    private TextView notice_cent;  //内容

    private AlertDialog dlg = null ;
    /* 标题 */
    private String ncTitle = "";
    /* 内容 */
    private String ncContent = "";

    @Override
    protected View onCreateView() {
        actionBarView.setTitleViewText("公告详情");
        LinearLayout filter = new LinearLayout(this);
        filter.setPadding(SystemTools.dp(15), SystemTools.dp(15), SystemTools.dp(15), 0);
        filter.setOrientation(LinearLayout.VERTICAL);
        CardView editLayout = new CardView(this);
        editLayout.setCardElevation(SystemTools.dp(3));
        editLayout.setUseCompatPadding(true);
        editLayout.setRadius(SystemTools.dp(15));
        editLayout.setContentPadding(SystemTools.dp(10),SystemTools.dp(10),SystemTools.dp(10),SystemTools.dp(10));
        editLayout.setCardBackgroundColor(Color.WHITE);
        filter.addView(editLayout, LayoutHelper.createLinear(-1, -1, 0, 0, 0, 20));
        LayoutInflater inflate = LayoutInflater.from(NoticeInfoActivity.this);
        View layout = inflate.inflate(R.layout.notice_info, null);
        FrameLayout.LayoutParams layoutParams = LayoutHelper.createFrame(-2, -2);
        editLayout.addView(layout, layoutParams);
        return filter;
    }

    @Override
    protected void init() {
        super.init();
        // Without extras both fields keep their empty defaults; with extras but a missing key,
        // Bundle.getString returns null.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            ncTitle = extras.getString("ncTitle");
            ncContent = extras.getString("ncContent");
        }
        // Pushes the two strings into the injected TextViews.
        initView();

    }

    public void initView(){
        notice_title.setText(ncTitle);
        notice_cent.setText(ncContent);
    }



    /* 按钮点击事件 */
    public void clickBtn(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back_pre://返回
                NoticeInfoActivity.this.finish();
                break;

        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

}
