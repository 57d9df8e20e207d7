/*
 * Lists the user's notices in a RecyclerView with pull-to-refresh and load-more, twenty per
 * request, and offers teachers a button to publish a new one. Each request runs notice on a new
 * thread. notice ends the swipe indicators, then posts a block to the main thread that replaces
 * the adapter contents for offset 0 or appends otherwise. page holds the skip offset: onRefresh
 * and onLoadMore set it before refresh, and rollBackPage steps it back when a request fails.
 * Tapping a notice opens NoticeInfoActivity, and a result 10 from the publish screen reloads the
 * first page.
 */
package com.mirerix.edu.ui.activities.notice;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.NoticListAdapter;
import com.mirerix.edu.ui.cell.NoticeCell;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnLoadMoreListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnRefreshListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公告列表
 */
public class NoticeListActivity extends BaseArcBarActivity implements OnRefreshListener, OnLoadMoreListener {


    private SwipeToLoadLayout swipeLayout;
    private RecyclerView mRecyclerView;
    private TextView add_btn ;

    private AlertDialog dlg = null;
    private boolean isRefresh = false;
    /**
     * Skip offset sent as SkipCount, in steps of 20; onRefresh, onLoadMore, onActivityResult and
     * rollBackPage change it on the main thread.
     */
    private int page = 0;
    /*每页数据*/
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    private NoticListAdapter noticListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateView() {
        actionBarView.setTitleViewText("公告");
        LinearLayout filter = new LinearLayout(this);
        filter.setPadding(SystemTools.dp(15), SystemTools.dp(15), SystemTools.dp(15), 0);
        filter.setOrientation(LinearLayout.VERTICAL);
        View layout = LayoutInflater.from(this).inflate(R.layout.refresh_load_layout, null);
        swipeLayout = (SwipeToLoadLayout) layout.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        // Starts with no load-more in progress; whether load-more is allowed is decided after each
        // response.
        swipeLayout.setLoadingMore(false);
        filter.addView(layout, LayoutHelper.createLinear(-1, 0, 1.0f));
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.swipe_target);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        noticListAdapter = new NoticListAdapter(this);
        noticListAdapter.setOnItemClickListener(onItemClickListener);
        mRecyclerView.setAdapter(noticListAdapter);
        add_btn = new TextView(this);
        add_btn.setTextSize(15f);
        // -1 is opaque white as an ARGB int.
        add_btn.setTextColor(-1);
        add_btn.setText("发布公告");
        add_btn.setGravity(Gravity.CENTER);
        SystemTools.setCornerBackground(add_btn, 20, 20, 20, 20, 0xffffb800);
        add_btn.setPadding(0, SystemTools.dp(13), 0, SystemTools.dp(13));
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 10 pairs with onActivityResult, which reloads when the publish
                // screen returns result 10.
                interceptor.startActivityForResult(NoticeListActivity.this, ReleaseNoticeActivity.class, null, 10);
            }
        });
        filter.addView(add_btn,LayoutHelper.createLinear(-1, -2, 15, 15, 15, 15));
        return filter;
    }


    @Override
    protected void init() {
        super.init();
        // The handler dismisses this loading dialog on either outcome of a request.
        dlg = SystemDialog.initDownloadProcessBar(this,"正在加载...");
        // Only a schoolPosition of exactly "Teacher" shows the publish button.
        if (!"Teacher".equals(schoolPosition)){
            add_btn.setVisibility(View.GONE);
        }else {
            add_btn.setVisibility(View.VISIBLE);
        }
        refresh();
    }


    public void refresh() {
        // notice waits on a network call for its result, so it runs on a new thread each time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                notice();
            }
        }).start();
    }


    /*
     *      网络获取数据*/
    public void notice() {
        // Captured once so the rollback and the replace-or-append choice use the offset this
        // request was made with, even if page changes meanwhile.
        final int skip = page;
        // The query asks for 20 notices after skip, with Sorting passed as it stands (empty as
        // initialised).
        String params = "?Sorting=" + Sorting + "&SkipCount=" + skip + "&MaxResultCount=20";
        Map<String, Object> data = clazz.getResultGet("https://api.school-app.example/api/services/app/Notice/GetAllMy"+params, accessToken, this);
        // The refresh and load-more indicators are stopped on the UI thread before the response is
        // checked, so success, server failure and network failure all end them.
        SystemTools.runOnUIThread(new Runnable() {//废除掉加载提示
            @Override
            public void run() {
                if (swipeLayout.isLoadingMore()) {
                    swipeLayout.setLoadingMore(false);
                }
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }
        });
        if (data == null) {
            rollBackPage(skip);
            Message message = new Message();
            message.what = -1;
            message.obj = "网络异常,请重新连接.";
            handler.sendMessage(message);
            return;
        }
        String success = String.valueOf(data.get("success"));
        if ("true".equals(success)) {
            try {
                Map<String, Object> result = (Map<String, Object>) data.get("result");
                final List<Map<String, Object>> items = (List<Map<String, Object>>) result.get("items");
                list = items;
                // Message 1 only dismisses the loading dialog; the adapter is updated in the
                // posted block below.
                handler.sendEmptyMessage(1);
                SystemTools.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the items and offset of this request, captured before the block was posted.
                        if (items != null && !items.isEmpty()) {
                            if (skip == 0) {
                                noticListAdapter.setList(items);
                            } else {
                                noticListAdapter.addList(items);
                            }

                            // Load-more stays enabled only after a full page: 20 items enable it
                            // and 7 disable it, since fewer than 20 means the end was reached.
                            swipeLayout.setLoadMoreEnabled(items.size() >= 20);
                        } else {
                            swipeLayout.setLoadMoreEnabled(false);
                        }
                    }
                });
            } catch (Exception e) {
            }
        } else {
            // A server failure disables load-more and then reverts the offset step.
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setLoadMoreEnabled(false);
                }
            });
            rollBackPage(skip);
            Map<String, Object> error = (Map<String, Object>) data.get("error");
            Message message = new Message();
            message.obj = SystemTools.filterNull("" + error.get("message"));
            message.what = -1;
            handler.sendMessage(message);
        }
    }

    /**
     * Reverts a failed load-more on the main thread, but only while page still equals the failed
     * offset. A failed load from 20 to 40 sets page back to 20, while a refresh that reset page to
     * 0 meanwhile is left alone. Failures at offset 0 change nothing.
     */
    private void rollBackPage(final int skip) {
        SystemTools.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (skip > 0 && page == skip) {
                    page = skip - 20;
                }
            }
        });
    }

    private BaseListAdapter.OnItemClickListener<Map<String, Object>, NoticeCell> onItemClickListener = new BaseListAdapter.OnItemClickListener<Map<String, Object>, NoticeCell>() {
        @Override
        public void onClick(Map<String, Object> noticeMap, int position, NoticeCell cell) {
            // A null row is ignored.
            if (noticeMap == null) {
                return;
            }
            try {
                String ncTitle = SystemTools.filterNull("" + noticeMap.get("title"));//标题
                String ncContent = SystemTools.filterNull("" + noticeMap.get("content"));//内容
                // These keys must match the ones NoticeInfoActivity reads from its extras.
                Bundle bundle = new Bundle();
                bundle.putString("ncTitle", ncTitle);
                bundle.putString("ncContent", ncContent);
                interceptor.startActivityNotFinishCurrent(NoticeListActivity.this, com.mirerix.edu.ui.activities.notice.NoticeInfoActivity.class, bundle);
            } catch (Exception e) {

            }
        }
    };

    /* 按钮点击事件 */
    public void clickBtn(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back_pre:
                NoticeListActivity.this.finish();
                break;
            case R.id.add_btn:
                interceptor.startActivityForResult(this, ReleaseNoticeActivity.class, null, 10);
                break;
        }
    }

    /**
     * Sent as the Sorting query value in notice; it is empty as initialised here.
     */
    private String Sorting = "";

    /**
     * Main-thread handler: 1 dismisses the loading dialog, and -1 also reports the error, opening
     * the token dialog when the text is exactly "error".
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    break;
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    String message = SystemTools.filterNull("" + msg.obj);
                    if ("error".equals(message)) {
                        SystemDialog.showTokenDialog(NoticeListActivity.this);
                    } else {
                        SystemTools.Toast(NoticeListActivity.this , ""+msg.obj);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10 from the publish screen (request 10) resets the offset to 0 and reloads.
        if (requestCode == 10 && resultCode == 10) {
            page = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    notice();
                }
            }).start();
        }
    }

    @Override
    public void onLoadMore() {
        // Advances to the next offset before fetching, e.g. 20 to 40; rollBackPage reverses this
        // if the request fails.
        page += 20;
        refresh();
    }

    @Override
    public void onRefresh() {
        // Offset 0 makes the response replace the adapter contents instead of appending to them.
        page = 0;
        refresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.notice_list;
    }
}
