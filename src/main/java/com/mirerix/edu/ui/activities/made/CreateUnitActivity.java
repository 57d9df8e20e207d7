/*
 * Builds a new lesson, or edits an existing one, as numbered units that each hold a photo and a
 * list of audio items, and gathers everything into dataList for a preview screen. With a unit id
 * in the intent, the lesson is fetched on a worker thread and handler message 1 rebuilds the units
 * from its photo, audio and subtitle lists; without one, a single empty unit is added. Holding an
 * item's record area starts speech recognition, which saves a wav file; each result is translated
 * on a single-thread executor and comes back as message 10, which fills the item's texts and
 * merges path, length and texts into dataList. The shared numbers numsState (unit) and numState1
 * (item) are set on touch-down and decide where each later result lands, while mediaList maps each
 * unit number to its item views. The photo picker and the preview both return through
 * onActivityResult, and result code 10 from the preview closes this screen as well.
 */
package com.mirerix.edu.ui.activities.made;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.tools.FucUtil;
import com.mirerix.edu.tools.HttpssUtil;
import com.mirerix.edu.tools.JsonParser;
import com.mirerix.edu.tools.MediaPlay;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.tools.WebITS;
import com.mirerix.edu.ui.component.ActionBarView;
import com.mirerix.edu.ui.component.MyScrollView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.google.gson.Gson;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUnitActivity extends BaseArcBarActivity {

    /**
     * Scrolled to the bottom when message 110 arrives.
     */
    @ViewInject(R.id.sView)
    private MyScrollView sView;
    /**
     * Holds the top strip of unit tiles, one per unit.
     */
    @ViewInject(R.id.dy_gl)
    private LinearLayout dy_gl;
    /**
     * Holds the per-unit data panels below the tiles, each with a photo button and an audio item
     * list.
     */
    @ViewInject(R.id.data_linear)
    private LinearLayout data_linear;
    /**
     * Loading dialog shown while the lesson is fetched; messages -1 and 1 dismiss it if it is set.
     */
    private AlertDialog dlg = null;
    /**
     * Top tiles and bottom panels, one of each per unit, kept in the same order. Units are matched
     * between the two by the number shown in their seq and data_seq text, not by list position.
     */
    private List<View> topViews = new ArrayList<View>();
    private List<View> dataViews = new ArrayList<View>();
    /**
     * Number of the selected unit. setBack resets it to 1 for the first tile, updateUnit sets it
     * on a tile click, and addMedia(2) adds its new item to this unit.
     */
    private int unitState = 1;
    /**
     * Lesson fields sent to the preview. They come from the launching intent or are rebuilt by
     * getLessonData, and the preview does not open while this map is null or empty.
     */
    private Map<String, Object> map = new HashMap<>();

    // 语音听写相关变量
    private SpeechRecognizer mIat;// 语音听写对象
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    // 引擎类型
    private String mEngineType = "cloud";
    /**
     * Only LANGUAGE_C is passed when recognition starts; setParam compares against the literal
     * en_us rather than LANGUAGE_E.
     */
    private String LANGUAGE_C = "zh_cn";//中文
    private String LANGUAGE_E = "en_us";//英文
    // 返回结果格式，支持：json,plain
    private String resultType = "json";
    /**
     * Id of the lesson to edit, read from the intent extras; a non-empty value switches init to
     * loading mode.
     */
    private String unitId = "";
    /**
     * Mode flag sent to the preview: "1" when an existing lesson is being edited, "0" when a new
     * one is built.
     */
    private String code = "0";
    /**
     * When true, the last result of each recognition session schedules executeStream 100 ms later
     * through streamHandler.
     */
    private boolean cyclic = false;//音频流识别是否循环调用
    private StringBuffer buffer = new StringBuffer();
    /**
     * Per-unit data for the preview: one map per unit number under "id", holding "imagePath" from
     * dataPics and "resList", a list of audio entries keyed by item number "sid" with mFilePath,
     * mElapsedMillis, result_ch and result_en. Whichever of dataPics or dataResults first sees a
     * unit number creates its entry.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Raw "result" map of the lesson request, stored by getUnits and read on the main thread by
     * getLessonData.
     */
    private Map<String, Object> objMap = new HashMap<>();
    /**
     * Lesson audio URLs in order; getLessonData splits them among the photos using
     * audio2PhotoNext.
     */
    private List<String> audioList = new ArrayList<>();
    /**
     * One entry per audio URL at the same index; a non-empty entry marks the last audio of the
     * current photo. Being static, it outlives this activity instance and is replaced on each
     * load.
     */
    private static List<List<Double>> audio2PhotoNext = new ArrayList<>();
    /**
     * Per photo, a list of per-audio maps with orgText, transText and outTime in seconds, read by
     * getLessonData.
     */
    private List<List<Map<String, Object>>> subtitles = new ArrayList<>();
    /**
     * Unit number whose photo is being picked or stored. dataPics matches dataList entries on this
     * value, not on the map's own id.
     */
    private int phototState = 1;//默认拍照图片为1
    /**
     * Start time of the current press-and-hold. On release, mElapsedMillis gets the held length,
     * which the next translated result stores with the item.
     */
    private long mStartingTimeMillis = 0;
    private long mElapsedMillis = 0;
    /**
     * One map per unit number with "id" and "mediaViews", the unit's audio item views in the order
     * they were added. Closed items stay listed, so item numbers count them too.
     */
    private List<Map<String, Object>> mediaList = new ArrayList<>();//音片view的集合
    /**
     * Scratch holders rebuilt for every new audio item before isChildMedia merges them into
     * mediaList.
     */
    private List<View> mediaViews = null;
    private Map<String, Object> mediaMap = null;
    /**
     * Runtime permissions checked on each touch-down before recording starts.
     */
    private static String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Counts recognizer results across all instances; the value is only printed.
     */
    private static int resultCount = 0;

    /**
     * Item number being assigned while an audio item is created; it is recomputed from mediaList
     * each time.
     */
    private int nums = 0;
    /**
     * Item number (numState1) and unit number (numsState) of the audio item being recorded or
     * filled. Touch-down sets them, and the handler, dataResults, isResMedia and showViews read
     * them later, so a result goes to whichever item they name when it is handled.
     */
    private int numState1 = 0;
    private int numsState = 0;
    /**
     * Runs on the main thread, and worker threads post to it. Message codes: -1 carries error text
     * in obj, 1 means the lesson is loaded, 10 carries a translation map with src and dst, 100
     * closes with success, and 110 scrolls to the bottom.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (null != dlg)
                        dlg.dismiss();
                    SystemTools.Toast(CreateUnitActivity.this, msg.obj + "");
                    break;
                case 1:
                    if (null != dlg)
                        dlg.dismiss();
                    // Views are built here rather than in getUnits because getUnits runs on a
                    // worker thread.
                    getLessonData();
                    break;
                case 10://语音
                    // src is the recognized text and dst its translation; when translation fails,
                    // both hold the recognized text. A one-entry resList is built for item
                    // numState1 of unit numsState, and dataResults merges it, replacing any
                    // earlier result for that item.
                    Map<String, Object> m = (Map<String, Object>) msg.obj;
                    String ch = m.get("src") + "";
                    String en = m.get("dst") + "";
                    showViews(ch, en);
                    cmap = new HashMap<>();
                    cmap.put("id", numsState);
                    tList = new ArrayList<>();
                    Map<String, Object> cc = new HashMap<>();
                    cc.put("sid", numState1);
                    getMediaText(numState1);
                    // mElapsedMillis and mFilePath are read now, so they come from the last
                    // touch-up and the last setParam call before this message is handled.
                    cc.put("mElapsedMillis", mElapsedMillis);
                    cc.put("mFilePath", mFilePath);
                    cc.put("result_ch", ch);
                    cc.put("result_en", en);
                    tList.add(cc);
                    cmap.put("resList", tList);
                    dataResults(cmap);
                    break;
                case 100:
                    if (null != dlg)
                        dlg.dismiss();
                    SystemTools.Toast(CreateUnitActivity.this, "操作成功");
                    // Returns result code 10 to the caller, the same code onActivityResult passes
                    // on from the preview.
                    Intent intent = new Intent();
                    CreateUnitActivity.this.setResult(10, intent);
                    finish();
                    break;
                case 110:
                    // addMedia posts this so the scroll runs after the new item has been added to
                    // its panel.
                    sView.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
            }
        }
    };
    /**
     * Scratch map of imagePath and unit id passed to dataPics.
     */
    private Map<String, Object> imgMap = null;
    /**
     * Request code for the picker. The preview also uses 10, and onActivityResult tells them apart
     * by result code: RESULT_OK from the picker, 10 from the preview.
     */
    private int REQUEST_CAMERA_CODE_IMG = 10;//拍照requestCode
    /**
     * Cropped image path from the last pick, read by showPic.
     */
    private String imagePhat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Releases the recognizer and stops the translation executor; shutdown lets a queued
        // translation finish but accepts no new tasks.
        if (null != mIat) {
            mIat.cancel();
            mIat.destroy();
        }
        translateExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Sets up the action bar, whose right item opens the preview under the same checks as
     * clickBtn's other_btn, and returns the inflated create_unit layout.
     */
    @Override
    protected View onCreateView() {
        actionBarView.setTitleViewText("添加单元");
        actionBarView.setRightTitle("预览");
        Typeface boldTypeFace = Typeface.DEFAULT;
        actionBarView.getRightView().setTypeface(boldTypeFace);
        actionBarView.setOnActionBarItemClickListener(new ActionBarView.OnActionBarItemClickListener() {
            @Override
            public void onTitleClick() {

            }

            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // The preview needs lesson fields in map and at least one dataList entry. dataList
                // is attached to map under "dataList", and code tells the preview whether this is
                // an edit.
                if (null != map && !map.isEmpty()) {
                    if (null != dataList && !dataList.isEmpty()) {
                        map.put("dataList", dataList);
                        Bundle b = new Bundle();
                        b.putSerializable("map", (Serializable) map);
                        b.putSerializable("code", code);
                        interceptor.startActivityForResult(CreateUnitActivity.this, PreviewUnitActivity.class, b, 10);
                    } else
                        SystemTools.Toast(CreateUnitActivity.this, "单元图片或音频不存在");
                } else
                    SystemTools.Toast(CreateUnitActivity.this, "数据获取失败");
            }
        });
        return LayoutInflater.from(this).inflate(R.layout.create_unit, null);
    }

    /**
     * Reads the extras and creates the recognizer. It then either fetches the lesson to edit on a
     * new thread, with the loading dialog open, or starts a new lesson with one empty unit.
     */
    @Override
    protected void init() {
        Bundle b = getIntent().getExtras();
        if (null != b) {
            // If the extras hold no map, map becomes null and the preview stays blocked; in edit
            // mode getLessonData builds a new one.
            map = (Map<String, Object>) b.getSerializable("map");
            this.unitId = b.getString("unitId");
        }
        // Created before either branch, so recording works in both modes; mInitListener reports a
        // failed start.
        mIat = SpeechRecognizer.createRecognizer(CreateUnitActivity.this, mInitListener);
        // Edit mode: code becomes 1 and the fetch runs in the background, and the screen is built
        // when message 1 arrives.
        if (null != unitId && !"".equals(unitId)) {
            code = "1";
            dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getUnits();
                }
            }).start();
        } else {
            code = "0";
            addChildView();
        }
    }

    /**
     * Runs on the worker thread started by init and blocks on the GET. It touches no views and
     * reports only through handler: message 1 after storing the result in objMap, or -1 with the
     * server's error message or a network error text.
     */
    public void getUnits() {
        String params = "?Id=" + unitId;
        String url = "https://api.eduapp.example/api/services/app/Lesson/Get" + params;
        Map<String, Object> results = clazz.getResultGet(url, accessToken, this);
        if (null != results) {
            // success is compared as text, so both a Boolean true and the string true pass.
            if ("true".equals(String.valueOf(results.get("success")))) {
                try {
                    // A result that is not a map throws here and is dropped, and then no message
                    // is sent.
                    objMap = (Map<String, Object>) results.get("result");
                    handler.sendEmptyMessage(1);
                } catch (Exception ex) {
                }
            } else {
                Map<String, Object> errmap = (Map<String, Object>) results.get("error");
                Message msg = new Message();
                String errorStr = SystemTools.filterNull(errmap.get("message") + "");
                msg.obj = errorStr;
                msg.what = -1;
                handler.sendMessage(msg);
            }
        } else {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
        }
    }

    /**
     * Rebuilds the screen from objMap. It copies the lesson fields into map, then creates one unit
     * per photo URL, numbered 1, 2, ... in order, each with its audio items, subtitles and
     * durations. The image and each audio item go into dataList as they are created, so the
     * preview works without any new recording.
     */
    private void getLessonData() {
        if (null != objMap && !objMap.isEmpty()) {
            String id = SystemTools.filterNull(objMap.get("id") + "");
            // A new map replaces any map from the intent, so only these fields, plus the dataList
            // added at preview time, reach the preview.
            map = new HashMap<>();
            map.put("id", id);
            map.put("bookId", objMap.get("bookId") + "");
            map.put("groupTitle", objMap.get("groupTitle") + "");
            map.put("weight", objMap.get("weight") + "");
            map.put("title", objMap.get("title") + "");
            map.put("desc", objMap.get("desc") + "");
            map.put("photoCoverUrl", objMap.get("photoCoverUrl") + "");
            map.put("photoCoverLandscapeUrl", objMap.get("photoCoverLandscapeUrl") + "");
            map.put("difficultyLevel", objMap.get("difficultyLevel") + "");

            List<String> photoUrls = (List<String>) objMap.get("photoUrls");
            audio2PhotoNext = (List<List<Double>>) objMap.get("audio2PhotoNext");
            subtitles = (List<List<Map<String, Object>>>) objMap.get("subtitles");
            audioList = (List<String>) objMap.get("audioUrls");

            // idx walks audioList across all photos; sid is the number of the unit being built.
            int idx = 0;//数组下标
            int sid = 0;
            if (null != photoUrls && !photoUrls.isEmpty()) {
                for (String url : photoUrls) {
                    List<String> aurls = new ArrayList<>();
                    if (null != audioList && !audioList.isEmpty()) {
                        // Takes audios from idx onward until one whose audio2PhotoNext entry is
                        // non-empty, which ends this photo's group. Example: three audios with
                        // entries [], [1.0], [2.0] give photo 1 the first two and photo 2 the
                        // third. Once idx passes the end of audio2PhotoNext, the remaining audios
                        // are skipped. The subList is fixed when the loop starts, so advancing idx
                        // inside it does not change what is iterated.
                        for (String a : audioList.subList(idx, audioList.size())) {
                            if (audio2PhotoNext.size() > idx) {
                                List<Double> audios = audio2PhotoNext.get(idx);
                                aurls.add(a);
                                idx++;
                                if (null != audios && !audios.isEmpty())
                                    break;
                            }
                        }
                    }

                    // Each photo gets a tile and a panel built as in addChildView, plus its image
                    // and audio items.
                    final View view = getLayoutInflater().inflate(R.layout.unit_top_item, null);
                    ImageView del = (ImageView) view.findViewById(R.id.del_unit);
                    ImageView img = view.findViewById(R.id.img_view);
                    final TextView num = (TextView) view.findViewById(R.id.seq);
                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tile's number is read at click time, so the listener follows
                            // whatever number the tile shows.
                            String idx = num.getText() + "";
                            delUnit(Integer.parseInt(idx));//删除单元
                            dy_gl.removeView(view);
                        }
                    });
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String idx = num.getText() + "";
                            updateUnit(Integer.parseInt(idx));
                        }
                    });
                    Utils.showImages(CreateUnitActivity.this, url, img);
                    // sid is advanced before use, so units are numbered from 1. phototState and
                    // numsState point at the new unit so that dataPics and dataResults below file
                    // into its dataList entry.
                    sid++;
                    phototState = sid;
                    numsState = sid;

                    imgMap = new HashMap<>();
                    imgMap.put("imagePath", url);
                    imgMap.put("id", sid);
                    dataPics(imgMap);

                    // Must run before data_seq copies num's text, because setBack assigns the
                    // number. It reads topViews before this view is added, so the first tile gets
                    // 1 and is shown selected.
                    setBack(view);//动态设置底色
                    topViews.add(view);
                    dy_gl.addView(view);//页面上方单元View集合

                    final View dataView = getLayoutInflater().inflate(R.layout.unit_buttom_item, null);//添加下方数据的View
                    final TextView data_seq = (TextView) dataView.findViewById(R.id.data_seq);
                    data_seq.setText(num.getText() + "");
                    LinearLayout pic_btn = (LinearLayout) dataView.findViewById(R.id.pic_btn);
                    pic_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The photo target is read from the panel's number at click time and
                            // handed to onActivityResult through phototState.
                            String idx = data_seq.getText() + "";
                            phototState = Integer.parseInt(idx);//传递的参数
                            photoGraph();
                        }
                    });
                    Utils.showImageBack(CreateUnitActivity.this, url, 10, pic_btn);

                    dataViews.add(dataView);
                    data_linear.addView(dataView);

                    if (aurls.size() > 0) {
                        int aIdx = 0;//子音片的下标
                        for (final String a : aurls) {
                            nums = 0;
                            // During this load dataViews gains one panel per photo in order, so
                            // the panel for unit sid is at index sid - 1.
                            LinearLayout yp_linear = (LinearLayout) dataViews.get(sid - 1).findViewById(R.id.yp_linear);
                            final View metsView = getLayoutInflater().inflate(R.layout.unit_yp_item, yp_linear, false);
                            final TextView yp_seq = metsView.findViewById(R.id.yp_seq);
                            final TextView yp_seqs = metsView.findViewById(R.id.yp_seqs);

                            // The item number is one more than the views already listed in
                            // mediaList for this unit, else 1; each unit starts empty here, so its
                            // items get 1, 2, ...
                            if (null != mediaList && !mediaList.isEmpty()) {
                                if (isCS(sid)) {
                                    for (Map<String, Object> m : mediaList) {
                                        int id1 = Integer.parseInt(m.get("id") + "");
                                        if (id1 == sid) {
                                            List<View> vu = (List<View>) m.get("mediaViews");
                                            if (null != vu && !vu.isEmpty())
                                                nums = vu.size() + 1;
                                            else
                                                nums++;
                                        }
                                    }
                                } else
                                    nums++;
                            } else
                                nums++;
                            yp_seq.setText(nums + "");//初加载默认为1
                            yp_seqs.setText(sid + "");

                            // Registers the view under its unit in mediaList so showViews and
                            // getMediaText can find it by unit and item number.
                            mediaMap = new HashMap<>();
                            mediaMap.put("id", sid);
                            mediaViews = new ArrayList<>();//页面控件集合
                            mediaViews.add(metsView);
                            mediaMap.put("mediaViews", mediaViews);
                            isChildMedia(mediaMap, sid);

                            TextView title = (TextView) metsView.findViewById(R.id.yp_title);
                            title.setText("音频" + nums);
                            ImageView ico_colse = metsView.findViewById(R.id.ico_colse);
                            final LinearLayout ly_bg = metsView.findViewById(R.id.ly_bg);
                            final ImageView ly_pic = metsView.findViewById(R.id.ly_pic);
                            final TextView ly_name = metsView.findViewById(R.id.ly_name);
                            final TextView ypyw = metsView.findViewById(R.id.ypyw);
                            final LinearLayout ypyw_show = metsView.findViewById(R.id.ypyw_show);
                            final TextView ypfy = metsView.findViewById(R.id.ypfy);
                            final LinearLayout ypfy_show = metsView.findViewById(R.id.ypfy_show);
                            ypyw_show.setVisibility(View.VISIBLE);
                            ypfy_show.setVisibility(View.VISIBLE);
                            ly_bg.setBackgroundResource(R.drawable.unit_metail2_new);

                            String strs = "";
                            String cle = "";
                            String outTime = "";
                            // Subtitle for item aIdx of this photo. A missing photo or item entry
                            // is caught and leaves the three texts empty.
                            if (subtitles.size() > 0) {
                                try {
                                    Map<String, Object> map = subtitles.get(sid - 1).get(aIdx);
                                    strs = map.get("orgText") + "";
                                    cle = map.get("transText") + "";
                                    outTime = map.get("outTime") + "";
                                } catch (Exception ex) {
                                }
                            }
                            //马上设置显示与反显示的值
                            double seconds = 0;
                            // outTime is in seconds and becomes the duration label. Example:
                            // "75.5" gives 75500 ms, which is 1 minute and 75 - 60 = 15 seconds,
                            // shown as 01:15. An empty or unparsable value, including the text
                            // null, shows 00:00.
                            try {
                                seconds = Double.parseDouble(outTime);
                            } catch (NumberFormatException ex) {
                            }
                            Double aMilliseconds = seconds * 1000;
                            Double doubleVal = new Double(aMilliseconds);
                            long aa = doubleVal.longValue();
                            final long min = TimeUnit.MILLISECONDS.toMinutes(aa);
                            final long sec = TimeUnit.MILLISECONDS.toSeconds(aa) - TimeUnit.MINUTES.toSeconds(min);
                            ly_name.setText(String.format("%02d:%02d", min, sec));
                            ly_name.setTextColor(getResources().getColor(R.color.white));
                            ly_pic.setImageResource(R.drawable.ypbf1);
                            ypyw.setText(strs);
                            ypfy.setText(cle);

                            // Stores the loaded audio as item aIdx + 1 of unit sid, with its
                            // remote URL as the file path, so getNowPath and the preview treat it
                            // like a recording; numsState still equals sid here.
                            numState1 = aIdx + 1;
                            //音片的值已更新
                            cmap = new HashMap<>();
                            cmap.put("id", numsState);
                            tList = new ArrayList<>();
                            Map<String, Object> cc = new HashMap<>();
                            cc.put("sid", numState1);
                            getMediaText(numState1);
                            cc.put("mElapsedMillis", aa);
                            cc.put("mFilePath", a);
                            cc.put("result_ch", strs);
                            cc.put("result_en", cle);
                            tList.add(cc);
                            cmap.put("resList", tList);
                            dataResults(cmap);

                            aIdx++;
                            ico_colse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes the view and drops the item's dataList entry, using
                                    // the numbers shown by the view at click time.
                                    yp_linear.removeView(metsView);
                                    removeMedia(Integer.parseInt(yp_seqs.getText() + ""), Integer.parseInt(yp_seq.getText() + ""));
                                }
                            });

                            LinearLayout start_ly = metsView.findViewById(R.id.start_ly);
                            final TextView ly_text = metsView.findViewById(R.id.ly_text);
                            start_ly.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Press-and-hold recording. On touch-down with permissions
                                    // granted, numState1 and numsState point at this item, earlier
                                    // recognition text is cleared and the recognizer starts; its
                                    // setParam call picks a new wav path. Touch-up stops it and
                                    // shows the held time as mm:ss. Returning true keeps the view
                                    // receiving the events after touch-down, including touch-up.
                                    int action = event.getAction();
                                    switch (action) {
                                        case MotionEvent.ACTION_DOWN:
                                            if (SystemTools.verifyAudioPermissions(CreateUnitActivity.this, permissions)) {
                                                numState1 = Integer.parseInt(yp_seq.getText() + "");
                                                numsState = Integer.parseInt(yp_seqs.getText() + "");
                                                buffer.setLength(0);
                                                mIatResults.clear();//每次开始录音前清空上次录音结果
                                                startIflySpeechRecognize(LANGUAGE_C);

                                                mStartingTimeMillis = System.currentTimeMillis();
                                                ly_text.setText("正在录音...");
                                            }
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            ly_text.setText("长按录音");
                                            mIat.stopListening();
                                            // Example: a hold of 65300 ms is 1 minute and 65 - 60
                                            // = 5 seconds, shown as 01:05.
                                            mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
                                            if (!"".equals(mFilePath)) {
                                                ly_bg.setBackgroundResource(R.drawable.unit_metail2_new);
                                                long min = TimeUnit.MILLISECONDS.toMinutes(mElapsedMillis);
                                                long sec = TimeUnit.MILLISECONDS.toSeconds(mElapsedMillis) - TimeUnit.MINUTES.toSeconds(min);
                                                ly_name.setText(String.format("%02d:%02d", min, sec));
                                                ly_name.setTextColor(getResources().getColor(R.color.white));
                                                ly_pic.setImageResource(R.drawable.ypbf1);
                                            }
                                            break;
                                    }
                                    return true;
                                }
                            });

                            ly_bg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Plays the item's file stored in dataList and falls back to
                                    // the loaded URL when no path is found.
                                    int sub = Integer.parseInt(yp_seq.getText() + "");
                                    int seq = Integer.parseInt(yp_seqs.getText() + "");
                                    String urls = getNowPath(seq, sub);
                                    if (null == urls || "".equals(urls))
                                        urls = a;
                                    SystemTools.Toast(CreateUnitActivity.this, "预览中...");
                                    MediaPlay.startPlay(CreateUnitActivity.this, urls);
                                }
                            });
                            yp_linear.addView(metsView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends a new empty unit: a top tile numbered by setBack, a bottom panel with the same
     * number and a photo button, and a first audio item added through addMedia(1).
     */
    private void addChildView() {
        final View view = getLayoutInflater().inflate(R.layout.unit_top_item, null);
        ImageView del = (ImageView) view.findViewById(R.id.del_unit);
        final TextView num = (TextView) view.findViewById(R.id.seq);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idx = num.getText() + "";
                delUnit(Integer.parseInt(idx));//删除单元
                dy_gl.removeView(view);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idx = num.getText() + "";
                updateUnit(Integer.parseInt(idx));
            }
        });
        // Runs before data_seq is set so the panel copies the tile's assigned number.
        setBack(view);//动态设置底色
        topViews.add(view);
        dy_gl.addView(view);//页面上方单元View集合

        final View dataView = getLayoutInflater().inflate(R.layout.unit_buttom_item, null);//添加下方数据的View
        final TextView data_seq = (TextView) dataView.findViewById(R.id.data_seq);
        data_seq.setText(num.getText() + "");
        LinearLayout pic_btn = (LinearLayout) dataView.findViewById(R.id.pic_btn);
        pic_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idx = data_seq.getText() + "";
                phototState = Integer.parseInt(idx);//传递的参数
                photoGraph();
            }
        });
        dataViews.add(dataView);
        data_linear.addView(dataView);
        // Key 1 targets topViews.size(), the count that includes the tile just added.
        addMedia(1);//添加音片数据
    }

    /**
     * Numbers and styles a new tile before it joins topViews. The first tile gets 1, the selected
     * look and a hidden delete button, and it resets unitState to 1. Any later tile gets the count
     * plus one, the unselected look and a visible delete button. Example: with two tiles listed,
     * the next one shows 3.
     */
    private void setBack(View view) {
        LinearLayout bg = view.findViewById(R.id.bg);
        TextView seq = view.findViewById(R.id.seq);
        ImageView del = view.findViewById(R.id.del_unit);
        if (null != topViews && !topViews.isEmpty()) {
            bg.setBackgroundResource(R.drawable.unit_boors);
            int idx = topViews.size() + 1;
            del.setVisibility(View.VISIBLE);
            seq.setText(String.valueOf(idx));
            seq.setBackgroundResource(R.color.darkgrays);
        } else {
            bg.setBackgroundResource(R.drawable.unit_boors0);
            seq.setText("1");//动态设置
            unitState = 1;//设置默认状态1;
            del.setVisibility(View.GONE);
            seq.setBackgroundResource(R.color.color_mic);
        }
    }

    /**
     * Drops the top and bottom views numbered idx from the lists and removes the bottom view from
     * the page; the caller removes the top view. The remaining views keep their numbers; the
     * unit's dataList entry is dropped and mediaList is not touched.
     */
    private void delUnit(final int idx) {
        // Filtering into new lists keeps the loops from removing entries from the lists they walk.
        List<View> tops = new ArrayList<>();//上方排列数据
        List<View> buttoms = new ArrayList<>();//下方各类数据
        for (View view : topViews) {
            TextView seq = (TextView) view.findViewById(R.id.seq);
            if (Integer.parseInt(seq.getText() + "") != idx)
                tops.add(view);
        }
        topViews = tops;
        for (View view : dataViews) {
            TextView seq = (TextView) view.findViewById(R.id.data_seq);
            String num = seq.getText() + "";
            if (Integer.parseInt(num) != idx)
                buttoms.add(view);
            else
                data_linear.removeView(view);//删除其余数据
        }
        dataViews = buttoms;
        List<Map<String, Object>> datas = new ArrayList<>();//剩余单元数据
        for (Map<String, Object> m : dataList) {
            if (Integer.parseInt(m.get("id") + "") != idx)
                datas.add(m);
        }
        dataList = datas;
    }

    /**
     * Marks the tile numbered idx as selected, with no delete button, and every other tile as
     * unselected, then stores idx in unitState for addMedia(2).
     */
    private void updateUnit(int idx) {
        for (View view : topViews) {
            LinearLayout bg = view.findViewById(R.id.bg);
            ImageView del = view.findViewById(R.id.del_unit);
            TextView seq = view.findViewById(R.id.seq);
            String num = seq.getText() + "";
            if (Integer.parseInt(num) != idx) {
                bg.setBackgroundResource(R.drawable.unit_boors);
                del.setVisibility(View.VISIBLE);
                seq.setBackgroundResource(R.color.darkgrays);
            } else {
                bg.setBackgroundResource(R.drawable.unit_boors0);
                del.setVisibility(View.GONE);
                seq.setBackgroundResource(R.color.color_mic);
                unitState = idx;
            }
        }
    }

    /**
     * Adds one audio item to a unit's panel; key 1 uses topViews.size() and any other key uses the
     * selected unitState. The item number is the count of views already registered for that unit
     * plus one, so closed items still use up numbers. Example: a unit with items 1 and 2, where 2
     * was closed, gets item 3.
     */
    private void addMedia(int key) {
        int idx;
        if (key == 1)
            idx = topViews.size();
        else
            idx = unitState;

        nums = 0;
        // Unit numbers are 1-based and need not match positions in dataViews, so unit n is found
        // by its number.
        LinearLayout yp_linear = (LinearLayout) unitView(dataViews, R.id.data_seq, idx).findViewById(R.id.yp_linear);
        // Inflated against the panel's list for its layout params but attached only later by
        // addView.
        final View metsView = getLayoutInflater().inflate(R.layout.unit_yp_item, yp_linear, false);
        final TextView yp_seq = metsView.findViewById(R.id.yp_seq);
        final TextView yp_seqs = metsView.findViewById(R.id.yp_seqs);
        //idx 用户传递的单元编号
        if (null != mediaList && !mediaList.isEmpty()) {
            if (isCS(idx)) {
                for (Map<String, Object> m : mediaList) {
                    int id1 = Integer.parseInt(m.get("id") + "");
                    if (id1 == idx) {
                        List<View> vu = (List<View>) m.get("mediaViews");
                        if (null != vu && !vu.isEmpty())
                            nums = vu.size() + 1;
                        else
                            nums++;
                    }
                }
            } else
                nums++;
        } else
            nums++;
        // yp_seq holds the item number and yp_seqs the unit number; the listeners below parse both
        // when an event arrives.
        yp_seq.setText(nums + "");//初加载默认为1
        yp_seqs.setText(idx + "");

        mediaMap = new HashMap<>();
        mediaMap.put("id", idx);
        mediaViews = new ArrayList<>();//页面控件集合
        mediaViews.add(metsView);
        mediaMap.put("mediaViews", mediaViews);
        isChildMedia(mediaMap, idx);

        TextView title = (TextView) metsView.findViewById(R.id.yp_title);
        title.setText("音频" + nums);
        ImageView ico_colse = metsView.findViewById(R.id.ico_colse);
        final LinearLayout ly_bg = metsView.findViewById(R.id.ly_bg);
        final ImageView ly_pic = metsView.findViewById(R.id.ly_pic);
        final TextView ly_name = metsView.findViewById(R.id.ly_name);
        ico_colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yp_linear.removeView(metsView);
                removeMedia(Integer.parseInt(yp_seqs.getText() + ""), Integer.parseInt(yp_seq.getText() + ""));
            }
        });

        LinearLayout start_ly = metsView.findViewById(R.id.start_ly);
        final TextView ly_text = metsView.findViewById(R.id.ly_text);
        start_ly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (SystemTools.verifyAudioPermissions(CreateUnitActivity.this, permissions)) {
                            numState1 = Integer.parseInt(yp_seq.getText() + "");
                            numsState = Integer.parseInt(yp_seqs.getText() + "");
                            buffer.setLength(0);
                            mIatResults.clear();//每次开始录音前清空上次录音结果
                            startIflySpeechRecognize(LANGUAGE_C);

                            mStartingTimeMillis = System.currentTimeMillis();
                            ly_text.setText("正在录音...");
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        ly_text.setText("长按录音");
                        mIat.stopListening();
                        mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
                        if (!"".equals(mFilePath)) {
                            ly_bg.setBackgroundResource(R.drawable.unit_metail2_new);
                            long min = TimeUnit.MILLISECONDS.toMinutes(mElapsedMillis);
                            long sec = TimeUnit.MILLISECONDS.toSeconds(mElapsedMillis) - TimeUnit.MINUTES.toSeconds(min);
                            ly_name.setText(String.format("%02d:%02d", min, sec));
                            ly_name.setTextColor(getResources().getColor(R.color.white));
                            ly_pic.setImageResource(R.drawable.ypbf1);
                        }
                        break;
                }
                return true;
            }
        });

        ly_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new item has no URL to fall back on, so playback needs a recording already
                // stored in dataList.
                int sub = Integer.parseInt(yp_seq.getText() + "");
                int seq = Integer.parseInt(yp_seqs.getText() + "");
                String urls = getNowPath(seq, sub);
                if (null != urls && !"".equals(urls))
                    MediaPlay.startPlay(CreateUnitActivity.this, urls);
                else
                    SystemTools.Toast(CreateUnitActivity.this, "文件获取失败.");
            }
        });
        yp_linear.addView(metsView);
        // Scrolls once the item is added; see message 110.
        handler.sendEmptyMessage(110);
    }

    /**
     * Merges a one-view mediaMap into mediaList. The view is appended to the existing entry for
     * sId, or mediaMap itself becomes that unit's entry. While entries are added only here, each
     * unit number has at most one entry.
     */
    private void isChildMedia(Map<String, Object> mediaMap, int sId) {
        if (null != mediaList && !mediaList.isEmpty()) {
            List<View> mList = (List<View>) mediaMap.get("mediaViews");
            if (isCS(sId)) {
                for (Map<String, Object> m : mediaList) {
                    int id = Integer.parseInt(m.get("id") + "");
                    if (id == sId) {
                        List<View> vu = (List<View>) m.get("mediaViews");
                        vu.add(mList.get(0));
                        m.put("mediaViews", vu);
                    }
                }
            } else
                mediaList.add(mediaMap);
        } else
            mediaList.add(mediaMap);
    }

    /**
     * True when mediaList has an entry whose id equals the given unit number; ids are parsed from
     * text, so Integer and String ids compare alike.
     */
    private boolean isCS(int id) {
        boolean isCS = false;
        for (Map<String, Object> m : mediaList) {
            int oId = Integer.parseInt(m.get("id") + "");
            if (oId == id) {
                isCS = true;
                break;
            }
        }
        return isCS;
    }

    /**
     * Same check against dataList, used by dataPics and dataResults to choose between updating an
     * entry and adding one.
     */
    private boolean isCSV(int id) {
        boolean isCS = false;
        for (Map<String, Object> m : dataList) {
            int oId = Integer.parseInt(m.get("id") + "");
            if (oId == id) {
                isCS = true;
                break;
            }
        }
        return isCS;
    }

    /**
     * Same check on the "sid" item numbers of one unit's resList.
     */
    private boolean isCSVList(List<Map<String, Object>> rList, int id) {
        boolean isCS = false;
        for (Map<String, Object> m : rList) {
            int oId = Integer.parseInt(m.get("sid") + "");
            if (oId == id) {
                isCS = true;
                break;
            }
        }
        return isCS;
    }

    /**
     * Returns the view among views whose TextView seqId shows idx, the last one if several do, or
     * null if none does.
     */
    private View unitView(List<View> views, int seqId, int idx) {
        View found = null;
        for (View view : views) {
            TextView seq = view.findViewById(seqId);
            if (Integer.parseInt(seq.getText() + "") == idx)
                found = view;
        }
        return found;
    }

    /**
     * Handles layout button clicks by view id: add_btn adds an audio item to the selected unit,
     * and other_btn opens the preview under the same checks as the action bar's right item.
     */
    public void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.back_pre:
                finish();
                break;
            case R.id.tj_btn://添加单元
                addChildView();
                break;
            case R.id.add_btn://添加音频
                addMedia(2);
                break;
            case R.id.other_btn://预览
                if (null != map && !map.isEmpty()) {
                    if (null != dataList && !dataList.isEmpty()) {
                        map.put("dataList", dataList);
                        Bundle b = new Bundle();
                        b.putSerializable("map", (Serializable) map);
                        b.putSerializable("code", code);
                        interceptor.startActivityForResult(this, PreviewUnitActivity.class, b, 10);
                    } else
                        SystemTools.Toast(CreateUnitActivity.this, "单元图片或音频不存在");
                } else
                    SystemTools.Toast(CreateUnitActivity.this, "数据获取失败");
                break;
        }
    }

    /**
     * Opens the image picker for one photo, with a camera option, a 4:3 crop and compression. The
     * result arrives in onActivityResult under REQUEST_CAMERA_CODE_IMG, so phototState must
     * already name the target unit.
     */
    private void photoGraph() {
        PictureSelector.create(CreateUnitActivity.this)
                //只显示图片
                .openGallery(PictureMimeType.ofImage())
                //最小选择数量
                .minSelectNum(1)
                //是否显示预览图片
                .previewImage(true)
                //单选
                .selectionMode(1)
                //是否显示拍照按钮
                .isCamera(true)
                //开启裁剪
                .enableCrop(true)
                //是否压缩
                .compress(true)
                .glideOverride(160, 120)// glide 加载宽高
                .withAspectRatio(4, 3)// 裁剪比例
                .rotateEnabled(true) // 裁剪是否可旋转图片
                .forResult(REQUEST_CAMERA_CODE_IMG);
    }

    /**
     * Shows the cropped image as the panel background and the tile thumbnail of unit phototState,
     * then records its path in that unit's dataList entry.
     */
    private void showPic() {
        LinearLayout pic_btn = (LinearLayout) unitView(dataViews, R.id.data_seq, phototState).findViewById(R.id.pic_btn);
        Drawable draw1 = SystemTools.getDiskBitmap(imagePhat);
        pic_btn.setBackground(draw1);

        ImageView pics = unitView(topViews, R.id.seq, phototState).findViewById(R.id.img_view);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.unit_top);
        Glide.with(this).load(imagePhat).apply(options).into(pics);

        imgMap = new HashMap<>();
        imgMap.put("imagePath", imagePhat);
        imgMap.put("id", phototState);
        dataPics(imgMap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker and the preview both use request code 10. The picker's RESULT_OK takes this
        // branch; the preview's result 10 takes the next one, which passes 10 back to this
        // screen's caller and closes it.
        if (requestCode == REQUEST_CAMERA_CODE_IMG && resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // 取裁剪后的path
            imagePhat = selectList.get(0).getCutPath();
            showPic();
        }

        if (requestCode == 10 && resultCode == 10) {
            Intent intent = new Intent();
            CreateUnitActivity.this.setResult(10, intent);
            finish();
        }
    }

    /**
     * 初始化语音听写监听。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d("ddd::", "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                SystemTools.Toast(CreateUnitActivity.this, "初始化失败，错误码：" + code);
            }
        }
    };
    /**
     * Last return code of startListening, used only for the log line and the toast in
     * executeStream.
     */
    int ret = 0; // 函数调用返回值

    /**
     * Runs setParam first so language, result format and a new wav path are in place before
     * startListening. A failed start is only logged, and the caller still shows the recording
     * label.
     */
    private void startIflySpeechRecognize(String lan) {
        if (null == mIat) {
            // 创建单例失败
            Log.d("TAG", "创建对象失败");
            return;
        }
        setParam(lan);
        ret = mIat.startListening(mRecognizerListener);
        if (ret != ErrorCode.SUCCESS) {
            Log.d("TAG", "听写失败,错误码：" + ret);
        }
    }

    /**
     * 识别监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            SystemTools.Toast(CreateUnitActivity.this, "开始语音输入");
        }

        // Every recognizer error shows the same no-speech message, and the error code is not
        // shown.
        @Override
        public void onError(SpeechError error) {
            SystemTools.Toast(CreateUnitActivity.this, "您没有说话");

        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            SystemTools.Toast(CreateUnitActivity.this, "进入识别过程");
        }

        // Called for each partial result. In json mode each one goes to printResult, which
        // translates the whole text so far, so the item ends up with the last translation handled.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d("TAG", results.getResultString());
            System.out.println(resultCount++);
            if (resultType.equals("json")) {
                printResult(results);
            } else if (resultType.equals("plain")) {
                resultType.equals("plain");
            }
            if (cyclic & isLast) {
                Message message = Message.obtain();
                message.what = 1;
                streamHandler.sendMessageDelayed(message, 100);
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            Log.d("TAG", "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
    /**
     * Created with the activity on the main thread, so executeStream runs there; message 1 starts
     * it.
     */
    Handler streamHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                executeStream();
            }
        }
    };
    /**
     * Scratch holders for the one-entry result passed to dataResults; they are rebuilt for each
     * message.
     */
    private Map<String, Object> cmap = null;
    private List<Map<String, Object>> tList = null;
    /**
     * A single worker thread, so translation requests run one at a time in the order submitted and
     * their messages reach the handler in that order.
     */
    private final ExecutorService translateExecutor = Executors.newSingleThreadExecutor();
    /**
     * Filled by getMediaText from the texts an item view shows.
     */
    private String result_ch = "";
    private String result_en = "";

    /**
     * Stores this partial text under its sn key, joins all pieces so far in insertion order, which
     * the LinkedHashMap keeps, and queues a translation of the joined text. If the JSON cannot be
     * parsed, sn stays null and the piece is stored under the null key; a missing sn gives an
     * empty key.
     */
    private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        final StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        // 翻译识别结果
        translateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                translation(resultBuffer.toString());
            }
        });
    }

    /**
     * Runs on translateExecutor. It picks the direction by whether the text contains Chinese,
     * builds the request through WebITS and posts message 10. On success obj is the service's
     * trans_result map. With no response or a non-zero code, obj carries the original text as both
     * src and dst, so a recording still gets its text, untranslated.
     */
    private void translation(String str) {
        result_ch = "";
        result_en = "";
        String texts = str;
        if (SystemTools.isContainChinese(texts)) {
            // Set on WebITS before the body and header are built from it.
            WebITS.FROM = "cn";
            WebITS.TO = "en";
        } else {
            WebITS.FROM = "en";
            WebITS.TO = "cn";
        }

        String httpBody = null;
        Map<String, String> httpHeader = null;
        // A failure while building the body or header is only printed, and the post then goes out
        // with whatever was built.
        try {
            httpBody = WebITS.buildHttpBody(texts);
            Log.i("\nSSHBN-请求体.......\n", httpBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            httpHeader = WebITS.buildHttpHeader(httpBody);
            Log.i("\nSSHBN-请求头.......\n", httpHeader.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String url = "https://itrans.xfyun.cn/v2/its";
        Map<String, Object> jsonObj = new HashMap<>();
        Map<String, Object> jsonObja = HttpssUtil.doPost2(url, httpHeader, httpBody);
        if (null != jsonObja) {
            Object obj = jsonObja.get("body");
            String body = obj.toString();
            Gson gson = new Gson();
            WebITS.ResponseData data = gson.fromJson(body, WebITS.ResponseData.class);
            if (data.getCode() == 0) {//数据解析成功
                Map<String, Object> mp = (Map<String, Object>) data.getData();
                Map<String, Object> rMp = (Map<String, Object>) mp.get("result");
                Map<String, Object> msgMap = (Map<String, Object>) rMp.get("trans_result");
                Message msg = new Message();
                msg.what = 10;
                msg.obj = msgMap;
                handler.sendMessage(msg);
            } else {
                jsonObj.put("dst", texts);
                jsonObj.put("src", texts);
                Message msg = new Message();
                msg.what = 10;
                msg.obj = jsonObj;
                handler.sendMessage(msg);
            }
        } else {
            jsonObj.put("dst", texts);
            jsonObj.put("src", texts);
            Message msg = new Message();
            msg.what = 10;
            msg.obj = jsonObj;
            handler.sendMessage(msg);
        }
    }

    /**
     * Merges a unit's one-entry resList into dataList. If an entry for unit numsState exists,
     * isResMedia adds or replaces the item there; otherwise cmap itself becomes the unit's entry.
     * Both callers set cmap's id to numsState.
     */
    private void dataResults(Map<String, Object> cmap) {
        if (null != dataList && !dataList.isEmpty()) {
            List<Map<String, Object>> list = (List<Map<String, Object>>) cmap.get("resList");
            if (isCSV(numsState)) {
                for (Map<String, Object> m : dataList) {
                    int id = Integer.parseInt(m.get("id") + "");
                    if (id == numsState) {
                        isResMedia(m, (List<Map<String, Object>>) m.get("resList"), list);
                    }
                }
            } else
                dataList.add(cmap);
        } else
            dataList.add(cmap);
    }

    /**
     * Drops the recording of item sid in unit id from dataList, so a closed audio item is left
     * out of the preview. The item keeps its place in mediaList, so later items keep their numbers.
     */
    private void removeMedia(int id, int sid) {
        for (Map<String, Object> m : dataList) {
            List<Map<String, Object>> rList = (List<Map<String, Object>>) m.get("resList");
            if (Integer.parseInt(m.get("id") + "") == id && null != rList) {
                // Iterator.remove allows removal while the list is walked; every entry with this
                // sid is removed.
                for (Iterator<Map<String, Object>> it = rList.iterator(); it.hasNext(); ) {
                    if (Integer.parseInt(it.next().get("sid") + "") == sid) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Adds or replaces item numState1 in a unit's resList using the first entry of cList. Replaced
     * fields are stored as strings, so sid 2 becomes "2"; lookups parse ids from text, so both
     * forms match. A null or empty list is replaced by a new list holding just that entry.
     */
    private void isResMedia(Map<String, Object> mMap, List<Map<String, Object>> rList, List<Map<String, Object>> cList) {
        if (null != rList && !rList.isEmpty()) {
            if (isCSVList(rList, numState1)) {
                for (Map<String, Object> m : rList) {
                    int id = Integer.parseInt(m.get("sid") + "");
                    if (id == numState1) {
                        m.put("mElapsedMillis", cList.get(0).get("mElapsedMillis") + "");
                        m.put("mFilePath", cList.get(0).get("mFilePath") + "");
                        m.put("sid", cList.get(0).get("sid") + "");
                        m.put("result_ch", cList.get(0).get("result_ch") + "");
                        m.put("result_en", cList.get(0).get("result_en") + "");
                    }
                }
            } else
                rList.add(cList.get(0));
            mMap.put("resList", rList);
        } else {
            List<Map<String, Object>> ll = new ArrayList<>();
            ll.add(cList.get(0));
            mMap.put("resList", ll);
        }
    }

    /**
     * Returns the file path of item name in unit id from dataList, the last match if several
     * exist, or an empty string. Recordings hold a local wav path, and loaded items hold their
     * remote URL.
     */
    private String getNowPath(int id, int name) {
        String mPath = "";
        if (null != dataList && !dataList.isEmpty()) {
            for (Map<String, Object> m : dataList) {
                int oid = Integer.parseInt(m.get("id") + "");
                if (id == oid) {
                    List<Map<String, Object>> rList = (List<Map<String, Object>>) m.get("resList");
                    if (null != rList && !rList.isEmpty()) {
                        for (Map<String, Object> rq : rList) {
                            int oname = Integer.parseInt(rq.get("sid") + "");
                            if (oname == name) {
                                mPath = rq.get("mFilePath") + "";
                            }
                        }
                    }
                }
            }
        }
        return mPath;
    }

    /**
     * Sets the image path on the dataList entry for unit phototState, or adds imgMap as that
     * unit's new entry. Callers put phototState into imgMap's id, so both ways key the entry the
     * same.
     */
    private void dataPics(Map<String, Object> imgMap) {
        if (null != dataList && !dataList.isEmpty()) {
            String oldPath = imgMap.get("imagePath") + "";
            if (isCSV(phototState)) {
                for (Map<String, Object> m : dataList) {
                    int id = Integer.parseInt(m.get("id") + "");
                    if (id == phototState) {
                        m.put("imagePath", oldPath);
                    }
                }
            } else
                dataList.add(imgMap);
        } else
            dataList.add(imgMap);
    }

    /**
     * Within the mediaList entry whose id equals sId, copies the texts shown by the view whose
     * item number equals numState1 into result_ch and result_en.
     */
    private void getMediaText(int sId) {
        if (null != mediaList && !mediaList.isEmpty()) {
            for (Map<String, Object> m : mediaList) {
                int cid = Integer.parseInt(m.get("id") + "");
                if (sId == cid) {
                    List<View> viewList = (List<View>) m.get("mediaViews");
                    if (null != viewList && !viewList.isEmpty()) {
                        for (View view : viewList) {
                            TextView seq = view.findViewById(R.id.yp_seq);
                            if (Integer.parseInt(seq.getText() + "") == numState1) {
                                TextView ypyw = view.findViewById(R.id.ypyw);
                                TextView ypfy = view.findViewById(R.id.ypfy);
                                result_en = ypfy.getText() + "";
                                result_ch = ypyw.getText() + "";
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the recognized and translated text into item numState1 of unit numsState and makes
     * both text rows visible; nothing changes if mediaList holds no such item.
     */
    private void showViews(String ch, String en) {
        if (null != mediaList && !mediaList.isEmpty()) {
            for (Map<String, Object> m : mediaList) {
                int cid = Integer.parseInt(m.get("id") + "");
                if (cid == numsState) {
                    List<View> viewList = (List<View>) m.get("mediaViews");
                    for (View view : viewList) {
                        TextView seq = view.findViewById(R.id.yp_seq);
                        if (Integer.parseInt(seq.getText() + "") == numState1) {
                            final LinearLayout ypywShow = view.findViewById(R.id.ypyw_show);
                            final LinearLayout ypfyShow = view.findViewById(R.id.ypfy_show);
                            final TextView ypyw = view.findViewById(R.id.ypyw);
                            final TextView ypfy = view.findViewById(R.id.ypfy);
                            ypywShow.setVisibility(View.VISIBLE);
                            ypyw.setText(ch);
                            ypfyShow.setVisibility(View.VISIBLE);
                            ypfy.setText(en);
                        }
                    }
                }
            }
        }
    }


    /**
     * 参数设置
     *
     * @param LANGUAGE 识别语言
     */
    public void setParam(String LANGUAGE) {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, resultType);

        // Only the literal en_us selects English; any other value, including LANGUAGE_C, selects
        // Mandarin Chinese.
        if (LANGUAGE.equals("en_us")) {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, null);
        } else {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        }
        // Front and back silence limits, in milliseconds, for the recognizer's speech endpoint
        // detection.
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
        mIat.setParameter(SpeechConstant.VAD_EOS, "3000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");
        // 设置音频保存格式与路径
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // Each call picks a new file named by the current time in milliseconds under the recorder
        // folder, such as 12345.wav, and stores it in mFilePath, which the next message 10 saves
        // with the item.
        String path = System.currentTimeMillis() + ".wav";
        mFilePath = SystemConsts.SDCARK_PATH;
        mFilePath += "/recorder/" + path;
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, mFilePath);
    }

    /**
     * Path of the latest recording, set by setParam. It is empty until the first recognition
     * starts, and touch-up updates the duration label only once it is set.
     */
    String mFilePath = "";

    //执行音频流识别操作
    private void executeStream() {
        // Reads iattest.wav through FucUtil and feeds it to the recognizer in pieces a third of
        // its length long, pausing one second after each, then stops listening. With AUDIO_SOURCE
        // set to -1, audio comes from writeAudio rather than the microphone.
        buffer.setLength(0);
        mIatResults.clear();
        // 设置参数
        setParam(LANGUAGE_C);
        // 设置音频来源为外部文件
        mIat.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        ret = mIat.startListening(mRecognizerListener);
        if (ret != ErrorCode.SUCCESS) {
            SystemTools.Toast(this, "识别失败,错误码：" + ret);
        } else {
            byte[] audioData = FucUtil.readAudioFile(this, "iattest.wav");
            if (null != audioData) {
                SystemTools.Toast(this, "");
                // 将音频切分为三段
                ArrayList<byte[]> buffers = FucUtil.splitBuffer(audioData, audioData.length, audioData.length / 3);
                for (int i = 0; i < buffers.size(); i++) {
                    // 分段写入音频数据
                    mIat.writeAudio(buffers.get(i), 0, buffers.get(i).length);
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (Exception e) {
                    }
                }
                mIat.stopListening();
            } else {
                // If the file cannot be read, the session is cancelled, so no result arrives from
                // it.
                mIat.cancel();
                SystemTools.Toast(this, "读取音频流失败");
            }
        }
    }
}
