/*
 * Shows the signed-in user's courses as a scrolling list inside a rounded card, with
 * pull-to-refresh and load-more, and opens the course detail screen when a row is tapped. Each
 * fetch runs recent() on a new background thread: it sends a blocking GET with the IsLive flag,
 * the row offset held in page and a fixed page size of 20. Results are applied on the UI thread:
 * offset 0 replaces the adapter content and any other offset appends to it. Failures go through
 * the handler, which dismisses the loading dialog, stops the spinners and shows the message.
 * init() creates the dialog and starts the first fetch; onRefresh and onLoadMore move the offset
 * and fetch again.
 */
package com.mirerix.edu.ui.activities.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.API.http.HttpHelper;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.activities.course.CourseInfoActivity;
import com.mirerix.edu.ui.adapter.InteraRoomAdapter;
import com.mirerix.edu.ui.adapter.InteractiveRoomAdapter;
import com.mirerix.edu.ui.cell.classes.ClassCourseCell;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnLoadMoreListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnRefreshListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 互动课堂
 */
public class InteractiveRoomActivity extends BaseArcBarActivity implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Loading dialog created in init(); both handler cases dismiss it when it exists.
     */
    private AlertDialog dlg = null;
    private boolean isRefresh = false;
    private Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Holds only the rows of the latest successful response. Each success replaces it rather than
     * adding to it, and initTask() renders from it.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Row offset rather than a page index, since it is sent as SkipCount. It starts at 0, refresh
     * resets it to 0 and each load-more adds 20, so the third request asks for SkipCount=40.
     */
    private int page = 0;

    /**
     * Filled by the ViewInject annotation; initTask() clears it and adds its rows to it.
     */
    @ViewInject(R.id.interact_linear)
    private LinearLayout interact_linear;

    private RecyclerView mRecyclerView;
    private InteractiveRoomAdapter roomAdapter;
    private SwipeToLoadLayout swipeLayout;

    /**
     * Opens CourseInfoActivity for the tapped row and keeps this screen open; null rows are
     * ignored. Because of the "" + concatenation, a missing id is passed as the text "null" rather
     * than as a null extra.
     */
    private BaseListAdapter.OnItemClickListener<Map<String, Object>, ClassCourseCell> onItemClickListener = new BaseListAdapter.OnItemClickListener<Map<String, Object>, ClassCourseCell>() {
        @Override
        public void onClick(Map<String, Object> data, int position, ClassCourseCell cellView) {
            if (data == null) return;
            Bundle arg = new Bundle();
            arg.putString("id", "" + data.get("id"));
            interceptor.startActivityNotFinishCurrent(InteractiveRoomActivity.this, CourseInfoActivity.class, arg);
        }
    };

    /**
     * Put into the query as the text "true" or "false" by string concatenation.
     */
    boolean IsLive = true;//true直播课 false视频课

    /**
     * Builds the whole content view in code and does not use a layout resource. The RecyclerView
     * is looked up by swipe_target inside the inflated refresh layout, so that layout must contain
     * it. The click listener is set on the adapter before the adapter is attached.
     */
    @Override
    protected View onCreateView() {
        actionBarView.setTitleViewText("互动课堂");

        LinearLayout linear = new LinearLayout(this);
        linear.setPadding(SystemTools.dp(15), 0, SystemTools.dp(15), 0);
        linear.setOrientation(LinearLayout.VERTICAL);

        CardView cardView = new CardView(this);
        cardView.setCardElevation(SystemTools.dp(3));
        cardView.setUseCompatPadding(true);
        cardView.setRadius(SystemTools.dp(17));
        cardView.setCardBackgroundColor(0xFFFFFFFF);
        linear.addView(cardView, LayoutHelper.createLinear(-1,0,1,0,15,0,0));

        View refreshView = LayoutInflater.from(this).inflate(R.layout.refresh_load_layout, null);
        swipeLayout = refreshView.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        // The load-more spinner starts in its stopped state.
        swipeLayout.setLoadingMore(false);
        cardView.addView(refreshView, LayoutHelper.createFrame(-1,-1));

        mRecyclerView = refreshView.findViewById(R.id.swipe_target);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        roomAdapter = new InteractiveRoomAdapter(this);
        roomAdapter.setOnItemClickListener(onItemClickListener);
        mRecyclerView.setAdapter(roomAdapter);

        return linear;
    }

    @Override
    protected void init() {
        super.init();
        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        initEventData();
    }

    /**
     * recent() makes a blocking network call, so each fetch is started on its own new thread to
     * keep it off the UI thread.
     */
    private void initEventData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                recent();
            }
        }).start();
    }

    @Override
    public int getLayoutId() {
        return 0;
    }
    private InteraRoomAdapter _adapter = null;
    /**
     * Click handler for the back_pre view: it finishes the screen and ignores every other id.
     */
    public void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.back_pre:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created on the thread that constructs the activity, so handleMessage runs there. This lets
     * recent() post dialog and spinner updates from its worker thread. what -1 carries a message
     * text in obj and what 1 signals success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    if (swipeLayout.isLoadingMore()) swipeLayout.setLoadingMore(false);
                    if (swipeLayout.isRefreshing()) swipeLayout.setRefreshing(false);
                    String str = SystemTools.filterNull(msg.obj + "");
                    // A message whose text is exactly "error" opens the token dialog. Any other
                    // text is shown as a toast unchanged, including the fixed network-error text
                    // sent by recent().
                    if ("error".equals(str)) {
                        SystemDialog.showTokenDialog(InteractiveRoomActivity.this);
                    } else {
                        SystemTools.Toast(InteractiveRoomActivity.this, msg.obj + "");
                    }
                    break;
                // Success only dismisses the dialog; the list itself is filled by the runnable
                // that recent() posts.
                case 1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    public void recent() {
        // The offset is copied before the blocking call. If a refresh or load-more changes page in
        // the meantime, this response is still applied as the offset it was requested for.
        final int requestPage = page;
        // The URL ends with "?IsLive=true&SkipCount=0&MaxResultCount=20" on the first page.
        String s = "?IsLive=" + IsLive + "&SkipCount=" + requestPage + "&MaxResultCount=20";
        // Blocking GET sent with accessToken; a null result is treated as a network failure.
        final Map<String, Object> result = clazz.getResultGet("https://api.school-app.example/api/services/app/Course/GetAllMyCourses" + s, accessToken, this);
        if (result == null) {
            Message message = new Message();
            message.what = -1;
            message.obj = "网络异常,请重新连接.";
            handler.sendMessage(message);
        } else {
            // String.valueOf makes a Boolean true and the String "true" compare alike. A missing
            // key becomes "null" and takes the error branch.
            String bool = String.valueOf(result.get("success"));
            // The spinners are stopped on the UI thread before the result is checked, so success
            // and server failure both end them.
            SystemTools.runOnUIThread(new Runnable() {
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
            if ("true".equals(bool)) {
                try {
                    final List<Map<String, Object>> rows = (List<Map<String, Object>>) result.get("result");
                    list = rows;
                    handler.sendEmptyMessage(1);
                    SystemTools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty page turns load-more off and returns without
                            // touching the adapter, so the rows already shown stay.
                            if (rows == null || rows.isEmpty()) {
                                swipeLayout.setLoadMoreEnabled(false);
                                return;
                            }
                            // At offset 0 the new rows replace the list; at any other offset they
                            // are appended.
                            if (requestPage == 0) {
                                roomAdapter.setList(rows);
                            } else {
                                roomAdapter.addList(rows);
                            }
                            // A full page may mean more rows exist: 20 rows keep load-more on and
                            // 7 rows turn it off.
                            swipeLayout.setLoadMoreEnabled(rows.size() >= 20);
                        }
                    });
                } catch (Exception e) {
                }
            } else {
                SystemTools.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setLoadMoreEnabled(false);
                    }
                });
                // On a server failure, the message text of the "error" object is sent to the
                // handler's -1 case.
                Map map = (Map) result.get("error");
                Message message = new Message();
                message.obj = SystemTools.filterNull(map.get("message") + "");
                message.what = -1;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Rebuilds interact_linear from list. It first clears the layout, then inflates one
     * recent_courses_item per row, filling the cover image, title, teacher, description, status
     * and start time. Each row is bound to its own captured id for the click.
     */
    private void initTask() {
        if (interact_linear != null) {
            interact_linear.removeAllViews();
        }
        if (list != null && !list.isEmpty()) {
            for (final Map<String, Object> map : list) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View inflate = layoutInflater.inflate(R.layout.recent_courses_item, null);
                final String id = SystemTools.filterNull(map.get("id") + "");
                //设置数据
                ImageView cour_img = inflate.findViewById(R.id.cour_img);
                Utils.showImageRans(this, map.get("photoCoverUrl") + "", 10, cour_img);
                TextView state_text = inflate.findViewById(R.id.state_text);
                TextView cour_title = inflate.findViewById(R.id.cour_title);
                cour_title.setText(map.get("title") + "");
                TextView teach_name = inflate.findViewById(R.id.teach_name);
                teach_name.setText(map.get("teacher") + "");
                TextView class_name = inflate.findViewById(R.id.class_name);
                class_name.setText(map.get("desc") + "");
                // The text "false" for isDeleted gives the in-progress label and background. Any
                // other value, including a missing one read as "null", gives the completed label
                // and background.
                String state = SystemTools.filterNull(map.get("isDeleted") + "");
                if ("false".equals(state)) {
                    state_text.setText("进行中");
                    state_text.setBackgroundResource(R.drawable.recent_state_view);
                } else {
                    state_text.setText("已完成");
                    state_text.setBackgroundResource(R.drawable.recent_state1);
                }
                TextView time = inflate.findViewById(R.id.time);
                time.setText(SystemTools.dateEdit(map.get("startTime") + ""));
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle arg = new Bundle();
                        arg.putString("id", id);
                        interceptor.startActivityNotFinishCurrent(InteractiveRoomActivity.this, CourseInfoActivity.class, arg);
                    }
                });
                interact_linear.addView(inflate);//添加子view
            }
        } else {
            // A null or empty list shows a single no-data view instead of rows.
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflater = layoutInflater.inflate(R.layout.no_data_items, null);
            TextView warn_text = inflater.findViewById(R.id.warn_text);
            warn_text.setText("查无信息");
            interact_linear.addView(inflater);//添加子view
        }
    }

    void getListData() {
        Map<String, String> map = new HashMap<>();
        HttpHelper.getRequests(this,
                null, null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int who) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (Integer.parseInt(object.getString("success")) == 1) {
                        String resultStr = object.getString("result");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {

            }
        });
    }

    @Override
    public void onLoadMore() {
        page += 20;
        initEventData();
    }

    @Override
    public void onRefresh() {
        page = 0;
        initEventData();
    }
}
