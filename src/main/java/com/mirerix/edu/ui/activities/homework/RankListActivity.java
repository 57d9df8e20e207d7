/*
 * Shows three ranking boards as the pages of a ViewPager, loads each board from a web service, and
 * lists its entries while a shared header shows the top three. Selecting a page, the school or
 * class buttons, the time-range popup, pull-to-refresh and a matching activity result each set
 * query state (param_star, userRangType, timeRangType, page counters) and then call initEventData.
 * initEventData runs recent() on a new thread, and recent() posts the tab code it used plus the
 * result list, or an error text, to the handler. The handler drops results whose tab code no
 * longer equals param_star, stores the list in the shared field and calls that tab's builder. The
 * builder refills the tab's container and the shared header.
 */
package com.mirerix.edu.ui.activities.homework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.adapter.MyViewPagerAdapter;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.zhouyou.http.EasyHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RankListActivity extends BaseActivity {

    /**
     * Tab indicator image, looked up in onCreate; InitImageView places it by translating its image
     * matrix by offset.
     */
    private ImageView cursor_img;
    @ViewInject(R.id.tv1)
    private TextView tv1;
    @ViewInject(R.id.tv2)
    private TextView tv2;
    @ViewInject(R.id.tv3)
    private TextView tv3;
    /**
     * Pull-to-refresh containers, one per page. The tab's builder attaches each listener every
     * time it renders, so a page has no refresh listener until its first result has been shown.
     */
    private SwipeRefreshLayout swipeLayout1;
    private SwipeRefreshLayout swipeLayout2;
    private SwipeRefreshLayout swipeLayout3;
    /**
     * Containers that the tab builders clear and fill with one inflated row per ranking entry.
     */
    private LinearLayout main1;
    private LinearLayout main2;
    private LinearLayout main3;
    /**
     * Scroll views around the lists. A builder scrolls its view to the top when it rebuilds page
     * 1, and message 130 scrolls the current tab's view to the bottom.
     */
    private ScrollView sView1;
    private ScrollView sView2;
    private ScrollView sView3;
    /**
     * Load-more footers. Both the success and the error path of the handler hide the footer of the
     * tab that param_star names.
     */
    private LinearLayout liear1;
    private LinearLayout liear2;
    private LinearLayout liear3;
    private ViewPager virePager;
    /**
     * The order of this list fixes the page index: 0 is likes, 1 is flowers, 2 is scores.
     * changeOtherPages and onActivityResult turn index + 1 into param_star.
     */
    private List<View> views = new ArrayList<View>();
    private View view1;
    private View view2;
    private View view3;
    /**
     * Progress dialog created before a reload started by a tab change or by the school or class
     * buttons; the handler dismisses it on message 1 or -1. The time-range popup and
     * pull-to-refresh reload without creating a new one.
     */
    private AlertDialog dlg = null;

    /**
     * Per-tab page counters. Each builder clears its container only while its counter is 1, and
     * every assignment in this class sets a counter to 1.
     */
    private int page1 = 1;
    private int page2 = 1;
    private int page3 = 1;
    private int bmpW;// 图片宽度
    /**
     * Computed in InitImageView as a third of the screen width minus bmpW; for example, 1080 px
     * and a 200 px bitmap give 360 - 200 = 160.
     */
    private int offset = 0;// 动画图片偏移量

    // 当前页卡编号
    private int currIndex = 0;

    /**
     * Both range values are written as bare integers into the JSON body that recent() posts.
     */
    private int timeRangType = 0;//0：总榜，1：月榜，2：周榜
    private int userRangType = 0;//0：校排，1：班排
    private TextView sch_name1, sch_name2, sch_name3;//校名

    @ViewInject(R.id.rank_top_one_icon)
    private ImageView topOneIcon;//第1，2，3 的icon
    @ViewInject(R.id.rank_top_two_icon)
    private ImageView topTwoIcon;//第1，2，3 的icon
    @ViewInject(R.id.rank_top_three_icon)
    private ImageView topThreeIcon;//第1，2，3 的icon
    @ViewInject(R.id.rank_list_top_one)
    private TextView topOneName;//第1，2，3 的名字
    @ViewInject(R.id.rank_list_top_two)
    private TextView topTwoName;//第1，2，3 的名字
    @ViewInject(R.id.rank_list_top_three)
    private TextView topThreeName;//第1，2，3 的名字

    /**
     * Code of the tab being shown: "1" likes, "2" flowers, "3" scores. It picks the URL in
     * recent(), the builder and footer in the handler, and the scroll view for message 130. It
     * starts at "1" to match page 0.
     */
    private String param_star = "1";
    /**
     * A single result list is shared by all three tabs. The handler replaces it with the result
     * carried by message 1 only when that request's tab is still the one param_star names, and
     * drops responses for other tabs.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Shared by the three refresh listeners. Each listener sets it and clears it within the same
     * call on the main thread.
     */
    private boolean isRefresh = false;

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.txts)
    private TextView txts;
    @ViewInject(R.id.other_btn)
    private LinearLayout other_btn;
    @ViewInject(R.id.img_view)
    private ImageView img_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields marked @ViewInject are read right after this call, so they must already be
        // set when it returns.
        super.onCreate(savedInstanceState);
        title.setText("排行榜");
        other_btn.setVisibility(View.VISIBLE);
        txts.setVisibility(View.VISIBLE);
        txts.setText("总榜");
        img_view.setImageResource(R.mipmap.rank_list_menu);
        // These two views have no @ViewInject annotation and are looked up by hand.
        cursor_img = (ImageView) findViewById(R.id.cursor_img);
        virePager = (ViewPager) findViewById(R.id.pager);
        InitTextView();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The pages are inflated without a parent; MyViewPagerAdapter attaches them to the pager
        // later.
        view1 = mInflater.inflate(R.layout.rank_page1, null);
        view2 = mInflater.inflate(R.layout.rank_page2, null);
        view3 = mInflater.inflate(R.layout.rank_page3, null);

        swipeLayout1 = (SwipeRefreshLayout) view1.findViewById(R.id.swipeLayout1);
        swipeLayout2 = (SwipeRefreshLayout) view2.findViewById(R.id.swipeLayout2);
        swipeLayout3 = (SwipeRefreshLayout) view3.findViewById(R.id.swipeLayout3);

        main1 = (LinearLayout) view1.findViewById(R.id.main_list_layout1);
        main2 = (LinearLayout) view2.findViewById(R.id.main_list_layout2);
        main3 = (LinearLayout) view3.findViewById(R.id.main_list_layout3);

        sView2 = (ScrollView) view2.findViewById(R.id.sView2);
        sView1 = (ScrollView) view1.findViewById(R.id.sView1);
        sView3 = (ScrollView) view3.findViewById(R.id.sView3);

        liear1 = (LinearLayout) view1.findViewById(R.id._load_more_liear1);
        liear2 = (LinearLayout) view2.findViewById(R.id._load_more_liear2);
        liear3 = (LinearLayout) view3.findViewById(R.id._load_more_liear3);

		// The same schoolName value labels all three pages.
		sch_name1 = (TextView) view1.findViewById(R.id.school_name1);
        sch_name1.setText(schoolName);
		sch_name2 = (TextView) view2.findViewById(R.id.school_name2);
        sch_name2.setText(schoolName);
		sch_name3 = (TextView) view3.findViewById(R.id.school_name3);
        sch_name3.setText(schoolName);

        views.add(view1);
        views.add(view2);
        views.add(view3);
        virePager.setAdapter(new MyViewPagerAdapter(views));
        // Page 0 is selected before the listener is attached, so no onPageSelected fires for it.
        // The initial load comes from initEventData below, with param_star still "1" and no
        // progress dialog.
        virePager.setCurrentItem(0);
        virePager.setOnPageChangeListener(new MyOnPageChangeListener());
        initEventData();
    }

    /**
     * Each call starts a new thread for recent() and nothing cancels earlier ones. Several
     * requests can therefore be in flight and finish in any order, which is why recent() tags each
     * result with its tab code.
     */
    private void initEventData() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        recent();
                    }
                }
        ).start();
    }

    // 排行榜
    public void recent() {
        Map<String, Object> map = null;
        // The tab code is copied before the request. If the user switches tabs while it runs, the
        // result still carries the tab it was fetched for.
        final String star = param_star;
        // With timeRangType 1 and userRangType 0 the body is {"timeRangType": 1,"userRangType":
        // 0}.
        String jsonParam = "{"
                + "\"timeRangType\": " + timeRangType
                + ",\"userRangType\": " + userRangType
                + "}";
        String url = "";
        // Any code other than "1" or "2" falls through to the score board URL.
        if ("1".equals(star)) {//点赞榜,1
            url = "https://api.school-app.example/api/services/app/Student/UserLikeRank";
        } else if ("2".equals(star)) {//鲜花榜,2
            url = "https://api.school-app.example/api/services/app/Student/UserFlowerRank";
        } else {//成绩榜,3
            url = "https://api.school-app.example/api/services/app/Student/UserScoreRank";
        }
        // clazz is not declared in this class. A null return here is reported as a network failure
        // through message -1.
        Object object = clazz.getResultPost(url, jsonParam, accessToken, this);
        if (null == object) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        } else {
            map = (Map<String, Object>) object;
            // The flag is compared as text, so both a Boolean true and the string "true" count as
            // success.
            if ("true".equals(String.valueOf(map.get("success")))) {
                try {
                    List<Map<String, Object>> result = (List<Map<String, Object>>) map.get("result");
                    // obtainMessage reuses a pooled Message. The array pairs the snapshot tab code
                    // with the result list for the stale check in the handler.
                    handler.obtainMessage(1, new Object[]{star, result}).sendToTarget();
                } catch (Exception e) {
                }
            } else {
                Map<String, Object> mp = (Map<String, Object>) map.get("error");
                Message msg = new Message();
                // The handler shows the session (token) dialog when this text is "error", and a
                // toast otherwise.
                msg.obj = SystemTools.filterNull("" + mp.get("message"));
                msg.what = -1;
                handler.sendMessage(msg);
                return;
            }
        }

    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that builds the
     * activity. Every view update after a load happens here, not on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Object[] res = (Object[]) msg.obj;
                    // Drops stale results. For example, likes are requested ("1"), then the user
                    // swipes to flowers ("2"). When the likes response arrives, res[0] is "1" and
                    // param_star is "2", so the list stays unchanged and dlg stays open until the
                    // flowers response comes.
                    if (!param_star.equals(res[0])) {
                        break;
                    }
                    // The list is stored before the builder is called, because initLike, initFower
                    // and initSoce read this field instead of taking a parameter.
                    list = (List<Map<String, Object>>) res[1];
                    if (null != dlg) {
                        dlg.dismiss();
                    }
                    if ("1".equals(param_star)) {
                        if (null != liear1) {
                            if (liear1.getVisibility() == View.VISIBLE) {
                                liear1.setVisibility(View.GONE);
                            }
                        }
                        initLike();
                    } else if ("2".equals(param_star)) {
                        if (null != liear2) {
                            if (liear2.getVisibility() == View.VISIBLE) {
                                liear2.setVisibility(View.GONE);
                            }
                        }
                        initFower();
                    } else {
                        if (null != liear3) {
                            if (liear3.getVisibility() == View.VISIBLE) {
                                liear3.setVisibility(View.GONE);
                            }
                        }
                        initSoce();
                    }
                    break;
                // Errors carry no tab code, so the footer hidden here is the one for the tab
                // showing now, not necessarily the tab that made the request.
                case -1:
                    if (null != dlg) {
                        dlg.dismiss();
                    }
                    if ("1".equals(param_star)) {
                        if (null != liear1) {
                            if (liear1.getVisibility() == View.VISIBLE) {
                                liear1.setVisibility(View.GONE);
                            }
                        }
                    } else if ("2".equals(param_star)) {
                        if (null != liear2) {
                            if (liear2.getVisibility() == View.VISIBLE) {
                                liear2.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (null != liear3) {
                            if (liear3.getVisibility() == View.VISIBLE) {
                                liear3.setVisibility(View.GONE);
                            }
                        }
                    }
                    if ("error".equals(SystemTools.filterNull("" + msg.obj))) {
                        SystemDialog.showTokenDialog(RankListActivity.this);
                    } else {
                        SystemTools.Toast(RankListActivity.this, "" + msg.obj);
                    }
                    break;
                // Scrolls the current tab's list to its bottom, choosing the scroll view by
                // param_star.
                case 130:
                    if ("1".equals(param_star)) {
                        if (null != sView1) {
                            sView1.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    } else if ("2".equals(param_star)) {
                        if (null != sView2) {
                            sView2.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    } else {
                        if (null != sView3) {
                            sView3.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The bitmap is decoded only to read its width. The matrix then shifts the cursor by offset so
     * it starts inside the first third of the screen.
     */
    private void InitImageView() {
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.mainbottom)
                .getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        offset = (screenW / 3 - bmpW);// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor_img.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * Header clicks only change the pager's page. The reload then comes from onPageSelected
     * through changeOtherPages.
     */
    private void InitTextView() {
        tv1.setOnClickListener(new MyOnClickListener(0));
        tv2.setOnClickListener(new MyOnClickListener(1));
        tv3.setOnClickListener(new MyOnClickListener(2));
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Computed once, when the listener is constructed, from offset and bmpW as they are at
         * that moment.
         */
        int one = offset * 1 + bmpW;// 页卡1 -> 页卡2 偏移量

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {
        }

        /**
         * Reads the pager's current item instead of arg0 and passes it to changeOtherPages, which
         * reloads the board for that page.
         */
        public void onPageSelected(int arg0) {
            changeOtherPages(virePager.getCurrentItem());
        }
    }

    /**
     * 头标点击监听
     */
    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Page index that this header tab selects.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            virePager.setCurrentItem(index);
        }
    }

    /**
     * Builds the likes page from the shared list. Each call also replaces the refresh listener of
     * swipeLayout1.
     */
    private void initLike() {
        // The container is cleared only for page 1; at any other page count the rows are appended
        // below the existing ones.
        if (null != main1 && page1 == 1) {// 仅当第一页重新刷新
            main1.removeAllViews();
            sView1.fullScroll(ScrollView.FOCUS_UP);// 新加数据一笔记录，将滚动条重画在最上方
        }

        swipeLayout1.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        swipeLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh starts a background load and stops the spinner at once, so the
                // spinner is hidden before the new result arrives.
                if (!isRefresh) {
                    isRefresh = true;
                    page1 = 1;
                    initEventData();// 初始化数据
                    swipeLayout1.setRefreshing(false);
                    isRefresh = false;
                }
            }
        });

        if (null != list && !list.isEmpty()) {
            // i is the 1-based rank. Rows 1 to 3 get a medal image and also fill the podium
            // header. From row 4 the medal is hidden and the number is shown, so five entries show
            // "4" and "5" on the last two rows.
            int i = 0;
            for (Map<String, Object> map : list) {
                i++;
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View itemView = mInflater.inflate(R.layout.rank_item, null);
                // Each entry must carry a userFk map, because user.get is called on it without a
                // null check.
                Map<String, Object> user = (Map<String, Object>) map.get("userFk");
                String id = SystemTools.filterNull("" + user.get("id"));//用户ID

                ImageView topImg = (ImageView) itemView.findViewById(R.id.top_img);
                ImageView headImg = (ImageView) itemView.findViewById(R.id.toux_img);//头像
                ImageView fowerImg = (ImageView) itemView.findViewById(R.id.fower_img);
                TextView topNum = (TextView) itemView.findViewById(R.id.top_num);//排名次

                TextView name = (TextView) itemView.findViewById(R.id.name);
                name.setText(user.get("surname") + "");//名字
                TextView fowerNum = (TextView) itemView.findViewById(R.id.fower_num);//点赞数
                String avatar = SystemTools.filterNull("" + user.get("avatarUrl"));
                // This row shows the entry's likeCount.
                fowerNum.setText(SystemTools.filterNull("" + map.get("likeCount")));

                Utils.showHeadImageRans(this, avatar, 100, headImg);
                if (i == 1) {
                    topImg.setImageResource(R.drawable.top1);//冠军
                    // The podium views are shared by all three tabs, so each builder overwrites
                    // them. With only one or two entries, the remaining podium slots keep what
                    // they showed before.
                    topOneName.setText(String.format("%s", user.get("surname")));
                    Utils.showHeadImageRans(this, avatar, 100, topOneIcon);
                }
                if (i == 2) {
                    topImg.setImageResource(R.drawable.top2);//亚军
                    topTwoName.setText(String.format("%s", user.get("surname")));
                    Utils.showHeadImageRans(this, avatar, 100, topTwoIcon);
                }
                if (i == 3) {
                    topImg.setImageResource(R.drawable.top3);//季军
                    topThreeName.setText(String.format("%s", user.get("surname")));
                    Utils.showHeadImageRans(this, avatar, 100, topThreeIcon);
                }
                if (i > 3) {
                    topImg.setVisibility(View.GONE);
                    topNum.setVisibility(View.VISIBLE);
                    topNum.setText(String.valueOf(i));
                }

                main1.addView(itemView);
            }
        } else {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = mInflater.inflate(R.layout.no_data_items, null);
            TextView textView = (TextView) itemView.findViewById(R.id.warn_text);
            textView.setText("查无信息");
            topOneName.setText("");
            Utils.showHeadImageRans(this, "", 100, topOneIcon);
            topTwoName.setText("");
            Utils.showHeadImageRans(this, "", 100, topTwoIcon);
            topThreeName.setText("");
            Utils.showHeadImageRans(this, "", 100, topThreeIcon);
            main1.addView(itemView);
        }
    }

    /**
     * Builds the flowers page the same way initLike builds the likes page, using main2, sView2,
     * swipeLayout2 and page2.
     */
    private void initFower() {
        if (null != main2 && page2 == 1) {// 仅当第一页重新刷新
            main2.removeAllViews();
            sView2.fullScroll(ScrollView.FOCUS_UP);// 新加数据一笔记录，将滚动条重画在最上方
        }

        swipeLayout2.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        swipeLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same pattern as the likes refresh: page2 is reset to 1, a background load starts
                // and the spinner stops right away.
                if (!isRefresh) {
                    isRefresh = true;
                    page2 = 1;
                    initEventData();// 初始化数据
                    swipeLayout2.setRefreshing(false);
                    isRefresh = false;

                }
            }
        });

        if (null != list && !list.isEmpty()) {
            int i = 0;
            // Ranks are numbered from 1 by list order. The server's ordering is taken as the
            // ranking, and no sorting happens here.
            for (Map<String, Object> map : list) {
                i++;
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View itemView = mInflater.inflate(R.layout.rank_item, null);
                Map<String, Object> user = (Map<String, Object>) map.get("userFk");
                String id = SystemTools.filterNull("" + user.get("id"));//用户ID

                ImageView topImg = (ImageView) itemView.findViewById(R.id.top_img);
                ImageView headImg = (ImageView) itemView.findViewById(R.id.toux_img);//头像
                ImageView fowerImg = (ImageView) itemView.findViewById(R.id.fower_img);
                TextView topNum = (TextView) itemView.findViewById(R.id.top_num);//排名次

                TextView name = (TextView) itemView.findViewById(R.id.name);
                name.setText(String.format("%s", user.get("surname")));//名字
                TextView fowerNum = (TextView) itemView.findViewById(R.id.fower_num);//点赞数
                String avatar = SystemTools.filterNull("" + user.get("avatarUrl"));
                fowerNum.setText(SystemTools.filterNull("" + map.get("likeCount")));

                Utils.showHeadImageRans(this, avatar, 100, headImg);
                if (i == 1) {
                    topImg.setImageResource(R.drawable.top1);//冠军
                    topOneName.setText(String.format("%s", user.get("surname")));
                    Utils.showHeadImageRans(this, avatar, 100, topOneIcon);
                }
                if (i == 2) {
                    topImg.setImageResource(R.drawable.top2);//亚军
                    topTwoName.setText(String.format("%s", user.get("surname")));
                    Utils.showHeadImageRans(this, avatar, 100, topTwoIcon);
                }
                if (i == 3) {
                    topImg.setImageResource(R.drawable.top3);//季军
                    topThreeName.setText(String.format("%s", user.get("surname")));
                    Utils.showHeadImageRans(this, avatar, 100, topThreeIcon);
                }
                if (i > 3) {
                    topImg.setVisibility(View.GONE);
                    topNum.setVisibility(View.VISIBLE);
                    topNum.setText(String.valueOf(i));
                }
                main2.addView(itemView);
            }
        } else {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = mInflater.inflate(R.layout.no_data_items, null);
            TextView textView = (TextView) itemView.findViewById(R.id.warn_text);
            topOneName.setText("");
            Utils.showHeadImageRans(this, "", 100, topOneIcon);
            topTwoName.setText("");
            Utils.showHeadImageRans(this, "", 100, topTwoIcon);
            topThreeName.setText("");
            Utils.showHeadImageRans(this, "", 100, topThreeIcon);
            textView.setText("查无信息");
            main2.addView(itemView);
        }
    }

    /**
     * Builds the scores page in the same way, using main3, sView3, swipeLayout3 and page3.
     */
    private void initSoce() {
        if (null != main3 && page3 == 1) {// 仅当第一页重新刷新
            main3.removeAllViews();
            sView3.fullScroll(ScrollView.FOCUS_UP);// 新加数据一笔记录，将滚动条重画在最上方
        }
        swipeLayout3.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        swipeLayout3.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefresh) {
                    isRefresh = true;
                    page3 = 1;
                    initEventData();// 初始化数据
                    swipeLayout3.setRefreshing(false);
                    isRefresh = false;
                }
            }
        });

        if (null != list && !list.isEmpty()) {
            int i = 0;
            // Rows get the same layout and rank numbering as the other two boards, with medals for
            // ranks 1 to 3 and plain numbers after that.
            for (Map<String, Object> map : list) {
                i++;
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View itemView = mInflater.inflate(R.layout.rank_item, null);
                Map<String, Object> user = (Map<String, Object>) map.get("userFk");
                String id = SystemTools.filterNull("" + user.get("id"));//用户ID

                ImageView topImg = (ImageView) itemView.findViewById(R.id.top_img);
                ImageView headImg = (ImageView) itemView.findViewById(R.id.toux_img);//头像
                ImageView fowerImg = (ImageView) itemView.findViewById(R.id.fower_img);
                TextView topNum = (TextView) itemView.findViewById(R.id.top_num);//排名次

                TextView name = (TextView) itemView.findViewById(R.id.name);
                name.setText(String.format("%s", user.get("surname")));//名字
                TextView fowerNum = (TextView) itemView.findViewById(R.id.fower_num);//点赞数
                String avatar = SystemTools.filterNull("" + user.get("avatarUrl"));
                fowerNum.setText(SystemTools.filterNull("" + map.get("likeCount")));

                Utils.showHeadImageRans(this, avatar, 100, headImg);
                if (i == 1) {
                    topImg.setImageResource(R.drawable.top1);//冠军
                    topOneName.setText(String.format("%s", user.get("surname")));
                    Utils.showHeadImageRans(this, avatar, 100, topOneIcon);
                }
                if (i == 2) {
                    topImg.setImageResource(R.drawable.top2);//亚军
                    topTwoName.setText(String.format("%s", user.get("surname")));
                    Utils.showHeadImageRans(this, avatar, 100, topTwoIcon);
                }
                if (i == 3) {
                    topImg.setImageResource(R.drawable.top3);//季军
                    topThreeName.setText(String.format("%s", user.get("surname")));
                    Utils.showHeadImageRans(this, avatar, 100, topThreeIcon);
                }
                if (i > 3) {
                    topImg.setVisibility(View.GONE);
                    topNum.setVisibility(View.VISIBLE);
                    topNum.setText(String.valueOf(i));
                }
                main3.addView(itemView);
            }
        } else {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = mInflater.inflate(R.layout.no_data_items, null);
            TextView textView = (TextView) itemView.findViewById(R.id.warn_text);
            textView.setText("查无信息");

            topOneName.setText("");
            Utils.showHeadImageRans(this, "", 100, topOneIcon);
            topTwoName.setText("");
            Utils.showHeadImageRans(this, "", 100, topTwoIcon);
            topThreeName.setText("");
            Utils.showHeadImageRans(this, "", 100, topThreeIcon);
            main3.addView(itemView);
        }
    }

    /**
     * Dispatches clicks by view id. The school and class buttons change userRangType and reload
     * the tab showing now, because param_star is left as it is.
     */
    public void clickBtn(View v) {
        switch (v.getId()) {
            case R.id.back_pre:
                finish();
                break;
            case R.id.xb_btn: {
                //校排
                dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
                // 0 asks for the school-wide ranking; the value goes into the request body built
                // in recent().
                userRangType = 0;
                initEventData();
                break;
            }
            case R.id.bj_btn: {
                //班排
                dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
                // 1 asks for the class ranking.
                userRangType = 1;
                initEventData();
                break;
            }
            // Opens the time-range popup under the header button.
            case R.id.other_btn:
                showPopupWindow(other_btn);
                break;
        }
    }


    /**
     * Each of the three options dismisses the popup, sets timeRangType to 0, 1 or 2, reloads the
     * current tab and updates the header label. The page counters are left as they are.
     */
    private void showPopupWindow(View anchor) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_type_rank, null);
        // The white background comes from the resources of the context that EasyHttp holds.
        view.setBackgroundColor(EasyHttp.getContext().getResources().getColor(R.color.white));
        final PopupWindow mPopupWindow = new PopupWindow(view);
        TextView jyjc = (TextView) view.findViewById(R.id.jyjc);
        jyjc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                timeRangType = 0;
                initEventData();
                txts.setText("总榜");
            }
        });
        TextView sppy = (TextView) view.findViewById(R.id.sppy);
        TextView hbpy = (TextView) view.findViewById(R.id.hbpy);
        sppy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                timeRangType = 1;
                initEventData();
                txts.setText("月榜");
            }
        });
        hbpy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                timeRangType = 2;
                initEventData();
                txts.setText("周榜");
            }
        });
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes input focus while it is shown.
        mPopupWindow.setFocusable(true);
        // The showAsDropDown overload with a gravity argument exists only from API 19. Below that
        // the popup is built but not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mPopupWindow.showAsDropDown(anchor, 20, 0, 80);
        }
        mPopupWindow.update();
    }

    /**
     * Highlights the chosen header tab and bolds its text, sets param_star to index + 1, resets
     * that tab's page to 1, opens a progress dialog and reloads. An index outside 0 to 2 does
     * nothing.
     */
    private void changeOtherPages(int index) {
        switch (index) {
            case 0:
                tv1.setBackgroundResource(R.mipmap.tab_two_item_bgd);
                tv2.setBackgroundColor(getResources().getColor(R.color.color_80));
                tv3.setBackgroundColor(getResources().getColor(R.color.color_80));
                SystemTools.setTextBold(tv1, true);
                SystemTools.setTextBold(tv2, false);
                SystemTools.setTextBold(tv3, false);
                param_star = "1";
                page1 = 1;
                dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
                initEventData();
                break;
            case 1:
                tv2.setBackgroundResource(R.mipmap.tab_two_item_bgd);
                tv1.setBackgroundColor(getResources().getColor(R.color.color_80));
                tv3.setBackgroundColor(getResources().getColor(R.color.color_80));
                SystemTools.setTextBold(tv1, false);
                SystemTools.setTextBold(tv2, true);
                SystemTools.setTextBold(tv3, false);
                param_star = "2";
                page2 = 1;
                dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
                initEventData();
                break;
            case 2:
                tv3.setBackgroundResource(R.mipmap.tab_two_item_bgd);
                tv2.setBackgroundColor(getResources().getColor(R.color.color_80));
                tv1.setBackgroundColor(getResources().getColor(R.color.color_80));
                SystemTools.setTextBold(tv1, false);
                SystemTools.setTextBold(tv2, false);
                SystemTools.setTextBold(tv3, true);
                param_star = "3";
                page3 = 1;
                dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
                initEventData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair of request code 10 and result code 10 triggers this. It resets every tab's
        // page and reloads the ranking of the page that is currently showing.
        if (requestCode == 10 && resultCode == 10) {
            page1 = 1;
            page2 = 1;
            page3 = 1;
            // Maps the page index to the tab code, so page 2 gives "3" and reloads the score
            // board. No progress dialog is opened for this reload.
            param_star = String.valueOf(virePager.getCurrentItem() + 1);
            initEventData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rank_list;
    }

}
