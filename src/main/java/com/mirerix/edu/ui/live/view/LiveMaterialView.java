/*
 * Two-level picker for what to play in the live room. show fetches the room's resources into a
 * four-column grid. Tapping a resource swaps to a second grid filled with that resource's lessons,
 * and tapping a lesson hides the picker and hands the lesson to the listener. The title bar's left
 * action steps back from lessons to resources by refetching them, or closes the picker from the
 * resource level. Both fetches share one loading-dialog field and one empty-state view, and all
 * touches are consumed so they never reach views beneath.
 */
package com.mirerix.edu.ui.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.API.ApiClient;
import com.mirerix.edu.API.ApiResult;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.model.LiveChapter;
import com.mirerix.edu.model.LivePlayRes;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.live.LiveController;
import com.mirerix.edu.ui.live.adapter.LiveBookListAdapter;
import com.mirerix.edu.ui.live.adapter.LiveChapterAdapter;
import com.mirerix.edu.ui.live.cell.LiveMaterialItem;
import com.mirerix.edu.ui.live.cell.LivePageAction;
import com.mirerix.edu.ui.live.cell.NoDataView;

import java.util.ArrayList;
import java.util.List;

public class LiveMaterialView extends FrameLayout {

    private Context mContext;
    private final RecyclerView recyclerView;
    private final LiveBookListAdapter bookListAdapter;
    /**
     * Reassigned by each request; a response dismisses whichever dialog the field holds at that
     * moment.
     */
    private AlertDialog loading;
    private final RecyclerView chapterrecyclerView;
    private final LiveChapterAdapter chapterrecyclerViewAdapter;
    private final NoDataView noDataView;
    public LiveMaterialView(Context context) {
        super(context);
        mContext = context;

        setBackgroundColor(0xffffffff);

        LivePageAction page = new LivePageAction(context);
        page.setTitle("选择播放内容");
        page.setOnLivePagerActionListener(new LivePageAction.OnLivePagerActionListener() {
            @Override
            public void onLeft() {
                // isShown checks the whole ancestor chain, so this branch runs only while the
                // picker itself is visible.
                if(chapterrecyclerView.isShown()){
                    chapterrecyclerView.setVisibility(GONE);
                    // show refetches the resources rather than reusing the earlier list.
                    show();
                }else{
                    dissim();
                }
            }

            @Override
            public void onRight() {

            }
        });
        // The title bar is 40dp tall; both grids sit 5dp below it through their 45dp top margins.
        addView(page,new LinearLayout.LayoutParams(-1,SystemTools.dp(40)));

        recyclerView = new RecyclerView(context);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new MyDiv());

        bookListAdapter = new LiveBookListAdapter(context);
        recyclerView.setAdapter(bookListAdapter);
        bookListAdapter.setOnItemClickListener(bookItemClick);
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(-1, -2);
        llp.topMargin = SystemTools.dp(45);
        addView(recyclerView,llp);


        chapterrecyclerView = new RecyclerView(context);
        chapterrecyclerView.setHasFixedSize(true);
        // Hidden until a resource is tapped.
        chapterrecyclerView.setVisibility(GONE);
        chapterrecyclerView.addItemDecoration(new MyDiv());
        manager = new GridLayoutManager(context, 4);
        chapterrecyclerView.setLayoutManager(manager);

        chapterrecyclerViewAdapter = new LiveChapterAdapter(context);
        chapterrecyclerView.setAdapter(chapterrecyclerViewAdapter);
        chapterrecyclerViewAdapter.setOnItemClickListener(chapterClickListener);
        llp = new FrameLayout.LayoutParams(-1, -2);
        llp.topMargin = SystemTools.dp(45);
        addView(chapterrecyclerView,llp);


        noDataView = new NoDataView(context);
        // Starts hidden; each request's response decides whether to show it.
        noDataView.dissim();
        llp = new FrameLayout.LayoutParams(-1, -2);
        llp.gravity = Gravity.CENTER;
        addView(noDataView,llp);

    }

    private BaseListAdapter.OnItemClickListener bookItemClick = new BaseListAdapter.OnItemClickListener<LivePlayRes, LiveMaterialItem>() {
        @Override
        public void onClick(LivePlayRes resLiveChapter, int pos, LiveMaterialItem cell) {

            // Clears any empty state left from the previous load before switching grids.
            noDataView.dissim();
            recyclerView.setVisibility(GONE);
            chapterrecyclerView.setVisibility(VISIBLE);
            loading =  SystemDialog.initDownloadProcessBar((Activity)mContext,"正在加载...");
            // One request loads the tapped resource's lessons, and its items replace the list. On
            // failure or a null page, the grid is emptied and the empty-state view is shown.
            MyApplication.apiClient.getLessonList("", resLiveChapter.getId(), "", 0, 30, new ApiClient.OnCcListener() {
                @Override
                public void onResponse(ApiResult result) {
                    if(loading!=null){
                        loading.dismiss();
                    }
                    if(result.isOk()){
                        ApiResult.LiveChapterResltPager resltPager = (ApiResult.LiveChapterResltPager) result.getResult();
                        if(resltPager!=null){
                            List<LiveChapter> list = resltPager.getItems();
                            chapterrecyclerViewAdapter.setList(list);
                            return;
                        }
                    }
                    // Clearing first keeps a previous resource's lessons from staying visible
                    // under the empty-state view.
                    chapterrecyclerViewAdapter.setList(new ArrayList<LiveChapter>());
                    noDataView.show();
                }
            });

        }
    };


    private BaseListAdapter.OnItemClickListener chapterClickListener = new BaseListAdapter.OnItemClickListener<LiveChapter, LiveMaterialItem>() {
        @Override
        public void onClick(LiveChapter resLiveChapter, int pos, LiveMaterialItem cell) {

            // Closing hides both grids, so reopening through show starts at the resource level.
            dissim();
            if(onMaterialItemClickListener!=null){
                onMaterialItemClickListener.onItem(resLiveChapter);
            }

        }
    };

    public void setOnMaterialItemClickListener(OnMaterialItemClickListener onMaterialItemClickListener) {
        this.onMaterialItemClickListener = onMaterialItemClickListener;
    }

    private OnMaterialItemClickListener onMaterialItemClickListener;

    /**
     * Hiding both grids resets whichever level was open. The next show reveals only the resource
     * grid, and only once data arrives.
     */
    public void dissim() {
        this.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        chapterrecyclerView.setVisibility(GONE);
    }
    public void show() {
        this.setVisibility(VISIBLE);
        // The resource grid is not made visible here; it appears only when the response holds at
        // least one item.
        loading =  SystemDialog.initDownloadProcessBar((Activity)mContext,"正在加载...");
        MyApplication.apiClient.getLiveRes(LiveController.getInstance().roomId, new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult result) {
                // The empty state is cleared first, then shown again on an error, a null list or
                // an empty list.
                noDataView.dissim();
                if(loading!=null){
                    loading.dismiss();
                }
                if(result.isOk()){
                    List<LivePlayRes> resLiveChapters = (List<LivePlayRes>) result.getResult();
                    if(resLiveChapters==null||resLiveChapters.isEmpty()){
                      noDataView.show();
                    }else{
                        recyclerView.setVisibility(View.VISIBLE);
                        bookListAdapter.setList(resLiveChapters);
                    }
                }else{
                    noDataView.show();
                }
            }
        });

    }


    /**
     * Consuming every touch keeps taps from passing through to views behind the picker.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private class MyDiv  extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Each cell gets 10dp on its left and top only, so there is no gap after the last
            // column or below the last row.
            outRect.set(SystemTools.dp(10),SystemTools.dp(10),0,0);
        }
    }

    public interface OnMaterialItemClickListener{
        void onItem(LiveChapter chapter);
    }

}
