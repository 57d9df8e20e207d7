/*
 * Shows the child categories of one book category as a tab strip and the books of the selected tab
 * in two-column grids that load more as the user scrolls down. onCreate reads the parent id and
 * title from the intent and fetches the child categories on a worker thread. The handler then
 * builds the tabs on the main thread and starts the first book query. Each book query runs on its
 * own thread and posts its page offset and category id with its items, so the handler can drop
 * replies that arrive after the user has moved on. The fields page and CategoryId are shared: the
 * UI thread writes them and each query reads them once, when it starts.
 */
package com.mirerix.edu.ui.activities.meater;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.CategoryShowAdapter;
import com.mirerix.edu.ui.component.MyGridView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：电子书分类.
 */
public class CategroyActivity extends BaseActivity {
    @ViewInject(R.id._load_more_liear)
    private LinearLayout liear;
    @ViewInject(R.id.sView)
    private ScrollView sView;
    @ViewInject(R.id.swipeLayout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.type)
    private LinearLayout type;
    @ViewInject(R.id.unit_linear)
    private LinearLayout unit_linear;
    private AlertDialog dlg = null;
    private boolean isRefresh = false;
    /**
     * Item offset sent as SkipCount, not a page number: it steps 0, 20, 40 as each load-more adds
     * 20.
     */
    private int page = 0;
    private String parentId = "";//分类id.
    private String BookName = "";//分类名称.
    private int code = 0;
    /**
     * Holds only the items of the latest accepted reply, not every page shown so far.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private Map<String, Object> map = new HashMap<String, Object>();
    private List<Map<String, Object>> typeList = new ArrayList<Map<String, Object>>();
    private String CategoryId = "";//被选中的分类id.
    private List<View> viewList = new ArrayList<View>();//分类视图集合.
    private String Sorting = "";//排序.
    private String Keyword = "";//关键字.
    private CategoryShowAdapter _adapter = null;
    /**
     * Runs on the main thread and turns worker results into UI work: -1 shows an error, 1 shows a
     * page of books, 10 builds the category tabs, and 130 scrolls to the bottom so the load-more
     * footer can be seen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (null != dlg) {
                        dlg.dismiss();
                    }
                    // Hiding the footer matters because the load-more listener fires only while it
                    // is GONE; leaving it visible would block any further paging.
                    if (liear != null && liear.getVisibility() == View.VISIBLE) {
                        liear.setVisibility(View.GONE);
                    }
                    // The text "error" opens the token dialog; any other text is shown as a toast.
                    if ("error".equals(SystemTools.filterNull(msg.obj + ""))) {
                        SystemDialog.showTokenDialog(CategroyActivity.this);
                    } else {
                        SystemTools.Toast(CategroyActivity.this, msg.obj + "");
                    }
                    break;
                case 1:
                    Object[] reply = (Object[]) msg.obj;
                    // Stale reply check. For example, while category A's page 0 is loading, the
                    // user taps B: A's reply carries reply[0]=A, CategoryId is now B, so it is
                    // ignored. A reply whose offset no longer matches page is dropped the same
                    // way.
                    if (msg.arg1 != page || !CategoryId.equals(reply[0])) {
                        break;// 已被更新的请求取代.
                    }
                    if (null != dlg) {
                        dlg.dismiss();
                    }
                    if (liear != null && liear.getVisibility() == View.VISIBLE) {
                        liear.setVisibility(View.GONE);
                    }
                    // Uses the list that category() posted with code 1.
                    list = (List<Map<String, Object>>) reply[1];
                    initView();
                    break;
                case 10:
                    if (null != dlg) {
                        dlg.dismiss();
                    }
                    initCate();
                    break;
                case 130:
                    if (null != sView) {
                        sView.fullScroll(View.FOCUS_DOWN);
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle _bundle = this.getIntent().getExtras();
        if (_bundle != null) {
            parentId = _bundle.getString("id");
            BookName = _bundle.getString("title");
        }
        // Uses the injected view right after super.onCreate, so the views must be bound by the
        // time that call returns.
        title.setText(BookName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                cateGorys();
            }
        }).start();
    }

    /**
     * 查询电子书分类.
     */
    public void cateGorys() {
        // Asks for the children of parentId, starting at offset 0 and taking up to 20, so at most
        // 20 tabs are built.
        String urls = "?ParentId=" + parentId + "&Sorting=" + Sorting + "&SkipCount=0&MaxResultCount=20";
        Map<String, Object> msgs = clazz.getResultGet("https://api.edu-service.example/api/services/app/Category/GetAll" + urls, accessToken, this);
        // A null result returns without posting anything, so no tabs appear and no message is
        // shown.
        if (null == msgs) {
            return;
        }
        if ("true".equals(String.valueOf(msgs.get("success")))) {
            try {
                // These fields are written here on the worker thread and read by initCate only
                // after message 10 is handled.
                map = (Map<String, Object>) msgs.get("result");

                typeList = (List<Map<String, Object>>) map.get("items");

                handler.sendEmptyMessage(10);
            } catch (Exception e) {

            }
        }

    }

    /**
     * Rebuilds the tab strip from typeList. It clears the old tab views, inflates one view per
     * entry and marks the first as selected. It then starts loading books for that first category.
     */
    private void initCate() {
        if (typeList == null || typeList.isEmpty()) {
            SystemTools.Toast(this, "类目数据不存在.");
            return;
        }
        if (null != type) {
            type.removeAllViews();
        }
        if (viewList != null && !viewList.isEmpty()) {
            viewList.clear();
        }
        int index = 0;
        for (Map<String, Object> maps : typeList) {
            index++;
            View _view = null;
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            _view = layoutInflater.inflate(R.layout.type_views, null);
            // Captured by the click listener below, so each tab reloads its own category.
            final String id = SystemTools.filterNull(maps.get("id") + "");
            TextView view = (TextView) _view.findViewById(R.id.type_title);
            View views = (View) _view.findViewById(R.id.views);
            // index is increased before this test, so only the first entry becomes the selected
            // tab and sets CategoryId.
            if (index == 1) {
                CategoryId = id;
                view.setBackgroundResource(R.color.white);
                views.setVisibility(View.VISIBLE);
            } else {
                view.setBackgroundResource(R.color.darks);
                views.setVisibility(View.GONE);
            }

            // The id is also written into a TextView so that viewEdits1 can find the tab again by
            // its text.
            TextView ids = (TextView) _view.findViewById(R.id.type_id);
            view.setText(maps.get("title") + "");
            ids.setText(maps.get("id") + "");
            _view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewEdits1(id);
                    CategoryId = id;
                    // Resets the offset so the new category starts from its first items and
                    // initView clears the old grids.
                    page = 0;
                    new LoadDataThread().start();

                }
            });
            viewList.add(_view);
            type.addView(_view);
        }
        new LoadDataThread().start();

    }

    /**
     * 编辑视图.
     *
     * @param id 被选中的id.
     */
    private void viewEdits1(String id) {
        // Highlights the one tab whose stored id text matches id and dims all the others.
        if (viewList != null && !viewList.isEmpty()) {
            for (View vs : viewList) {
                TextView view = (TextView) vs.findViewById(R.id.type_title);
                TextView ids = (TextView) vs.findViewById(R.id.type_id);
                View views = (View) vs.findViewById(R.id.views);
                if (SystemTools.filterNull(ids.getText() + "").equals(id)) {
                    view.setBackgroundResource(R.color.white);
                    views.setVisibility(View.VISIBLE);
                } else {
                    view.setBackgroundResource(R.color.darks);
                    views.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * 根据分类id查询电子书
     */
    public void category() {
        // Takes copies of the shared fields before the request, so the reply is tagged with the
        // values it was made with even if a tap changes them meanwhile.
        final int reqPage = page;
        final String reqCategoryId = CategoryId;
        String url = "?Keyword=" + Keyword + "&CategoryId=" + reqCategoryId + "&Sorting=" + Sorting + "&SkipCount=" + reqPage + "&MaxResultCount=20";
        Map<String, Object> msgs = clazz.getResultGet("https://api.edu-service.example/api/services/app/Book/GetAll" + url, accessToken, this);
        if (null == msgs) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }
        if ("true".equals(String.valueOf(msgs.get("success")))) {
            try {
                Map<String, Object> result = (Map<String, Object>) msgs.get("result");
                List<Map<String, Object>> items = (List<Map<String, Object>>) result.get("items");
                // arg1 carries the offset, and obj is [category id, items], which the handler
                // checks against the current state.
                handler.obtainMessage(1, reqPage, 0, new Object[]{reqCategoryId, items}).sendToTarget();

            } catch (Exception e) {

            }
        } else {
            // When success is not "true", the server's error message is passed to the handler to
            // be shown.
            Map<String, Object> error = (Map<String, Object>) msgs.get("error");
            Message msg = new Message();
            msg.obj = SystemTools.filterNull(error.get("message") + "");
            msg.what = -1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs category() on a separate thread so the request does not run on the UI thread.
     */
    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            try {
                category();
            } catch (Exception e) {
            }
        }
    }

    public void initView() {//初始化视图.
        // At offset 0 the list is cleared and scrolled to the top. At later offsets, a new grid is
        // added under the ones already shown; after one load-more, for example, a second grid
        // holds items 21 to 40.
        if (null != unit_linear && page == 0) {
            unit_linear.removeAllViews();
            sView.fullScroll(View.FOCUS_UP);
        }
        swipeLayout.setColorSchemeColors(android.graphics.Color.BLUE, android.graphics.Color.GREEN, android.graphics.Color.YELLOW, android.graphics.Color.RED);
        // Pull-to-refresh reloads the current category from offset 0. The spinner is hidden right
        // away and not when the reply arrives.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefresh) {//如果在刷新中,防止重复刷新.
                    isRefresh = true;
                    page = 0;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            category();
                        }
                    }).start();
                    swipeLayout.setRefreshing(false);
                    isRefresh = false;
                }

            }
        });
        // Removes any earlier load-more listener, so paging stops unless this page installs a new
        // one below.
        sView.setOnTouchListener(null);
        if (list != null && !list.isEmpty()) {
            LayoutInflater mLayoutInflater = getLayoutInflater();
            GridView _griView = null;
            _griView = new MyGridView(CategroyActivity.this);
            _griView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            _adapter = new CategoryShowAdapter(this, mLayoutInflater, list);
            _griView.setAdapter(_adapter);
            _griView.setNumColumns(2);//设置每行2列
            _griView.setHorizontalSpacing(20);//设置水平间距
            _griView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    String id = String.valueOf(((Map<String, Object>) arg0.getItemAtPosition(arg2)).get("id"));
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    interceptor.startActivityForResult(CategroyActivity.this, DubbookDetailActivity.class, bundle, 10);
                }
            });
            // Consuming ACTION_MOVE stops the grid from handling drags itself. Other actions still
            // pass through, so item taps keep working.
            _griView.setOnTouchListener(new View.OnTouchListener() {//GridView和ScollView的滑动冲突解决
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEvent.ACTION_MOVE == event.getAction()) {//拖动时消费事件
                        return true;
                    }
                    return false;
                }
            });
            unit_linear.addView(_griView);

            // A full page (20 items, the MaxResultCount asked for) means more items may exist. A
            // shorter page leaves paging switched off.
            if (list.size() > 19) {
                sView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // The view is at the bottom when scrollY equals the content height
                            // minus the viewport height. For example, content of 3000 px in a 1200
                            // px view is at the bottom at scrollY 1800.
                            if (sView.getScrollY() == (unit_linear.getHeight() - sView.getHeight())
                                    && liear != null && liear.getVisibility() == View.GONE) {
                                liear.setVisibility(View.VISIBLE);
                                Message msg = new Message();
                                msg.what = 130;
                                handler.sendMessage(msg);
                                page = page + 20;
                                new LoadDataThread().start();
                            }
                        }
                        return false;
                    }
                });
            }

        } else {
            // An empty first page shows a "no data" view, while an empty later page only shows a
            // toast.
            if (page == 0) {
                View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.no_data_items, null);
                TextView content = (TextView) v.findViewById(R.id.warn_text);
                content.setText("查无信息");
                unit_linear.addView(v);
            } else {
                SystemTools.Toast(CategroyActivity.this, "没有更多内容了");
            }
        }
    }

    public void clickBtn(View v) {// 点击事件.
        switch (v.getId()) {//根据id.
            case R.id.back_pre:
                this.finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches the detail screen started above. A result code of 10 reloads the
        // current category from offset 0.
        if (requestCode == 10 && resultCode == 10) {
            page = 0;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    category();
                }
            }).start();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.category_list;
    }
}
