/*
 * Shows the user's comment templates in pages of 30, with pull-to-refresh, load-more at the scroll
 * bottom, and adding and deleting entries. Each network call (comment, submit, delete) runs on a
 * new thread and reports only by posting a code to the handler. The handler, on the UI thread,
 * renders rows with initView or starts the next load. The add dialog feeds text back as message
 * 110, and the confirm dialog feeds the tapped row's id back as 120. The fields page, list,
 * isRefresh, delId and the footer's visibility are shared between these threads and callbacks and
 * coordinate them.
 */
package com.mirerix.edu.ui.activities.homework;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.ActionBarView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 评语模板
 */
public class CommentTemplateActivity extends BaseArcBarActivity {

    @ViewInject(R.id.swipeLayout)
    private SwipeRefreshLayout swipeLayout;

    @ViewInject(R.id.sView)
    private ScrollView sView;

    @ViewInject(R.id.comment_linear)
    private LinearLayout comment_linear;

    @ViewInject(R.id.add_btn)
    private CardView add_btn;

    @ViewInject(R.id.delete_btn)
    private CardView delete_btn;

    @ViewInject(R.id._load_more_liear)
    private LinearLayout liear;

    private AlertDialog dlg = null;

    /**
     * Set while a pull-to-refresh load runs, so a second pull does nothing until message 1 or -1
     * clears it.
     */
    private boolean isRefresh = false;

    /**
     * 1-based page number; comment derives SkipCount from it, and initView uses page 1 to decide
     * whether to clear old rows.
     */
    private int page = 1;

    /**
     * Holds only the most recently fetched page, because each successful load replaces it with
     * that response's items.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    /**
     * The first load runs off the UI thread with page at 1, and its result arrives as message 1 or
     * -1.
     */
    @Override
    protected void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                comment();
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Toggled by the right action-bar button: in mode 1 the delete card replaces the add card.
     */
    private int showInt = 0;//0添加 1删除
    /**
     * Id of the comment last tapped; 删除 deletes it.
     */
    private String delId = "";

    /**
     * Sent as is in the query, so when empty the request has "Sorting=" with no value.
     */
    private String Sorting = "";

    @Override
    protected View onCreateView() {

        actionBarView.setTitleViewText("评语模板");
        actionBarView.getRightView().setTypeface(Typeface.DEFAULT);

        actionBarView.setOnActionBarItemClickListener(new ActionBarView.OnActionBarItemClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // Exactly one of the add and delete cards is visible, and the right title names
                // the action that switches back.
                if (showInt == 0) {
                    delete_btn.setVisibility(View.VISIBLE);
                    add_btn.setVisibility(View.GONE);
                    actionBarView.setRightTitle("取消");
                    showInt = 1;
                } else {
                    delete_btn.setVisibility(View.GONE);
                    add_btn.setVisibility(View.VISIBLE);
                    actionBarView.setRightTitle("管理");
                    showInt = 0;
                }
            }

            @Override
            public void onTitleClick() {

            }
        });

        // This view becomes the screen content; getLayoutId returns 0.
        return LayoutInflater.from(this).inflate(R.layout.comment_template, null);
    }

    public void comment() {

        // SkipCount is the number of items on earlier pages: page 2 sends SkipCount=30. Each
        // request asks for at most 30 items.
        String data = "?Sorting=" + Sorting + "&SkipCount=" + ((page - 1) * 30) + "&MaxResultCount=30";

        String url = "https://api.school-app.example/api/services/app/" + "CommentRepository/GetAllMy" + data;

        Map<String, Object> map = clazz.getResultGet(url, accessToken, this);

        if (map == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }

        // String.valueOf makes a missing key "null", which fails the check.
        String success = String.valueOf(map.get("success"));

        if ("true".equals(success)) {
            try {
                Map<String, Object> result = (Map<String, Object>) map.get("result");

                // On page 2 and later this list holds only the new items, and initView appends
                // them below the existing rows.
                list = (List<Map<String, Object>>) result.get("items");

                handler.sendEmptyMessage(1);
            } catch (Exception e) {

            }
        } else {
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message msg = new Message();
            msg.obj = SystemTools.filterNull("" + error.get("message"));
            msg.what = -1;
            handler.sendMessage(msg);
        }
    }


    /**
     * The id goes in the query string. Success posts 2, which dismisses the dialog and reloads
     * the list from page 1.
     */
    public void delete(String id) {
        String data = "?Id=" + id;

        String url = "https://api.school-app.example/api/services/app/" + "CommentRepository/Delete";

        // The id travels in the query string passed as data, not in a request body.
        Map<String, Object> map = clazz.getResultDelete(url, data, accessToken, this);

        if (map == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }

        String success = String.valueOf(map.get("success"));

        if ("true".equals(success)) {
            handler.sendEmptyMessage(2);
        } else {
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message msg = new Message();
            msg.obj = SystemTools.filterNull("" + error.get("message"));
            msg.what = -1;
            handler.sendMessage(msg);
        }

    }

    @SuppressLint("HandlerLeak")
    public void initView() {

        // Only a page-1 render clears old rows and scrolls to the top; later pages add rows under
        // the ones already shown.
        if (comment_linear != null && page == 1) {
            comment_linear.removeAllViews();
            sView.fullScroll(ScrollView.FOCUS_UP);
        }

        swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED); // 设置进度条的颜色变化
        // The listener is set again on every render. The spinner and isRefresh are reset when the
        // load finishes (message 1 or -1).
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefresh) {
                    isRefresh = true;
                    page = 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            comment();
                        }
                    }).start();
                }
            }
        });

        // A null list and an empty one are handled alike, in the else branch below.
        if (list != null && !list.isEmpty()) {

            for (final Map<String, Object> map : list) {

                View getView = this.getLayoutInflater().inflate(R.layout.comment_template_item, null);
                final String id = SystemTools.filterNull("" + map.get("id"));

                String content = SystemTools.filterNull("" + map.get("content"));

                TextView tv_text = getView.findViewById(R.id.tv_text);
                tv_text.setText(content);
                // Tapping a row only records its id in delId. Deleting happens later through the
                // delete card and its confirm dialog, which uses whichever row was tapped last.
                getView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delId = id;
                    }
                });

                comment_linear.addView(getView);

            }

            // A page of 30 items, the request maximum, suggests more may exist, so only then is
            // load-more armed. For example, 30 items install the listener but 12 do not.
            if (list.size() > 29) {
                sView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) { // 手指离开屏幕
                            // This is the bottom when scrollY equals content height minus viewport
                            // height. For example, content of 2000 px and a view of 800 px give
                            // the bottom at 1200.
                            if (sView.getScrollY() == (comment_linear.getHeight() - sView.getHeight())) {//滚动到底了
                                // The footer's visibility doubles as an in-flight guard: it is
                                // shown here and hidden again by message 1 or -1, so repeated
                                // touches at the bottom start one load at a time.
                                if (liear != null && liear.getVisibility() == View.GONE) {
                                    liear.setVisibility(View.VISIBLE);
                                    if (null != list) {
                                        list.clear();
                                    }
                                    Message msg = new Message();
                                    msg.what = 130;
                                    handler.sendMessage(msg);
                                    // The page is raised before the worker starts, so comment asks
                                    // for the next SkipCount, for example 30 when page becomes 2.
                                    page++;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            comment();
                                        }
                                    }).start();
                                }
                            }
                        }
                        // Returning false leaves the touch to the ScrollView, so normal scrolling
                        // still works.
                        return false;
                    }
                });
            }
        } else {//列表为空
            // An empty first page shows a no-data row; an empty later page only reports that there
            // is nothing more and keeps the rows already shown.
            if (page == 1) {//无数据
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View getView = inflater.inflate(R.layout.no_data_items, null);
                TextView warn_text = getView.findViewById(R.id.warn_text);
                warn_text.setText("查无信息");
                comment_linear.addView(getView);
            } else {//底部
                SystemTools.Toast(this, "没有更多内容了");
            }
        }
    }

    /**
     * Message codes: 110 carries new comment text to submit, 120 the id of a comment to delete,
     * 10 reloads after a create, 130 scrolls to the bottom, 1 renders list, -1 shows an error, and
     * 2 follows a delete.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 110:
                    final String content = SystemTools.filterNull("" + msg.obj);
                    // The progress dialog is created on the UI thread and is dismissed when the
                    // worker's result message (10, 2 or -1) arrives.
                    dlg = SystemDialog.initDownloadProcessBar(CommentTemplateActivity.this, "正在提交...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            submit(content);
                        }
                    }).start();
                    break;
                case 120:
                    final String id = SystemTools.filterNull("" + msg.obj);
                    dlg = SystemDialog.initDownloadProcessBar(CommentTemplateActivity.this, "正在提交...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            delete(id);
                        }
                    }).start();
                    break;
                // The reload starts again from page 1, which clears the rows first.
                case 10:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    page = 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            comment();
                        }
                    }).start();
                    break;
                case 130:
                    // Scrolling down brings the just-shown loading footer into view.
                    if (sView != null) {
                        sView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                    break;
                // Clears the refresh spinner, the isRefresh guard and the footer before rendering,
                // which lets the next refresh or load-more start.
                case 1://刷新UI
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    swipeLayout.setRefreshing(false);
                    isRefresh = false;
                    if (liear != null && liear.getVisibility() == View.VISIBLE) {
                        liear.setVisibility(View.GONE);
                    }
                    initView();
                    break;
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    swipeLayout.setRefreshing(false);
                    isRefresh = false;
                    if (liear != null && liear.getVisibility() == View.VISIBLE) {
                        liear.setVisibility(View.GONE);
                    }
                    if ("error".equals(SystemTools.filterNull("" + msg.obj))) {
                        SystemDialog.showTokenDialog(CommentTemplateActivity.this);
                    } else {
                        SystemTools.Toast(CommentTemplateActivity.this, "" + msg.obj);
                    }
                    break;
                // After a delete, the list reloads from page 1 in the same way as after a create.
                case 2:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    page = 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            comment();
                        }
                    }).start();
                    break;
            }

        }
    };

    @Override
    public int getLayoutId() {
        return 0;
    }

    List<String> pathList = new ArrayList<>();

    //新增评语提交
    private void submit(final String content) {

        // The weight is always 0. The content is escaped and quoted by JSONObject.quote, so quotes
        // or newlines in it keep the JSON valid.
        String formData = "{\"weight\": 0,  \"content\": " + JSONObject.quote(content) + "}";

        String url = "https://api.school-app.example/api/services/app/" + "CommentRepository/Create";

        Map<String, Object> map = clazz.getResultPost(url, formData, accessToken, this);

        if (map == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }

        String success = String.valueOf(map.get("success"));

        if ("true".equals(success)) {
            try {
                // Success posts 10, which dismisses the dialog and reloads from page 1 so the new
                // entry appears.
                handler.sendEmptyMessage(10);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "数据处理异常.";
                handler.sendMessage(msg);
            }
        } else {
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message msg = new Message();
            msg.what = -1;
            msg.obj = SystemTools.filterNull("" + error.get("message"));
            handler.sendMessage(msg);
        }
    }


    public void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.back_pre:
                this.finish();
                break;

            case R.id.add_btn:

                // The dialog receives the handler, and the entered text comes back as message 110,
                // which starts submit.
                SystemDialog.showAuctionDialog(this, handler, "");

                break;
            case R.id.delete_btn:

                // delId, the id of the last tapped row, is handed to the confirm dialog, and
                // confirming posts 120 with it to start delete.
                SystemDialog.showConfirmDialog(this, handler, "确认要删除该评语吗？", delId);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
