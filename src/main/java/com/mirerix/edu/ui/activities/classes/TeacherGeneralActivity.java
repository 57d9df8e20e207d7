/*
 * Shows a teacher's teaching summary on two swipeable pages. Page 0 holds homework statistics for
 * a time range, and page 1 holds the teacher's classes in a two-column grid. Every load goes
 * through initEventData, which runs getData on a new thread. getData picks the endpoint from
 * param_star, stores the parsed result in map or list, and posts message 1, 2 or -1 to handler. On
 * the activity's thread, handler closes the progress dialog, hides that page's load bar and
 * rebuilds the page. init reads other_btn, which onCreateView creates, so onCreateView must run
 * first.
 */
package com.mirerix.edu.ui.activities.classes;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.model.Classes;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.student.AddStudentActivity;
import com.mirerix.edu.ui.adapter.MyViewPagerAdapter;
import com.mirerix.edu.ui.adapter.XQClassAdapter;
import com.mirerix.edu.ui.cell.classes.MyClassCell;
import com.mirerix.edu.ui.component.MRecyclerView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherGeneralActivity extends BaseArcBarActivity {
    private LinearLayout main1, main2;
    private TextView other_btn;

    private SwipeRefreshLayout swipeLayout1, swipeLayout2;

    @ViewInject(R.id.tv1)
    private TextView tv1;
    @ViewInject(R.id.tv2)
    private TextView tv2;
    private ImageView cursor_img;
    private LinearLayout liear1, liear2;
    private ViewPager virePager;
    /**
     * Pages in adapter order: index 0 is the statistics page and index 1 is the class list.
     * changeOtherPages relies on this order.
     */
    private List<View> views = new ArrayList<>();
    private View view1, view2;
    private ScrollView sView1, sView2;

    private AlertDialog dlg = null;
    private int page1 = 1;
    private int page2 = 1;
    /**
     * X shift in pixels of the cursor image under the first tab, computed in InitImageView.
     */
    private int offset = 0;
    /**
     * Page the cursor currently sits under; onPageSelected animates from here to the new page.
     */
    private int currIndex = 0;
    private int bmpW;
    /**
     * "1" selects the statistics endpoint and message 1; any other value selects the class list
     * and message 2. The -1 case also reads it to pick which load bar to hide.
     */
    private String param_star = "1";

    /**
     * Written by the background thread in getData and read by initClassList once message 2
     * arrives.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Written by getData for the statistics page and read by initGeneral once message 1 arrives.
     */
    private Map<String, Object> map = new HashMap<>();
    private boolean isRefresh = false;
    /**
     * Sent as the TeacherId query value; stays empty when the intent has no extras.
     */
    private String teachId = "";
    /**
     * Range bounds in "yyyy-MM-dd HH:mm:ss" form; when either is empty, getData fills both in with
     * the month's first day and the current time.
     */
    private String startTime = "";
    private String endTime = "";

    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity;
     * background loads reach the UI only through these messages.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (dlg != null)
                        dlg.dismiss();
                    if (liear1 != null && liear1.getVisibility() == View.VISIBLE)
                        liear1.setVisibility(View.GONE);
                    //初始化授课统计信息
                    initGeneral();
                    break;
                case 2:
                    if (dlg != null)
                        dlg.dismiss();
                    if (liear2 != null && liear2.getVisibility() == View.VISIBLE)
                        liear2.setVisibility(View.GONE);
                    //初始化班级列表
                    initClassList();
                    break;
                case 110:
                    // Sent back by the time dialog that other_btn opens; the new range replaces
                    // the stored one and the statistics are fetched again.
                    Map<String, Object> time_map = (Map<String, Object>) msg.obj;
                    startTime = "" + time_map.get("startTime");
                    endTime = "" + time_map.get("endTime");
                    initEventData();
                    break;
                case -1:
                    if (dlg != null)
                        dlg.dismiss();
                    // Only "1" and "2" hide a load bar; other values leave both bars alone.
                    if ("1".equals(param_star)) {
                        if (liear1 != null && liear1.getVisibility() == View.VISIBLE)
                            liear1.setVisibility(View.GONE);
                    } else if ("2".equals(param_star)) {
                        if (liear2 != null && liear2.getVisibility() == View.VISIBLE)
                            liear2.setVisibility(View.GONE);
                    }
                    // The literal text "error" opens the token dialog; any other text is shown as
                    // a toast.
                    if ("error".equals(SystemTools.filterNull("" + msg.obj)))
                        SystemDialog.showTokenDialog(TeacherGeneralActivity.this);
                    else
                        SystemTools.Toast(TeacherGeneralActivity.this, "" + msg.obj);
                    break;

            }
        }
    };

    /**
     * Handed to XQClassAdapter in initClassList; each class cell calls back here with its Classes
     * item.
     */
    private MyClassCell.OnClassesCellListener onClassesCellListener = new MyClassCell.OnClassesCellListener() {
        @Override
        public void onCopy(Classes classes) {
            if (classes == null)
                return;
            // The toast appears only when setClipboard reports success.
            if (SystemTools.setClipboard(TeacherGeneralActivity.this, classes.getInviteCode()))
                SystemTools.Toast(TeacherGeneralActivity.this, "复制成功");
        }

        @Override
        public void onAdd(Classes classes) {
            if (classes == null)
                return;
            Intent intent = new Intent(TeacherGeneralActivity.this, AddStudentActivity.class);
            intent.putExtra("code", "1");
            intent.putExtra("classId", classes.getId());
            // Request code 10 lets onActivityResult reload the class list when the child returns
            // result 10.
            startActivityForResult(intent, 10);
        }

        @Override
        public void onItemClick(Classes classes) {
            if (classes == null)
                return;
            Intent intent = new Intent(TeacherGeneralActivity.this, ClassDetailctivity.class);
            intent.putExtra("classId", classes.getId());
            intent.putExtra("title", classes.getTitle());
            startActivityForResult(intent, 10);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateView() {
        //标题
        actionBarView.setTitleViewText("教学概况");
        // Built in code and given R.id.other_btn so clickBtn can match it by id; changeOtherPages
        // hides it on the class page.
        other_btn = new TextView(this);
        other_btn.setTextSize(14f);
        other_btn.setId(R.id.other_btn);
        other_btn.setTextColor(Color.WHITE);
        other_btn.setText("选择时间");
        other_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // handler is passed so the dialog can report the chosen range; case 110 reads it
                // as a map with startTime and endTime.
                SystemDialog.showCanelTimeDialog(TeacherGeneralActivity.this, handler, "");
            }
        });
        actionBarView.addRightContentView(other_btn, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout root = new LinearLayout(this);
        root.setPadding(SystemTools.dp(15), 0, SystemTools.dp(15), 0);
        root.setOrientation(LinearLayout.VERTICAL);

        CardView cardView = new CardView(this);
        cardView.setCardElevation(SystemTools.dp(3));
        cardView.setUseCompatPadding(true);
        cardView.setRadius(SystemTools.dp(17));
        cardView.setCardBackgroundColor(Color.WHITE);
        root.addView(cardView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 15, 0, 20));

        View view = LayoutInflater.from(this).inflate(R.layout.teacher_general, null);
        // -2f has the same value as ViewGroup.LayoutParams.WRAP_CONTENT, so the card's content
        // wraps its height.
        cardView.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, -2f));
        return root;
    }

    @Override
    protected void init() {
        super.init();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            teachId = bundle.getString("id");
        other_btn.setVisibility(View.VISIBLE);
        cursor_img = (ImageView) findViewById(R.id.cursor_img);
        virePager = (ViewPager) findViewById(R.id.pager);
        InitImageView();
        InitTextView();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The page views are not attached to the activity yet, so their children are looked up on
        // view1 and view2, not through findViewById.
        view1 = inflater.inflate(R.layout.teacher_page1, null);
        view2 = inflater.inflate(R.layout.teacher_page2, null);

        swipeLayout1 = (SwipeRefreshLayout) view1.findViewById(R.id.swipeLayout1);
        swipeLayout2 = (SwipeRefreshLayout) view2.findViewById(R.id.swipeLayout2);
        //概况
        main1 = (LinearLayout) view1.findViewById(R.id.main_list_layout1);
        //班级列表
        main2 = (LinearLayout) view2.findViewById(R.id.main_list_layout2);

        sView2 = (ScrollView) view2.findViewById(R.id.sView2);
        sView1 = (ScrollView) view1.findViewById(R.id.sView1);

        liear1 = (LinearLayout) view1.findViewById(R.id._load_more_liear1);
        liear2 = (LinearLayout) view2.findViewById(R.id._load_more_liear2);

        views.add(view1);
        views.add(view2);
        virePager.setAdapter(new MyViewPagerAdapter(views));
        virePager.setCurrentItem(0);
        virePager.setOnPageChangeListener(new MyOnPageChangeListener());

        initEventData();
    }

    /**
     * Each call starts a new thread; nothing cancels an earlier load, so overlapping loads each
     * post their own message.
     */
    private void initEventData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
    }

    /**
     * Builds a new SimpleDateFormat per call using the default locale.
     */
    public String createTime(Date date, String pattern) {//创建时间方法
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * Runs off the main thread. param_star is copied once into star so the endpoint and the
     * message posted afterwards agree, even if the page changes while the request runs.
     */
    public void getData() {
        //1 表示基础数据  2 班级列表
        String regis = "?TeacherId=" + teachId;
        String teacherUrl = "https://api.mirerix.com/api/services/app/Teacher/GetTeachingIndex";
        String star = param_star;
        if ("1".equals(star)) {
            // The default range runs from the month's first day, as returned by
            // SystemTools.getMonthFirstDay, up to now. It is stored in the fields, so later loads
            // reuse it until the time dialog replaces it.
            if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                startTime = createTime(SystemTools.getMonthFirstDay(), "yyyy-MM-dd HH:mm:ss");
                endTime = createTime(new Date(), "yyyy-MM-dd HH:mm:ss");
            }
            // After the defaulting above both bounds are set, so the range is always appended on
            // the statistics page.
            if (!"".equals(startTime) || !"".equals(endTime))
                regis += "&StartTime=" + startTime + "&EndTime=" + endTime;
        } else {
            // The class list query carries only TeacherId.
            teacherUrl = "https://api.mirerix.com/api/services/app/Teacher/GetClassList";
        }
        teacherUrl += regis;
        // A null result means the request or parsing failed; it is reported as a network error.
        Map<String, Object> map = clazz.getResultGet(teacherUrl, accessToken, this);
        if (map == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }
        // String comparison accepts both a Boolean true and the text "true".
        String resultstr = String.valueOf(map.get("success"));
        if ("true".equals(resultstr)) {
            try {
                if ("1".equals(star)) {
                    // this.map is the field read by initGeneral, while map is the local response.
                    // A result that is not a Map throws ClassCastException, which lands in the
                    // catch and posts the load-failed message.
                    this.map = (Map<String, Object>) map.get("result");
                    handler.sendEmptyMessage(1);
                } else {
                    list = (List<Map<String, Object>>) map.get("result");
                    handler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "数据加载失败.";
                handler.sendMessage(msg);
            }
        } else {
            // Uses error.message when the response has an error object; otherwise the generic
            // load-failed text.
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message msg = new Message();
            msg.obj = error == null ? "数据加载失败." : SystemTools.filterNull("" + error.get("message"));
            msg.what = -1;
            handler.sendMessage(msg);
        }
    }

    //加载基础数据
    private void initGeneral() {
        // Cleared first so that repeated loads replace the summary instead of stacking.
        if (main1 != null)
            main1.removeAllViews();
        swipeLayout1.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        // Registered again on each rebuild, replacing the previous listener.
        swipeLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefresh) {
                    isRefresh = true;
                    initEventData();
                    // The spinner is cleared as soon as the thread starts; the data arrives later
                    // through message 1.
                    swipeLayout1.setRefreshing(false);
                    isRefresh = false;
                }
            }
        });
        // A null or empty result shows the no-data view instead of the statistics card.
        if (map == null || map.isEmpty()) {
            LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.no_data_items, null);
            TextView warn_text = (TextView) view.findViewById(R.id.warn_text);
            warn_text.setText("查无信息");
            main1.addView(view);
        } else {
            LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.teach_gener_item, null);
            TextView start_text = (TextView) view.findViewById(R.id.start);
            TextView end_text = (TextView) view.findViewById(R.id.end);
            TextView item1_text = (TextView) view.findViewById(R.id.tj1);
            TextView item2_text = (TextView) view.findViewById(R.id.tj2);
            TextView item3_text = (TextView) view.findViewById(R.id.tj3);
            item1_text.setText("" + map.get("homeworkPublishCount"));
            item2_text.setText("" + map.get("homeworkCommentCount"));
            item3_text.setText("" + map.get("homeworkCompleteRate"));
            main1.addView(view);

            // The range is shown as dates only. For example, a stored start with a time of
            // 08:30:00 displays without the time part. If parsing fails, the date labels keep
            // their layout text.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date startDate = format2.parse(startTime);
                Date endDate = format2.parse(endTime);
                String start = format.format(startDate);
                String end = format.format(endDate);
                start_text.setText(start);
                end_text.setText(end);
            } catch (Exception e) {

            }

        }
    }

    //加载班级列表信息
    private void initClassList() {
        if (main2 != null)
            main2.removeAllViews();
        swipeLayout2.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        swipeLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefresh) {
                    isRefresh = true;
                    // Resets page2 before reloading.
                    page2 = 1;
                    initEventData();
                    swipeLayout2.setRefreshing(false);
                    isRefresh = false;
                }
            }
        });
        if (list == null || list.isEmpty()) {
            LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.no_data_items, null);
            TextView warn_text = (TextView) view.findViewById(R.id.warn_text);
            warn_text.setText("查无信息");
            main2.addView(view);
        } else {
            MRecyclerView recyclerView = new MRecyclerView(this);
            recyclerView.setHasFixedSize(true);
            recyclerView.setBackgroundColor(0xffe4ecf4);
            // Two-column vertical grid; RecycleDiv draws the 1 px gaps between cells over the
            // background color.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new RecycleDiv());
            // Nested scrolling is off, so the grid does not scroll on its own inside the page.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setMaxHeight(true);
            XQClassAdapter adapter = new XQClassAdapter(TeacherGeneralActivity.this);
            recyclerView.setAdapter(adapter);
            adapter.setOnClassesCellListener(onClassesCellListener);
            main2.addView(recyclerView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Cells get teacher behaviour only when the base class's schoolPosition is exactly
            // "Teacher".
            adapter.setIsTeacher("Teacher".equals(schoolPosition));
            adapter.setList(list);
        }
    }

    /**
     * Example: on a 1080 px wide screen, with a 200 px bitmap and dp(15) = 45, offset = 540 - 200
     * - 45 = 295 px. The matrix shifts the cursor image by that amount inside its view.
     */
    private void InitImageView() {//初始化动画
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.mainbottom).getWidth();
        //导航下面的游标 初始化设置为在第一个导航键下面
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        offset = (screenW / 2 - bmpW) - SystemTools.dp(15);
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        //将上平移动画应用到游标上
        cursor_img.setImageMatrix(matrix);
    }

    private void InitTextView() {//初始化导航头部标题
        tv1.setOnClickListener(new MyOnClickListener(0));
        tv2.setOnClickListener(new MyOnClickListener(1));
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {//滑动监听
        /**
         * Distance the cursor moves per page: offset + bmpW, so 495 px in the example above. It is
         * computed once, when the listener is created.
         */
        int one = offset * 1 + bmpW;//导航头部的两个标题二分之一的距离

        @Override
        public void onPageSelected(int position) {
            // Animates from the old page's position to the new one; currIndex is updated only
            // after the start point has been taken from it.
            Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
            currIndex = position;
            animation.setFillAfter(true);//动画终止时停止在最后的位置
            animation.setDuration(300);
            cursor_img.startAnimation(animation);
            // Restyles the tabs and loads the page that was just selected.
            changeOtherPages(virePager.getCurrentItem());
        }

        public void onPageScrolled(int index, float x, int px) {
        }

        public void onPageScrollStateChanged(int index) {
        }
    }

    /**
     * Tab header click: jumps the pager to its page, which fires onPageSelected only if the page
     * actually changes.
     */
    private class MyOnClickListener implements View.OnClickListener {//头部标题点击事件监听
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            virePager.setCurrentItem(index);
        }
    }

    /**
     * Handles the back button and the time button by id; any other id is ignored.
     */
    public void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.back_pre:
                this.finish();
                break;
            case R.id.other_btn:
                SystemDialog.showCanelTimeDialog(TeacherGeneralActivity.this, handler, "");
                break;
        }
    }

    /**
     * Sets param_star before initEventData so the new thread fetches the data for the selected
     * page. INVISIBLE hides the time button on the class page but keeps its space in the action
     * bar.
     */
    private void changeOtherPages(int i) {
        switch (i) {
            case 0:
                other_btn.setVisibility(View.VISIBLE);
                tv1.setTextColor(getResources().getColor(R.color.blacks));
                tv2.setTextColor(getResources().getColor(R.color.textunpublicity));
                SystemTools.setTextBold(tv1, true);
                SystemTools.setTextBold(tv2, false);
                param_star = "1";
                initEventData();
                break;
            case 1:
                other_btn.setVisibility(View.INVISIBLE);
                tv2.setTextColor(getResources().getColor(R.color.blacks));
                tv1.setTextColor(getResources().getColor(R.color.textunpublicity));
                SystemTools.setTextBold(tv1, false);
                SystemTools.setTextBold(tv2, true);
                param_star = "2";
                initEventData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when request and result are both 10, and only if SystemTools.checkNet
        // passes. The progress dialog set here is closed by handler on message 1, 2 or -1.
        if (requestCode == 10 && resultCode == 10) {
            if (!SystemTools.checkNet(this))
                return;
            dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
            initEventData();
        }
    }

    @Override
    protected int getLayoutId() {
        // Returns 0; this screen builds its content in onCreateView.
        return 0;
    }

    /**
     * Draws grid lines by spacing cells. Even adapter positions (left column) get a 1 px top gap,
     * and odd positions also get a 1 px left gap. For example, position 3 gets offsets of (1, 1,
     * 0, 0).
     */
    private class RecycleDiv extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int index = parent.getChildAdapterPosition(view);
            if (index % 2 == 0)
                outRect.set(0, 1, 0, 0);
            else
                outRect.set(1, 1, 0, 0);
        }
    }
}
