/*
 * Lets a user create a course and submits it to the server. A start-up thread calls myclass and
 * then teacher, which fill classList and teachList. Clicks, pickers and dialogs fill fields such
 * as classId, teacherId, weekId, startMinutes, endMinutes, imagePhat and textIdList. On save,
 * clickBtn checks each field, shows dlg and starts DrinkThread, which uploads the cover image and
 * then posts the course as JSON. Worker threads report back only through handler messages: 1
 * builds the class grid, 101 sets the teacher, and 10 or -10 reports the submit result.
 */
package com.mirerix.edu.ui.activities.course;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirerix.edu.API.http.HttpClazz;
import com.mirerix.edu.API.json.JsonTool;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.made.MadeListActivity;
import com.mirerix.edu.ui.activities.meater.MaterialsListActivity;
import com.mirerix.edu.ui.adapter.ClassShowAdapter;
import com.mirerix.edu.ui.adapter.MyTextBookShowAdapter;
import com.mirerix.edu.ui.adapter.WeekShowAdapter;
import com.mirerix.edu.ui.component.MyGridView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  添加课程
 */
public class AddCourseActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.default_img)
	private ImageView defaultImg;
	@ViewInject(R.id.hd_btn)
	private TextView hd_btn;
	@ViewInject(R.id.xx_btn)
	private TextView xx_btn;
	@ViewInject(R.id.bj_title)
	private TextView bj_title;
	@ViewInject(R.id.kc_title)
	private TextView kc_title;
	@ViewInject(R.id.sel_class_linear)
	private LinearLayout sel_class_linear;
	@ViewInject(R.id.sc_linear)
	private LinearLayout sc_linear;
	@ViewInject(R.id.rec_name)
	private EditText rec_name;
	@ViewInject(R.id.remake)
	private EditText remake;

	@ViewInject(R.id.show)
	private LinearLayout show;
	@ViewInject(R.id.sel_xq_linear)
	private LinearLayout sel_xq_linear;
	@ViewInject(R.id.sel_teach)
	private TextView sel_teach;

	@ViewInject(R.id.start_time)
	private TextView startTime;
	@ViewInject(R.id.end_time)
	private TextView endTime;
	@ViewInject(R.id.total_time)
	private TextView totalTime;

	@ViewInject(R.id.kk_time)
	private TextView kkTime;
	
	@ViewInject(R.id.imgView)
	private LinearLayout img_view;

	/**
	 * Progress dialog shown while submitting; handler cases -1, 1, -10 and 10 dismiss it if it
	 * exists.
	 */
	private AlertDialog dlg = null;
	List<String> list = new ArrayList<String>();
	private PopupWindow popupWindow;
	private View contentView;

	private Map<String,Object> map = new HashMap<>();

	/** 班级  */
	private ClassShowAdapter _adapter = null;
	/**
	 * Adapter for the fixed weekday grid built in initWeeks; its selected position is set through
	 * setBask.
	 */
	private WeekShowAdapter _adapter1 = null;
	/**
	 * Stays empty until a class tile is tapped, and save refuses to continue while it is empty.
	 */
	private String classId = "";
	/**
	 * Holds the tapped weekday item's id plus one, as text, so an id of 0 becomes "1".
	 */
	private String weekId = "";

	/**
	 * Replaced as a whole by myclass on the start-up thread; initView reads it after handler
	 * message 1.
	 */
	private List<Map<String,Object>> classList = new ArrayList<>();
	private List<Map<String,Object>> teachList = new ArrayList<>();
	/**
	 * Keyword and page go into the teacher query; page is sent as SkipCount, so 0 asks for the
	 * first 30 users.
	 */
	private String Keyword = "";
	private int page = 0;
	private List<Map<String,Object>> weekList = new ArrayList<>();

    /**
     * textList and textIdList grow together in onActivityResult, so each index refers to the same
     * textbook; delData depends on this.
     */
    public List<Map<String,Object>>  textList = new ArrayList<>();
	public List<String>  textIdList = new ArrayList<>();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The ViewInject fields are used right after this call, so it must stay first.
		super.onCreate(savedInstanceState);
		title.setText("添加课程");


		showCursor();
		// Keeps the soft keyboard hidden when the screen opens, even though rec_name can take
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The weekday grid is built on the main thread because its data comes from
		// SystemTools.weekData and needs no network call.
		initWeeks();

		// Both requests run one after the other on this thread. Only myclass posts a message;
		// teacher just replaces teachList, so tapping the teacher field before it finishes shows
		// the load-failure toast.
		new Thread(new Runnable() {
			@Override
			public void run() {

				myclass();
				teacher();
			}
		}).start();
	}

	@Override
	public int getLayoutId() {
		return R.layout.add_recent;
	}

	/** 查询所教班级 */
	public void myclass(){
		// Posts an empty body. On a null response the method returns quietly, so the class grid is
		// never built.
		Map<String, Object> map = clazz.getResultPost("https://api.edu-service.example/api/services/app/Class/MyClasses", "", accessToken, AddCourseActivity.this);
		if(null == map){
			return;
		}
		// Comparing the text form accepts success whether it arrives as a Boolean or as the string
		// "true".
		if("true".equals(map.get("success") + "")){
			try {
				// If the cast fails, the catch skips message 1 and the class grid is not shown.
				classList = (List<Map<String, Object>>) (map.get("result"));
				handler.sendEmptyMessage(1);
			}catch (Exception e){

			}
		}
	}

	/** 查询老师列表 */
	public void teacher(){
		Integer pos = 1;
		// With the defaults this builds
		// "?Keyword=&PositionFilter=1&SkipCount=0&MaxResultCount=30".
		String str = "?Keyword="+ Keyword +"&PositionFilter=" + pos + "&SkipCount=" + page +
				"&MaxResultCount=30";
		Map<String, Object> map = clazz.getResultGet("https://api.edu-service.example/api/services/app/SchoolAffair/GetAllUser"+str, accessToken, AddCourseActivity.this);
		if(null == map){
			return;
		}
		if("true".equals(map.get("success") + "")){
			try {
				Map<String,Object> resMap = (Map<String, Object>) map.get("result");
				// Written from the start-up thread and read on the main thread when sel_teach is
				// tapped.
				teachList = (List<Map<String, Object>>) resMap.get("items");
			}catch (Exception e){

			}
		}
	}


    /**
     *  班级数据适配
     */
    public void initView(){
		// Called from handler case 1, so it runs on the main thread after classList has been
		// filled.
		LayoutInflater inflater = getLayoutInflater();
		MyGridView gridView = new MyGridView(this);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		_adapter = new ClassShowAdapter(this,inflater,classList);
		gridView.setAdapter(_adapter);
		gridView.setNumColumns(4);
		gridView.setHorizontalSpacing(20);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Highlights the tapped tile at once, then passes the position to the adapter so
				// the adapter knows which tile is selected.
				TextView tv = (TextView) itemView.findViewById(R.id.name);
				LinearLayout li = (LinearLayout) itemView.findViewById(R.id.bg);
				li.setBackgroundResource(R.drawable.btn_corner_mic);
				tv.setTextColor(getResources().getColor(R.color.white));
				_adapter.setBask(position);
				Map<String,Object> pop = (Map<String,Object>)parent.getItemAtPosition(position);
				// The class is identified by the item's "id" value; save checks only that this
				// text is non-empty.
				classId = String.valueOf(pop.get("id"));
			}
		});
		sel_class_linear.addView(gridView);
    }

    /**
     *
     *  星期显示
     */
    public void initWeeks(){
    	weekList = SystemTools.weekData();
		LayoutInflater inflater = getLayoutInflater();
		MyGridView gridView = new MyGridView(this);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		_adapter1 = new WeekShowAdapter(this,inflater,weekList);
		gridView.setAdapter(_adapter1);
		// Seven columns, so the weekdays fit on one row.
		gridView.setNumColumns(7);
		gridView.setHorizontalSpacing(20);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// If the id is not numeric, Integer.valueOf throws, the catch ignores it and
				// weekId keeps its previous value.
				try{
					TextView tv = (TextView) itemView.findViewById(R.id.name);
					LinearLayout li = (LinearLayout) itemView.findViewById(R.id.bg);
					li.setBackgroundResource(R.drawable.btn_corner_mic);
					tv.setTextColor(getResources().getColor(R.color.white));
					_adapter1.setBask(position);
					Map<String,Object> pop = (Map<String,Object>)parent.getItemAtPosition(position);
					String id1 = "" + pop.get("id");
					// For example, item id 0 gives weekId "1" and id 6 gives "7".
					int index = Integer.valueOf(id1) + 1;
					weekId = String.valueOf(index);
				}catch (Exception e){

				}
			}
		});
		sel_xq_linear.addView(gridView);
	}


	/**
	 * Rebuilds the textbook grid from textList after each added textbook. Old views are removed
	 * first so only one grid is shown.
	 */
	public void initTexts(){
		if(null != sc_linear){
			sc_linear.removeAllViews();
		}
		LayoutInflater inflater = getLayoutInflater();
		MyGridView gridView = new MyGridView(this);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		MyTextBookShowAdapter adapter = new MyTextBookShowAdapter(this,inflater,textList);
		gridView.setAdapter(adapter);
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(15);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Map<String,Object> pop = (Map<String,Object>)parent.getItemAtPosition(position);
				String idss = String.valueOf(pop.get("id"));
				adapter.notifyDataSetChanged();
			}
		});
		// Called when a textbook's delete control is used: drops the entry from both lists, then
		// asks the adapter to redraw.
		adapter.delete(new MyTextBookShowAdapter.Det() {
			@Override
			public void del(String ids) {
				delData(ids);
				adapter.notifyDataSetChanged();
			}
		});
		sc_linear.addView(gridView);
	}


	/**
	 * Finds the index through textIdList and removes that index from textList. With duplicate ids,
	 * indexOf and remove(Object) both act on the first match, so the lists stay aligned.
	 */
	private void delData(String id){
		if(!TextUtils.isEmpty(id)){
			if(textIdList.contains(id)){
				textList.remove(textIdList.indexOf(id));
				// Because id is a String, this is List.remove(Object), which removes by value, not
				// by index.
				textIdList.remove(id);
			}
		}
	}

	/**
	 * Chooses the action from the clicked view's id.
	 */
	public void clickBtn(View v){
		switch (v.getId()){
			case R.id.back_pre:
				finish();
				break;
			case R.id.hd_btn:
				hd_btn.setTextColor(getResources().getColor(R.color.white));
				hd_btn.setBackgroundResource(R.drawable.btn_corner_mic);
				xx_btn.setTextColor(getResources().getColor(R.color.black));
				xx_btn.setBackgroundResource(R.drawable.btn_corner_mics);
				// Switches to live mode. submitRecent sends isLive; recentType is only kept in
				// this class.
				recentType = "2";
				isLive = true;
				break;
			case R.id.xx_btn:
				xx_btn.setTextColor(getResources().getColor(R.color.white));
				xx_btn.setBackgroundResource(R.drawable.btn_corner_mic);
				hd_btn.setTextColor(getResources().getColor(R.color.black));
				hd_btn.setBackgroundResource(R.drawable.btn_corner_mics);
				recentType = "1";
				isLive = false;
				break;
			case R.id.sel_teach:
				// Guards against teachList not being loaded yet. The dialog reports the chosen
				// teacher back through handler message 101.
				if(null == teachList  || teachList.isEmpty()){
					SystemTools.Toast(this,"教师数据加载失败.");
					return;
				}
				SystemDialog.showBottomTeacherDialog(this,handler,teachList);
				break;
			case R.id.save_btn:
				// Fields are checked in order: class, teacher, title, image, weekday, start, end,
				// total, start date. The first failure shows a toast and returns, so nothing is
				// sent.
				if(null == classId || "".equals(classId)){
					SystemTools.Toast(this,"请选择班级");
					return;
				}
				if(null == teacherId || "".equals(teacherId)){
					SystemTools.Toast(this,"请选择授课老师");
					return;
				}
				recentName = SystemTools.filterNull(""+rec_name.getText());
				remakes = SystemTools.filterNull(""+remake.getText());
				if(null == recentName || "".equals(recentName)){
					SystemTools.Toast(this,"请输入课题名称");
					return;
				}
				if(null == imagePhat || "".equals(imagePhat)){
					SystemTools.Toast(this,"请选择课题图片");
					return;
				}
				if(null == weekId || "".equals(weekId)){
					SystemTools.Toast(this,"请选择星期");
					return;
				}
				startTimes = SystemTools.filterNull(""+startTime.getText());
				if(null == startTimes || "".equals(startTimes)){
					SystemTools.Toast(this,"请选择开始时间");
					return;
				}
				endTimes = SystemTools.filterNull(""+endTime.getText());
				if(null == endTimes || "".equals(endTimes)){
					SystemTools.Toast(this,"请选择结束时间");
					return;
				}
				String total = SystemTools.filterNull(""+totalTime.getText());
				if(null == total || "".equals(total)){
					SystemTools.Toast(this,"请输入总课时");
					return;
				}
				// The total is taken as a whole number of lessons and sent as totalCourseTime.
				totalTimes = Integer.parseInt(total);
				kkTimes = SystemTools.filterNull(""+kkTime.getText());
				if(null == kkTimes || "".equals(kkTimes)){
					SystemTools.Toast(this,"请选择开课日期");
					return;
				}

				// The progress dialog is shown before the thread starts, so a fast handler reply
				// can still dismiss it.
				dlg = SystemDialog.initDownloadProcessBar(AddCourseActivity.this, "正在提交...");
				new DrinkThread().start();
				break;
			case R.id.imgView:
				// Opens a single-image picker with a 4:3 crop. The cropped path arrives in
				// onActivityResult under REQUEST_CAMERA_CODE_IMG.
				PictureSelector.create(this)
						.openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
						.minSelectNum(1)// 最小选择数量
						.previewImage(false)// 是否可预览图片 true or false
						.selectionMode(PictureConfig.SINGLE)// 多选 or 单选
						.isCamera(true)// 是否显示拍照按钮 true or false
						.enableCrop(true)// 是否裁剪 true or false
						.compress(true)// 是否压缩 true or false
						.glideOverride(160, 120)// int glide加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
						.withAspectRatio(4,3)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
						.rotateEnabled(true) // 裁剪是否可旋转图片 true or false
						.forResult(REQUEST_CAMERA_CODE_IMG);//结果回调onActivityResult code
				break;
			case R.id.start_time:
				setTime("请选择开始时间",0);
				break;
			case R.id.end_time:
				// An end time needs a start time first, because the picker uses startMillis as its
				// lower limit.
				if(TextUtils.isEmpty(startTime.getText().toString().trim())){
					SystemTools.Toast(this,"请选择开始时间");
					return;
				}
				setTime("请选择结束时间",startMillis);
				result = "";
				break;
			case R.id.zzkb_btn:
				Bundle zzBundle = new Bundle();
				zzBundle.putString("state","1");
				// Both textbook sources use request code 10 and return their entry with result
				// code 10.
				interceptor.startActivityForResult(this, MadeListActivity.class,zzBundle,10);
				break;
			case R.id.tjjc_btn:
				Bundle jcBundle = new Bundle();
				jcBundle.putString("state","1");
				interceptor.startActivityForResult(this, MaterialsListActivity.class,jcBundle,10);
				break;
			case R.id.kk_time:
				result = "";
				// The calendar dialog gets kkTime itself; at submit time the tag of kkTime is
				// sent, not its text.
				SystemDialog.showBottomCalendarDialog(AddCourseActivity.this,"开课时间",kkTime);
				break;
		}
	}

	/**
	 * Created during activity construction on the main thread, so all handling here runs there and
	 * may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					if(dlg != null){
						dlg.dismiss();
					}
					// The text "error" means the token has expired and leads to the token dialog;
					// any other text is shown as a toast.
					String fail = SystemTools.filterNull(""+ msg.obj);
					if("error".equals(fail)) {
						/** 令牌过期 */
						SystemDialog.showTokenDialog(AddCourseActivity.this);
					}else{
						SystemTools.Toast(AddCourseActivity.this, msg.obj + "");
					}
					break;
				case 1:
					if(dlg != null){
						dlg.dismiss();
					}
					initView();
					break;
				case -10:
					if(dlg != null){
						dlg.dismiss();
					}
					SystemTools.Toast(AddCourseActivity.this, "提交失败");
					break;	
				case 10:
					if(dlg != null){
						dlg.dismiss();
					}
					SystemTools.Toast(AddCourseActivity.this, "提交成功");
					Intent intent = new Intent();
					// Returns result code 10 to the caller before closing.
					setResult(10, intent);
					finish();
					break;	
				case 101:
					// The teacher dialog sends the chosen teacher's map; its "name" is shown and
					// its "id" becomes teacherId.
					Map<String,Object> teacher = (Map<String,Object>)msg.obj;
					sel_teach.setText(teacher.get("name") + "");
					teacherId = teacher.get("id") + "";
					break;
				case 1100:
					/** 日期拾取器 */
					result = SystemTools.filterNull(msg.obj + "");
					// Date picker result: the same text goes into result, startTimes and kkTime.
					// On save, startTimes is read again from the startTime view.
					startTimes = result;
					kkTime.setText(result);
					break;
				default:
					break;
			}
		};
	};


	private static String[] permissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};

	/**
	 * The defaults, recentType "1" and isLive false, match the state set by xx_btn.
	 */
	private String recentType = "1";

	/**
	 * This is also 10, like the textbook requests. The branches in onActivityResult are told apart
	 * by resultCode: RESULT_OK for the image, 10 for a textbook.
	 */
	private int REQUEST_CAMERA_CODE_IMG = 10;

	private boolean isLive = false;

	/**
	 * Path of the cropped cover image; it stays empty until a picture is chosen.
	 */
	private String imagePhat = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		if(requestCode == REQUEST_CAMERA_CODE_IMG && resultCode == RESULT_OK){
			List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
			// Single-select mode, so the first entry is the only one; getCutPath gives the cropped
			// file, which matches the enabled crop.
			imagePhat = images.get(0).getCutPath();
			Drawable img = SystemTools.getDiskBitmap(imagePhat);
			img_view.setBackground(img);
			// Hides the placeholder once the chosen image is set as the background.
			defaultImg.setVisibility(View.GONE);
		}
		/** 添加的教材 */
		if(requestCode == 10 && resultCode == 10){
			Bundle bundle = data.getExtras();
			if(null != bundle){
				String id = bundle.getString("id");
				String title = bundle.getString("title");
				String url = bundle.getString("url");
				Map<String,Object> map = new HashMap<>();
				map.put("id",id);
				map.put("title",title);
				map.put("url",url);
				textList.add(map);
				textIdList.add(id);
                initTexts();
			}
		}
	}

	/**
	 * Does the network work for save off the main thread: the image is uploaded first, and an
	 * empty URL stops the submit and sends -10.
	 */
	private class DrinkThread extends Thread{
		@Override
		public void run() {
			String fileUrl = "";
			if(null != imagePhat && !"".equals(imagePhat)){
				fileUrl = toFileUpload(imagePhat);
				if("".equals(fileUrl)){
					handler.sendEmptyMessage(-10);
					return;
				}
			}
			submitRecent(fileUrl);
		}
	}

	/**
	 * 365 days in milliseconds, 31,536,000,000; the time picker allows times up to ten of these
	 * after now.
	 */
	private static final long YEAR_IN_MILLISECONDS = 365L * 24 * 60 * 60 * 1000;

	/**
	 * startMinutes and endMinutes hold the minute of the day (0 to 1439) sent as startMinutesInDay
	 * and endMinutesInDay.
	 */
	private long startMinutes = 0L;
	private long startMillis = 0L;
	private long endMinutes = 0L;
	private String result = "";

	/**
	 * minMillis is 0 for the start time and startMillis for the end time. HOURS_MINS shows only
	 * the hour and minute wheels.
	 */
	private void setTime(final String mTitleString,long minMillis){
		TimePickerDialog mDialogAll = new TimePickerDialog.Builder()
				.setCancelStringId("取消")
				.setSureStringId("确定")
				.setTitleStringId(mTitleString)
				.setYearText("年")
				.setMonthText("月")
				.setDayText("日")
				.setHourText("点")
				.setMinuteText("分")
				.setCyclic(false)
				.setMinMillseconds(minMillis)
				.setMaxMillseconds(System.currentTimeMillis() + YEAR_IN_MILLISECONDS * 10)
				.setCurrentMillseconds(System.currentTimeMillis())
				.setThemeColor(getResources().getColor(R.color.color_mic))
				.setType(Type.HOURS_MINS)
				.setWheelItemTextNormalColor(getResources().getColor(R.color.main_text_unselect_color))
				.setWheelItemTextSelectorColor(getResources().getColor(R.color.color_mic))
				.setWheelItemTextSize(15)
				.setCallBack(new OnDateSetListener() {
					@Override
					public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
						// 得到总分钟数（加8小时时区偏移）
						long totalMinutes = millseconds/1000/60 + 480;
						// 得到当前天中的分钟数
						long minuteOfDay = totalMinutes % (24 * 60);
						// The label uses the device's default time zone, while the minute values
						// always use the fixed +8 offset. The two agree only when the device is
						// set to UTC+8.
						SimpleDateFormat format = new SimpleDateFormat("HH:mm");
						String format1 = format.format(millseconds);
						// The title text decides which field is set, so the start call in clickBtn
						// must pass exactly this string; any other title is treated as the end
						// time.
						if(mTitleString.equals("请选择开始时间")){
							startMinutes = minuteOfDay;
							startMillis = millseconds;
                            // Posts the label update to the main thread rather than setting the
                            // text here.
                            runOnUiThread(() -> {
                                startTime.setText(format1);
                            });
						}else{
							endMinutes = minuteOfDay;
                            runOnUiThread(() -> {
                                endTime.setText(format1);
                            });
						}

					}
				})
				.build();
		mDialogAll.show(this.getSupportFragmentManager(),"all");
	}

    /**
     * Returns "" on any failure. An exception, an empty response, or a missing result map (which
     * throws inside the try) all leave fileurl empty.
     */
    private String toFileUpload(String path){
        String fileurl = "";
        try {
			Map<String, Object> uploads = JsonTool.toMap(HttpClazz.uploads(path, "https://api.edu-service.example/api/services/app/File/Upload", accessToken));
			if(null != uploads && !uploads.isEmpty()){
				fileurl = SystemTools.filterNull("" + ((Map<String,Object>) uploads.get("result")).get("url"));
			}
        }catch (Exception e){

        }
        return fileurl;
    }

    /**
     * These hold values read from the form on save and sent by submitRecent.
     */
    private String teacherId = "";
    private String recentName = "";
    private String remakes = "";
    private String startTimes = "";
    private String endTimes = "";
    private String kkTimes = "";
    private int totalTimes = 0;


	/**
	 * Runs on DrinkThread. It sends the form state as JSON, with textIdList as bookIdList and the
	 * tag of kkTime as startTime.
	 */
	public void submitRecent(String fileUrl){
		 Map<String,Object> parmer = new HashMap<>();
		 parmer.put("classId",classId);
		 parmer.put("teacherId",teacherId);
		 parmer.put("daysInWeek",weekId);
		 parmer.put("startMinutesInDay",startMinutes);
		 parmer.put("endMinutesInDay",endMinutes);
		 parmer.put("totalCourseTime",totalTimes);
		 parmer.put("photoCoverUrl",fileUrl);
		 parmer.put("startTime",kkTime.getTag());
		 parmer.put("isLive",isLive);
		 parmer.put("title",recentName);
		 parmer.put("desc",remakes);
		 parmer.put("bookIdList",textIdList);
		 String json = "";
		try {
			// If serialization throws, json stays empty and that empty body is posted.
			json = JsonTool.toString(parmer);
		}catch (Exception e){

		}
		Map<String, Object> map = clazz.getResultPost("https://api.edu-service.example/api/services/app/Course/Create", json, accessToken, AddCourseActivity.this);
		// No response, or a success value other than true, sends -10. Only a successful reply
		// sends 10, which closes the screen.
		if(null == map){
			handler.sendEmptyMessage(-10);
			return;
		}
		if("true".equals(map.get("success") + "")){
			handler.sendEmptyMessage(10);
		}else{
			handler.sendEmptyMessage(-10);
		}
	}


	/**
	 * Shows the title field's cursor on the first touch. Returning false lets the normal touch
	 * handling, such as focus, still run.
	 */
	private void showCursor() {
		rec_name.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rec_name.setCursorVisible(true);
				}
				return false;
			}
		});
	}

}
