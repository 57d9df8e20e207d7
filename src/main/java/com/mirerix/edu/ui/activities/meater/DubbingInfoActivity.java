/*
 * Displays one dubbing. It loads the dubbing record by id, then the lesson it belongs to, then a
 * page of comments, and shows either a video player or an image pager with audio for each page.
 * Control runs from onCreate to loadDubbingInfo, whose success starts both loadLessonDetail and
 * comment. Only when the lesson arrives does loadDataSuccess fill the header and hand off to
 * initView, which picks videoData or pictureData from lessonDetail.isVideo. When a swipe settles,
 * the page is sent as a PicturePageChanged event on the app bus, and bindEvent turns it back into
 * onPlay for that index. The fields dubbingInfo, lessonDetail and the progress dialog dlg are
 * written by network callbacks and read by the click, like, comment and share handlers.
 */
package com.mirerix.edu.ui.activities.meater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.mirerix.edu.API.ApiClient;
import com.mirerix.edu.API.ApiResult;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.VideoPlayerController;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.dubbing.DubbingInfo;
import com.mirerix.edu.dataserver.result.lesson.LessonDetailResult;
import com.mirerix.edu.model.Comment;
import com.mirerix.edu.model.bus_evnets.PicturePageChanged;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.tools.WxShareUtils;
import com.mirerix.edu.ui.adapter.CommentListAdapter;
import com.mirerix.edu.ui.adapter.ViewAdapter;
import com.mirerix.edu.ui.cell.CommentItem;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.live.voiceplay.SimpleAudioPlayController;
import com.xiao.nicevideoplayer.Clarity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class DubbingInfoActivity extends BaseActivity {

    private Map<String,Object> map = new HashMap<>();
    private List<Map<String,Object>> commentlist = new ArrayList<>();
    @ViewInject(R.id.nice_video_player)
    private NiceVideoPlayer mNiceVideoPlayer;//视频播放器
    /**
     * Dubbing id taken from the launching intent; it stays 0 when the extra is absent, and the
     * save button opens a dubbing screen only when it is positive.
     */
    private long id = 0;
    /**
     * Starts true so the pager moves on when a page's audio ends; every manual play, pause and
     * page button sets it false, and nothing sets it back to true.
     */
    private boolean autoPlay = true;
    @ViewInject(R.id.head_img)
    private ImageView head_img;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.pl_num)
    private TextView pl_num;
    @ViewInject(R.id.comment_linear)
    private RecyclerView comment_linear;
    @ViewInject(R.id.correct_linear)
    private LinearLayout correct_linear;
    @ViewInject(R.id.dz_num)
    private TextView dz_num;
    @ViewInject(R.id.dz_img)
    private ImageView dz_img;
    private CommentListAdapter commentListAdapter;
    /**
     * A like on a comment goes through toLike with type 0; the comment's id string must parse as a
     * long, or parseLong throws NumberFormatException.
     */
    private CommentItem.OnCommentItemClickListener onCommentItemClickListener = new CommentItem.OnCommentItemClickListener() {
        @Override
        public void onLike(Comment item) {
            //点赞
            toLike(0,Long.parseLong(item.getId()),item.isMyLiked());
        }
    };

    /**
     * Set by the success callback of loadDubbingInfo; loadDataSuccess and initView return early
     * until both this and lessonDetail are set.
     */
    private DubbingInfo dubbingInfo;
    private LessonDetailResult lessonDetail;
    /**
     * Both are passed unchanged to getCommentList with a page size of 30; nothing in this class
     * changes them, so only that first request is made.
     */
    private int page = 0;
    private String Sorting = "";
    @ViewInject(R.id.video_show)
    private RelativeLayout video_show;
    @ViewInject(R.id.picture_show)
    private LinearLayout picture_show;
    @ViewInject(R.id.sr_show)
    private LinearLayout sr_show;
    @ViewInject(R.id.py_show)
    private LinearLayout py_show;
    @ViewInject(R.id.com_edit)
    private EditText com_edit;
    @ViewInject(R.id.editText)
    private EditText editText;
    @ViewInject(R.id.slay)
    private RelativeLayout slay;
    @ViewInject(R.id.iv_play)
    private ImageView ivPlay;
    private VideoPlayerController.OnVideoStatusChangeListener onVideoStatusChangeListener = new VideoPlayerController.OnVideoStatusChangeListener() {

        @Override
        public void onPlaying() {

        }
        @Override
        public void onStop() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onPlayError() {

        }

        @Override
        public void onLoading() {

        }

        // Volume is 50 when videoAudioList is null or empty and 0 when it holds entries, so the
        // video's own track is muted whenever separate audio exists.
        @Override
        public void onReady() {
            //控制背景音乐声音
            if(videoAudioList==null||videoAudioList.isEmpty()) {
                mNiceVideoPlayer.setVolume(50);
            }else {
                mNiceVideoPlayer.setVolume(0);
            }
        }
    };
    @ViewInject(R.id.viewPage)
    private ViewPager viewPage;
    private ViewAdapter vPage;
    @ViewInject(R.id.pay_btn)
    private ImageView pay_btn;
    @ViewInject(R.id.title)
    private TextView title;

    private List<View> viewList = new ArrayList<>();

    /**
     * Message sink created with the activity, so it runs on the main thread. 520 and 510 call
     * shareApp with types 0 and 1, 11 only closes the dialog, and -1 carries an error text in obj.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 520:
                    //朋友圈
                    shareApp(0);
                    break;
                case 510:
                    //微信好友
                    shareApp(1);
                    break;
                case 11:
                    if(dlg!=null) {
                        dlg.dismiss();
                    }
                    break;
                case -1:
                    //数据请求失败
                    if(dlg!=null) {
                        dlg.dismiss();
                    }

                    // The exact text error, after filterNull, opens the token dialog; any other
                    // text is shown as a toast.
                    if ("error".equals(SystemTools.filterNull(""+msg.obj))) {
                        SystemDialog.showTokenDialog(DubbingInfoActivity.this);
                    } else {
                        //添加 Toast通知提升
                        SystemTools.Toast(DubbingInfoActivity.this, msg.obj + "");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both this and dubbingCommentId are copied into every comment that submit builds; this class
     * never changes them, so comments go out with their initial values.
     */
    private String audioCommentUrl = "";
    private int dubbingCommentId = 0;
    private List<String> videoAudioList;
    private  List<String> resList = new ArrayList<>();
    /**
     * Created in pictureData. onStart registers it again on the shared audio controller and onStop
     * clears it, so end-of-track events reach this screen only while it is started.
     */
    private SimpleAudioPlayController.onAudioPlayCompleteListener audioCompleteListener;

    /**
     * The comment list and its adapter are set up before the load starts, because the load's
     * comment callback calls setList on commentListAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.id = getDubbingId();
        comment_linear.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        comment_linear.setLayoutManager(manager);
        commentListAdapter = new CommentListAdapter(this);
        commentListAdapter.setOnCommentItemClickListener(onCommentItemClickListener);
        comment_linear.setAdapter(commentListAdapter);
        loadDubbingInfo();
        bindEvent();
    }

    /**
     * 跳转
     */
    public static Intent newIntent(Activity activity, long dubbingId) {
        // Stores the id with putSerializable, which boxes the long; getDubbingId reads it back
        // with getLong under the same dubbingId key.
        Intent intent = new Intent(activity, DubbingInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("dubbingId", dubbingId);
        intent.putExtras(bundle);
        return intent;
    }

    private long getDubbingId() {
        // getExtras returns null when the activity was started without extras, so the caller must
        // launch it through newIntent or supply an extras bundle.
        return getIntent().getExtras().getLong("dubbingId", 0);
    }

    //EasyHttp加载配音详情
    public void loadDubbingInfo(){
        // The dialog is kept in dlg so whichever callback finishes later can close it: both error
        // paths, the lesson success and the comment response all try.
        dlg = SystemDialog.initDownloadProcessBar(this,"正在加载...");

        EasyHttp.get("/api/services/app/Dubbing/Get")
                .headers("Authorization", "Bearer " + accessToken)
                .params("dubbingId", id + "")
                .execute(new CallBackProxy<MyApiResult<DubbingInfo>,DubbingInfo >(new MyCallBack<DubbingInfo>() {
                    @Override
                    public void onError(ApiException e,MyApiResult myApiResult) {
                        Logger.getGlobal().info(e.getDisplayMessage());
                        // The error goes through handler with what -1, so the toast or token
                        // dialog is shown on the main thread.
                        handler.obtainMessage(-1, e.getDisplayMessage()).sendToTarget();
                        if(dlg!=null){
                            dlg.dismiss();
                            dlg = null;
                        }
                    }

                    @Override
                    public void onSuccess(DubbingInfo dubbingInfo) {
                        // Stored before the two follow-up requests start, because both
                        // loadDataSuccess and the comment request read this field.
                        DubbingInfoActivity.this.dubbingInfo = dubbingInfo;
                        // The lesson and comment requests run at the same time, so the comment
                        // response can arrive before or after the lesson.
                        loadLessonDetail(dubbingInfo.lessonId);
                        comment();
                    }
                }) {
                });
    }

    public void loadLessonDetail(long lessonId){
        EasyHttp.get("/api/services/app/Lesson/Get")
                .headers("Authorization", "Bearer " + accessToken)
                .params("Id", lessonId + "")
                .execute(new CallBackProxy<MyApiResult<LessonDetailResult>, LessonDetailResult>(new MyCallBack<LessonDetailResult>() {
                    @Override
                    public void onError(ApiException e,MyApiResult myApiResult) {
                        Logger.getGlobal().info(e.getDisplayMessage());
                        handler.obtainMessage(-1, e.getDisplayMessage()).sendToTarget();
                        if(dlg!=null){
                            dlg.dismiss();
                            dlg = null;
                        }
                    }

                    @Override
                    public void onSuccess(LessonDetailResult lessonDetail) {
                        DubbingInfoActivity.this.lessonDetail = lessonDetail;
                        // parse is called on the lesson before it is handed to the UI code below.
                        DubbingInfoActivity.this.lessonDetail.parse();
                        // Rendering is posted with runOnUiThread because it changes views and
                        // window flags.
                        runOnUiThread(() -> {
                            loadDataSuccess();
                        });
                        if(dlg!=null){
                            dlg.dismiss();
                            dlg = null;
                        }
                    }
                }) {
                });
    }

    //加载数据成功
    public void loadDataSuccess(){
        // Returns without action if either record is missing, since the header and the choice
        // between video and picture mode need both.
        if(dubbingInfo==null||lessonDetail==null){
            return;
        }
        // Video lessons set the hardware acceleration and fullscreen window flags and show the
        // video container; picture lessons keep the normal window and set the title text.
        if(lessonDetail.isVideo) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            video_show.setVisibility(View.VISIBLE);
            picture_show.setVisibility(View.GONE);
        }else {
            video_show.setVisibility(View.GONE);
            picture_show.setVisibility(View.VISIBLE);
            title.setText("配音详情");
        }
        // Fills the author name, round avatar and like state; the icon and color for each state
        // must match the ones toLike sets after a like or unlike.
        name.setText(dubbingInfo.user.surname);
        Utils.showHeadImageRans(this,dubbingInfo.user.avatarUrl,100,head_img);
        if (dubbingInfo.isMyLiked){
            dz_img.setImageResource(R.mipmap.dz2);
            dz_num.setTextColor(getResources().getColor(R.color.color_mic));
        }else {
            dz_img.setImageResource(R.drawable.dz1);
            dz_num.setTextColor(getResources().getColor(R.color.grayst));
        }
        dz_num.setText(String.valueOf(dubbingInfo.likeCount));
        initView();
    }

    /**
     * The progress dialog belongs to this activity instance.
     */
    private AlertDialog dlg = null;//进度条控件
    //获取评论列表
    private View NoView;
    /**
     * Requests the comment page for this dubbing. A non-empty page replaces the adapter's list and
     * shows the total in the header. An empty or missing page hides the list and adds a no-data
     * view kept in NoView, so submit can remove it later. A failed result shows nothing.
     */
    public void comment(){

        // dubbingInfo must already be set; this is called only from the dubbing success callback.
        MyApplication.apiClient.getCommentList(String.valueOf(dubbingInfo.id),Sorting, page, 30,new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult result) {
                if(dlg!=null){
                    dlg.dismiss();
                }

                if(result.isOk()){
                    ApiResult.CommentResultPager pager = (ApiResult.CommentResultPager) result.getResult();
                    if(pager!=null&&pager.getItems()!=null&&!pager.getItems().isEmpty()){
                        correct_linear.setVisibility(View.VISIBLE);
                        commentListAdapter.setList(pager.getItems());
                        commentListAdapter.notifyDataSetChanged();
                        pl_num.setText("评论("+pager.getTotal()+")");
                    }else {
                        comment_linear.setVisibility(View.GONE);
                        correct_linear.setVisibility(View.VISIBLE);
                        NoView = LayoutInflater.from(DubbingInfoActivity.this).inflate(R.layout.no_data_items, null);
                        correct_linear.addView(NoView);
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //2.初始化视频
    public void initView() {
        // Returns early unless both records are present; isVideo then chooses between the player
        // and the picture pager.
        if(dubbingInfo==null||lessonDetail==null){
            return;
        }
        if(lessonDetail.isVideo) {
            videoData();
        }else {//图片
            pictureData();
        }

    }

    //视频播放加结构代码
    private void videoData() {
        // With no dubbing URL the player is left unconfigured; otherwise only the first URL is
        // used.
        if(dubbingInfo.dubbingUrls==null||dubbingInfo.dubbingUrls.isEmpty()){
            return;
        }
        mNiceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK); // or NiceVideoPlayer.TYPE_NATIVE
        VideoPlayerController controller = new VideoPlayerController(this);
        controller.setOnVideoStatusChangeListener(onVideoStatusChangeListener);
        controller.setTitle("");
        controller.setLenght(117000L);
        // Index 0 selects the first clarity entry that getClarites builds.
        controller.setClarity(getClarites(dubbingInfo.dubbingUrls.get(0)),0);
        Glide.with(this).load(R.drawable.tp).into(controller.imageView());
        mNiceVideoPlayer.setController(controller);
        mNiceVideoPlayer.start();
    }
    /**
     * Builds four clarity entries for the player's switcher, all pointing at the same URL, so
     * choosing any of them plays the same stream.
     */
    public List<Clarity> getClarites(String url) {
        List<Clarity> clarities = new ArrayList<>();
        clarities.add(new Clarity("标清", "270P", url));
        clarities.add(new Clarity("高清", "480P", url));
        clarities.add(new Clarity("超清", "720P", url));
        clarities.add(new Clarity("蓝光", "1080P", url));
        return clarities;
    }


    //图片播放加结构代码
    private void pictureData() {
        // Builds one pager page per lesson photo URL, each showing the lesson title and its photo;
        // with no photos the pager has no pages.
        List<String> rightImageUrls = lessonDetail.photoUrls;
        String photoTitle = SystemTools.filterNull(lessonDetail.title);
        List<String> list = new ArrayList<>();
        if(rightImageUrls!=null&&!rightImageUrls.isEmpty()){
            list.addAll(rightImageUrls);
        }

        for(String v : list){
            View item = getLayoutInflater().inflate(R.layout.correct_page_view,null);

            TextView title_page = item.findViewById(R.id.hb_fy);

            TextView tv = item.findViewById(R.id.hb_title);
            tv.setText(photoTitle);

            ImageView img = item.findViewById(R.id.hb_img);
            Utils.showImageRans(this,v,20,img);
            viewList.add(item);

        }
        vPage = new ViewAdapter(viewList);
        viewPage.setAdapter(vPage);
        // When a page settles, MyOnPageChangeListener reports it to the bus, and bindEvent then
        // plays the audio for that page.
        viewPage.addOnPageChangeListener(new MyOnPageChangeListener());//设置viewpage滑动的监听事件
        // Page i plays dubbingUrls[i]. The first page's audio starts at once when any URL exists,
        // and onPlay ignores pages past the end of the URL list.
        if(dubbingInfo.dubbingUrls!=null&&!dubbingInfo.dubbingUrls.isEmpty()){
            onPlay(0);//自动播放音频
        }

        // When a track ends, the play icon resets. If autoPlay is still true the pager moves one
        // page on, which triggers onPlay for the new page through the bus. Example: with 3 pages,
        // a track ending on page 1 moves to page 2, but one ending on page 2 stays, since 3 is not
        // below 3.
        audioCompleteListener = new SimpleAudioPlayController.onAudioPlayCompleteListener() {
            @Override
            public void onPlayEnd() {
                ivPlay.setImageResource( R.drawable.hb_play);
                if(autoPlay) {
                    //自动继续播放

                    if((viewPage.getCurrentItem() + 1) < vPage.getCount()) {
                        viewPage.setCurrentItem(viewPage.getCurrentItem() + 1);
                    }
                }
            }

            @Override
            public void onProgress(long currentPosition) {
            }

            @Override
            public void onPre(long preTime) {
            }
        };
        // Registered here once the pager exists; onStart and onStop then attach and detach this
        // same listener.
        SimpleAudioPlayController.getInstance().setOnAudioPlayCompleteListener(audioCompleteListener);
    }

    //微信分享
    private void shareApp(int WeChat_type) {
        // Shows a sharing dialog and passes it to shareDubbingWeb with the lesson cover, share URL
        // and share text; lessonDetail and dubbingInfo must already be loaded.
        dlg = SystemDialog.initDownloadProcessBar(DubbingInfoActivity.this,"正在分享...");
        WxShareUtils.shareDubbingWeb(DubbingInfoActivity.this, lessonDetail.photoCoverUrl,
                dubbingInfo.shareUrl,
                dubbingInfo.shareText,
                WeChat_type,
                dlg);
    }

    //btn  监听
    public void clickBtn(View view){
        // Dispatches on the clicked view's id; ids not listed here do nothing.
        switch (view.getId()){
            case R.id.back_pre://返回按钮
                finish();
                break;
            case R.id.pl_tv://评论
                // Swaps the action bar for the input bar and gives the field focus before asking
                // for the keyboard, since showSoftInput acts on a focused view.
                sr_show.setVisibility(View.VISIBLE);
                py_show.setVisibility(View.GONE);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                break;
            case R.id.fs_btn://发送评论
                // The text is read before the field is cleared below; empty input only shows a
                // toast and keeps the input bar open.
                final String resultStr = SystemTools.filterNull(""+editText.getText());
                if(resultStr==null||"".equals(resultStr)) {
                    SystemTools.Toast(this, "请输入要发送的内容");
                }else{
                    InputMethodManager imm1 = (InputMethodManager)editText.getContext().getSystemService(editText.getContext().INPUT_METHOD_SERVICE);
                    imm1.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    sr_show.setVisibility(View.GONE);
                    py_show.setVisibility(View.VISIBLE);
                    editText.setText("");
                    // submit is started on a new thread after the keyboard is hidden, the input
                    // bar is swapped back and the field is cleared.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            submit(resultStr);
                        }
                    }).start();
                }
                break;
            case R.id.iv_play://暂停和播放
                // A manual play or pause turns off autoPlay, so the pager stops moving on by
                // itself; play requests the current page's URL through onPlay.
                autoPlay = false;
                if(SimpleAudioPlayController.getInstance().isPlaying()) {
                    pausePlaying();
                }else {
                    onPlay(viewPage.getCurrentItem());
                }
                break;
            // Same play and pause toggle as iv_play, with the same effect on autoPlay.
            case R.id.pay_btn://暂停和播放
                autoPlay = false;
                if(SimpleAudioPlayController.getInstance().isPlaying()) {
                    pausePlaying();
                }else {
                    onPlay(viewPage.getCurrentItem());
                }
                break;
            case R.id.syy_btn://上一页
                // Moves back one page only when the current page is above 0; a manual page move
                // also turns off autoPlay.
                int cuttent = viewPage.getCurrentItem();
                if (cuttent > 0) {
                    viewPage.setCurrentItem(cuttent - 1);
                }
                autoPlay = false;
                break;
            case R.id.xyy_btn://下一页
                int current_b = viewPage.getCurrentItem();
                if (current_b < vPage.getCount()) {
                    viewPage.setCurrentItem(current_b + 1);
                }

                autoPlay = false;
                break;
            case R.id.save_btn://配音按钮
                // The video player is released first. The dubbing screen opens only when the id is
                // positive and both records are loaded, and both targets use request code 10.
                NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                if(id>0&&dubbingInfo!=null&&lessonDetail!=null) {
                    Bundle bundle ;
                    if(lessonDetail.isVideo){
                        bundle = VideoDubbingDoActivity.newBundle(dubbingInfo.lessonId,"");
                        interceptor.startActivityForResult(this, VideoDubbingDoActivity.class, bundle, 10);
                    }else{
                        //配音
                        bundle = new Bundle();
                        // Picture lessons pass the lesson id as a string under the key id.
                        bundle.putString("id",dubbingInfo.lessonId+"");
                        interceptor.startActivityForResult(this, PictureDubbingActivity.class, bundle, 10);
                    }
                }else{
                    SystemTools.Toast(this,"数据解析异常");
                }
                break;
            case R.id.fx_btn:
                // The handler is given to the share dialog, and its cases 520 and 510 start the
                // matching share type.
                SystemDialog.showWXShareDialog(this,handler);
                break;
            case R.id.dz_btn:
                // Sends the opposite of the dubbing's loaded like state for the dubbing itself.
                toLike(1,dubbingInfo.id,!dubbingInfo.isMyLiked);
                break;
        }
    }

    /**
     * Builds the JSON body by string concatenation: type 0 targets a comment through
     * dubbingCommentId, and any other type targets the dubbing through dubbingId. Example: type 1,
     * id 42 and true give {"dubbingId": 42,"isLike": true}.
     */
    private void toLike(int type,long targetId,boolean likeOrUnlike){

        String params;
        if(type == 0){
            params = "{\"dubbingCommentId\": "+targetId+",\"isLike\": "+likeOrUnlike+"}";
        }else {
            params = "{\"dubbingId\": "+targetId+",\"isLike\": "+likeOrUnlike+"}";
        }

        MyApplication.apiClient.like(type,params,new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult result) {
                if(result.isOk()){
                    // Only dubbing likes update the header; comment likes change no view here. On
                    // success the count moves by one, and an unlike never takes it below 0, so 0
                    // unliked stays 0.
                    if(type!=0){
                        if(likeOrUnlike){
                            dz_img.setImageResource(R.mipmap.dz2);
                            dz_num.setTextColor(getResources().getColor(R.color.color_mic));
                            dubbingInfo.likeCount += 1;
                            dz_num.setText(String.valueOf(dubbingInfo.likeCount));
                        }else {
                            dz_img.setImageResource(R.drawable.dz1);
                            dz_num.setTextColor(getResources().getColor(R.color.grayst));
                            dubbingInfo.likeCount -= 1;
                            if(dubbingInfo.likeCount<0) {
                                dubbingInfo.likeCount = 0;
                            }
                            dz_num.setText(String.valueOf(dubbingInfo.likeCount));
                        }
                    }
                }else {
                    SystemTools.Toast(DubbingInfoActivity.this,result.getError()+"");
                }
            }
        });
    }

    /**
     * Builds a Comment from the dubbing id, the reply id, the audio URL field, the current time
     * and the text. On success the created comment is appended to the adapter and the list is
     * shown again. dubbingInfo must already be loaded.
     */
    private void submit(String content) {
        String fy_time = SystemTools.getCurrentTime();
        Comment comment = new Comment();
        comment.setDubbingId(String.valueOf(dubbingInfo.id));
        comment.setDubbingCommentId(dubbingCommentId+"");
        comment.setCreateTime(fy_time);
        comment.setContent(content);
        comment.setAudioCommentUrl(audioCommentUrl);
        MyApplication.apiClient.createComment(comment,new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult result) {
                if(result.isOk()){
                    Comment entity = (Comment) result.getResult();
                    if(entity!=null){
                        List<Comment> list = new ArrayList<>();
                        list.add(entity);
                        comment_linear.setVisibility(View.VISIBLE);
                        try{
                            // The placeholder is removed only when correct_linear has children,
                            // and any exception from the removal is swallowed, so the new comment
                            // is still added.
                            if(correct_linear.getChildCount()>0){
                                correct_linear.removeView(NoView);
                            }
                        }catch (Exception e){}

                        commentListAdapter.addList(list);
                    }
                }else {
                    SystemTools.Toast(DubbingInfoActivity.this,result.getError());
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onStart() {
        // Registers the audio end listener again after onStop cleared it; before pictureData has
        // run the field is null and nothing is set.
        super.onStart();
        if(audioCompleteListener!=null) {
            SimpleAudioPlayController.getInstance().setOnAudioPlayCompleteListener(audioCompleteListener);
        }
    }

    @Override
    protected void onStop() {
        // Stopping releases the video player and detaches the audio listener, so a track that ends
        // while the screen is hidden does not move the pager.
        super.onStop();
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        SimpleAudioPlayController.getInstance().setOnAudioPlayCompleteListener(null);
    }

    @Override
    public void onBackPressed() {
        //4.返回键处理
        if (NiceVideoPlayerManager.instance().onBackPressd()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player, closes any dialog still showing and shuts down the shared audio
        // controller through stopPlaying.
        super.onDestroy();
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        if(dlg!=null&&dlg.isShowing()){
            dlg.dismiss();
        }
        stopPlaying();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dubbook_info;
    }

    /***************************声音对象*********************************/
    private static Handler mHandler = new Handler();
    private static Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            updateSeekBar();
        }
    };

    /**
     * Listens on the app bus for PicturePageChanged events keyed with this class's simple name and
     * plays the audio at the carried index. throttleLast passes on only the latest event in each
     * 200 ms window, so quick page changes play only the final page. The subscription is held by
     * the base class's composite disposable.
     */
    private void bindEvent() {
        getCompositeDisposable().add(MyApplication.getInstance().bus().toObservable()
                .throttleLast(200, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                    if(o instanceof PicturePageChanged) {
                        PicturePageChanged changed = (PicturePageChanged) o;
                        if(changed.key.equals(DubbingInfoActivity.class.getSimpleName())) {
                            onPlay((int)changed.idx);
                        }
                    }
                }));
    }

    /**
     * Plays the URL at idx only when that index exists; for example, with 2 URLs, idx 2 does
     * nothing and the icon is left as it was.
     */
    private void onPlay(int idx) {
        if(dubbingInfo.dubbingUrls!=null&&dubbingInfo.dubbingUrls.size()>idx){
            ivPlay.setImageResource( R.drawable.ks_now);
            SimpleAudioPlayController.getInstance().playNetUrl(dubbingInfo.dubbingUrls.get(idx));
        }
    }
    private void pausePlaying() {
        ivPlay.setImageResource( R.drawable.hb_play);
        SimpleAudioPlayController.getInstance().onPause();
    }

    /**
     * Calls onDestory on the shared controller and clears the keep-screen-on flag; any exception
     * is swallowed so onDestroy can finish.
     */
    private void stopPlaying() {
        try {
            SimpleAudioPlayController.getInstance().onDestory();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){}
    }


    /**
     * Reports the current page only when scrolling comes to rest, so a swipe sends one event with
     * the final index rather than one for each page passed.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            if(state == ViewPager.SCROLL_STATE_IDLE){
                int idx_batch_sum = viewPage.getCurrentItem();
                MyApplication.getInstance().bus().send(new PicturePageChanged(DubbingInfoActivity.class.getSimpleName(),idx_batch_sum));
            }
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
        }
        @Override
        public void onPageSelected(int position) {
        }}

    private static void updateSeekBar() {
        mHandler.postDelayed(mRunnable,1000);
    }

}
