/*
 * Shows one homework answer as a list of text, image, audio and video messages, lets the user add
 * and delete their own messages, and, when viewing an answer with usage 2, lets them set a flower
 * score of up to five stars. The launch extra usage picks the start: 0 loads or creates the set
 * whose id was passed in, 1 fetches the caller's own homework deal by homework id, and 2 fetches a
 * deal by its id. A fetched deal then loads (or creates) the reply set, and through the homework
 * it loads a second set whose messages sit at the front of the shared simpleMessageBeanList. New
 * media is picked or recorded, uploaded on an io thread, and its returned url is posted as a new
 * message. Each successful post rebuilds the list from the top set plus a fresh fetch of the reply
 * set. Tapping an audio or video row plays it, and playItemPosition tells the adapter which row's
 * icon to switch.
 */
package com.mirerix.edu.ui.activities.simplemessageset;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mirerix.edu.API.http.HttpClazz;
import com.mirerix.edu.API.json.JsonTool;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.dataserver.request.homework.SetHomeworkFlowerCountInput;
import com.mirerix.edu.dataserver.request.simplemessage.CreateSimpleMessageSetInput;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.NullResult;
import com.mirerix.edu.dataserver.result.homework.HomeworkBean;
import com.mirerix.edu.dataserver.result.homework.HomeworkDeallResult;
import com.mirerix.edu.dataserver.result.simplemessage.SimpleMessageBean;
import com.mirerix.edu.dataserver.result.simplemessage.SimpleMessageSet;
import com.mirerix.edu.tools.MediaCacheUtil;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.recyclerview.CommonAdapterRecyclerView;
import com.mirerix.edu.ui.adapter.recyclerview.ItemViewDelegate;
import com.mirerix.edu.ui.adapter.recyclerview.ViewHolder;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.live.voiceplay.SimpleAudioPlayController;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.RecycleViewDivider;
import com.luck.picture.lib.entity.LocalMedia;
import com.xiao.nicevideoplayer.Clarity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleMessageSetActivity extends BaseActivity {

    /**
     * Adapter over simpleMessageBeanList; simpleMessageType 0 to 3 picks one of four row layouts.
     */
    CommonAdapterRecyclerView<SimpleMessageBean> adapter;
    RecyclerView recyclerView;

    /**
     * Set id passed by the caller; only read when usage is 0, where it becomes msgSetId.
     */
    long createOrUpdateHomeworkMsgSetId;
    long homeworkDealId;
    long homeworkId;
    /**
     * Number of lit stars, 0 to 5; taken from the loaded deal or set by setFlower, and drawn by
     * flushFlowerCount.
     */
    int flowerCount=0;
    int usage=0; //0 编辑消息集 1 我的作业答复 2 查看作业答复

    /**
     * Reply set last fetched into the list; topSimpleMessageSet is the homework's set, whose
     * messages sit at the front, so its size marks where the reply messages begin.
     */
    SimpleMessageSet simpleMessageSet;
    SimpleMessageSet topSimpleMessageSet;
    /**
     * Set that new messages are posted to and reloaded from; topShowMsgSetId is the homework's own
     * set, shown above it.
     */
    long msgSetId;   //答复信息集
    long topShowMsgSetId;   //老师信息提示
    HomeworkBean homeworkBean;
    HomeworkDeallResult homeworkDeallResult;

    /**
     * Backing list handed to the adapter by reference, so every change here must be followed by a
     * notify call to show up.
     */
    List<SimpleMessageBean> simpleMessageBeanList = new ArrayList<>();

    /**
     * Static, so one loading dialog is shared by all instances; showLoadingDialog creates it only
     * when null, so a second call while one is open keeps the first dialog and its text.
     */
    static AlertDialog dlg;
    private NiceVideoPlayer mNiceVideoPlayer;
    TxVideoPlayerController controller;
    private View vVideoPanel;

    private EditText etInput;

    private LinearLayout flowerLinear;
    private List<ImageView> flowerList=new ArrayList<>();

    /**
     * Row index currently playing audio or video, -1 when none; the audio and video delegates
     * compare it with their position to pick the icon.
     */
    int playItemPosition=-1;

    /**
     * Request codes that tell the image and video picker results apart in onActivityResult.
     */
    private int REQUEST_CAMERA_CODE_IMG = 10;
    private int REQUEST_CAMERA_CODE_VIDEO = 11;

    //启动本界面
    public static Intent newIntent(Activity activity,long createOrUpdateHomeworkMsgSetId,long homeworkId,long homeworkDealId,int usage){
        // Ids and usage go in as Serializable, that is boxed Long and Integer, which loadParameter
        // reads back with getLong and getInt.
        Intent intent = new Intent(activity, SimpleMessageSetActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("homeworkId", homeworkId);
        bundle.putSerializable("homeworkDealId", homeworkDealId);
        bundle.putSerializable("usage", usage);
        bundle.putSerializable("createOrUpdateHomeworkMsgSetId", createOrUpdateHomeworkMsgSetId);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 加载参数
     */
    private void loadParameter() {
        // Missing keys fall back to 0, which makes the id checks in onCreate and
        // createSimpleMessage skip work; the intent is expected to carry extras, as newIntent sets
        // them.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        homeworkId = bundle.getLong("homeworkId", 0);
        homeworkDealId= bundle.getLong("homeworkDealId", 0);
        createOrUpdateHomeworkMsgSetId= bundle.getLong("createOrUpdateHomeworkMsgSetId", 0);
        usage= bundle.getInt("usage", 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.simple_message_set;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan instead of resize keeps the layout size when the keyboard opens over the comment
        // field.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        recyclerView = findViewById(R.id.recycler_view);
        mNiceVideoPlayer = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        vVideoPanel=findViewById(R.id.video_panel);
        etInput=(EditText) findViewById(R.id.com_edit);
        flowerLinear=(LinearLayout) findViewById(R.id.flower_linear);

        // Parameters are read after the views are found but before anything that depends on usage
        // or the ids.
        loadParameter();

        // The video panel starts hidden; playVideo shows it and closeVideo hides it again.
        vVideoPanel.setVisibility(View.GONE);

        // Stars must exist before flushFlowerCount paints them; with flowerCount still 0 all five
        // start unlit.
        initFlowerCounter();
        flushFlowerCount();

        initRecyclerView();

        initPalyer();

        // For usage 1 and 2, msgSetId is not known yet and comes from the fetched deal, so nothing
        // loads when the needed id is 0.
        if(usage==0){
            msgSetId=createOrUpdateHomeworkMsgSetId;
            loadOrCreateDefaultSimpleMessageSet();
        }else if(usage==1){
            //加载作业
            if(homeworkId>0){
                loadHomeworkMyDeal();
            }
        }else if(usage==2){
            if(homeworkDealId>0) {
                loadHomeworkDeal();
            }
        }
    }

    /**
     * Builds five star views and tags each with its index so the shared listener knows which one
     * was tapped. Taps only score in usage 2 once a deal with a positive id has loaded; tapping
     * the third star (tag 2) calls setFlower(3).
     */
    void initFlowerCounter(){
        for (int i=0;i<5;i++){
            ImageView image=new ImageView(this);
            image.setImageResource(R.mipmap.task_score_star_false);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setTag(i);
            image.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                    int star=(int)v.getTag();
                     if(usage==2 && homeworkDeallResult!=null && homeworkDeallResult.id>0)  setFlower(star+1);
                 }
             });
            flowerList.add(image);
            flowerLinear.addView(image);
        }
    }

    /**
     * Lights the first flowerCount stars and dims the rest; with flowerCount 2, indices 0 and 1
     * get the lit image and 2 to 4 the unlit one.
     */
    void flushFlowerCount(){
        for (int i=0;i<flowerList.size();i++){
            if(i<flowerCount)  flowerList.get(i).setImageResource(R.mipmap.task_score_star);
            else flowerList.get(i).setImageResource(R.mipmap.task_score_star_false);
        }
    }

    void initRecyclerView(){
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //添加分隔线
        recyclerView.addItemDecoration(new RecycleViewDivider(
                SimpleMessageSetActivity.this, LinearLayoutManager.VERTICAL));

        // The base convert is empty and its default delegate is cleared right after, so rows are
        // drawn only by the four delegates below, chosen by simpleMessageType.
        adapter = new CommonAdapterRecyclerView<SimpleMessageBean>(this,R.layout.task_item,simpleMessageBeanList) {
            @Override
            protected void convert(ViewHolder holder, SimpleMessageBean item, int position) {
            }
        };
        adapter.clearItemViewDelegate(0);
        adapter.addItemViewDelegate(new ItemViewDelegate<SimpleMessageBean>() {
            @Override
            public boolean isForViewType(SimpleMessageBean item, int position) {
                // Type 0 is a text row whose content is the message text.
                return (item.simpleMessageType==0);
            }
            @Override
            public void convert(ViewHolder holder, SimpleMessageBean item, int position) {
                if(item.creatorUserFk!=null) {
                    holder.setText(R.id.name, item.creatorUserFk.surname);
                    holder.setNetImage(R.id.head_img, item.creatorUserFk.avatarUrl);
                    // Keeps the first 16 characters of the time string, so it expects at least
                    // that many.
                    holder.setText(R.id.time, item.creationTime != null ? item.creationTime.substring(0, 16) : "");
                }
                holder.setText(R.id.tv_text, item.content);
            }
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_text;
            }
        });

        adapter.addItemViewDelegate(new ItemViewDelegate<SimpleMessageBean>() {
            @Override
            public boolean isForViewType(SimpleMessageBean item, int position) {
                return (item.simpleMessageType==1);
            }
            @Override
            public void convert(ViewHolder holder, SimpleMessageBean item, int position) {
                if(item.creatorUserFk!=null) {
                    holder.setText(R.id.name, item.creatorUserFk.surname);
                    holder.setNetImage(R.id.head_img, item.creatorUserFk.avatarUrl);
                    holder.setText(R.id.time, item.creationTime != null ? item.creationTime.substring(0, 16) : "");
                }
                // For image messages, content holds the uploaded url, which is loaded into the
                // row.
                holder.setNetImage(R.id.iv_image, item.content);
            }
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_image;
            }
        });

        adapter.addItemViewDelegate(new ItemViewDelegate<SimpleMessageBean>() {
            @Override
            public boolean isForViewType(SimpleMessageBean item, int position) {
                return (item.simpleMessageType==2);
            }
            @Override
            public void convert(ViewHolder holder, SimpleMessageBean item, int position) {
                if(item.creatorUserFk!=null) {
                    holder.setText(R.id.name, item.creatorUserFk.surname);
                    holder.setNetImage(R.id.head_img, item.creatorUserFk.avatarUrl);
                    holder.setText(R.id.time, item.creationTime != null ? item.creationTime.substring(0, 16) : "");
                }
                // The audio row shows ic_live_play while it is the playing row and ic_live_pause
                // otherwise.
                if(playItemPosition==position) holder.setImageResource(R.id.iv_image,R.mipmap.ic_live_play);
                else  holder.setImageResource(R.id.iv_image,R.mipmap.ic_live_pause);
            }
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_audio;
            }
        });
        adapter.addItemViewDelegate(new ItemViewDelegate<SimpleMessageBean>() {
            @Override
            public boolean isForViewType(SimpleMessageBean item, int position) {
                return (item.simpleMessageType==3);
            }
            @Override
            public void convert(ViewHolder holder, SimpleMessageBean item, int position) {
                if(item.creatorUserFk!=null) {
                    holder.setText(R.id.name, item.creatorUserFk.surname);
                    holder.setNetImage(R.id.head_img, item.creatorUserFk.avatarUrl);
                    holder.setText(R.id.time, item.creationTime != null ? item.creationTime.substring(0, 16) : "");
                }
                // The video row shows the pause icon while playing and the play arrow otherwise.
                if(playItemPosition==position) holder.setImageResource(R.id.iv_image,R.drawable.ic_pause_white_24dp);
                else  holder.setImageResource(R.id.iv_image,R.drawable.ic_play_arrow_white_24dp);
            }
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_video;
            }
        });

        adapter.setOnItemClickListener(new CommonAdapterRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // Only audio (type 2) and video (type 3) rows react to taps; text and image rows
                // do nothing.
                final SimpleMessageBean item = simpleMessageBeanList.get(position);
                switch (item.simpleMessageType){
                    case 2:
                        playAudio(item.content,position);
                        break;
                    case 3:
                        playVideo(item.content,position);
                        break;
                    default:
                        break;
                }
            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                final SimpleMessageBean item = simpleMessageBeanList.get(position);
                // Delete is offered only on the user's own messages that come after the top set's
                // messages. With a top set of 3 messages, rows 0 to 2 are never deletable and rows
                // from 3 on are checked by creator; returning true consumes the long click.
                if(String.valueOf(item.creatorUserId).equals(userId) && (topSimpleMessageSet==null || position>=topSimpleMessageSet.simpleMessageList.size()) ){
                    //删除答复信息
                    SystemDialog.showConfirmDialog(SimpleMessageSetActivity.this,"要删除吗？", "删除","取消", new SystemDialog.OnDialogListener() {
                        @Override
                        public void onOk() {
                            deleteSimpleMessage(item.id);
                        }
                        @Override
                        public void onCancel() { }
                    });
                    return true;
                }
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets up the single video player and its controller once; playVideo later only changes the
     * source.
     */
    void initPalyer(){
        mNiceVideoPlayer.setPlayerType(111);
        controller = new com.xiao.nicevideoplayer.TxVideoPlayerController(this);
        controller.setTitle("");
        Glide.with(this).load(R.drawable.tp).into(controller.imageView());
        mNiceVideoPlayer.setController(controller);
        mNiceVideoPlayer.setVolume(100);

        controller.setEnabled(true);
    }


    /**
     * Starts the url in the shared audio controller, closes any video, and then marks the row so
     * the icons redraw. closeVideo resets playItemPosition to -1, so the position must be set
     * after it.
     */
    void playAudio(String url,int  position){
        SimpleAudioPlayController.getInstance().playNetUrl(url);
        closeVideo();
        playItemPosition=position;
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the playing row and pauses the shared audio controller.
     */
    void stopPlayAudio(){
        playItemPosition=-1;
        SimpleAudioPlayController.getInstance().onPause();
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops audio first so only one medium plays, then uses a locally cached copy of the file when
     * MediaCacheUtil returns one instead of the url.
     */
    private void playVideo(String videoUrl,int position) {
        stopPlayAudio();
        final String videoPath= MediaCacheUtil.getLocalPathOrUrl(videoUrl);
        playItemPosition=position;
        adapter.notifyDataSetChanged();

        vVideoPanel.setVisibility(View.VISIBLE);
        // Releases the previous playback before the new source is set.
        mNiceVideoPlayer.release();

        // All four clarity entries point at the same path, so switching clarity plays the same
        // file; index 0 is selected.
        List<Clarity> clarities = new ArrayList<>();
        clarities.add(new Clarity("标清", "270P", videoPath));
        clarities.add(new Clarity("高清", "480P", videoPath));
        clarities.add(new Clarity("超清", "720P", videoPath));
        clarities.add(new Clarity("蓝光", "1080P", videoPath));
        controller.setClarity(clarities,0);

        mNiceVideoPlayer.start(0);
    }

    /**
     * Hides the panel and pauses the player rather than releasing it; release happens in
     * playVideo, onStop and onDestroy.
     */
    private void closeVideo(){
        playItemPosition=-1;
        adapter.notifyDataSetChanged();
        vVideoPanel.setVisibility(View.GONE);
        mNiceVideoPlayer.pause();
        adapter.notifyDataSetChanged();
    }

    /**
     * Dispatches clicks by view id. Back and save both just finish the activity, since each
     * message is posted as soon as it is added.
     */
    public void clickBtn(View view) {
        switch (view.getId()){
            case R.id.back_pre:
                finish();
                break;
            // Opens a single-choice gallery, with camera, for one image; the result comes back to
            // onActivityResult under REQUEST_CAMERA_CODE_IMG.
            case R.id.iv_comment_image:
                //发图像评论
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .minSelectNum(1)
                        .previewImage(false)
                        .selectionMode(PictureConfig.SINGLE)
                        .isCamera(true)
                        .enableCrop(false)
                        .compress(true)
                        .glideOverride(160, 120)
                        .forResult(REQUEST_CAMERA_CODE_IMG);
                break;
            // Same for video, with clips limited to five minutes (5 * 60 seconds).
            case R.id.iv_comment_video:
                //发视频评论
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofVideo())
                        .minSelectNum(1)
                        .previewImage(false)
                        .selectionMode(PictureConfig.SINGLE)
                        .isCamera(true)
                        .enableCrop(false)
                        .compress(true)
                        .videoMaxSecond(5 * 60)
                        .glideOverride(160, 120)
                        .forResult(REQUEST_CAMERA_CODE_VIDEO);
                break;
            // The recording dialog is handed this screen's handler.
            case R.id.iv_comment_audio:
                //显示录音对话框
                SystemDialog.showBottomMediaDialog(this,handler);
                break;
            case R.id.iv_video_close:
                closeVideo();
                break;
            // Only an exactly empty string is rejected; the field is cleared right after the post
            // is sent, before the server answers.
            case R.id.tv_comment_text:
                //发文字评论
                String content=etInput.getText().toString();
                if("".equals(content)) {
                    showTip("亲输入评论内容");
                    break;
                }
                SimpleMessageBean simpleMessageBean=new SimpleMessageBean();
                simpleMessageBean.content=content;
                simpleMessageBean.simpleMessageType=0;
                simpleMessageBean.simpleMessageSetId=msgSetId;
                createSimpleMessage(simpleMessageBean);
                etInput.setText("");
                break;
            case R.id.save_btn:
                finish();
                break;
            default:
                break;
        }
    }

    //消息接收并处理方法
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110:
                    //获取录音文件路径
                    String filePath = getSharedPreferences(SystemConsts.MEDIA_NAME,0).getString("audio_path", "");
                    SystemConsts.MEDIA_NAME="";
                    if (filePath==null || "".equals(filePath)) {
                        SystemTools.Toast(SimpleMessageSetActivity.this, "录音未完成");
                    } else {
                        // Audio is uploaded as type 2, the audio row type.
                        uploadRecordFile(filePath,2);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uploads one file on an io thread, then posts its returned url as a new message of fileType
     * (1 image, 2 audio, 3 video, matching the row delegates). The url is read from the response
     * map's result entry. An empty map or any exception goes to the error consumer, which closes
     * the dialog and shows a toast.
     */
    private void uploadRecordFile(final String pathName,final int fileType) {
        // A null or empty path returns before any dialog is shown.
        if (pathName==null || "".equals(pathName)) return;
        File file = new File(pathName);
        List<File> filesList = new ArrayList<>();
        filesList.add(file);
        showLoadingDialog("正在上传...");

        io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                try {
                    Map data = JsonTool.toMap(HttpClazz.uploads(pathName,  "https://api.eduapp.example/api/services/app/File/Upload",accessToken));
                    if (data != null && !data.isEmpty()) {
                        emitter.onNext(SystemTools.filterNull("" + ((Map) data.get("result")).get("url")));
                    } else {
                        emitter.onError(new Exception("empty upload response"));
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                               @Override
                               public void accept(String url) throws Exception {
                                   SimpleMessageBean simpleMessageBean=new SimpleMessageBean();
                                   simpleMessageBean.content=url;
                                   simpleMessageBean.simpleMessageType=fileType;
                                   simpleMessageBean.simpleMessageSetId=msgSetId;
                                   createSimpleMessage(simpleMessageBean);
                                   closeLoadingDialog();
                               }
                           },
                        // Consumer:可以称之为实际的观察者 参数是onError事件,即在运行中遇到了错误事件
                        new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                closeLoadingDialog();
                                SystemTools.Toast(SimpleMessageSetActivity.this, "上传错误");
                                throwable.printStackTrace();
                            }
                        });
    }


    //创建或重新显示答复消息
    void loadOrCreateDefaultSimpleMessageSet(){
        // An existing set id is loaded as is; only an id of 0 or less creates a new set.
        if(msgSetId>0){
            loadMessageSetData(false);
            return;
        }
        // A new set is created empty and tied to homeworkId; its returned id becomes msgSetId and
        // is then loaded.
        CreateSimpleMessageSetInput input=new CreateSimpleMessageSetInput();
        input.title="完成作业";
        input.desc="";
        input.forHomeworkId=homeworkId;
        input.simpleMessageList=new ArrayList<>();
        showLoadingDialog("数据准备中...");
        EasyHttp.post("/api/services/app/SimpleMessage/CreateSimpleMessageSet")
                .headers("Authorization", "Bearer " + accessToken)
                .upObject(input)
                .execute(new CallBackProxy<MyApiResult<Long>, Long>(new MyCallBack<Long>() {

                    @Override
                    public void onError(ApiException e, MyApiResult error) {
                        // A tip shows only when the error body carries an error object; the dialog
                        // closes either way.
                        if(error.error!=null) {
                            showTip(e.getDisplayMessage());
                        }
                        closeLoadingDialog();
                    }
                    @Override
                    public void onSuccess(Long result) {
                        closeLoadingDialog();
                        msgSetId=result;
                        loadMessageSetData(false);
                    }
                }) {} );
    }


    //创建答复信息
    void createSimpleMessage(SimpleMessageBean  simpleMessageBean){
        // Refuses to post while no set id exists, which is the case until the set load or create
        // has finished.
        if(simpleMessageBean.simpleMessageSetId<=0){
            SystemTools.Toast(this,  "数据错误，稍后重试！");
            return;
        }
        EasyHttp.post("/api/services/app/SimpleMessage/CreateSimpleMessage")
                .headers("Authorization", "Bearer " + accessToken)
                .upObject(simpleMessageBean)
                .execute(new CallBackProxy<MyApiResult<Long>, Long>(new MyCallBack<Long>() {
                    @Override
                    public void onError(ApiException e, MyApiResult error) {
                        SystemTools.Toast(SimpleMessageSetActivity.this,  e.getDisplayMessage());
                        e.printStackTrace();
                        closeLoadingDialog();
                    }
                    @Override
                    public void onSuccess(Long result) {
                        closeLoadingDialog();
                        // On success the list is rebuilt rather than appended: top set messages go
                        // first, then the reply set is fetched again and appended, which keeps the
                        // top set at the front for the long-click check.
                        simpleMessageBeanList.clear();
                        if(topSimpleMessageSet!=null) simpleMessageBeanList.addAll(topSimpleMessageSet.simpleMessageList);
                        loadMessageSetData(false);
                    }
                }) {} );
    }

    void deleteSimpleMessage(final long simpleMessageId){
        showLoadingDialog("请稍等...");
        // Deletes on the server, then drops matching ids from the local list instead of reloading
        // it.
        EasyHttp.delete("/api/services/app/SimpleMessage/DeleteSimpleMessage")
                .headers("Authorization", "Bearer " + accessToken)
                .params("id", String.valueOf(simpleMessageId))
                .execute(new CallBackProxy<MyApiResult<NullResult>, NullResult>(new MyCallBack<NullResult>() {
                    @Override
                    public void onError(ApiException e, MyApiResult error) {
                        SystemTools.Toast(SimpleMessageSetActivity.this, e.getDisplayMessage());
                        e.printStackTrace();
                        closeLoadingDialog();
                    }
                    @Override
                    public void onSuccess(NullResult nullResult) {
                        for (int i=0;i<simpleMessageBeanList.size();i++){
                            if(simpleMessageBeanList.get(i).id == simpleMessageId){
                                simpleMessageBeanList.remove(i);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        closeLoadingDialog();
                    }
                }) {} );
    }


    //加载消息集
    private void loadMessageSetData(final boolean isLoadTopShowMsgSet) {
        // With isLoadTopShowMsgSet true it fetches topShowMsgSetId and inserts its messages at
        // index 0; otherwise it fetches msgSetId and appends. Because the top set always goes to
        // the front, the two fetches started from a deal can finish in either order and still
        // leave the top messages first.
        EasyHttp.get("/api/services/app/SimpleMessage/GetSimpleMessageSet")
                .headers("Authorization", "Bearer " + accessToken)
                .params("id", String.valueOf(isLoadTopShowMsgSet?topShowMsgSetId:msgSetId))
                .execute(new CallBackProxy<MyApiResult<SimpleMessageSet>, SimpleMessageSet>(new MyCallBack<SimpleMessageSet>() {
                    @Override
                    public void onSuccess(SimpleMessageSet preset) {
                        if(isLoadTopShowMsgSet){
                            //答复老师信息
                            topSimpleMessageSet = preset;
                            simpleMessageBeanList.addAll(0,topSimpleMessageSet.simpleMessageList);
                        }else{
                            //答复消息
                            simpleMessageSet = preset;
                            simpleMessageBeanList.addAll(simpleMessageSet.simpleMessageList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onError(ApiException e, MyApiResult error) {
                        SystemTools.Toast(SimpleMessageSetActivity.this,  e.getDisplayMessage());
                        e.printStackTrace();
                    }
                }) {} );
    }


    /**
     * Sends the star count for the loaded deal and redraws the stars at once, without waiting for
     * the reply. A server error only shows a toast and leaves the new count displayed.
     */
    void setFlower(int star){
        SetHomeworkFlowerCountInput input=new SetHomeworkFlowerCountInput();
        input.flowerCount=star;
        input.homeworkDealId=homeworkDeallResult.id;
        EasyHttp.post("/api/services/app/Homework/SetHomeworkFlowerCount")
                .headers("Authorization", "Bearer " + accessToken)
                .upObject(input)
                .execute(new CallBackProxy<MyApiResult<NullResult>, NullResult>(new MyCallBack<NullResult>() {
                    @Override
                    public void onError(ApiException e, MyApiResult error) {
                        SystemTools.Toast(SimpleMessageSetActivity.this,  e.getDisplayMessage());
                        e.printStackTrace();
                    }
                    @Override
                    public void onSuccess(NullResult nullResult) {
                    }
                }) {} );
        flowerCount=star;
        flushFlowerCount();
    }


    /**
     * Fetches the caller's own deal for homeworkId and copies its flower count, reply set id and
     * homework id. It then starts loading the reply set (creating one if its id is 0) and the
     * homework, whose set becomes the top block.
     */
    private void loadHomeworkMyDeal(){
        EasyHttp.get("/api/services/app/Homework/GetMyHomeworkDeal")
                .headers("Authorization", "Bearer " + accessToken)
                .params("homeworkId", String.valueOf(homeworkId))
                .execute(new CallBackProxy<MyApiResult<HomeworkDeallResult>, HomeworkDeallResult>(new MyCallBack<HomeworkDeallResult>() {
                    @Override
                    public void onSuccess(HomeworkDeallResult result) {
                        closeLoadingDialog();
                        homeworkDeallResult=result;
                        flowerCount=homeworkDeallResult.flowerCount;
                        msgSetId=homeworkDeallResult.simpleMessageSetId;
                        homeworkId=homeworkDeallResult.homeworkId;
                        flushFlowerCount();
                        loadOrCreateDefaultSimpleMessageSet();
                        loadHomework();
                    }
                    @Override
                    public void onError(ApiException e, MyApiResult error) {
                        SystemTools.Toast(SimpleMessageSetActivity.this,  e.getDisplayMessage());
                        e.printStackTrace();
                        closeLoadingDialog();
                    }
                }) {} );
    }

    /**
     * Same as loadHomeworkMyDeal, but looks the deal up by homeworkDealId, the path used when
     * usage is 2.
     */
    private void loadHomeworkDeal(){
        EasyHttp.get("/api/services/app/Homework/GetHomeworkDeal")
                .headers("Authorization", "Bearer " + accessToken)
                .params("homeworkDealId", String.valueOf(homeworkDealId))
                .execute(new CallBackProxy<MyApiResult<HomeworkDeallResult>, HomeworkDeallResult>(new MyCallBack<HomeworkDeallResult>() {
                    @Override
                    public void onSuccess(HomeworkDeallResult result) {
                        closeLoadingDialog();
                        homeworkDeallResult=result;
                        flowerCount=homeworkDeallResult.flowerCount;
                        msgSetId=homeworkDeallResult.simpleMessageSetId;
                        homeworkId=homeworkDeallResult.homeworkId;
                        flushFlowerCount();
                        loadOrCreateDefaultSimpleMessageSet();
                        loadHomework();
                    }
                    @Override
                    public void onError(ApiException e, MyApiResult error) {
                        SystemTools.Toast(SimpleMessageSetActivity.this,  e.getDisplayMessage());
                        e.printStackTrace();
                        closeLoadingDialog();
                    }
                }) {} );
    }

    /**
     * Reads the homework's own message set id into topShowMsgSetId and loads it as the top block
     * of the list.
     */
    private void loadHomework(){
        EasyHttp.get("/api/services/app/Homework/Get")
                .headers("Authorization", "Bearer " + accessToken)
                .params("id", String.valueOf(homeworkId))
                .execute(new CallBackProxy<MyApiResult<HomeworkBean>, HomeworkBean>(new MyCallBack<HomeworkBean>() {
                    @Override
                    public void onSuccess(HomeworkBean result) {
                        closeLoadingDialog();
                        homeworkBean=result;
                        topShowMsgSetId=homeworkBean.simpleMessageSetId;
                        loadMessageSetData(true);
                    }
                    @Override
                    public void onError(ApiException e, MyApiResult error) {
                        SystemTools.Toast(SimpleMessageSetActivity.this,  e.getDisplayMessage());
                        e.printStackTrace();
                        closeLoadingDialog();
                    }
                }) {} );
    }


    /**
     * Releases the player whenever the screen stops, so video does not keep running in the
     * background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // If the player manager consumes the back press, the activity stays open.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    /**
     * Both pickers run in single mode, so only the first selected item is uploaded, as type 1 for
     * images and type 3 for videos.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA_CODE_IMG) {
            if (resultCode == Activity.RESULT_OK) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                //上传图像
                uploadRecordFile(selectList.get(0).getPath(),1);
            }
        }else if (requestCode == REQUEST_CAMERA_CODE_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                //上传视频文件
                uploadRecordFile(selectList.get(0).getPath(),3);
            }
        }
    }

    /**
     * Creates the shared dialog only when none is open.
     */
    void showLoadingDialog(String tip){
        if(dlg==null) dlg= SystemDialog.initDownloadProcessBar(this,tip);
    }

    /**
     * Dismisses and clears the shared dialog so the next showLoadingDialog builds a new one; when
     * none is open it only clears the field.
     */
    void closeLoadingDialog(){
        if(dlg!=null) dlg.dismiss();
        dlg=null;
    }

}
