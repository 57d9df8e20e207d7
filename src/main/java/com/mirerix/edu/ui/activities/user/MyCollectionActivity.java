/*
 * Lists the user's favourited lessons in a two-column grid inside a card, with pull-to-refresh and
 * load-more paging, and lets the user delete one favourite at a time. onCreateView builds the
 * whole screen in code and wires the adapter, and init triggers the first load. Each load runs
 * getData on a new thread; getData posts to the server with page as skipCount and hands the
 * results to the UI thread, which replaces or extends the adapter's rows. A right-hand action-bar
 * button toggles a manage mode. In that mode a tap selects an item into bookId, and the delete
 * button, after confirmation, runs delBook on a shared single-thread executor and then reloads.
 */
package com.mirerix.edu.ui.activities.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.meater.DubbookDetailActivity;
import com.mirerix.edu.ui.adapter.CollectionListAdapter;
import com.mirerix.edu.ui.cell.CollectionListItem;
import com.mirerix.edu.ui.component.ActionBarView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnLoadMoreListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnRefreshListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCollectionActivity extends BaseArcBarActivity implements OnRefreshListener, OnLoadMoreListener {

    private AlertDialog dlg = null;
    /**
     * Holds only the most recently fetched page; the adapter keeps the accumulated rows.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private RecyclerView mRecyclerView;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Offset sent as skipCount: 0 for the first page, increased by 20 on each load-more and
     * decreased by 20 if that load fails on the network.
     */
    private int page = 0; //分页
    private CollectionListAdapter madeListAdapter;
    /**
     * Id of the favourite selected for deletion; empty means nothing is selected. It is set on
     * every item tap and cleared whenever manage mode is toggled or a delete completes.
     */
    private String bookId = "";
    /**
     * Delete button, visible only while manage mode is on.
     */
    private TextView createAddDeleteBtn;

    //书籍点击事件
    private BaseListAdapter.OnItemClickListener<Map<String, Object>, CollectionListItem> onItemClickListener = new BaseListAdapter.OnItemClickListener<Map<String, Object>, CollectionListItem>() {
        @Override
        public void onClick(Map<String, Object> obj, int position, CollectionListItem cell) {
            // lesson holds the bookId used to open the detail page, while the item's own id
            // identifies the favourite record that delete removes.
            Map<String, Object> map = (Map<String, Object>) obj.get("lesson");
            String id = String.valueOf(obj.get("id"));
            // Stored before the manage-mode check, so in manage mode a tap selects the item for
            // deletion instead of opening it; the last tapped item wins.
            bookId = id;

            if (madeListAdapter.isManager()) {
                // 编辑状态不可点击列表进入页面
                return;
            }
            // 查看书
            try {
                // Outside manage mode the tap opens the book detail screen, passing the lesson's
                // bookId as a string extra named id.
                Intent it = new Intent(MyCollectionActivity.this, DubbookDetailActivity
                        .class);
                it.putExtra("id", String.valueOf(map.get("bookId")));
                startActivity(it);
            } catch (Exception e) {
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateView() {
        //actionbar
        actionBarView.setTitleViewText("我的收藏");
        // The right title text doubles as the mode indicator: 管理 while browsing, 完成 while
        // managing.
        actionBarView.setRightTitle("管理");
        // 字重
        actionBarView.getRightView().setTypeface(Typeface.DEFAULT);
        actionBarView.setOnActionBarItemClickListener(new ActionBarView.OnActionBarItemClickListener() {

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {
                // 管理
                if (!madeListAdapter.isManager()) {
                    madeListAdapter.setManager(true);
                    bookId = "";
                    actionBarView.setRightTitle("完成");
                    createAddDeleteBtn.setVisibility(View.VISIBLE);
                } else {
                    madeListAdapter.setManager(false);
                    actionBarView.setRightTitle("管理");
                    bookId = "";
                    createAddDeleteBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBackClick() {
                MyCollectionActivity.this.finish();
            }
        });

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setPadding(SystemTools.dp(15f), 0, SystemTools.dp(15f), 0);
        linearLayout.setOrientation(LinearLayout.VERTICAL);


        CardView marketCardView = new CardView(this);
        marketCardView.setCardElevation(SystemTools.dp(3f));
        marketCardView.setUseCompatPadding(true);
        marketCardView.setRadius(SystemTools.dp(17f));
        marketCardView.setCardBackgroundColor(Color.WHITE);
        marketCardView.setContentPadding(SystemTools.dp(10f), SystemTools.dp(10f), SystemTools.dp(10f), SystemTools.dp(10f));
        // The card is added before the delete button, so in the vertical layout the list sits
        // above the button.
        linearLayout.addView(marketCardView, LayoutHelper.createLinear(-1, 0, 1f, 0, 15, 0, 0));


        //recyclerview cardview
        View marketView = LayoutInflater.from(this).inflate(R.layout.refresh_load_layout, null);
        swipeLayout = (SwipeToLoadLayout) marketView.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        // Load-more starts off; getData turns it on once a full page of 20 arrives.
        swipeLayout.setLoadingMore(false);
        marketCardView.addView(marketView, LayoutHelper.createFrame(-1, -1f));

        mRecyclerView = (RecyclerView) marketView.findViewById(R.id.swipe_target);
        mRecyclerView.setHasFixedSize(true);

        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        createAddDeleteBtn = new TextView(this);
        createAddDeleteBtn.setText("删除");
        createAddDeleteBtn.setTextColor(Color.WHITE);
        createAddDeleteBtn.setTextSize(15f);
        createAddDeleteBtn.setVisibility(View.GONE);
        createAddDeleteBtn.setGravity(Gravity.CENTER);
        createAddDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (madeListAdapter.isManager()) {
                    // 编辑状态删除
                    if (TextUtils.isEmpty(bookId)) {
                        SystemTools.Toast(MyCollectionActivity.this, "请选择要删除的课本");
                    } else {
                        // 删除
                        SystemDialog.showConfirmDialog(MyCollectionActivity.this, new Handler() {
                                    @Override
                                    public void handleMessage(@NonNull Message msg) {
                                        super.handleMessage(msg);
                                        // Only a message with what 120 starts the deletion; the
                                        // loading dialog is created here on the UI thread before
                                        // the work moves to the executor.
                                        if (msg.what == 120) {
                                            //删除收藏课本
                                            dlg = SystemDialog.initDownloadProcessBar(MyCollectionActivity.this, "请稍等...");
                                            // The shared single-thread executor runs queued
                                            // deletions one after another, off the UI thread.
                                            MyApplication.singleThreadExecutor.execute(new Runnable() {
                                                        public void run() {
                                                            delBook();
                                                        }
                                                    }
                                            );
                                        }
                                    }
                                },
                                "确认要删除该收藏吗？", bookId);
                    }
                }
            }
        });
        createAddDeleteBtn.setPadding(0, SystemTools.dp(12f), 0, SystemTools.dp(12f));
        SystemTools.setCornerBackground(createAddDeleteBtn, 22, 22, 22, 22, 0xff5c8de9);
        linearLayout.addView(createAddDeleteBtn, LayoutHelper.createLinear(-1, -2, 0f, 15f, 0f, 20f));

        madeListAdapter = new CollectionListAdapter(this);
        madeListAdapter.setOnItemClickListener(onItemClickListener);
        mRecyclerView.setAdapter(madeListAdapter);

        return linearLayout;
    }

    //删除收藏课本
    private void delBook() {
        String url = "https://api.edu-platform.example/api/services/app/Profile/UnFavoriteLesson";

        // The id is inserted without quotes, so an id of 15 gives {"favoriteLessonId":15}.
        String param = "{\"favoriteLessonId\":" + bookId + "}";

        Map<String, Object> map = clazz.getResultDelete(url, param, accessToken, MyCollectionActivity.this);
        // On network failure the dialog is dismissed and a toast shown; manage mode and the
        // selection stay as they were.
        if (map == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    SystemTools.Toast(MyCollectionActivity.this, String.valueOf(msg.obj));
                }
            });
            return;
        }
        String success = String.valueOf(map.get("success"));
        // Whether or not the server reported success, manage mode is left, the selection cleared,
        // the dialog dismissed and the list reloaded at the current page; a failure also shows the
        // server's message.
        SystemTools.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                madeListAdapter.setManager(false);
                actionBarView.setRightTitle("管理");
                SystemTools.setCornerBackground(createAddDeleteBtn, 22, 22, 22, 22, 0xff5c8de9);
                createAddDeleteBtn.setVisibility(View.GONE);
                bookId = "";
                if (dlg != null) {
                    dlg.dismiss();
                }
                refresh();
            }
        });
        if (!"true".equals(success)) {
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message msg = new Message();
            String mes = SystemTools.filterNull(error.get("message") + "");
            msg.obj = mes;
            msg.what = -1;
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    SystemTools.Toast(MyCollectionActivity.this, mes);
                }
            });
        }
    }


    @Override
    protected void init() {
        super.init();
        // The first load happens here, with page still 0.
        refresh();
    }


    private void refresh() {
        // Each call starts a new thread because getData blocks on the network request.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // 获取收藏课本
                        getData();
                    }
                }).start();
    }

    @Override
    public int getLayoutId() {
        // No layout resource id is returned; the content is built in code in onCreateView.
        return 0;
    }


    @Override
    public void onLoadMore() {
        // Advances the offset by one page size before fetching, e.g. from 0 to 20.
        page += 20;
        refresh();
    }

    @Override
    public void onRefresh() {
        // Resets to the first page so getData replaces the adapter's rows instead of appending.
        page = 0;
        refresh();
    }

    public void getData() {
        String url = "https://api.edu-platform.example/api/services/app/Profile/FavoriteLessonList";
        String param = "{\"skipCount\": " + page + ",\"maxResultCount\": 20}";
        Map<String, Object> map = clazz.getResultPost(url, param, accessToken, MyCollectionActivity.this);
        if (map == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            // Undoes the load-more step so the next attempt asks for the same page again, e.g. 40
            // goes back to 20; page 0 is left as it is.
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
                    SystemTools.Toast(MyCollectionActivity.this, String.valueOf(msg.obj));
                }
            });
            return;
        }
        String success = String.valueOf(map.get("success"));
        // Both loading indicators are stopped for any server response, whether it reports success
        // or not.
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
                Map<String, Object> result = (Map<String, Object>) map.get("result");
                list = (List<Map<String, Object>>) result.get("items");
                SystemTools.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null && !list.isEmpty()) {
                            // Page 0 replaces the adapter's rows; any later page appends to them.
                            if (page == 0) {
                                madeListAdapter.setList(list);
                            } else {
                                madeListAdapter.addList(list);
                            }
                            // A full page of 20 items means more may exist, so load-more stays on;
                            // a shorter page, such as 7 items, turns it off.
                            swipeLayout.setLoadMoreEnabled(list.size() >= 20 ? true : false);
                        } else {
                            // An empty first page clears stale rows; an empty later page leaves
                            // the rows already shown untouched.
                            if (page == 0) {
                                madeListAdapter.clear();
                            }
                            swipeLayout.setLoadMoreEnabled(false);
                        }
                    }
                });
            } catch (Exception e) {
            }
        } else {
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // On a server-reported failure load-more is switched off, and the error
                    // message from the response is shown as a toast.
                    swipeLayout.setLoadMoreEnabled(false);
                }
            });
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message msg = new Message();
            String mes = SystemTools.filterNull(error.get("message") + "");
            msg.obj = mes;
            msg.what = -1;
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    SystemTools.Toast(MyCollectionActivity.this, mes);
                }
            });
        }
    }

}
