/*
 * Shows the lessons of one book as a two-column grid inside a white rounded card, fetched ten at a
 * time from a remote GetAll endpoint using a bearer token. onCreateView builds the card, reads the
 * book id, title and mode code from the intent extras, starts the first fetch, then wires up the
 * grid and pull-to-refresh. Every fetched lesson is added to listSingleKey, whose getDatas() list
 * the adapter is built from and clicks index by position. Scrolling near the end appends the next
 * page, pull-to-refresh fetches from offset 0 and inserts at the top, and tapping a lesson either
 * returns it to the caller or opens its detail screen.
 */
package com.mirerix.edu.ui.activities.meater;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.lesson.LessonBean;
import com.mirerix.edu.dataserver.result.lesson.LessonGetAllResult;
import com.mirerix.edu.tools.ListSingleKey;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.recyclerview.CommonAdapterRecyclerView;
import com.mirerix.edu.ui.adapter.recyclerview.ViewHolder;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;

public class LessonListActivity extends BaseArcBarActivity{
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    CommonAdapterRecyclerView<LessonBean> adapter;
    private AlertDialog dlg=null;
    private String BookId="";
    private String BookName="";
    private String code="";

    /**
     * Holds the loaded lessons, each added with its id as a string key; totalCount is compared
     * with the size of its getDatas() list to decide whether more pages remain.
     */
    ListSingleKey<LessonBean, String> listSingleKey = new ListSingleKey<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Returns 0; the screen's views are built in code by onCreateView.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected View onCreateView() {
        LinearLayout layout = new LinearLayout(this);
        CardView cv = new CardView(this);
        cv.setCardElevation(SystemTools.dp( 3.0f));
        cv.setUseCompatPadding(true);
        cv.setRadius(SystemTools.dp( 17.0f ));
        cv.setCardBackgroundColor(Color.WHITE);
        cv.setUseCompatPadding(true);
        cv.setContentPadding(SystemTools.dp(10.0f),SystemTools.dp(10.0f),SystemTools.dp(10.0f),SystemTools.dp(10.0f));
        layout.addView(cv,LayoutHelper.createLinear(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,10,15,10,0));

        View v= LayoutInflater.from(this).inflate(R.layout.chapter, null);
        cv.addView(v,LayoutHelper.createFrame(LinearLayout.LayoutParams.MATCH_PARENT,-1.0f));
        swipeRefreshLayout = v.findViewById(R.id.swipe_reresh_layout);
        recyclerView = v.findViewById(R.id.recycler_view);

        // If there are no extras, BookId, BookName and code keep their "" defaults and the action
        // bar title is not set.
        Bundle b = getIntent().getExtras();
        if(b!=null){
            BookId = b.getString("id");
            BookName = b.getString("title");
            code = b.getString("code");
            actionBarView.setTitleViewText(BookName);
        }

        // The first fetch passes isLoadMore true, but the list is still empty at this point, so
        // the skip count works out to "0" and the page is appended.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAllLesson(true);
            }
        }).start();
        initRecyclerView();
        initSwipeRefresh();
        return layout;
    }

    void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        // Two columns, so the near-end check in the scroll listener subtracts a span count of 2.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new CommonAdapterRecyclerView<LessonBean>(this, R.layout.lesson_itme, listSingleKey.getDatas()) {
            @Override
            protected void convert(ViewHolder holder, LessonBean dataObject, int position) {
                holder.setText(R.id.title, dataObject.title);
                holder.setNetImage(R.id.img_view, dataObject.photoCoverUrl, 10);

                holder.setText(R.id.time, dataObject.desc);
            }
        };
        adapter.setOnItemClickListener(new CommonAdapterRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                LessonBean dataObject = listSingleKey.getDatas().get(position);
                // With code "1", the screen acts as a picker: it hands the lesson's id, title and
                // isVideo back as strings with result code 10 and closes. With any other code, it
                // opens the detail screen with the lesson id and its book id.
                if("1".equals(code)){
                    Intent intent = new Intent();
                    intent.putExtra("id",""+dataObject.id);
                    intent.putExtra("title",dataObject.title);
                    intent.putExtra("isVideo",""+dataObject.isVideo);
                    setResult(10,intent);
                    finish();
                }else{
                    Intent intent = new Intent(LessonListActivity.this, DubbookDetailActivity.class);
                    intent.putExtra("lessonId",""+dataObject.id);
                    intent.putExtra("id",""+dataObject.bookId);
                    startActivityForResult(intent,10);
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // load the next page when scrolling stops near the end of the list
                    if (totalCount > listSingleKey.getDatas().size()
                            && gridLayoutManager.findLastVisibleItemPosition() >= (listSingleKey.getDatas().size() - gridLayoutManager.getSpanCount())) {
                        getAllLesson(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });

    }
    /**
     * Total lesson count from the latest successful response. It stays 0 until then, so scrolling
     * cannot start a load before the first page arrives.
     */
    int totalCount=0;
    /**
     * With isLoadMore true, SkipCount is the number of lessons already held; otherwise it is 0.
     * Example: with 20 loaded, a load-more asks for SkipCount 20 and MaxResultCount 10, i.e. the
     * lessons from offset 20 up to offset 29.
     */
    public void getAllLesson(final boolean isLoadMore ) {
        String skipcount = "0";
        if(isLoadMore)skipcount = String.valueOf(listSingleKey.getDatas().size());
        EasyHttp.get("https://api.lessons.example/api/services/app/Lesson/GetAll")
                .headers("Authorization", "Bearer "+accessToken)
                .params("Keyword", "")
                .params("BookId", BookId)
                .params("Sorting", "")
                .params("SkipCount", skipcount)
                .params("MaxResultCount", String.valueOf(10))

                .execute(new CallBackProxy<MyApiResult<LessonGetAllResult>, LessonGetAllResult>(new MyCallBack<LessonGetAllResult>() {

                    @Override
                    public void onError(ApiException e, MyApiResult result) {
                        if (dlg != null)
                            dlg.dismiss();
                        SystemTools.Toast(LessonListActivity.this, e.getDisplayMessage());
                        e.printStackTrace();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(LessonGetAllResult lessonGetAllResult) {
                        if (dlg != null)
                            dlg.dismiss();
                        // The stored total is replaced on every success and is what the scroll
                        // listener compares against.
                        totalCount = lessonGetAllResult.totalCount;

                        int insertAt = 0;
                        for (LessonBean ebTag : lessonGetAllResult.items) {

                            // Lessons are stored with their id as a string key. A load-more page
                            // is appended. On refresh, the lessons are inserted at the top in
                            // turn, so the page ends up above the existing rows in response order.
                            if (isLoadMore) {
                                listSingleKey.add(ebTag,""+ebTag.id);
                            } else {
                                listSingleKey.add(insertAt++,ebTag,""+ebTag.id);
                            }
                        }
                        // Redraws the whole grid, because items may have been added at the end or
                        // at the top.
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }) {
                });
    }

    public void initSwipeRefresh() {

        swipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED); // 设置颜色
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh requests the first page (SkipCount 0), and its lessons are
                // inserted above the rows already shown.
                getAllLesson( false);
            }

        });
    }

    /**
     * Closes the screen when the clicked view has the id back_pre; clicks on any other view do
     * nothing.
     */
    public void clickBtn(View view) {
        if (view.getId() == R.id.back_pre) {
            finish();
        }

    }

}
