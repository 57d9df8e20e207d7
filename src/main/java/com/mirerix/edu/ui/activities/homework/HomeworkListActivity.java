/*
 * Shows the signed-in user's class homework as a paged list in a rounded card and opens the right
 * screen when an item is tapped. onCreateView builds the card, requests the first page and then
 * wires the RecyclerView and pull-to-refresh. getMyAllHomework is the single data path: it asks
 * the teacher or student endpoint for up to 10 items and merges them into listSingleKey, whose
 * backing list the adapter displays directly. totalCount from the latest response decides whether
 * scrolling to the end asks for another page. Teachers go to correction, and students start, view
 * or redo their work through doHomework or viewDubbingHomework.
 */
package com.mirerix.edu.ui.activities.homework;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.homework.GetAllMyHomeworkResult;
import com.mirerix.edu.dataserver.result.homework.HomeworkBean;
import com.mirerix.edu.tools.ListSingleKey;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.meater.DubbingInfoActivity;
import com.mirerix.edu.ui.activities.meater.PictureDubbingActivity;
import com.mirerix.edu.ui.activities.meater.VideoDubbingDoActivity;
import com.mirerix.edu.ui.activities.simplemessageset.SimpleMessageSetActivity;
import com.mirerix.edu.ui.adapter.recyclerview.CommonAdapterRecyclerView;
import com.mirerix.edu.ui.adapter.recyclerview.ViewHolder;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;

public class HomeworkListActivity extends BaseArcBarActivity {


    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;

    @Override
    protected View onCreateView() {

        actionBarView.setTitleViewText("班级作业");
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setPadding(SystemTools.dp(15), 0, SystemTools.dp(15), 0);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        CardView cardView = new CardView(this);
        cardView.setCardElevation(SystemTools.dp(3));
        cardView.setUseCompatPadding(true);
        cardView.setRadius(SystemTools.dp(17));
        cardView.setCardBackgroundColor(0xffffffff);
        linearLayout.addView(cardView, LayoutHelper.createLinear(-1, -1, 0f, 15f, 0f, 20f));

        // The inflated layout must contain swipe_reresh_layout and recycler_view; both are looked
        // up here and used by every later step.
        View view = LayoutInflater.from(this).inflate(R.layout.class_task, null);
        cardView.addView(view, LayoutHelper.createFrame(-1, -2.0F));

        swipeRefreshLayout = view.findViewById(R.id.swipe_reresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The first fetch is sent before the adapter exists, but its callback calls
        // adapter.notifyDataSetChanged and swipeRefreshLayout, so both must be assigned before a
        // response is handled. With an empty list, loadMore true still sends a skip count of 0.
        getMyAllHomework(true);
        initRecyclerView();
        initSwipeRefresh();
        return linearLayout;
    }

    private AlertDialog dlg = null;
    CommonAdapterRecyclerView<HomeworkBean> adapter;
    void initRecyclerView(){
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets listSingleKey's own data list, so items added by getMyAllHomework show
        // up after notifyDataSetChanged without being handed over again.
        adapter = new CommonAdapterRecyclerView<HomeworkBean>(HomeworkListActivity.this, R.layout.task_item, listSingleKey.getDatas()) {
            @Override
            protected void convert(ViewHolder holder, final HomeworkBean bean, int position) {
                holder.setNetImage(R.id.img_view, bean.photoCoverUrl);
                holder.setText(R.id.title, bean.title);
                holder.setText(R.id.type, bean.homeworkType == 0 ? "绘本配音" : "视频配音");
                // Types 0 and 1 get one of the two dubbing labels, and any other type value gets
                // the self-made label.
                if(bean.homeworkType == 0 || bean.homeworkType == 1){
                    holder.setText(R.id.type, bean.homeworkType == 0 ? "绘本配音" : "视频配音");
                }else{
                    holder.setText(R.id.type, "自制作业");
                }
                // Teachers see whether every submission is corrected (isCommentAll), and students
                // see their own completion (isMyComplete). In both cases the done state uses
                // recent_state_view6 and the pending state uses the other drawable.
                if(IsTeacher()){
                    holder.setText(R.id.state, bean.isCommentAll ? "已批改" : "待批改");
                    holder.setBackgroundResource(R.id.state, bean.isCommentAll ? R.drawable.recent_state_view6 : R.drawable.btn_65d4c4_8_left_bottom);
                }else{
                    holder.setText(R.id.state, bean.isMyComplete ? "已完成" : "未完成");
                    holder.setBackgroundResource(R.id.state, bean.isMyComplete ? R.drawable.recent_state_view6 : R.drawable.btn_65d4c4_8_left_bottom);
                }

                // Only the first 16 characters of creationTime are shown, so the string must be at
                // least that long or substring throws.
                holder.setText(R.id.time,String.format("%s", bean.creationTime.substring(0, 16)));
                holder.setText(R.id.class_name, String.format("%s", bean.className));
            }
        };

        adapter.setOnItemClickListener(new CommonAdapterRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes the same list the adapter shows, so the bean matches the
                // tapped row.
                final HomeworkBean bean = listSingleKey.getDatas().get(position);
                if(IsTeacher()){
                    startActivityForResult(CorrectionTaskActivity.newIntent(HomeworkListActivity.this, bean.id, bean.className, bean.homeworkType), 10);
                }else {
                    if(bean.isMyComplete){
                        // For a finished item the positive button views the result and the
                        // negative button redoes it. Self-made homework (type 2) has no dubbing to
                        // view, so both buttons end in doHomework.
                        SystemDialog.showConfirmDialog(HomeworkListActivity.this, "你已完成此作业？", "查看", "重做", new SystemDialog.OnDialogListener() {
                            @Override
                            public void onOk() {
                                if(bean.homeworkType == 2){
                                    doHomework(bean.homeworkType, bean.lessonId, bean.id, bean.simpleMessageSetId);
                                }else{
                                    viewDubbingHomework(bean.myDubbingId);
                                }
                            }
                            @Override
                            public void onCancel() {
                                doHomework(bean.homeworkType, bean.lessonId, bean.id, bean.simpleMessageSetId);

                            }
                        });
                    }else{
                        doHomework(bean.homeworkType, bean.lessonId, bean.id, bean.simpleMessageSetId);
                    }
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
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Another page is requested only when scrolling stops, more items exist than are
                // loaded, and the last row is visible. For example, with totalCount 25 and 20 rows
                // loaded, stopping with position 19 visible (19 >= 20 - 1) fetches items 20 to 24.
                if(newState == RecyclerView.SCROLL_STATE_IDLE  //当屏幕停止滚动
                        && totalCount > listSingleKey.getDatas().size() //总数量大于已加载数量
                        && linearLayoutManager.findLastVisibleItemPosition() >= listSingleKey.getDatas().size() - 1 ){ //最后可见位置已到列表末尾
                    getMyAllHomework(true);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    void viewDubbingHomework(long dubbingId) {
        startActivity(DubbingInfoActivity.newIntent(HomeworkListActivity.this, dubbingId));
    }
    /**
     * Each homework type opens its own screen with different extras. Type 1 passes lessonId as a
     * long under "lessonId", and type 0 passes it as a string under "id". Both pass the homework
     * id as a string and use request code 10. Type 2 opens the message set screen without
     * expecting a result, and any other type does nothing.
     */
    void doHomework(int homeworkType, long lessonId, long homeworkId, long simpleMessageSetId){
        Bundle b = new Bundle();
        if (homeworkType == 1) {
            b.putLong("lessonId", lessonId);
            b.putString("homeWorkId", "" + homeworkId);
            Intent intent = new Intent(HomeworkListActivity.this, VideoDubbingDoActivity.class);
            intent.putExtras(b);
            startActivityForResult(intent, 10);
        } else if (homeworkType == 0) {
            b.putString("id", "" + lessonId);
            b.putString("homeWorkId", "" + homeworkId);
            Intent intent = new Intent(HomeworkListActivity.this, PictureDubbingActivity.class);
            intent.putExtras(b);
            startActivityForResult(intent, 10);
        } else if (homeworkType == 2) {
            startActivity(SimpleMessageSetActivity.newIntent(HomeworkListActivity.this, 0L, homeworkId, 0L, 1));
        }
    }

    /**
     * Server-reported total for the current user; it is overwritten by each successful response
     * and compared with the loaded count to allow paging.
     */
    int totalCount = 0;
    ListSingleKey<HomeworkBean, Long> listSingleKey = new ListSingleKey<>();
    public void getMyAllHomework(final boolean loadMore){
        // Load-more skips past everything already held, so with 20 rows loaded it asks for
        // SkipCount 20 and MaxResultCount 10. A refresh always starts from 0 and so re-reads only
        // the first 10 items.
        String skipCount = loadMore ? listSingleKey.getDatas().size() + "" : "0";
        // Teachers fetch the homework they assigned and students fetch homework assigned to them;
        // both return the same result shape.
        String apiUrl = IsTeacher() ? "https://api.homework-app.example/api/services/app/Homework/GetAllMyAssignedHomework" : "https://api.homework-app.example/api/services/app/Homework/GetAllMyHomework";
        EasyHttp.get(apiUrl)
                .headers("Authorization", "Bearer " + accessToken)
                .params("SkipCount", skipCount)
                .params("MaxResultCount", String.valueOf(10))
                .execute(new CallBackProxy<MyApiResult<GetAllMyHomeworkResult>, GetAllMyHomeworkResult>(new MyCallBack<GetAllMyHomeworkResult>() {
                    @Override
                    public void onError(ApiException e, MyApiResult result) {
                        // Both outcomes stop the refresh spinner, so a failed pull does not leave
                        // it spinning.
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        SystemTools.Toast(HomeworkListActivity.this, e.getDisplayMessage());
                        e.printStackTrace();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(final GetAllMyHomeworkResult result){
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        // totalCount is updated before the merge so the next scroll check uses the
                        // newest total.
                        totalCount = result.totalCount;
                        int insertAt = 0;
                        for(HomeworkBean bean : result.items){
                            // A refresh does not clear the list. Fetched items are inserted at
                            // the top in order, so a page a, b, c ends up as a, b, c above the
                            // existing rows. Every add is keyed by the item id.
                            if(loadMore){
                                listSingleKey.add(bean, bean.id);
                            }else{
                                listSingleKey.add(insertAt++, bean, bean.id);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }) {
                });
    }


    public void initSwipeRefresh() {


        swipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh takes the non-paging path, so new items are placed at the top,
                // as described in the merge step.
                getMyAllHomework(false);
            }
        });

    }


    @Override
    public int getLayoutId() {
        return 0;
    }

    public void clickBtn(View view) {
        if (view.getId() == R.id.back_pre) {
            this.finish();
        }
    }
}
