/*
 * Shows a paged history for one of three page types: score, consumed course hours or flowers. The
 * "pageType" intent extra picks the type, which sets the column headers, the title and the
 * adapter's type. The swipe layout drives loading: a refresh resets the item offset to 0,
 * load-more adds 20, and both call refresh to request that offset from the shared API client. The
 * response replaces the adapter list at offset 0 and appends to it otherwise. Load-more is enabled
 * only after a full page of 20. The empty image is shown when the first page is empty or fails.
 */
package com.mirerix.edu.ui.activities.course;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.API.ApiClient;
import com.mirerix.edu.API.ApiResult;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.model.CourseRecordModel;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.CourseRecordAdapter;
import com.mirerix.edu.ui.component.ActionBarView;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnLoadMoreListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnRefreshListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.SwipeToLoadLayout;

import java.util.List;

public class CourseRecordActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    /**
     * These values match the "pageType" extra; any other value, including the default 0, keeps the
     * default headers and sets no title.
     */
    public static final int page_type_score = 1;
    public static final int page_type_course = 2;
    public static final int page_type_flower = 3;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView mRecyclerView;
    private CourseRecordAdapter adapter;
    private int pageType = 0;
    /**
     * 0 marks the first request, whose items replace the list instead of being appended.
     */
    private int page = 0;
    private ImageView defaultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout rootView = new LinearLayout(this);
        rootView.setBackgroundColor(0xff6699f8);
        rootView.setOrientation(LinearLayout.VERTICAL);
        // From Lollipop on, the root is padded by the status bar height, so the content starts
        // below the bar and the blue root colour fills that band.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.setPadding(0, SystemTools.getStatusBarHeight(CourseRecordActivity.this), 0, 0);
        }

        FrameLayout bodyLayout = new FrameLayout(this);
        bodyLayout.setBackgroundColor(Color.WHITE);
        rootView.addView(bodyLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT));

        ActionBarView actionBarView = new ActionBarView(this);
        actionBarView.setTitleColor(0xffffffff);
        actionBarView.setBackGraound(0xff6699f8);
        actionBarView.setOnActionBarItemClickListener(new ActionBarView.OnActionBarItemClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
        bodyLayout.addView(actionBarView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                48));

        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundResource(R.mipmap.ic_record_bg);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(SystemTools.dp(10), 0, SystemTools.dp(10), SystemTools.dp(10));
        bodyLayout.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                60, 10, 60, 10, 0));

        // The three header cells are texts that onCreate rewrites for each page type once the
        // intent is read.
        TextView textView = new TextView(this);
        textView.setTextSize(14);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setText("日期");
        textView.setTextColor(0xffffffff);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Each header cell has width 0 and weight 1, so the three columns share the strip equally.
        layout.addView(textView, LayoutHelper.createLinear(0,
                LayoutHelper.WRAP_CONTENT, 1, Gravity.CENTER_VERTICAL));

        TextView textView2 = new TextView(this);
        textView2.setTextSize(14);
        textView2.setTypeface(Typeface.DEFAULT_BOLD);
        textView2.setText("原因");
        textView2.setGravity(Gravity.CENTER);
        textView2.setSingleLine(true);
        textView2.setTextColor(0xffffffff);
        textView2.setEllipsize(TextUtils.TruncateAt.END);
        layout.addView(textView2, LayoutHelper.createLinear(0,
                LayoutHelper.WRAP_CONTENT, 1, Gravity.CENTER_VERTICAL));

        TextView textView3 = new TextView(this);
        textView3.setTextSize(14);
        textView3.setTypeface(Typeface.DEFAULT_BOLD);
        textView3.setText("课时");
        textView3.setGravity(Gravity.CENTER);
        textView3.setSingleLine(true);
        textView3.setTextColor(0xffffffff);
        textView3.setEllipsize(TextUtils.TruncateAt.END);
        layout.addView(textView3, LayoutHelper.createLinear(0,
                LayoutHelper.WRAP_CONTENT, 1, Gravity.CENTER_VERTICAL));

        // The list and its swipe wrapper come from the refresh_load_layout resource; the lookups
        // below need the ids swipeToLoadLayout and swipe_target inside it.
        View customView = LayoutInflater.from(this).inflate(R.layout.refresh_load_layout, null);
        swipeLayout = customView.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        // Load-more starts off and is enabled only by a response that returns a full page.
        swipeLayout.setLoadingMore(false);
        bodyLayout.addView(customView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT, 0, 110, 0, 15));

        mRecyclerView = customView.findViewById(R.id.swipe_target);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setPadding(SystemTools.dp(20), 0, SystemTools.dp(20), 0);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CourseRecordAdapter(this);
        mRecyclerView.setAdapter(adapter);

        // Placeholder for an empty or failed first page; it is added last so it draws above the
        // list in the frame.
        defaultView = new ImageView(this);
        defaultView.setVisibility(View.GONE);
        defaultView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        defaultView.setImageResource(R.drawable.kong);
        bodyLayout.addView(defaultView, LayoutHelper.createFrame(150, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        setContentView(rootView);
        // The type reaches the adapter before any request is made, because loading only starts
        // from the posted runnable below.
        pageType = getIntent().getIntExtra("pageType", 0);
        adapter.setType(pageType);
        if (pageType == page_type_score) {
            textView2.setText("内容");
            textView3.setText("数量");
            actionBarView.setTitleViewText("我的积分");
        } else if (pageType == page_type_course) {
            textView2.setText("原因");
            textView3.setText("课时");
            actionBarView.setTitleViewText("已消课时");
        } else if (pageType == page_type_flower) {
            textView2.setText("内容");
            textView3.setText("数量");
            actionBarView.setTitleViewText("我的红花");
        }
        // Posting defers turning on refreshing until the view is attached and laid out; the first
        // load depends on the swipe layout reacting to this state.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }


    /**
     * One callback serves both refresh and load-more, telling them apart only by the current
     * offset in page.
     */
    private void refresh() {
        MyApplication.apiClient.UserScoreList(page, pageType,
                (new ApiClient.OnCcListener() {
                    @Override
                    public void onResponse(ApiResult result) {
                        // Both indicators are cleared because the response may answer either kind
                        // of request.
                        if (swipeLayout.isRefreshing()) {
                            swipeLayout.setRefreshing(false);
                        }
                        if (swipeLayout.isLoadingMore()) {
                            swipeLayout.setLoadingMore(false);
                        }
                        // The placeholder is hidden on every response and shown again only by a
                        // first-page branch below.
                        defaultView.setVisibility(View.GONE);
                        if (result.isOk()) {
                            ApiResult.RecordResultPager pager = (ApiResult.RecordResultPager) result.getResult();
                            // A null pager changes nothing apart from hiding the placeholder.
                            if (pager != null) {
                                List<CourseRecordModel> items = pager.getItems();
                                if (items != null && !items.isEmpty()) {
                                    if (page == 0) {
                                        adapter.setList(items);
                                    } else {
                                        adapter.addList(items);
                                    }
                                    // A full page means more may follow
                                    swipeLayout.setLoadMoreEnabled(items.size() >= 20);
                                } else {
                                    // An empty later page leaves the list and the load-more state
                                    // as they were.
                                    if (page == 0) {
                                        swipeLayout.setLoadMoreEnabled(false);
                                        defaultView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            // A failed later page keeps the items already shown, and the offset
                            // steps back so the same page is requested again.
                            if (page == 0) {
                                swipeLayout.setLoadMoreEnabled(false);
                                defaultView.setVisibility(View.VISIBLE);
                            } else {
                                page -= 20;
                            }
                        }
                    }
                }));
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }


    @Override
    public void onLoadMore() {
        // page is an item offset, advanced by one page of 20
        page += 20;
        refresh();
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the response replace the list instead of appending.
        page = 0;
        refresh();
    }
}
