/*
 * Lists the user's self-made books in a two-column grid, loading 20 per request on
 * MyApplication.singleThreadExecutor and applying each result on the UI thread. Pull-to-refresh
 * resets page to 0 and load-more adds 20; made() replaces the adapter list when the offset is 0
 * and appends otherwise. The right action-bar button toggles the adapter's manage mode. In that
 * mode a tap only records bookId, and the bottom button deletes it after confirmation; otherwise
 * the bottom button opens CreateMadeActivity. A request-code-10 return with result code 10 reloads
 * from the start.
 */
package com.mirerix.edu.ui.activities.made;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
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
import com.mirerix.edu.ui.adapter.MadeListAdapter;
import com.mirerix.edu.ui.cell.MadeListItem;
import com.mirerix.edu.ui.component.ActionBarView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnLoadMoreListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnRefreshListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.SwipeToLoadLayout;

import java.util.List;
import java.util.Map;

/**
 * clazz, accessToken, actionBarView and interceptor are not declared here and come from
 * BaseArcBarActivity; every network call goes through clazz with accessToken.
 */
public class MadeListActivity extends BaseArcBarActivity implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeLayout;
    private RecyclerView mRecyclerView;

    private MadeListAdapter madeListAdapter;
    /**
     * Progress dialog shown on the UI thread once deletion is confirmed; delBook's UI-thread
     * runnable dismisses it when non-null.
     */
    private AlertDialog dlg = null;

    private TextView createAddDeleteBtn;
    private int code = 0;
    /**
     * Taken from the launching Intent's "state" extra; the value "1" makes a tap return the chosen
     * book to the caller instead of opening its units.
     */
    private String state;
    // Skip offset for paging; each request fetches up to 20 books
    private int page = 0;
    /**
     * Shared by every grid cell; it records bookId before checking the mode, so in manage mode the
     * tap serves purely as the selection the delete button acts on.
     */
    private BaseListAdapter.OnItemClickListener<Map<String, Object>, MadeListItem> onItemClickListener = new BaseListAdapter.OnItemClickListener<Map<String, Object>, MadeListItem>() {
        @Override
        public void onClick(Map<String, Object> mapFolder, int pos, MadeListItem madeListItem) {
            // String.valueOf turns a missing id into the text "null", which is not empty, so the
            // delete button's emptiness check would let it through.
            bookId = String.valueOf(mapFolder.get("id"));
            if (madeListAdapter.isManager()) {

                return;
            }
            try {
                String title = String.valueOf(mapFolder.get("title"));
                String url = String.valueOf(mapFolder.get("photoCoverUrl"));
                // Picker mode: the caller receives id, title and cover URL with result code 10,
                // and this screen closes.
                if ("1".equals(state)) {
                    Intent intent = new Intent();
                    intent.putExtra("id", bookId);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    setResult(10, intent);
                    finish();
                } else {
                    Bundle b = new Bundle();
                    b.putString("id", bookId);
                    b.putString("title", title);
                    // Request code 10 pairs with onActivityResult, which reloads from offset 0
                    // only when UnitListActivity answers with result code 10.
                    interceptor.startActivityForResult(MadeListActivity.this, UnitListActivity.class, b, 10);

                }
            } catch (Exception ignored) {
            }
        }
    };
    /**
     * The empty string means nothing is selected; it is reset whenever manage mode is entered or
     * left and after each delete.
     */
    private String bookId = "";

    public MadeListActivity() {
    }

    @Override
    protected void init() {
        super.init();
        // state must be read before the first load so that item taps already know which mode
        // applies.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            this.state = b.getString("state");
        }
        this.refresh();
    }

    private void refresh() {
        // The offset is copied when the task is queued, so a later change to page cannot alter
        // what this request fetches; the single-thread executor runs queued loads in submission
        // order.
        final int skip = page;
        MyApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                made(skip);
            }
        });
    }

    @Override
    protected View onCreateView() {
        actionBarView.setTitleViewText("自制课本");
        actionBarView.setRightTitle("管理");
        actionBarView.getRightView().setTypeface(Typeface.DEFAULT);
        actionBarView.setOnActionBarItemClickListener(new ActionBarView.OnActionBarItemClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // Toggles manage mode and swaps the button's colour and label to match. Leaving
                // manage mode, and entering it, drop the selection, so a delete needs a fresh tap.
                if (!madeListAdapter.isManager()) {
                    madeListAdapter.setManager(true);
                    bookId = "";
                    actionBarView.setRightTitle("完成");
                    SystemTools.setCornerBackground(createAddDeleteBtn, 22, 22, 22, 22, 0xffe7a809);
                    createAddDeleteBtn.setText("删除课本");
                } else {
                    madeListAdapter.setManager(false);
                    actionBarView.setRightTitle("管理");
                    SystemTools.setCornerBackground(createAddDeleteBtn, 22, 22, 22, 22, 0xff5c8de9);
                    createAddDeleteBtn.setText("新建课本");
                    bookId ="";
                }
            }

            @Override
            public void onTitleClick() {

            }
        });
        LinearLayout mainContainerLinearLayout = new LinearLayout(this);
        mainContainerLinearLayout.setPadding(SystemTools.dp(15), 0, SystemTools.dp(15), 0);

        mainContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);

        CardView pathwayListCardView = new CardView(this);
        pathwayListCardView.setCardElevation(SystemTools.dp(3f));
        pathwayListCardView.setUseCompatPadding(true);
        pathwayListCardView.setRadius(SystemTools.dp(17f));
        pathwayListCardView.setCardBackgroundColor(0xffffffff);
        // Weight 1 with zero height lets the card fill all space above the bottom button.
        mainContainerLinearLayout.addView(pathwayListCardView, LayoutHelper.createLinear(-1, 0, 1f, 0, 15, 0, 0));
        View refreshView = LayoutInflater.from(this).inflate(R.layout.refresh_load_layout, null);
        swipeLayout = refreshView.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        // Clears any pending load-more state at start-up; made() later switches load-more on only
        // after a full page of 20.
        swipeLayout.setLoadingMore(false);
        pathwayListCardView.addView(refreshView, LayoutHelper.createFrame(-1, -1f));

        mRecyclerView = refreshView.findViewById(R.id.swipe_target);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new RecycleDiv());
        // Two columns; RecycleDiv relies on this count when it splits positions by parity.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        createAddDeleteBtn = new TextView(this);
        createAddDeleteBtn.setText("新建课本");

        createAddDeleteBtn.setTextColor(0xffffffff);
        createAddDeleteBtn.setTextSize(15);
        createAddDeleteBtn.setGravity(Gravity.CENTER);
        createAddDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manage mode turns this button into delete; a selection is required first,
                // otherwise a toast is shown and nothing is sent.
                if (madeListAdapter.isManager()) {  //删除课本
                    if (TextUtils.isEmpty(bookId)) {
                        SystemTools.Toast(MadeListActivity.this, "请选择要删除的课本");
                        return;
                    }
                    // The Handler receives the confirm dialog's answer; only what == 120
                    // continues, and the delete runs on the executor because it performs a network
                    // call.
                    SystemDialog.showConfirmDialog(MadeListActivity.this, new Handler() {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 120) {
                                dlg = SystemDialog.initDownloadProcessBar(MadeListActivity.this, "请稍等...");
                                MyApplication.singleThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        delBook();
                                    }
                                });
                            }
                        }
                    }, "确认要删除该课本吗？", "");
                } else {    //新建课本
                    // Same request code 10 as the unit list, so a create screen that finishes with
                    // result code 10 triggers a reload from the top.
                    interceptor.startActivityForResult(MadeListActivity.this, CreateMadeActivity.class, null, 10);
                }
            }
        });
        createAddDeleteBtn.setPadding(0, SystemTools.dp(12), 0, SystemTools.dp(12));
        SystemTools.setCornerBackground(createAddDeleteBtn, 22, 22, 22, 22, 0xff5c8de9);
        mainContainerLinearLayout.addView(createAddDeleteBtn, LayoutHelper.createLinear(-1, -2, 0f, 15f, 0f, 20f));
        // The adapter is created only after the listeners that reference it; this is safe because
        // they read it only when clicked, after this method has returned.
        madeListAdapter = new MadeListAdapter(this);
        madeListAdapter.setOnItemClickListener(onItemClickListener);
        mRecyclerView.setAdapter(madeListAdapter);
        return mainContainerLinearLayout;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Performs the request on the calling thread with the current page, unlike refresh(), which
     * queues it on the executor.
     */
    public void made() {
        made(page);
    }

    private void made(final int skip) {
        // For example, skip 40 yields "?SkipCount=40&MaxResultCount=20", the third page of 20.
        String queryStr = "?SkipCount=" + skip + "&MaxResultCount=20";
        Map<String, Object> resulthashMap = clazz.getResultGet("https://api.edu-platform.example/api/services/app/Profile/GetAllMyBook" + queryStr, accessToken, this);
        // A null result is treated as a network failure: a toast is shown and nothing is parsed.
        if (resulthashMap == null) {
            final Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Rolls back a failed load-more: page 20 raised to 40 and failing gives skip
                    // 40, so page returns to 20 and the next swipe asks for 40 again. This happens
                    // only if no refresh has moved page in the meantime.
                    if (skip > 0 && page == skip) {
                        page = skip - 20;
                    }
                    if (swipeLayout.isLoadingMore()) {
                        swipeLayout.setLoadingMore(false);
                    }
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                    }
                    SystemTools.Toast(MadeListActivity.this, String.valueOf(msg.obj));
                }
            });
            return;
        }
        final String success = String.valueOf(resulthashMap.get("success"));
        // Spinners are stopped here, before parsing, so they end whether the response reports
        // success or error.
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
                Map<String, Object> resultMap = (Map<String, Object>) resulthashMap.get("result");

                final List<Map<String, Object>> list = (List<Map<String, Object>>) resultMap.get("items");

                SystemTools.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null && !list.isEmpty()) {
                            // Offset 0 replaces the list and any other offset appends to it.
                            if (skip == 0) {
                                madeListAdapter.setList(list);
                            } else {
                                madeListAdapter.addList(list);
                            }
                            // A page of 20 items keeps load-more on, while 13 items marks the end
                            // and turns it off.
                            swipeLayout.setLoadMoreEnabled(list.size() >= 20);
                        } else {
                            // An empty first page clears the grid; an empty later page keeps what
                            // is shown and only disables load-more.
                            if (skip == 0) {
                                madeListAdapter.clear();
                            }
                            swipeLayout.setLoadMoreEnabled(false);
                        }
                    }
                });
            } catch (Exception ignored) {
            }

        } else {
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Any server-reported failure also disables load-more until a later successful
                    // full page.
                    swipeLayout.setLoadMoreEnabled(false);
                }
            });
            Map<String, Object> error = (Map<String, Object>) resulthashMap.get("error");
            final Message msg = new Message();
            // The server's error.message becomes the toast text after passing through
            // SystemTools.filterNull.
            msg.obj = SystemTools.filterNull((error.get("message") + ""));
            msg.what = -1;
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    SystemTools.Toast(MadeListActivity.this, String.valueOf(msg.obj));
                }
            });
        }
    }

    /**
     * Sends a DELETE for the selected book. Whether or not a response arrives, the UI leaves manage mode,
     * clears the selection, hides the progress dialog and reloads.
     */
    private void delBook() {
        // The book id travels as an Id query parameter on the DELETE request.
        String urlStr = "?Id=" + bookId;
        Map<String, Object> resultHashMap = clazz.getResultDelete("https://api.edu-platform.example/api/services/app/MediaToolAppServeice/DeleteBook", urlStr, accessToken, this);
        // After the network-failure toast, execution continues so the UI below still resets and
        // reloads.
        if (resultHashMap == null) {
            final Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    SystemTools.Toast(MadeListActivity.this, String.valueOf(msg.obj));
                }
            });
        }
        // An empty string stands for "no response", so the error branch below is reached only when
        // the server actually answered.
        final String success = resultHashMap == null ? "" : resultHashMap.get("success") + "";
        SystemTools.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                madeListAdapter.setManager(false);
                actionBarView.setRightTitle("管理");
                SystemTools.setCornerBackground(createAddDeleteBtn, 22, 22, 22, 22, 0xff5c8de9);
                createAddDeleteBtn.setText("新建课本");
                bookId ="";
                if (dlg != null)
                    dlg.dismiss();
                // Reloads with the current page offset rather than resetting it to 0.
                refresh();
            }
        });
        // Only a response whose success is not "true" produces the server-message toast; a missing
        // response was already reported above.
        if (resultHashMap != null && !"true".equals(success)) {
            Map<String, Object> error = (Map<String, Object>) resultHashMap.get("error");
            final Message msg = new Message();
            msg.what = -1;
            msg.obj = SystemTools.filterNull(error.get("message") + "");
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    SystemTools.Toast(MadeListActivity.this, String.valueOf(msg.obj));
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 10; cancelled returns and other request codes leave the list as it
        // is.
        if (requestCode == 10 && resultCode == 10) {
            // page is reset before the load so that later load-more steps count from 0 again.
            page = 0;
            MyApplication.singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    made(0);
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        // For example, page 0 becomes 20 and the request fetches items 20 to 39; made() lowers it
        // back if that load fails.
        page += 20;
        refresh();
    }

    @Override
    public void onRefresh() {
        // Restarting at offset 0 makes made() replace the adapter list instead of appending.
        page = 0;
        refresh();
    }


    // Spacing for the two-column grid: even positions sit left, odd positions right
    private class RecycleDiv extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Even positions, such as 0, get 10dp on the outer left and 5dp inside, while odd
            // positions mirror this. The two 5dp sides make a 10dp gutter that matches the edges,
            // and each cell gets 10dp on top.
            int index = parent.getChildAdapterPosition(view);
            if (index % 2 == 0) {
                outRect.set(SystemTools.dp(10), SystemTools.dp(10), SystemTools.dp(5), 0);
            } else {
                outRect.set(SystemTools.dp(5), SystemTools.dp(10), SystemTools.dp(10), 0);
            }

        }
    }

}
