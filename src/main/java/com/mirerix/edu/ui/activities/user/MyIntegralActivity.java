/*
 * Shows a list of score records for the user, using the same flow as the flower screen but a
 * different request path. onCreate copies optional intent extras into fields and starts a worker
 * thread that calls getData. getData posts a paged JSON request, stores the returned items in list
 * and signals the handler. On the thread that built the activity, the handler dismisses the
 * loading dialog and either calls initView to draw the rows or shows an error toast. list and page
 * are shared between the worker thread and the UI thread, and pull-to-refresh resets page to 0
 * before fetching again.
 */
package com.mirerix.edu.ui.activities.user;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的积分
 */
public class MyIntegralActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.swipeLayout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.integral_linear)
    private LinearLayout integral_linear;
    @ViewInject(R.id.inter_show1)
    private LinearLayout inter_show1;
    @ViewInject(R.id.inter_show2)
    private LinearLayout inter_show2;

    /**
     * Loading dialog created in onCreate; the handler dismisses it in both the success and the
     * error branch.
     */
    private AlertDialog dlg = null;
    /**
     * Re-entry guard for onRefresh; because it is reset before the call returns, it only blocks
     * during that call.
     */
    private boolean isRefresh = false;
    /**
     * Sent as skipCount. initView clears the old rows only when it is 0; any other value would add
     * rows below the existing ones.
     */
    private int page = 0;//页码
    private String BookId = "";
    private String BookName = "";
    private String code = "";
    /**
     * Assigned the server's items list by getData on the worker thread and read by initView on the
     * UI thread.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private String Sorting = "";
    private String Keyword = "";
    /**
     * Bound to the thread that constructs the activity, so its callbacks may update views. A what
     * of 1 triggers a redraw, and -1 shows the text in obj as a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    if (dlg != null) dlg.dismiss();
                    initView();
                    break;
                case -1:
                    if (dlg != null) dlg.dismiss();
                    SystemTools.Toast(MyIntegralActivity.this, msg.obj + "");
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.integral;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent carries no extras, and then the three fields keep
        // their empty defaults.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            BookId = bundle.getString("id");
            BookName = bundle.getString("title");
            code = bundle.getString("code");
        }
        title.setText("我的积分");
        // Created before any fetch starts so that the handler has a dialog to dismiss on the first
        // reply.
        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The listener is set once when the screen is created. The spinner stops as soon as the
                // worker starts, not when data arrives; the handler redraws the list later.
                if (!isRefresh) {
                    isRefresh = true;
                    page = 0;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }).start();
                    swipeLayout.setRefreshing(false);
                    isRefresh = false;
                }
            }
        });
        // Initial load on a background thread, because the network call must not block the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
    }

    /**
     * Called from a worker thread. With page 0 it sends {"skipCount": 0,"maxResultCount": 20},
     * asking for up to twenty records from the start.
     */
    public void getData() {
        String extranJson = "{\"skipCount\": " + page + ",\"maxResultCount\": 20}";
        Map<String, Object> m = clazz.getResultPost("https://api.eduapp.example/api/services/app/Profile/UserScoreList",
                extranJson, accessToken, this);
        // A null response is reported as a network error with a fixed message, and the method
        // stops there.
        if (m == null) {
            Message message = new Message();
            message.what = -1;
            message.obj = "网络异常,请重新连接.";
            handler.sendMessage(message);
            return;
        }
        // Missing or non-true values become text other than "true" and fall into the error branch.
        String success = String.valueOf(m.get("success"));
        if ("true".equals(success)) {
            try {
                // A failed cast lands in the empty catch, and no message is sent to the handler.
                Map<String, Object> result = (Map<String, Object>) m.get("result");
                list = (List<Map<String, Object>>) result.get("items");
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
            }
        } else {
            // The error map's message is run through filterNull before the handler shows it as a
            // toast.
            Map<String, Object> errorareas = (Map<String, Object>) m.get("error");
            Message message = new Message();
            message.obj = SystemTools.filterNull(errorareas.get("message") + "");
            message.what = -1;
            handler.sendMessage(message);
        }
    }

    /**
     * UI-thread redraw driven by the handler. It adds one inflated row per entry in list, or, when
     * list is empty, shows the placeholder on page 0 or a toast on later pages.
     */
    public void initView() {
        if (integral_linear != null && page == 0) {
            integral_linear.removeAllViews();
        }

        if (list != null && !list.isEmpty()) {
            inter_show2.setVisibility(View.VISIBLE);
            inter_show1.setVisibility(View.GONE);
            // k counts rows from 1: odd rows are white and even rows greens, and the final row
            // uses a rounded drawable. For example, with five items row 5 is odd and last, so it
            // gets btn_corner4.
            int k = 0;
            for (Map<String, Object> m : list) {
                k++;
                View view1 = getLayoutInflater().inflate(R.layout.stu_inte_item1, null);
                LinearLayout view_bg = (LinearLayout) view1.findViewById(R.id.view_bg);
                if (k % 2 == 0) {
                    if (k == list.size()) {
                        view_bg.setBackgroundResource(R.drawable.btn_corner2);
                    } else {
                        view_bg.setBackgroundResource(R.color.greens);
                    }
                } else {
                    if (k == list.size()) {
                        view_bg.setBackgroundResource(R.drawable.btn_corner4);
                    } else {
                        view_bg.setBackgroundResource(R.color.white);
                    }
                }

                TextView text1 = (TextView) view1.findViewById(R.id.text1);
                TextView text2 = (TextView) view1.findViewById(R.id.text2);
                TextView text3 = (TextView) view1.findViewById(R.id.text3);

                // Unlike the flower list, this row puts the score in text1 and the date in text3;
                // values missing from the map show as the text null.
                text1.setText(m.get("addedScore") + "");
                text2.setText(m.get("remark") + "");
                String time = SystemTools.dateEdit(SystemTools.filterNull(m.get("createTime") + ""));
                // Takes the first ten characters of the dateEdit result, so that result must have
                // at least ten.
                text3.setText(time.substring(0, 10));
                integral_linear.addView(view1);
            }

        } else {
            if (page == 0) {
                inter_show1.setVisibility(View.VISIBLE);
                inter_show2.setVisibility(View.GONE);
                // The placeholder is inflated anew and inter_show1 is emptied first, so only one
                // message is shown after repeated empty loads.
                LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View txt = factory.inflate(R.layout.no_data_items, null);
                TextView urlId = (TextView) txt.findViewById(R.id.warn_text);
                urlId.setText("查无信息");
                inter_show1.removeAllViews();
                inter_show1.addView(txt);
            } else {
                SystemTools.Toast(this, "没有更多内容了");
            }
        }
    }

    /**
     * Back button closes the screen; clicks from other views fall through without effect.
     */
    public void clickBtn(View v) {
        switch (v.getId()) {
            case R.id.back_pre:
                finish();
                break;
        }
    }
}
