/*
 * Lists the user's live rooms in pages of 20, lets a teacher start a new room or end a running
 * one, and opens LiveActivity for a running room. Network work runs on plain background threads
 * through notice() or createLive(). Results come back to the UI either through
 * SystemTools.runOnUIThread or as numbered messages to the shared handler. The field page is the
 * server skip count: it is reset to 0 on refresh, raised by 20 on load-more and rolled back by 20
 * when a fetch fails. The shared dlg progress dialog is opened before room creation or ending and
 * is closed by the handler or by the end-room callback.
 */
package com.mirerix.edu.ui.activities.live;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.API.ApiClient;
import com.mirerix.edu.API.ApiResult;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.base.Theme;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.adapter.LiveListAdapter;
import com.mirerix.edu.ui.cell.LiveListCell;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnLoadMoreListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnRefreshListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.SwipeToLoadLayout;
import com.mirerix.edu.ui.live.LiveActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own refresh and load-more listener for the SwipeToLoadLayout, so a pull sets page
 * and then starts a background fetch.
 */
public class LiveBroadListActivity extends BaseArcBarActivity implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Checked as one set before a room is created; the create request is sent only when
     * verifyAudioPermissions returns true for it.
     */
    private static final String[] permissions = { Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE  };

    /**
     * Progress dialog shared by room creation and ending; the handler's -1, 1 and 100 cases and
     * the end-room callback each dismiss it when it is set.
     */
    private AlertDialog dlg = null;
    private boolean isRefresh = false;
    private ImageView defaultView;
    /**
     * Server SkipCount, not a page index: 0, 20, 40 and so on. Example: after two load-mores page
     * is 40, so the request asks for items 40 to 59. If that fetch fails, page drops back to 20,
     * so the next load-more asks for 40 again.
     */
    private int page = 0;
    private String Sorting = "";
    /**
     * Optional course filter taken from the launching intent's "id" extra; when empty, the query
     * leaves CourseId out.
     */
    private String CourseId = "";
    private String BookName = "";
    private String code = "";
    /**
     * Holds only the most recent page from the server. notice() replaces it on a worker thread and
     * it is read on the UI thread; the adapter keeps the rows that have built up.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Loading footer for the ScrollView list. It is made visible when a bottom pull starts a fetch
     * and is hidden again by the handler's 1 and -1 cases.
     */
    @ViewInject(R.id._load_more_liear)
    private LinearLayout liear;
    @ViewInject(R.id.sView)
    private ScrollView sView;
    private SwipeToLoadLayout swipeLayout;
    @ViewInject(R.id.notice_linear)
    private LinearLayout notice_linear;
    private RecyclerView mRecyclerView;
    private LiveListAdapter liveListAdapter;
    /**
     * Handles taps in the RecyclerView list. Only a room whose status is exactly "Running" can be
     * entered; any other status, including a missing one, only shows a toast.
     */
    private BaseListAdapter.OnItemClickListener<Map<String, Object>, LiveListCell> onItemClickListener = new BaseListAdapter.OnItemClickListener<Map<String, Object>, LiveListCell>() {
        @Override
        public void onClick(Map<String, Object> obj, int position, LiveListCell cell) {
            if (obj == null) {
                return;
            }
            // Concatenating with an empty string turns a null value into text instead of throwing
            // before filterNull is applied.
            String mStatus = "" + obj.get("status");

            mStatus = SystemTools.filterNull(mStatus);

            final String finalstatus = mStatus;
            final String finalid = SystemTools.filterNull("" + obj.get("id"));

            if ("Running".equals(finalstatus)) {
                // A teacher gets a choice: the OK button ends the room and the cancel button
                // enters it. Anyone else enters directly. The teacher id passed to LiveActivity is
                // the room's broadcasterId.
                if ("Teacher".equals(schoolPosition)) {//老师
                    SystemDialog.showConfirmDialog(LiveBroadListActivity.this, "是否结束直播?",
                            "结束", "进入", new SystemDialog.OnDialogListener() {
                        @Override
                        public void onOk() {
                            endLive(finalid);
                        }

                        @Override
                        public void onCancel() {
                            Intent It = new Intent(LiveBroadListActivity.this, LiveActivity.class);
                            It.putExtra("roomId", finalid);
                            It.putExtra("teacherId", SystemTools.filterNull("" +obj.get("broadcasterId")));
                            startActivity(It);
                        }
                    });
                } else {//学生进入
                    Intent It = new Intent(LiveBroadListActivity.this, LiveActivity.class);
                    It.putExtra("roomId", finalid);
                    It.putExtra("teacherId", SystemTools.filterNull("" + obj.get("broadcasterId")));
                    startActivity(It);
                }
            } else {
                SystemTools.Toast(LiveBroadListActivity.this, "请加入正在进行的直播间");
            }

        }
    };

    private TextView add_btn;
    /**
     * Built with no Looper argument during construction, so it is bound to the main thread and
     * every case runs there. Codes: 1 redraws the ScrollView list, -1 reports an error, 100 opens
     * the room just created, 130 scrolls to the bottom.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    if (liear != null && liear.getVisibility() == View.VISIBLE) {
                        liear.setVisibility(View.GONE);
                    }

                    initView();
                    break;
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    if (liear != null && liear.getVisibility() == View.VISIBLE) {
                        liear.setVisibility(View.GONE);
                    }
                    // A message that is exactly "error" after filtering is handled as a token
                    // problem and shows the token dialog instead of a toast.
                    if ("error".equals(SystemTools.filterNull(msg.obj + "") )) {
                        SystemDialog.showTokenDialog(LiveBroadListActivity.this);
                    } else {
                        SystemTools.Toast(LiveBroadListActivity.this, msg.obj + "");
                    }
                    break;

                // Sent by createLive() only after mapJustCreatedRoomInfo is stored, so initRooms()
                // reads the new room here.
                case 100:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    initRooms();
                    break;
                // Sent when a bottom pull shows the loading footer; scrolling down brings the
                // footer into view.
                case 130:
                    if(sView!=null) {
                        sView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                    break;

            }
        }
    };
    /**
     * createLive() writes this on its worker thread just before it sends message 100. While it is
     * empty, initRooms() does nothing.
     */
    private Map<String,Object> mapJustCreatedRoomInfo = new HashMap<String,Object>();
    String roomId= "";

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the screen in code: a rounded card holding the pull-to-refresh RecyclerView and an
     * empty-state image, above a full-width start button pinned to the bottom. The card's bottom
     * margin of 70 keeps it clear of the button, which sits 20 above the bottom edge.
     */
    @Override
    protected View onCreateView() {

        actionBarView.setTitleViewText("直播列表");

        FrameLayout layout = new FrameLayout(this);

        CardView topLayout = new CardView(this);

        topLayout.setCardElevation(SystemTools.dp(3));
        topLayout.setUseCompatPadding(true);
        topLayout.setRadius(SystemTools.dp(17));
        topLayout.setCardBackgroundColor(0xffffffff);
        topLayout.setContentPadding(SystemTools.dp(5), 0, SystemTools.dp(5), 0);
        layout.addView(topLayout, LayoutHelper.createFrame(-1, -2.0F, 10.0F, 15.0F, 10.0F, 70.0F));

        View swipe_layout = LayoutInflater.from(this).inflate(R.layout.refresh_load_layout, null);
        swipeLayout = (SwipeToLoadLayout) swipe_layout.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadingMore(false);
        topLayout.addView(swipe_layout, LayoutHelper.createFrame(-1, -1));
        mRecyclerView = (RecyclerView) swipe_layout.findViewById(R.id.swipe_target);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new RecycleDiv());

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        liveListAdapter = new LiveListAdapter(this);
        liveListAdapter.setOnItemClickListener(onItemClickListener);
        mRecyclerView.setAdapter(liveListAdapter);

        // Empty-state image. notice() hides it on each successful result and shows it again only
        // when page 0 comes back empty.
        defaultView = new ImageView(this);
        defaultView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        defaultView.setImageResource(R.drawable.kong);
        topLayout.addView(defaultView, LayoutHelper.createFrame(150, -2, Gravity.CENTER));


        add_btn = new TextView(this);
        add_btn.setTextSize(15);
        add_btn.setTextColor(0xffffffff);
        add_btn.setText("开始直播");
        add_btn.setGravity(Gravity.CENTER);
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the check returns false nothing further happens here. Room creation runs on
                // a new thread because createLive() waits for its network result.
                boolean hasPermissions = SystemTools.verifyAudioPermissions(LiveBroadListActivity.this, permissions);

                if (hasPermissions) {

                    dlg = SystemDialog.initDownloadProcessBar(LiveBroadListActivity.this, "正在创建...");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            createLive();
                        }
                    }).start();
                }
            }
        });
        add_btn.setBackground(Theme.createSelectorRectFDrawable(20, 20, 20, 20, 0xffffb700));
        add_btn.setPadding(0, SystemTools.dp(13), 0, SystemTools.dp(13));
        layout.addView(add_btn, LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM, 15, 0, 15, 20));

        return layout;
    }

    @Override
    protected void init() {
        super.init();
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            CourseId = bd.getString("id");
        }
        if (!"Teacher".equals(schoolPosition)) {
            add_btn.setVisibility(View.GONE);
        } else {
            add_btn.setVisibility(View.VISIBLE);
        }
        refresh();
    }

    /**
     * Moves the waiting fetch in notice() off the UI thread; callers set page before calling.
     */
    private void refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notice();
            }
        }).start();
    }


    /**
     * Fetches one page of rooms on the calling worker thread and applies it. Example: with
     * CourseId 7 and page 20 the query is ?CourseId=7&Sorting=&SkipCount=20&MaxResultCount=20. The
     * refresh and load-more indicators are stopped on the UI thread for a null, failed or
     * successful response.
     */
    public void notice() {
        String url = "";
        if (CourseId != null && !"".equals(CourseId)) {
            url = "?CourseId="+CourseId+"&Sorting=" + Sorting + "&SkipCount=" + page + "&MaxResultCount=20";
        } else {
            url = "?Sorting=" + Sorting + "&SkipCount=" + page + "&MaxResultCount=20";
        }

        Map<String, Object> map = clazz.getResultGet("https://api.learning-portal.example/api/services/app/LiveVideo/GetAllMyLiveRoom"+url, accessToken, this);
        if (null == map) {
            // A failed load-more gives back the 20 it added, so page again points at the last page
            // that loaded; at 0 it stays 0.
            if (page >= 20) {
                page -= 20;
            }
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
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "" + "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }
        // String.valueOf turns a missing flag into "null", which goes to the error branch.
        String success = String.valueOf(map.get("success"));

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

        if ("true".equals(success)) {
            try {

                // Expects result.items to be a list of maps. The cast is inside the try, so a
                // result of another shape is dropped without a message.
                list = (List<Map<String, Object>>) ((Map<String, Object>) map.get("result")).get("items");
                SystemTools.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        defaultView.setVisibility(View.GONE);
                        // An empty or missing page turns load-more off. The empty image appears
                        // only on page 0, so going past the last page keeps the rows already
                        // shown.
                        if(list==null||list.isEmpty()){
                            if (page == 0) {
                                defaultView.setVisibility(View.VISIBLE);
                            }
                            swipeLayout.setLoadMoreEnabled(false);
                            return;
                        }
                        // Page 0 replaces the adapter rows; later pages are appended.
                        if (page == 0) {
                            liveListAdapter.setList(list);
                        } else {
                            liveListAdapter.addList(list);
                        }
                        // A full page means more may follow, so load-more stays on, and a short
                        // page ends paging. Example: 20 items turns it on, 13 turns it off.
                        swipeLayout.setLoadMoreEnabled(list.size() >= 20);
                    }
                });
            } catch (Exception e) {
            }
        } else {
            if (page >= 20) {
                page -= 20;
            }
            // Reports the server's error.message through the handler's -1 case.
            Map<String, Object> m = (Map<String, Object>) map.get("error");
            Message msg = new Message();
            msg.what = -1;
            msg.obj = SystemTools.filterNull("" + m.get("message"));
            handler.sendMessage(msg);
        }

    }

    /**
     * Ends a room through the shared ApiClient instead of the GET/POST helper. On success it
     * resets page to 0, puts the swipe layout into its refreshing state and shows a toast. A
     * failed result only closes the progress dialog.
     */
    private void endLive(String roomId) {
        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        MyApplication.apiClient.exitLive(true, roomId, new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult result) {
                if (dlg != null) {
                    dlg.dismiss();
                }
                if(result.isOk()){
                    // Posting to the view runs the reset and the refreshing state on the UI
                    // thread.
                    swipeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            page = 0;
                            swipeLayout.setRefreshing(true);
                        }
                    });
                    SystemTools.Toast(LiveBroadListActivity.this, "直播已结束");
                }
            }
        });
    }


    /**
     * Fills the ScrollView list notice_linear from list, apart from the RecyclerView adapter, and
     * is reached through the handler's case 1. On page 0 it clears old rows and scrolls to the
     * top; later pages are added below.
     */
    public void initView() {
        if (notice_linear != null && page == 0) {
            notice_linear.removeAllViews();
            sView.fullScroll(ScrollView.FOCUS_UP);
        }

        // The bottom-pull listener is removed first and added back only when this page was full,
        // so a short page ends paging for this view.
        sView.setOnTouchListener(null);
        if (list != null && !list.isEmpty()) {
            for (Map<String, Object> map : list) {
                View v = getLayoutInflater().inflate(R.layout.live_list_itme, null);
                final String imgurl = SystemTools.filterNull("" + map.get("title"));
                final String id = SystemTools.filterNull("" + map.get("id"));
                String photoCoverUrl = SystemTools.filterNull("" + map.get("photoCoverUrl"));
                final String courseId = SystemTools.filterNull("" + map.get("courseId"));
                final String roomNumber = SystemTools.filterNull("" + map.get("appID"));
                final String organizationId = SystemTools.filterNull("" + map.get("channelId"));
                final String isPublic = SystemTools.filterNull("" + map.get("isPublic"));
                final String status = SystemTools.filterNull("" + map.get("status"));
                Map<String, Object> broadcaster = (Map<String, Object>) map.get("broadcaster");
                final String startTime = SystemTools.filterNull("" + map.get("startTime"));
                Utils.showImageRans(this, photoCoverUrl, 10, (ImageView) v.findViewById(R.id.img_view));
                ((TextView) v.findViewById(R.id.title)).setText(imgurl);
                TextView create = (TextView) v.findViewById(R.id.create);
                TextView state = ((TextView) v.findViewById(R.id.state));
                // Each status maps to a label and colour. Anything other than Running, Cancel or
                // Complete, including a missing status, shows as still being created.
                if("Running".equals(status)){
                    state.setText("正在直播");
                    state.setTextColor(getResources().getColor(R.color.color_mic));
                }
                else if("Cancel".equals(status)){
                    state.setText("已取消");
                    state.setTextColor(getResources().getColor(R.color.textunpublicity));
                }
                else if("Complete".equals(status)){
                    state.setText("已结束");
                    state.setTextColor(getResources().getColor(R.color.holo_red_light));
                }
                else{
                    state.setText("正在创建");
                    state.setTextColor(getResources().getColor(R.color.textunpublicity));
                }
                // Each item is expected to carry a broadcaster map, whose surname is shown as the
                // creator.
                create.setText("创建人:" + broadcaster.get("surname"));
                ((TextView) v.findViewById(R.id.time)).setText("创建时间:" + SystemTools.dateEdit(startTime));

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if("Running".equals(status)) {
                            Intent It = new Intent(LiveBroadListActivity.this, LiveActivity.class);
                            It.putExtra("roomId", id);
                            It.putExtra("teacherId", SystemTools.filterNull("" + map.get("broadcasterId")));
                            startActivity(It);
                        }else{
                            SystemTools.Toast(LiveBroadListActivity.this, "请加入正在进行的直播间");
                        }
                    }
                });
                notice_linear.addView(v);
            }

            // More than 19 rows means a full page of 20, so another page may exist and a bottom
            // pull is armed.
            if (list.size() > 19) {
                sView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Fires when the finger is lifted and the scroll position equals content
                        // height minus view height, which is exactly the bottom. Example: 2400 px
                        // of rows in a 1600 px view fires at scrollY 800.
                        if (motionEvent.getAction() == motionEvent.ACTION_UP && sView.getScrollY() == notice_linear.getHeight() - sView.getHeight()) {

                            // The footer also marks a fetch in progress: while it is visible,
                            // further pulls are ignored until the handler hides it.
                            if (liear != null && liear.getVisibility() == View.GONE) {
                                liear.setVisibility(View.VISIBLE);
                                if (list != null) {
                                    list.clear();
                                }
                                Message msg = new Message();
                                msg.what = 130;
                                handler.sendMessage(msg);
                                page += 20;

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notice();
                                    }
                                }).start();
                            }
                        }
                        // Returning false leaves the touch to the ScrollView, so normal scrolling
                        // still works.
                        return false;
                    }
                });
            }

        } else {
            // An empty first page shows a no-data row; an empty later page only shows a toast
            // saying there is nothing more.
            if (page == 0) {
                LayoutInflater inflat = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflat.inflate(R.layout.no_data_items, null);
                ((TextView) view.findViewById(R.id.warn_text)).setText("查无信息");
                notice_linear.addView(view);
            } else {
                SystemTools.Toast(this, "没有更多内容了");
            }
        }
    }

    /**
     * Only the back_pre view closes the screen; a click from any other id is ignored.
     */
    public void clickBtn(View view) {
        int id = view.getId();
        if (id != R.id.back_pre) {
            return;
        }
        finish();
    }


    /**
     * Opens LiveActivity for the room createLive() just stored, passing its id and broadcasterId
     * in the same way as a list entry. It does nothing when no room data has arrived.
     */
    private void initRooms() {
        if(mapJustCreatedRoomInfo!=null&&!mapJustCreatedRoomInfo.isEmpty()) {
            roomId = SystemTools.filterNull("" + mapJustCreatedRoomInfo.get("id"));
            Intent it = new Intent(LiveBroadListActivity.this, LiveActivity.class);
            it.putExtra("roomId", roomId);
            it.putExtra("teacherId", SystemTools.filterNull("" + mapJustCreatedRoomInfo.get("broadcasterId")));
            startActivity(it);
        }
    }

    /**
     * Runs on a worker thread and posts an empty body to create a room. It reports through the
     * handler: 100 on success, or -1 with the network, parsing or server message on failure. Each
     * of these cases dismisses the creating dialog.
     */
    private void createLive() {
        Map<String, Object> map = clazz.getResultPost("https://api.learning-portal.example/api/services/app/LiveVideo/CreateLiveRoom", "", accessToken, this);

        if (null == map) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "" + "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }

        String success = String.valueOf(map.get("success"));

        if ("true".equals(success)) {
            try {
                // The map is stored before message 100 is sent, so the handler reads the new room.
                mapJustCreatedRoomInfo = (Map<String, Object>) (map.get("result"));

                handler.sendEmptyMessage(100);

            } catch (Exception e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "数据处理异常.";
                handler.sendMessage(msg);
            }
        } else {
            Map<String, Object> m = (Map<String, Object>) map.get("error");
            Message msg = new Message();
            msg.what = -1;
            msg.obj = SystemTools.filterNull("" + m.get("message"));
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==10 && resultCode==10){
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
        page += 20;
        refresh();
    }

    @Override
    public void onRefresh() {
        page = 0;
        refresh();
    }

    /**
     * Adds 8dp above every row, the first included, to space the cards apart.
     */
    private class RecycleDiv extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(0, SystemTools.dp(8), 0, 0);
        }
    }
}
