/*
 * Shows one dubbing book: a worker thread loads its lessons, and the handler, created on the main
 * thread, turns message 1 into one card per lesson. initLessonView selects a lesson through
 * selectedLesson, which sets lessonId, isVideo and resultId, shows the cover and title, and starts
 * two more worker threads: one for the lesson's favourite state and one for its dubbing rank. The
 * bottom buttons, the favourite toggle, pull-to-refresh, load-more and returns from child screens
 * all read those selection fields. The rank list is paged 30 entries at a time, with currPage used
 * as the skip count.
 */
package com.mirerix.edu.ui.activities.meater;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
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
import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.dubbing.DubbingInfo;
import com.mirerix.edu.dataserver.result.dubbing.DubbingRankResult;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.tools.WxShareUtils;
import com.mirerix.edu.ui.activities.PicturePreviewActivity;
import com.mirerix.edu.ui.activities.VideoPreviewActivity;
import com.mirerix.edu.ui.adapter.DunbbingRankAdapter;
import com.mirerix.edu.ui.cell.DunbbingRankCell;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnLoadMoreListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnRefreshListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.SwipeToLoadLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Registered as both listeners of swipeLayout; refresh and load-more both request the rank for the
 * lesson in resultId.
 */
public class DubbookDetailActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    @ViewInject(R.id.jc_linear)
    private LinearLayout jc_linear;

    @ViewInject(R.id.dubook_img)
    private ImageView dubook_img;

    @ViewInject(R.id.nice_video_player)
    private ImageView mNiceVideoPlayer;

    @ViewInject(R.id.title)
    private TextView titleView;

    @ViewInject(R.id.img_view)
    private ImageView img_view;

    @ViewInject(R.id.other_btn)
    private LinearLayout other_btn;
    @ViewInject(R.id.btn_pre)
    private TextView previewBtn;

    @ViewInject(R.id.btn_tv)
    private TextView btn_tv;

    @ViewInject(R.id.start_btn)
    private LinearLayout start_btn;

    @ViewInject(R.id.pyrs)
    private TextView pyrs;

    @ViewInject(R.id.njph_linear)
    private LinearLayout njph_linear;

    private SwipeToLoadLayout swipeLayout;

    /**
     * Latest rank response; its totalCount fills the pyrs text.
     */
    DubbingRankResult dubbingRankResult;

    /**
     * Progress dialog reused by several flows; favirate and shareApp replace it, and handler
     * messages -1 and 1 and the collect response dismiss it.
     */
    private AlertDialog dlg = null;
    /**
     * Sent as SkipCount of the lesson query; it stays 0 here, so with MaxResultCount 1000 the
     * first 1000 lessons come back in one request.
     */
    private int page = 0;
    private Map<String, Object> mapx = new HashMap<>();
    /**
     * Replaced on the worker thread by the response's "items" array and read on the main thread by
     * initLessonView after message 1.
     */
    private List<Map<String, Object>> lessonlist = new ArrayList<>();

    /**
     * Both come from the intent extras "id" and "lessonId"; an empty lessonIdCurSelected makes
     * initLessonView select the first lesson.
     */
    private String BookId = "";
    private String lessonIdCurSelected = "";

    /**
     * Set by selectedLesson; while lessonId is empty, the dubbing and preview buttons only show an
     * error toast.
     */
    private Map<String, Object> lessonSimpleMapSelected = null;
    private String lessonId = "";

    /**
     * String form of the selected lesson's "isVideo" value; only the exact text "true" picks the
     * video screens, and any other value picks the picture-book screens.
     */
    private String isVideo = "";
    private boolean isPlay = false;
    /**
     * Rank entries collected across pages; rank clears it when called with flag true.
     */
    List<DubbingInfo> dubbingInfoList = new ArrayList<>();
    private DunbbingRankAdapter dunbbingRankAdapter;

    /**
     * Skip count for the rank request: 0 on refresh or a new selection, plus 30 per load-more, so
     * the third page is requested with SkipCount 60.
     */
    private int currPage = 0;

    /**
     * Both are sent empty in the lesson query built by loadLessonList.
     */
    private String Sorting = "";
    private String Keyword = "";
    private int userRangType = 0;

    /**
     * Releases the shared video player before opening the entry's detail screen with request code
     * 10, which onActivityResult checks.
     */
    private BaseListAdapter.OnItemClickListener<DubbingInfo, DunbbingRankCell> onItemClickListener = new BaseListAdapter.OnItemClickListener<DubbingInfo, DunbbingRankCell>() {
        @Override
        public void onClick(DubbingInfo dubbingInfo, int position, DunbbingRankCell cell) {
            NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
            interceptor.startActivityForResult(DubbookDetailActivity.this, DubbingInfoActivity.newIntent(DubbookDetailActivity.this, dubbingInfo.id), 10);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.video_books;
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Window flags are set after super.onCreate and before any view setup here.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            BookId = bundle.getString("id");
            lessonIdCurSelected = bundle.getString("lessonId");
        }
        // Shown before the lesson fetch starts; the handler dismisses it on message 1 or -1.
        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        // loadLessonList blocks on the network, so it runs here on its own thread and reports back
        // only through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //初始化lessonList列表
                loadLessonList();
            }
        }).start();

        // The favourite icon starts as sc2 (not favourited) until lessonDetail reports the real
        // state.
        other_btn.setVisibility(View.VISIBLE);
        img_view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        img_view.setImageResource(R.drawable.sc2);
        img_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favirate();
            }
        });

        // One listener serves all three views and tells them apart by identity.
        btn_tv.setOnClickListener(onBottomClickListener);
        start_btn.setOnClickListener(onBottomClickListener);
        previewBtn.setOnClickListener(onBottomClickListener);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadingMore(false);
        RecyclerView recyclerView = findViewById(R.id.swipe_target);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        dunbbingRankAdapter = new DunbbingRankAdapter(this);
        dunbbingRankAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView.setAdapter(dunbbingRankAdapter);
    }

    /**
     * 获取lessonList
     */
    public void loadLessonList() {
        // Values are appended as they stand; SkipCount is page (0) and MaxResultCount is 1000.
        String _url = "?Keyword=" + Keyword + "&BookId=" + BookId + "&Sorting=" + Sorting + "&SkipCount=" + page + "&MaxResultCount=" + 1000;
        // The parsed response map is returned directly to the calling thread.
        Map<String, Object> resultMap = clazz.getResultGet("https://api.dubbing-school.example/api/services/app/Lesson/GetAll" + _url, accessToken, this);
        // With no response or a non-"true" success flag, message -1 is sent.
        if (resultMap == null) {
            handler.obtainMessage(-1, "数据解析异常").sendToTarget();
            return;
        }
        // A Boolean true becomes "true"; a missing key becomes "null", which takes the error
        // branch.
        String str = String.valueOf(resultMap.get("success"));
        if ("true".equals(str)) {
            try {
                // Message 1 is sent only after lessonlist is replaced, so initLessonView reads the
                // new list.
                lessonlist = (List<Map<String, Object>>) ((Map<String, Object>) resultMap.get("result")).get("items");
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
            }
        } else {
            handler.obtainMessage(-1, "数据解析异常").sendToTarget();
        }
    }

    /**
     * flag true empties dubbingInfoList before the request. The request asks for up to 30 entries
     * starting at currPage and passes SortType and lessonId as strings.
     */
    public void rank(final String lessonId, boolean flag) {
        if (flag) {
            dubbingInfoList.clear();
        }
        ((GetRequest) EasyHttp.get("/api/services/app/Dubbing/GetDubbingRank")
                .headers("Authorization", "Bearer " + accessToken)
                .params("SortType", SortType + "")
                .params("LessonId", lessonId + "")
                .params("SkipCount", currPage + "")
                .params("MaxResultCount", "30")
        ).execute(new CallBackProxy<MyApiResult<DubbingRankResult>, DubbingRankResult>(new MyCallBack<DubbingRankResult>() {
            @Override
            public void onError(ApiException e, MyApiResult myApiResult) {
                Logger.getGlobal().info(e.getDisplayMessage());
            }

            @Override
            public void onSuccess(DubbingRankResult rankResult) {
                dubbingRankResult = rankResult;
                dubbingInfoList.addAll(rankResult.items);
                List<DubbingInfo> dubbingInfos = rankResult.items;
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
                if (swipeLayout.isLoadingMore()) {
                    swipeLayout.setLoadingMore(false);
                }
                if (null != dubbingInfos && !dubbingInfos.isEmpty()) {
                    // On the first page the adapter gets the collected list as a new list; on
                    // later pages the collected list is passed to addList.
                    if (currPage == 0) {
                        dunbbingRankAdapter.setList(dubbingInfoList);
                    } else {
                        dunbbingRankAdapter.addList(dubbingInfoList);
                    }
                    // Load-more stays on only when a full page came back: 30 entries keep it on,
                    // 17 turn it off.
                    swipeLayout.setLoadMoreEnabled(dubbingInfos.size() >= 30);
                } else {
                    swipeLayout.setLoadMoreEnabled(false);
                }
                // The completed-count text is posted to the UI thread.
                runOnUiThread(() -> {
                    pyrs.setText("已完成配音" + String.valueOf(dubbingRankResult.totalCount) + "个");
                });
            }
        }) {
        });
    }

    /**
     * 课程详情
     */
    public void lessonDetail(final String id) {
        // Runs on a worker thread started by selectedLesson and reads the lesson's favourite flag.
        // A null response or a non-"true" success value leaves isFavirated and the icon unchanged.
        String url = "?Id=" + id;
        Map<String, Object> resultMap = clazz.getResultGet("https://api.dubbing-school.example/api/services/app/Lesson/Get" + url, accessToken, this);
        if (resultMap == null) {
            return;
        }
        String str = String.valueOf(resultMap.get("success"));
        if ("true".equals(str)) {
            try {
                Map<String, Object> result = (Map<String, Object>) resultMap.get("result");
                final String isCollect = SystemTools.filterNull(result.get("isFavirated") + "");
                // True only for the exact text "true"; a missing value becomes "null" and gives
                // false.
                isFavirated = !TextUtils.isEmpty(isCollect) && "true".equals(isCollect);
                SystemTools.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("true".equals(isCollect)) {
                            img_view.setImageResource(R.drawable.sc1);
                        } else {
                            img_view.setImageResource(R.drawable.sc2);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Written by lessonDetail on a worker thread and by favirate's callback; favirate sends its
     * opposite to the server.
     */
    private boolean isFavirated;

    /**
     * 处理后台线程发来的消息
     */
    private Handler handler = new Handler() {
        // 重写消息处理函数
        @Override
        public void handleMessage(Message msg) {
            // Codes: -1 is an error with its text in obj, 1 means lessonlist is ready, 110 shows a
            // fixed toast, and 510 and 520 share to scene 1 and scene 0.
            switch (msg.what) {
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    String exception = SystemTools.filterNull("" + msg.obj);
                    // The text "error" opens the token dialog instead of a toast.
                    if ("error".equals(exception)) {
                        SystemDialog.showTokenDialog(DubbookDetailActivity.this);
                    } else {
                        SystemTools.Toast(DubbookDetailActivity.this, msg.obj + "");
                    }
                    break;
                case 1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    initLessonView();
                    break;
                case 110:
                    SystemTools.Toast(DubbookDetailActivity.this, "000000000000000");
                    break;
                case 510:
                    shareApp(1);
                    break;
                case 520:
                    shareApp(0);
                    break;
            }
        }
    };

    /**
     * 开始配音 / 预览 按钮点击
     */
    private View.OnClickListener onBottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both views start dubbing; video lessons need a numeric lessonId, otherwise
            // Long.parseLong throws NumberFormatException.
            if (v == btn_tv || v == start_btn) {
                if (lessonId != null && !"".equals(lessonId)) {
                    if ("true".equals(isVideo)) {
                        Bundle bundle = VideoDubbingDoActivity.newBundle(Long.parseLong(lessonId), "");
                        interceptor.startActivityForResult(DubbookDetailActivity.this, VideoDubbingDoActivity.class, bundle, 10);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", lessonId);
                        interceptor.startActivityForResult(DubbookDetailActivity.this, PictureDubbingActivity.class, bundle, 10);
                    }
                } else {
                    SystemTools.Toast(DubbookDetailActivity.this, "数据解析异常");
                }
            } else if (v == previewBtn) {
                if (lessonId != null && !"".equals(lessonId)) {
                    if ("true".equals(isVideo)) {
                        Intent it = new Intent(DubbookDetailActivity.this, VideoPreviewActivity.class);
                        it.putExtra("lessonId", lessonId);
                        startActivity(it);
                    } else {
                        Intent it = new Intent(DubbookDetailActivity.this, PicturePreviewActivity.class);
                        it.putExtra("lessonId", lessonId);
                        startActivity(it);
                    }
                } else {
                    SystemTools.Toast(DubbookDetailActivity.this, "数据解析异常");
                }
            }
        }
    };

    /**
     * 初始化下方视图
     */
    private void initLessonView() {
        // Old cards are removed first so a repeated call does not stack duplicates.
        if (jc_linear != null) {
            jc_linear.removeAllViews();
        }
        //如果为空，不做处理
        if (lessonlist == null || lessonlist.isEmpty()) {
            return;
        }

        //如果本次进来没有选中课程，默认选中列表的第一个
        if (lessonIdCurSelected == null || "".equals(lessonIdCurSelected)) {
            Map<String, Object> lessonSimpleMap = lessonlist.get(0);
            selectedLesson(lessonSimpleMap);
        }

        for (final Map<String, Object> lessonSimpleMap : lessonlist) {
            View youngLesson = getLayoutInflater().inflate(R.layout.video_text1_item, null);

            String lessonId = SystemTools.filterNull(lessonSimpleMap.get("id") + "");
            // Matching is by string equality of the "id" value.
            if (lessonIdCurSelected != null && !"".equals(lessonIdCurSelected) && lessonIdCurSelected.equals(lessonId)) {
                selectedLesson(lessonSimpleMap);
            }

            String isVideo = SystemTools.filterNull(lessonSimpleMap.get("isVideo") + "");
            String photoCoverUrl = SystemTools.filterNull(lessonSimpleMap.get("photoCoverUrl") + "");
            String title = SystemTools.filterNull(lessonSimpleMap.get("title") + "");
            String difficultyLevel = SystemTools.filterNull(lessonSimpleMap.get("difficultyLevel") + "");

            Utils.showImageBack(this, photoCoverUrl, 20, (LinearLayout) youngLesson.findViewById(R.id.bg));

            TextView typeTv = (TextView) youngLesson.findViewById(R.id.type);
            TextView titleTv = (TextView) youngLesson.findViewById(R.id.title);

            if ("true".equals(isVideo)) {
                typeTv.setText("视频配音");
            } else {
                typeTv.setText("绘本配音");
            }
            titleTv.setText(title);

            youngLesson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedLesson(lessonSimpleMap);
                }
            });

            // Fills five star slots: difficulty 3 gives three difficulty1 views and two
            // difficulty2 views; an empty or 0 value gives five difficulty2 views. A value above 5
            // gives only filled stars, because max is negative and that loop does not run.
            // Non-numeric text makes Integer.valueOf throw.
            int dif = 0;
            if (difficultyLevel != null && !"".equals(difficultyLevel)) {
                dif = Integer.valueOf(difficultyLevel);
            }
            LinearLayout difficultyLevelLl = (LinearLayout) youngLesson.findViewById(R.id.tp_linear);
            if (dif > 0) {
                for (int i = 0; i < dif; i++) {
                    View star = getLayoutInflater().inflate(R.layout.difficulty1, null);
                    difficultyLevelLl.addView(star);
                }
                int max = 5 - dif;
                for (int i = 0; i < max; i++) {
                    View star2 = getLayoutInflater().inflate(R.layout.difficulty2, null);
                    difficultyLevelLl.addView(star2);
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    View star2 = getLayoutInflater().inflate(R.layout.difficulty2, null);
                    difficultyLevelLl.addView(star2);
                }
            }
            jc_linear.addView(youngLesson);
        }

    }

    private String resultId = "";

    /**
     * 设置选中课程
     */
    private void selectedLesson(Map<String, Object> lessonSimpleMapi) {
        // resultId is the id that refresh, load-more and onActivityResult use to reload ranks.
        resultId = lessonSimpleMapi.get("id") + "";
        lessonSimpleMapSelected = lessonSimpleMapi;
        // Fetches the favourite state in the background; the icon update is posted back to the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                lessonDetail(resultId);
            }
        }).start();

        // An empty map stops here, before lessonId, isVideo and the rank reload change.
        if (lessonSimpleMapSelected.isEmpty()) {
            return;
        }
        lessonId = SystemTools.filterNull(lessonSimpleMapSelected.get("id") + "");
        isVideo = SystemTools.filterNull(lessonSimpleMapSelected.get("isVideo") + "");
        String title = SystemTools.filterNull(lessonSimpleMapi.get("title") + "");
        titleView.setText(title);

        // A lesson without photoCoverUrl gets an empty cover URL.
        String photoCoverUrl = lessonSimpleMapSelected.get("photoCoverUrl") == null ? "" : lessonSimpleMapSelected.get("photoCoverUrl").toString();
        List<String> videoUrls = (List<String>) lessonSimpleMapSelected.get("videoUrls");

        if ("true".equals(isVideo)) {
            videoPay(photoCoverUrl, videoUrls);
            previewBtn.setText("播放视频");
            btn_tv.setText("开始配音");
        } else {
            duBook(photoCoverUrl);
            previewBtn.setText("预览");
            btn_tv.setText("开始配音");
        }
        // Resetting currPage before the rank request makes the new lesson start at its first page,
        // so the adapter's list is replaced rather than extended.
        currPage = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                rank(lessonId, true);
            }
        }).start();
    }

    /**
     * 绘本朗读处理
     */
    private void duBook(String photoCoverUrl) {
        // Shows the picture cover and hides the video cover view; an empty URL leaves the image
        // view's previous picture.
        mNiceVideoPlayer.setVisibility(View.GONE);
        dubook_img.setVisibility(View.VISIBLE);
        if (photoCoverUrl != null && !photoCoverUrl.isEmpty()) {
            Utils.showImages(this, photoCoverUrl, dubook_img);
        }
    }

    /**
     * Shows the lesson cover in the video cover view and hides the picture view.
     */
    private void videoPay(String photoCoverUrl, final List<String> videoUrls) {
        mNiceVideoPlayer.setVisibility(View.VISIBLE);
        dubook_img.setVisibility(View.GONE);

        Utils.showImages(this, photoCoverUrl, mNiceVideoPlayer);
    }

    /**
     * Dispatches by view id: back_pre closes the screen, and iv_play opens the same preview
     * screens as previewBtn.
     */
    public void clickBtn(View v) {
        switch (v.getId()) {
            case R.id.back_pre:
                finish();
                break;
            case R.id.iv_play:
                isPlay = !isPlay;
                if (lessonId != null && !"".equals(lessonId)) {
                    if ("true".equals(isVideo)) {
                        Intent it = new Intent(DubbookDetailActivity.this, VideoPreviewActivity.class);
                        it.putExtra("lessonId", lessonId);
                        startActivity(it);
                    } else {
                        Intent it = new Intent(DubbookDetailActivity.this, PicturePreviewActivity.class);
                        it.putExtra("lessonId", lessonId);
                        startActivity(it);
                    }
                } else {
                    SystemTools.Toast(DubbookDetailActivity.this, "数据解析异常");
                }
                break;
        }
    }

    /**
     * 收藏
     */
    public void favirate() {
        // The request asks for the opposite state. The flag and icon follow it only when the
        // server reports success.
        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        // Asks the server for the opposite of the current flag, for the lesson in lessonId.
        MyApplication.apiClient.collect(!isFavirated, lessonId, new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult apiResult) {
                // The dialog is dismissed before the result is checked, so a failed call also
                // closes it.
                if (dlg != null) {
                    dlg.dismiss();
                }
                if (!apiResult.isOk()) return;
                isFavirated = !isFavirated;
                if (isFavirated) {
                    img_view.setImageResource(R.drawable.sc1);
                } else {
                    img_view.setImageResource(R.drawable.sc2);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 together with result code 10 reloads the rank for resultId, after
        // clearing the collected entries.
        if (requestCode == 10 && resultCode == 10) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    rank(resultId, true);
                }
            }).start();
        }
    }

    /**
     * Scene 1 comes from message 510 and scene 0 from 520; the new dialog is handed to
     * WxShareUtils.
     */
    private void shareApp(int Scene) {
        dlg = SystemDialog.initDownloadProcessBar(this, "正在分享...");
        WxShareUtils.shareAppWeb(this, Scene, dlg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared video player when the screen goes away.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onLoadMore() {
        // Moves the skip count one page ahead, e.g. from 0 to 30, before requesting the rank.
        currPage += 30;
        rank(resultId, true);
    }

    @Override
    public void onRefresh() {
        // With the skip count back at 0, onSuccess replaces the adapter's list instead of
        // appending.
        currPage = 0;
        rank(resultId, true);
    }

    /**
     * Sent as the SortType request parameter; it is 0 and this class never changes it.
     */
    private int SortType = 0;
}
