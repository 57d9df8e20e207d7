/*
 * Shows the signed-in user's dubbing works as a scrolling list of cards, loaded twenty at a time
 * from the profile service. Each fetch runs getData on a new worker thread, which hands the items
 * and their skip offset to the main-thread handler. The handler stores both in list and page and
 * calls initView to build the card views. page is shared state: zero means replace the shown cards
 * and a non-zero offset means append, while the load-more row's visibility marks a next-page
 * request in flight. Pull-to-refresh, scrolling to the bottom and a result from the detail screen
 * all start new fetches.
 */
package com.mirerix.edu.ui.activities.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.activities.meater.DubbingInfoActivity;
import com.mirerix.edu.ui.adapter.WorkShowAdapter;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的作品
 */

public class MyWorkListActivity extends BaseArcBarActivity {

    @ViewInject(R.id.swipeLayout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.work_linear)
    private LinearLayout work_linear;

    @ViewInject(R.id.sView)
    private ScrollView sView;

    private AlertDialog dlg = null;
    /**
     * Set and cleared inside onRefresh around starting the fetch thread.
     */
    private boolean isRefresh = false;
    /**
     * Skip offset of the page last requested or shown, stepped by 20: 0 for the first page, 20 for
     * the second, and so on. The handler sets it from the response's offset and steps it back by
     * 20 when a load-more fails.
     */
    private int page = 0;
    /**
     * Holds only the items of the most recent response, not every item shown; the handler replaces
     * it and initView renders it.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private WorkShowAdapter _adapter = null;
    /**
     * Load-more row, shown while a next-page request is pending and hidden by the handler on any
     * result. Its visibility also keeps the bottom-scroll listener from starting a second request.
     */
    @ViewInject(R.id._load_more_liear)
    private LinearLayout liear;

    @Override
    protected View onCreateView() {
        actionBarView.setTitleViewText("我的作品");
        LinearLayout filter = new LinearLayout(this);
        filter.setPadding(SystemTools.dp(15), 0, SystemTools.dp(15), 0);
        filter.setOrientation(LinearLayout.VERTICAL);
        CardView editLayout = new CardView(this);
        editLayout.setCardElevation(SystemTools.dp(3));
        editLayout.setUseCompatPadding(true);
        editLayout.setRadius(SystemTools.dp(17));
        editLayout.setCardBackgroundColor(Color.WHITE);
        filter.addView(editLayout, LayoutHelper.createLinear(-1, -1, 0, 15, 0, 20));

        LayoutInflater inflate = LayoutInflater.from(MyWorkListActivity.this);
        View layout = inflate.inflate(R.layout.my_work, null);
        FrameLayout.LayoutParams layoutParams = LayoutHelper.createFrame(-1, -2);
        editLayout.addView(layout, layoutParams);
        return filter;
    }

    @Override
    protected void init() {
        super.init();
        getIntent().getExtras();
        // The first page is loaded off the main thread because getData waits on the network call
        // for its result.
        new Thread(new Runnable() {//开启一个线程
            @Override
            public void run() {
                getData();
            }
        }).start();

    }

    /**
     * Runs on a worker thread and only posts to handler: what=1 with the server items and their
     * offset, or what=-1 with a message text when there is no response or the server reports
     * failure.
     */
    public void getData() {
        int max = 20;
        // Captured so the response carries the offset it asked for; the handler writes it back
        // into page through arg1.
        final int offset = page;

        // JSON body asking for 20 items after skipping offset, so offset 20 gives the second page.
        String params = "{\"maxResultCount\": " + max + "," +
                "\"skipCount\": " + offset + "}";
        // A null result is reported below as a network failure.
        Map<String, Object> data = clazz.getResultPost("https://api.school-app.example/api/services/app/Profile/UserDubbingList", params, accessToken, this);
        if (data == null) {
            Message message = new Message();
            message.what = -1;
            message.obj = "网络异常,请重新连接.";
            handler.sendMessage(message);
            return;
        }
        String success = String.valueOf(data.get("success"));
        if ("true".equals(success)) {
            try {
                // On success the items list sits under result.items; if this lookup or cast
                // throws, no message is sent.
                Map<String, Object> result = (Map<String, Object>) data.get("result");
                List<Map<String, Object>> items = (List<Map<String, Object>>) result.get("items");
                handler.sendMessage(handler.obtainMessage(1, offset, 0, items));
            } catch (Exception e) {
            }
        }//成功
        else {
            // On server failure the text comes from error.message, and the handler turns the text
            // "error" into the token dialog.
            Map<String, Object> error = (Map<String, Object>) data.get("error");
            Message message = new Message();
            message.obj = SystemTools.filterNull("" + error.get("message"));
            message.what = -1;
            handler.sendMessage(message);
        }
    }

    /**
     * 显示内容
     */
    public void initView() {
        // Page 0 means a fresh load, so old cards are removed and the view scrolls back to the
        // top; for later pages new cards are appended below.
        if (work_linear != null && page == 0) {
            work_linear.removeAllViews();
            sView.fullScroll(ScrollView.FOCUS_UP);
        }
        //顶部刷新时视图变化的颜色
        swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        //设置下拉刷新的监听
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefresh) {
                    isRefresh = true;
                    page = 0;
                    new Thread(new Runnable() {//开启一个线程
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
        // Cleared first so the bottom-scroll listener exists only when the current response filled
        // a whole page.
        sView.setOnTouchListener(null);
        if (list != null && !list.isEmpty()) {
            for (final Map<String, Object> lm : list) {
                View view = getLayoutInflater().inflate(R.layout.work_item, null);
                //获取数据
                final Map<String, Object> lesson = (Map<String, Object>) lm.get("lesson");
                Map<String, Object> userMap = (Map<String, Object>) lm.get("user");
                final String rid = SystemTools.filterNull("" + lm.get("id"));
                String lId = SystemTools.filterNull("" + lm.get("lessonId"));
                String realUrl = SystemTools.filterNull("" + userMap.get("avatarUrl"));
                final String userName = SystemTools.filterNull("" + userMap.get("surname"));
                String surname = "" + userMap.get("surname");
                final String isVideo = SystemTools.filterNull("" + lesson.get("isVideo"));
                String photoCoverUrl = SystemTools.filterNull("" + lesson.get("photoCoverUrl"));
                String isMyLiked = SystemTools.filterNull("" + lm.get("isMyLiked"));
                //点赞数量
                String likeCount = SystemTools.filterNull("" + lm.get("likeCount"));
                String shareUrl = SystemTools.filterNull("" + lm.get("shareUrl"));
                String shareText = SystemTools.filterNull("" + lm.get("shareText"));
                // Puts the user's surname in place of the {#} placeholder in the share text.
                shareText = shareText.replace("{#}", surname);

                LinearLayout img_view = (LinearLayout) view.findViewById(R.id.img_view);
                TextView title = (TextView) view.findViewById(R.id.title);//课程名称
                TextView time = (TextView) view.findViewById(R.id.time);   //课程发布时间
                TextView class_name = (TextView) view.findViewById(R.id.class_name); //创建人名称

                String createTime = "" + lm.get("createTime");
                title.setText("" + lesson.get("title"));
                // Keeps the first 16 characters of the formatted time, so dateEdit must return at
                // least 16 characters.
                time.setText(SystemTools.dateEdit(createTime).substring(0, 16));


                class_name.setText(surname);

                //获取图片
                if (photoCoverUrl != null && !"".equals(photoCoverUrl)) {
                    // The cover is loaded only when its URL is non-empty.
                    Utils.showImageBack(MyWorkListActivity.this, photoCoverUrl, 20, img_view);

                }

                //获取配音列表
                List<String> dubbingUrls = (List<String>) lm.get("dubbingUrls");

                /**
                 * 点击跳转事件
                 */
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item id must parse as a long. Request code 10 lets onActivityResult
                        // reload the list when the detail screen answers with result 10.
                        Intent it  = DubbingInfoActivity.newIntent(MyWorkListActivity.this,Long.parseLong(rid));
                        interceptor.startActivityForResult(MyWorkListActivity.this, it, 10);
                    }
                });

                work_linear.addView(view);
            }

            // More than 19 items means a full page of 20 came back, so another page may exist; a
            // shorter page installs no load-more listener.
            if (list.size()> 19) {
                sView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                // The view is at the bottom when scrollY equals content height
                                // minus viewport height, e.g. 3000 − 1200 = 1800.
                                if (sView.getScrollY() == (work_linear.getHeight() - sView.getHeight())) {
                                    //显示加载更多的深色状态
                                    if (liear != null && liear.getVisibility() == (View.GONE)) {
                                        // Showing the row marks the request as pending, so further
                                        // touches at the bottom are ignored until the handler
                                        // hides it.
                                        liear.setVisibility(View.VISIBLE);
                                        if (list != null){
                                            list.clear();
                                        }
                                        Message message = new Message();
                                        // Message 130 makes the handler scroll to the bottom so
                                        // the load-more row comes into view.
                                        message.what = 130;
                                        handler.sendMessage(message);
                                        // Moves to the next offset, e.g. 0 to 20; the handler then
                                        // sets page from the response, or steps it back on
                                        // failure.
                                        page += 20;
                                        new Thread(new Runnable() {
                                            public void run() {
                                                getData();
                                            }
                                        }).start();
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_DOWN:
                                break;
                            default:
                                break;
                        }
                        // Returning false leaves the touch to the ScrollView, so scrolling still
                        // works.
                        return false;
                    }
                });
            }
        } else {
            // With no items, an empty first page shows the no_data_items placeholder and an empty
            // later page shows only a toast.
            if (page == 0) {
                LayoutInflater inflater = (LayoutInflater) MyWorkListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.no_data_items, null);
                work_linear.addView(view);
            } else {
                SystemTools.Toast(MyWorkListActivity.this, "没有更多内容了");
            }
        }
    }

    /* 按钮点击事件 */
    public void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.back_pre:
                MyWorkListActivity.this.finish();
                break;
        }
    }

    /**
     * Runs on the main thread: 1 renders a response, -1 reports an error, and 130 scrolls down.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    if (liear != null)
                        if ((liear.getVisibility() == (View.VISIBLE))) {
                            liear.setVisibility(View.GONE);
                        }
                    // Takes the response's items and offset, so page matches what initView is
                    // about to render.
                    list = (List<Map<String, Object>>) msg.obj;
                    page = msg.arg1;
                    initView();
                    break;
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    if (liear != null)
                        if ((liear.getVisibility() == (View.VISIBLE))) {
                            liear.setVisibility(View.GONE);
                            // Only a failed load-more (row visible) undoes the step, e.g. 40 back
                            // to 20, so the next bottom scroll asks for the same offset again; the
                            // check keeps page from going below 0.
                            if (page >= 20) page -= 20;
                        }
                    String message = SystemTools.filterNull("" + msg.obj);
                    // The text "error" opens the token dialog; any other text is shown as a toast.
                    if ("error".equals(message)) {
                        SystemDialog.showTokenDialog(MyWorkListActivity.this);
                    } else {
                        SystemTools.Toast(MyWorkListActivity.this, "" + msg.obj);
                    }

                    break;
                case 130:
                    if(sView != null){
                        sView.fullScroll(ScrollView.FOCUS_DOWN);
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
        // Request 10 is the detail screen opened from a card, and result 10 reloads the list from
        // the first page.
        if (requestCode == 10 && resultCode == 10) {//跳转页面
            page = 0;
            new Thread(new Runnable() {//开启一个线程
                @Override
                public void run() {
                    getData();
                }
            }).start();
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

}
