/*
 * Shows the user's classes as a two-column grid inside a rounded card, with pull-to-refresh and a
 * placeholder image for an empty result. myclass() runs on MyApplication.singleThreadExecutor and
 * sends a blocking POST with an empty body. It then posts all view work to the UI thread: it
 * dismisses the dialog, stops the spinners, converts the raw rows into Classes with changeData(),
 * and sets or appends them depending on curPage. A teacher gets an action-bar button that opens
 * class creation. Cell callbacks copy the invite code, open the add-student screen or open class
 * detail. Every child screen is started with request code 10, and returning from it reloads the
 * list.
 */
package com.mirerix.edu.ui.activities.classes;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.model.Classes;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.student.AddStudentActivity;
import com.mirerix.edu.ui.adapter.MyClassesAdapter;
import com.mirerix.edu.ui.cell.classes.MyClassCell;
import com.mirerix.edu.ui.component.ActionBarView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnLoadMoreListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnRefreshListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的班级列表
 */
public class MyClassListActivity extends BaseArcBarActivity implements OnRefreshListener, OnLoadMoreListener {


    private MyClassesAdapter myClassesAdapter;
    private RecyclerView mRecyclerView;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Placeholder image shown only when offset 0 returns no classes; every successful response
     * hides it first.
     */
    private ImageView defaultView;

    private AlertDialog dlg;
    /**
     * Buffer reused by changeData(): it is cleared and refilled on each non-empty response, and
     * the same instance is returned every time.
     */
    private List<Classes> cacheClassesList = null;
    /**
     * Row offset: 0 on refresh and 20 higher after each load-more. The request does not send it;
     * it only decides whether the new rows replace or append.
     */
    private int curPage = 0;

    /**
     * Builds a FrameLayout holding a card that contains the refresh layout with a two-column grid
     * and, centred in the same card, the placeholder image. Load-more starts disabled.
     */
    @Override
    protected View onCreateView() {
        actionBarView.setTitleViewText("班级列表");
        FrameLayout linear = new FrameLayout(this);

        CardView cardView = new CardView(this);
        cardView.setCardElevation(SystemTools.dp(3));
        cardView.setUseCompatPadding(true);
        cardView.setPreventCornerOverlap(true);
        cardView.setRadius(SystemTools.dp(17));
        cardView.setCardBackgroundColor(0xffE4ECF4);
        linear.addView(cardView, LayoutHelper.createFrame(-1, -2,10, 15,10,20));

        View refreshView = LayoutInflater.from(this).inflate(R.layout.refresh_load_layout, null);
        swipeLayout = refreshView.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadMoreEnabled(false);
        cardView.addView(refreshView, LayoutHelper.createFrame(-1, -1));

        mRecyclerView = refreshView.findViewById(R.id.swipe_target);
        mRecyclerView.setHasFixedSize(true);
        // Matches the card colour. The 1px offsets from RecycleDiv let this background show as
        // thin lines between cells.
        mRecyclerView.setBackgroundColor(0xffE4ECF4);
        mRecyclerView.addItemDecoration(new RecycleDiv());
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        myClassesAdapter = new MyClassesAdapter(this);
        myClassesAdapter.setOnClassesCellListener(onClassesCellListener);
        mRecyclerView.setAdapter(myClassesAdapter);

        defaultView = new ImageView(this);
        defaultView.setVisibility(View.GONE);
        defaultView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        defaultView.setImageResource(R.drawable.kong);
        cardView.addView(defaultView, LayoutHelper.createFrame(150, -2, Gravity.CENTER));
        return linear;
    }

    /**
     * Each callback ignores a null class. onCopy shows a toast only when setClipboard reports
     * true. onAdd opens AddStudentActivity with code "1" and the classId; onItemClick opens the
     * detail screen with the classId and title. Both use request code 10 so that the list reloads
     * on return.
     */
    private MyClassCell.OnClassesCellListener onClassesCellListener = new MyClassCell.OnClassesCellListener() {
        @Override
        public void onCopy(Classes classes) {
            if (classes == null) return;
            boolean clipboard = SystemTools.setClipboard(MyClassListActivity.this, classes.getInviteCode());
            if (clipboard) {
                SystemTools.Toast(MyClassListActivity.this, "复制成功");
            }
        }

        @Override
        public void onAdd(Classes classes) {
            if (classes == null) return;
            Intent intent = new Intent(MyClassListActivity.this, AddStudentActivity.class);
            intent.putExtra("code", "1");
            intent.putExtra("classId", classes.getId());
            startActivityForResult(intent, 10);
        }

        @Override
        public void onItemClick(Classes classes) {
            if (classes == null) return;
            Intent intent = new Intent(MyClassListActivity.this, ClassDetailctivity.class);
            intent.putExtra("classId", classes.getId());
            intent.putExtra("title", classes.getTitle());
            startActivityForResult(intent, 10);
        }
    };

    @Override
    protected void init() {
        super.init();
        if ("Teacher".equals(schoolPosition)) {
            actionBarView.setRightRes(R.mipmap.class_list_add);
            actionBarView.setOnActionBarItemClickListener(new ActionBarView.OnActionBarItemClickListener() {
                @Override
                public void onTitleClick() {
                }

                @Override
                public void onRightClick() {
                    interceptor.startActivityForResult(MyClassListActivity.this, CreateClassActivity.class, null, 10);
                }

                @Override
                public void onBackClick() {
                    finish();
                }
            });
        }
        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        MyApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                myclass();
            }
        });
    }


    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Runs on the executor thread because the POST blocks. Any change to views must be posted to
     * the UI thread, as every branch here does.
     */
    public void myclass() {
        final Map<String, Object> result = clazz.getResultPost("https://api.school-app.example/api/services/app/Class/MyClasses", "", accessToken, this);
        // The dialog and spinners are cleared before the result is checked, so every outcome ends
        // them.
        SystemTools.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (dlg != null) {
                    dlg.dismiss();
                }
                if (swipeLayout.isLoadingMore()) {
                    swipeLayout.setLoadingMore(false);
                }
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }
        });
        // On a null result a network-error toast is shown and the method returns, leaving the grid
        // as it was.
        if (result == null) {
            Message message = new Message();
            message.what = -1;
            message.obj = "网络异常,请重新连接.";
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    SystemTools.Toast(MyClassListActivity.this, "网络异常,请重新连接.");
                }
            });
            return;
        }
        // String.valueOf treats a Boolean true and the String "true" alike. A missing key becomes
        // "null" and goes to the error branch.
        String bool = String.valueOf(result.get("success"));
        if ("true".equals(bool)) {
            try {
                final List classList = (List) result.get("result");
                SystemTools.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hiding the placeholder first clears an earlier empty state once a later
                        // response brings data.
                        defaultView.setVisibility(View.GONE);
                        if (classList == null || classList.isEmpty()) {
                            // An empty response at offset 0 clears the grid and shows the
                            // placeholder. At a later offset it keeps the existing cells.
                            // Load-more is turned off in both cases.
                            if (curPage == 0) {
                                myClassesAdapter.setList(new ArrayList<Classes>());
                                defaultView.setVisibility(View.VISIBLE);
                            }
                            swipeLayout.setLoadMoreEnabled(false);
                        } else {
                            // The raw maps are converted to Classes; offset 0 replaces the grid
                            // and any other offset appends to it.
                            List<Classes> changeData = changeData(classList);
                            if (curPage == 0) {
                                myClassesAdapter.setList(changeData);
                            } else {
                                myClassesAdapter.addList(changeData);
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        } else {
            // On a server failure, the message of the "error" object is shown as a toast.
            final Map errMap = (Map) result.get("error");
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    SystemTools.Toast(MyClassListActivity.this, errMap.get("message") + "");
                }
            });
        }
    }

    /**
     * Each field is read as text through filterNull(value + ""). The teacher flag comes from
     * schoolPosition, not from the row. With null or empty input nothing is rebuilt, and the
     * previous contents are returned, or null before the first fill.
     */
    private List<Classes> changeData(List<Map<String, Object>> classList) {
        if (classList != null && !classList.isEmpty()) {
            if (cacheClassesList == null) {
                cacheClassesList = new ArrayList<>();
            } else {
                cacheClassesList.clear();
            }
            for (Map<String, Object> clsMap : classList) {
                String id = SystemTools.filterNull(clsMap.get("id") + "");
                String title = SystemTools.filterNull(clsMap.get("title") + "");
                String creationTime = SystemTools.filterNull(clsMap.get("creationTime") + "");
                String inviteCode = SystemTools.filterNull(clsMap.get("inviteCode") + "");
                String studentCount = SystemTools.filterNull(clsMap.get("studentCount") + "");
                String creatorUserName = SystemTools.filterNull(clsMap.get("creatorUserName") + "");
                Classes classes = new Classes();
                classes.setId(id);
                classes.setTitle(title);
                classes.setCreationTime(creationTime);
                classes.setInviteCode(inviteCode);
                classes.setCreatorUserName(creatorUserName);
                classes.setTeacher("Teacher".equals(schoolPosition));
                // An empty count becomes 0; any other text is parsed, for example "35" becomes 35.
                classes.setStudentCount(TextUtils.isEmpty(studentCount) ? 0 : Integer.valueOf(studentCount));
                cacheClassesList.add(classes);
            }
        }
        return cacheClassesList;
    }

    @Override
    public void onLoadMore() {
        curPage += 20;
        MyApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                myclass();
            }
        });
    }

    @Override
    public void onRefresh() {
        curPage = 0;
        MyApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                myclass();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            MyApplication.singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    myclass();
                }
            });
        }
    }

    /**
     * In the two-column grid, even positions get a 1px top offset and odd positions get 1px left
     * and top offsets. For example, position 0 gets (0,1,0,0) and position 3 gets (1,1,0,0).
     * NO_POSITION (-1) gives -1 % 2 == -1 and takes the odd branch.
     */
    private class RecycleDiv extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            int f = pos % 2;
            if (f == 0) {
                outRect.set(0,1,0,0);
            } else {
                outRect.set(1,1,0,0);
            }
        }
    }
}
