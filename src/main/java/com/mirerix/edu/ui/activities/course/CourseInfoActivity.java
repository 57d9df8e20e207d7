/*
 * Shows one course fetched from a remote service and, below it, a list of either class sessions or
 * live rooms, and lets a teacher create, enter or end a live room. Worker threads make the
 * requests and post integer codes to the main-thread handler, which dismisses the loading dialog
 * and renders: 1 runs initView, 11 runs detailViews, 100 runs initRooms, and -1 or -2 show errors.
 * The fields map, list, param, page1, page2, isLive and vmap are written by worker threads and
 * read by the handler's rendering code. param picks which list detailInfo and endLive load and
 * which layout initLiveView builds. A failed room creation posts -2, which offers endLive; endLive
 * exits the first listed room and, if asked, creates a new one.
 */
package com.mirerix.edu.ui.activities.course;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mirerix.edu.API.ApiClient;
import com.mirerix.edu.API.ApiResult;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.component.MyScrollView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.live.LiveActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses schoolPosition, clazz, accessToken and interceptor from the base class; clazz makes the
 * blocking GET and POST calls that return parsed JSON maps or null.
 */
public class CourseInfoActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.sView)
	private MyScrollView sView;
	@ViewInject(R.id.show)
	private LinearLayout show;
	@ViewInject(R.id.btn_show)
	private LinearLayout btn_show;

	@ViewInject(R.id.class_detail_linear)
	private LinearLayout class_detail_linear;
	@ViewInject(R.id.class_name)
	private TextView class_name;
	@ViewInject(R.id.class_title)
	private TextView class_title;
	@ViewInject(R.id.date)
	private TextView date;
	@ViewInject(R.id.time)
	private TextView time;
	@ViewInject(R.id.time1)
	private TextView time1;
	@ViewInject(R.id.skls)
	private TextView skls;
	@ViewInject(R.id.type)
	private TextView type;
	/**
	 * Not injected; initView looks it up each time it renders the course.
	 */
	private ImageView img_views;

	@ViewInject(R.id.skji)
	private TextView skji;
	@ViewInject(R.id.zbjl)
	private TextView zbjl;

	@ViewInject(R.id.result_linear1)
	private LinearLayout result_linear1;

	@ViewInject(R.id.result_linear2)
	private LinearLayout result_linear2;
	/**
	 * Each points at the detail container inside the item view inflated most recently, so skjlData
	 * and zbjlData fill only the current one.
	 */
	private LinearLayout skjl_linear;
	private LinearLayout zbjl_linear;

	@ViewInject(R.id.xx_show)
	private LinearLayout xx_show;
	@ViewInject(R.id.xs_show)
	private LinearLayout xs_show;
	@ViewInject(R.id.zb_btn)
	private LinearLayout zb_btn;
	/**
	 * The current loading dialog; each new load replaces it, and every handler case dismisses
	 * whichever one is current.
	 */
	private AlertDialog dlg = null;

	@Override
	public int getLayoutId() {
		return R.layout.recent_info;
	}

	/**
	 * Course id from the intent extra "id"; every request uses it, and the detail screen receives
	 * it as "courseId".
	 */
	private String id = "";
	/**
	 * The course record taken from rectInfo's "result"; initView renders nothing while it is null
	 * or empty.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * "1" selects class sessions and "2" live rooms; any value other than "1" loads rooms.
	 */
	private String param = "1";
	/**
	 * SkipCount for each tab's request; a tab switch resets it to 0, and each request asks for at
	 * most 30 items.
	 */
	private int page1 = 0;
	private int page2 = 0;
	private String Sorting = "";

	private String lastLiveId = "";

	private String liveTeacherId = "";
	/**
	 * Items of the latest list response, replaced from a worker thread and rendered on the main
	 * thread; set to null after a failed load so the old rows are cleared.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * "true" makes detailViews show the interactive layout with tabs; any other value, including
	 * the initial empty one, shows the offline layout.
	 */
	private String isLive = "";
	private String classId = "";
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Failures from createLive; the text "error" means the token dialog, and any other
				// text offers to end the running live.
				case -2:
					if (dlg != null)
						dlg.dismiss();
					if ("error".equals(SystemTools.filterNull("" + msg.obj))) {
						SystemDialog.showTokenDialog(CourseInfoActivity.this);
					} else {
						// creating the room failed: either end the running live or end it and start a new one
						SystemDialog.showConfirmDialog(CourseInfoActivity.this,
								"是否结束直播?", "结束",
								"进入", new SystemDialog.OnDialogListener() {

									@Override
									public void onOk() {
										endLive(true);
									}

									@Override
									public void onCancel() {
										endLive(false);
									}
								});
					}
					break;
				// Course record loaded by rectInfo.
				case 1:
					if (dlg != null)
						dlg.dismiss();
					initView();
					break;
				// Failures from loading the course or a list; same token check as -2, otherwise
				// the message is shown as a toast.
				case -1:
					if (dlg != null)
						dlg.dismiss();
					if ("error".equals(SystemTools.filterNull("" + msg.obj))) {
						SystemDialog.showTokenDialog(CourseInfoActivity.this);
					} else {
						SystemTools.Toast(CourseInfoActivity.this, "" + msg.obj);
					}
					break;
				// A list finished loading, or failed and was set to null; either way the rows are
				// rebuilt.
				case 11:
					if (dlg != null)
						dlg.dismiss();
					detailViews();
					break;
				// createLive stored the new room in vmap.
				case 100:
					if (dlg != null)
						dlg.dismiss();
					initRooms();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("课程详情");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getString("id");
		}
		// Non-teachers lose the bottom button bar, and the scroll view's margins are zeroed so the
		// content fills the freed space.
		if (!"Teacher".equals(schoolPosition)) {
			btn_show.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sView.getLayoutParams();
			layoutParams.setMargins(0,0,0,0);
			sView.setLayoutParams(layoutParams);
		} else {
			btn_show.setVisibility(View.VISIBLE);
		}
		dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
		// Both requests run in order on one thread, so message 1 is queued before 11 and initView
		// sets isLive before detailViews reads it. If rectInfo fails, isLive stays empty and the
		// offline layout is shown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				rectInfo();
				detailInfo();
			}
		}).start();
	}

	/**
	 * Fetches the course record with the Id query parameter; a null response is treated as a
	 * network failure and posted as -1.
	 */
	public void rectInfo() {
		String strParams = "";
		strParams = "?Id=" + id;
		Map<String, Object> map = new HashMap<String, Object>();
		map = clazz.getResultGet("https://api.edu-platform.example/api/services/app/Course/Get"
				+ strParams, accessToken, this);

		if (map == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
			return;
		}
		String success = String.valueOf(map.get("success"));

		if ("true".equals(success)) {
			try {
				// The local map shadows the field, so this. is needed to store the result where
				// initView reads it.
				this.map = (Map<String, Object>) map.get("result");
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> error = (Map<String, Object>) map.get("error");
			Message msg = new Message();
			msg.obj = SystemTools.filterNull(error.get("message") + "");
			msg.what = -1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Synchronized so list loads run one at a time; tab records which list this call asked for,
	 * because param can change while it waits.
	 */
	public synchronized void detailInfo() {
		final String tab = param;
		String strParams = "";
		String urlStr = "";
		if ("1".equals(param)) {
			// With page1 = 0 the query is SkipCount=0&MaxResultCount=30, the first 30 sessions of
			// the course.
			strParams = "?CourseId=" + id + "&Sorting=" + Sorting + "&SkipCount=" + page1 + "&MaxResultCount=" + 30;
			urlStr = "https://api.edu-platform.example/api/services/app/Course/GetAllCourseSchedule";
		} else {
			strParams = "?CourseId=" + id + "&Sorting=" + Sorting + "&SkipCount=" + page2 + "&MaxResultCount=" + 30;
			urlStr = "https://api.edu-platform.example/api/services/app/LiveVideo/GetAllLiveRoomForCourse";
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map = clazz.getResultGet(urlStr
				+ strParams, accessToken, this);
		if (map == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
			return;
		}
		// A later tab switch is waiting on this lock and loads its own list.
		if (!tab.equals(param)) {
			return;
		}
		String success = String.valueOf(map.get("success"));
		if ("true".equals(success)) {
			try {
				Map<String, Object> ms = (Map<String, Object>) map.get("result");
				list = (List<Map<String, Object>>) ms.get("items");
				// In the live tab the first item is kept as the latest room; an empty list keeps
				// the previous one.
				if ("2".equals(tab) && list != null && !list.isEmpty()) {
					lastLiveId = "" + list.get(0).get("id");
					liveTeacherId = "" + list.get(0).get("broadcasterId");
				}
				// Both branches post 11 after replacing list, so the handler always renders the
				// list this call produced.
				handler.sendEmptyMessage(11);
			} catch (Exception e) {
				// Posting 11 with a null list clears the stale rows before -1 shows the message.
				list = null;
				handler.sendEmptyMessage(11);
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "数据处理异常.";
				handler.sendMessage(msg);
			}
		} else {
			list = null;
			handler.sendEmptyMessage(11);
			Map<String, Object> error = (Map<String, Object>) map.get("error");
			Message msg = new Message();
			msg.obj = SystemTools.filterNull(error.get("message") + "");
			msg.what = -1;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Returns without touching the views when no course record is loaded, so the show container
	 * stays hidden.
	 */
	public void initView() {// 初始化
		if (this.map == null || this.map.isEmpty()) {
			return;
		}
		String photoImage = SystemTools.filterNull(this.map.get("photoCoverUrl") + "");
		classId = SystemTools.filterNull(this.map.get("classId") + "");

		class_name.setText(this.map.get("title") + "");
		class_title.setText(this.map.get("className") + "");
		skls.setText(this.map.get("teacher") + "");
		String current = SystemTools.dateEdit("" + map.get("startTime"));
		// The first ten characters of the edited start time go to dateToWeek, and characters 11 to
		// 15 follow after a space; a string shorter than 16 characters throws here.
		String week = SystemTools.dateToWeek(current.substring(0, 10)) + " " + current.substring(11, 16);
		date.setText(week);
		time.setText(this.map.get("totalCourseTime") + "");
		time1.setText(this.map.get("consumeCourseTime") + "");
		isLive = SystemTools.filterNull(this.map.get("isLive") + "");
		// Only the exact text "true" labels the course as interactive.
		if ("true".equals(isLive)) {
			type.setText("互动课程");
		} else {
			type.setText("线下课程");
		}

		img_views = (ImageView) findViewById(R.id.img_views);
		Utils.showImageRans(this,photoImage,10,img_views);
		show.setVisibility(View.VISIBLE);

	}

	/**
	 * Offline courses always build the session list into result_linear1; interactive courses show
	 * the tabs and create button and build into result_linear2.
	 */
	private void detailViews() {
		if (result_linear1 != null) {
			result_linear1.removeAllViews();
		}
		// isLive comes from the course record, so this branch depends on rectInfo's result being
		// rendered before the list.
		if ("true".equals(isLive)) {// 互动课程
			xs_show.setVisibility(View.VISIBLE);
			xx_show.setVisibility(View.GONE);
			zb_btn.setVisibility(View.VISIBLE);
			initLiveView();
		} else {// 线下课程
			xs_show.setVisibility(View.GONE);
			xx_show.setVisibility(View.VISIBLE);
			View view = getLayoutInflater().inflate(R.layout.skjl_item, null);
			skjl_linear = (LinearLayout) view.findViewById(R.id.detail_linear);
			skjlData();
			result_linear1.addView(view);
		}

	}

	private void initLiveView() {// 互动直播参数设置
		if (result_linear2 != null) {
			result_linear2.removeAllViews();
		}
		// Same test as detailInfo, so the tab that was loaded chooses the item layout.
		if ("1".equals(param)) {// 上课记录
			View view = getLayoutInflater().inflate(R.layout.skjl_item, null);
			skjl_linear = (LinearLayout) view.findViewById(R.id.detail_linear);
			skjlData();
			result_linear2.addView(view);
		} else {
			View view = getLayoutInflater().inflate(R.layout.zbjl_item, null);
			zbjl_linear = (LinearLayout) view.findViewById(R.id.detail_linear);
			zbjlData();
			result_linear2.addView(view);
		}

	}

	/**
	 * Id of the room last created, set by initRooms.
	 */
	String roomId = "";

	/**
	 * Rebuilds the session rows from list; a null or empty list leaves the container empty.
	 */
	private void skjlData() { // 上课记录
		if (skjl_linear != null)
			skjl_linear.removeAllViews();
		if (list == null || list.isEmpty()) {
			return;
		}
		int i = 0;
		for (Map<String, Object> m : list) {
			i++;
			View view = getLayoutInflater().inflate(R.layout.skji_detail_item,
					null);
			final String sid = SystemTools.filterNull("" + m.get("id"));
			LinearLayout back_show = (LinearLayout) view.findViewById(R.id.back_show);
			// i starts at 1, so the first row gets color_edf0fd, the second color_f5f7fc, and so
			// on alternating.
			if (i % 2 == 0) {
				back_show.setBackgroundResource(R.color.color_f5f7fc);
			} else {
				back_show.setBackgroundResource(R.color.color_edf0fd);
			}

			TextView sksj = (TextView) view.findViewById(R.id.sksj);
			String current = SystemTools.dateEdit("" + m.get("startTime"));
			String week = SystemTools.dateToWeek(current.substring(0, 10)) + " " + current.substring(11, 16);
			sksj.setText(week);
			TextView zks = (TextView) view.findViewById(R.id.zks);
			zks.setText(SystemTools.dateEdit("" + m.get("courseTime")));

			TextView cjrs = (TextView) view.findViewById(R.id.cjrs);
			cjrs.setText("" + m.get("signInCount"));
			LinearLayout layoutSC = (LinearLayout) view.findViewById(R.id.sc);
			LinearLayout xq = (LinearLayout) view.findViewById(R.id.xq);
			// Request code 10 makes onActivityResult reload the course and list when the detail
			// screen returns.
			xq.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putString("id", sid);
					bundle.putString("classId",classId);
					bundle.putString("courseId",id);
					interceptor.startActivityForResult(CourseInfoActivity.this,
							SchedulDetailActivity.class, bundle, 10);

				}
			});
			skjl_linear.addView(view);

		}
	}

	/**
	 * Rebuilds the live-room rows from list; a null or empty list leaves the container empty.
	 */
	private void zbjlData() {// 直播记录
		if (zbjl_linear != null)
			zbjl_linear.removeAllViews();
		if (list == null || list.isEmpty()) {
			return;
		}
		int i = 0;
		for (final Map<String, Object> m : list) {
			i++;
			View view = getLayoutInflater().inflate(R.layout.zbjl_detail_item,
					null);
			final String sid = SystemTools.filterNull("" + m.get("id"));

			LinearLayout back_show = (LinearLayout) view.findViewById(R.id.back_show);
			if (i % 2 == 0) {
				back_show.setBackgroundResource(R.color.color_f5f7fc);
			} else {
				back_show.setBackgroundResource(R.color.color_edf0fd);
			}

			TextView kssj = (TextView) view.findViewById(R.id.kssj);
			String current = SystemTools.dateEdit("" + m.get("startTime"));
			String week = SystemTools.dateToWeek(current.substring(0, 10)) + " " + current.substring(11, 16);
			kssj.setText(week);
			TextView jssj = (TextView) view.findViewById(R.id.jssj);
			// A room still running has no end time yet.
			String end = SystemTools.dateEdit("" + m.get("endTime"));
			// Fewer than 16 characters leaves the end time blank instead of cutting the string.
			jssj.setText(end.length() < 16 ? "" : SystemTools.dateToWeek(end.substring(0, 10)) + " " + end.substring(11, 16));
			TextView zbzt = (TextView) view.findViewById(R.id.zbzt);
			TextView cz = (TextView) view.findViewById(R.id.cz);
			// Any status other than Running, Cancel or Complete, including an empty one, shows as
			// still being created.
			final String status = SystemTools.filterNull(""+m.get("status"));
			if("Running".equals(status)){
				zbzt.setText("正在直播");
				zbzt.setTextColor(getResources().getColor(R.color.color_mic));
				// Only running rooms change the action label; the others keep the layout's own
				// text.
				cz.setText("进入");
			}else if("Cancel".equals(status)){
				zbzt.setText("已取消");
				zbzt.setTextColor(getResources().getColor(R.color.textunpublicity));
			}else if("Complete".equals(status)){
				zbzt.setText("已结束");
				zbzt.setTextColor(getResources().getColor(R.color.holo_red_light));
			}else{
				zbzt.setText("正在创建");
				zbzt.setTextColor(getResources().getColor(R.color.textunpublicity));
			}

			LinearLayout xq = (LinearLayout) view.findViewById(R.id.xq);
			xq.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putString("id", sid);
					bundle.putString("classId",classId);
					bundle.putString("courseId",id);
					interceptor.startActivityForResult(CourseInfoActivity.this,
							SchedulDetailActivity.class, bundle, 10);

				}
			});
			cz.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// status was read when the row was built, so the row's state at render time
					// decides whether the room opens.
					if ("Running".equals(status)) {
						Intent intent = new Intent(CourseInfoActivity.this,LiveActivity.class);
						intent.putExtra("roomId", sid);
						// Same extras as initRooms uses for a new room: roomId and teacherId.
						String teacherId = SystemTools.filterNull("" + m.get("broadcasterId"));
						intent.putExtra("teacherId",teacherId);
						startActivity(intent);
					}else{
						SystemTools.Toast(CourseInfoActivity.this, "直播间未开启");
					}
					
				}
			});

			zbjl_linear.addView(view);

		}
	}

	/**
	 * Reloads the room list to find the room to exit; isEnd true only ends it, false also creates
	 * a new room afterwards.
	 */
	private void endLive(final boolean isEnd) {

		dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
		// Forces the room list without changing the tab highlight; list is replaced here but no 11
		// is posted, so the shown rows stay as they were.
		param = "2";
		page2 = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strParams = "";
				String urlStr = "";
				if ("1".equals(param)) {
					strParams = "?CourseId=" + id + "&Sorting=" + Sorting + "&SkipCount=" + page1 + "&MaxResultCount=" + 30;
					urlStr = "https://api.edu-platform.example/api/services/app/Course/GetAllCourseSchedule";
				} else {
					strParams = "?CourseId=" + id + "&Sorting=" + Sorting + "&SkipCount=" + page2 + "&MaxResultCount=" + 30;
					urlStr = "https://api.edu-platform.example/api/services/app/LiveVideo/GetAllLiveRoomForCourse";
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map = clazz.getResultGet(urlStr
						+ strParams, accessToken, CourseInfoActivity.this);
				if (map == null) {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = "网络异常,请重新连接.";
					handler.sendMessage(msg);
					return;
				}
				String success = String.valueOf(map.get("success"));
				if ("true".equals(success)) {
					try {
						Map<String, Object> ms = (Map<String, Object>) map.get("result");
						list = (List<Map<String, Object>>) ms.get("items");
						if ("2".equals(param)) {
							// The first item of the list is the room that exitLive ends.
							lastLiveId = "" + list.get(0).get("id");
							liveTeacherId = "" + list.get(0).get("broadcasterId");
							MyApplication.apiClient.exitLive(true,lastLiveId,new ApiClient.OnCcListener() {
										@Override
										public void onResponse(ApiResult result) {
											// The dialog is dismissed in the callback, so it stays
											// up until exitLive answers; a result that is not ok
											// shows nothing further.
											if (dlg != null)
												dlg.dismiss();
											if (result.isOk()) {
												if(isEnd){
													SystemTools.Toast(CourseInfoActivity.this, "直播已结束");
												}else{
													// createLive blocks on the network, so it is run on
													// its own thread.
													new Thread(new Runnable() {
														@Override
														public void run() {
															createLive();
														}
													}).start();
												}
											}
										}
									});
						}
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = -1;
						msg.obj = "数据处理异常.";
						handler.sendMessage(msg);
					}
				} else {
					Map<String, Object> error = (Map<String, Object>) map.get("error");
					Message msg = new Message();
					msg.obj = SystemTools.filterNull(error.get("message") + "");
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * Click handler for the back button, both tabs, the create button and xj_btn.
	 */
	public void clickBtn(View view) {
		switch (view.getId()) {
			case R.id.back_pre:
				finish();
				break;
			// Highlights the sessions tab, dims the other one, and reloads the list from its first
			// page.
			case R.id.skji:
				skji.setTextColor(getResources().getColor(R.color.wheel_white));
				skji.setBackgroundResource(R.mipmap.course_info_reason_true);
				skji.setPadding(0, 0, 0, 5);
				zbjl.setTextColor(getResources().getColor(R.color.wheel_text_color_2));
				zbjl.setBackgroundResource(R.drawable.bgd_e0_14);
				zbjl.setPadding(0, 0, 0, 0);
				param = "1";
				page1 = 0;
				new Thread(new Runnable() {
					@Override
					public void run() {
						detailInfo();
					}
				}).start();
				break;
			// Mirror of the sessions tab for live rooms.
			case R.id.zbjl:
				zbjl.setTextColor(getResources().getColor(R.color.wheel_white));
				zbjl.setBackgroundResource(R.mipmap.course_info_reason_true);
				zbjl.setPadding(0, 0, 0, 5);
				skji.setTextColor(getResources().getColor(R.color.wheel_text_color_2));
				skji.setBackgroundResource(R.drawable.bgd_e0_14);
				skji.setPadding(0, 0, 0, 0);
				param = "2";
				page2 = 0;
				new Thread(new Runnable() {
					@Override
					public void run() {
						detailInfo();
					}
				}).start();
				break;
			case R.id.zb_btn:
				// The dialog is dismissed by the handler once createLive posts 100 or -2.
				dlg = SystemDialog.initDownloadProcessBar(this, "正在创建...");
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						createLive();
					}
				}).start();
				break;
			// Opens the detail screen without an "id" extra, with only the class and course ids.
			case R.id.xj_btn:
				Bundle bundle = new Bundle();
				bundle.putString("classId",classId);
				bundle.putString("courseId",id);
				interceptor.startActivityForResult(CourseInfoActivity.this,
						SchedulDetailActivity.class, bundle, 10);
				break;

		}
	}

	/**
	 * Posts {"courseId": id} with the id unquoted, so a numeric id is sent as a JSON number. Every
	 * failure posts -2 instead of -1, so the handler offers to end the running live.
	 */
	private void createLive() {//创建直播间
		String strParams = "";
		strParams = "{\"courseId\": " + this.id + "}";
		Map<String, Object> mapInfoss = new HashMap<String, Object>();

		mapInfoss = clazz.getResultPost("https://api.edu-platform.example/api/services/app/LiveVideo/CreateLiveRoomForCourse",
				strParams, accessToken, CourseInfoActivity.this);

		if (mapInfoss == null) {
			Message msg = new Message();
			msg.what = -2;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
			return;
		}
		String success1 = String.valueOf(mapInfoss.get("success"));
		if ("true".equals(success1)) {
			try {
				// vmap must hold the room's id and broadcasterId for initRooms to open it.
				vmap = (Map<String, Object>) mapInfoss.get("result");
				handler.sendEmptyMessage(100);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = -2;
				msg.obj = "数据处理异常.";
				handler.sendMessage(msg);
			}
		} else {
			Map<String, Object> error = (Map<String, Object>) mapInfoss.get("error");
			Message msg = new Message();
			msg.obj = SystemTools.filterNull(error.get("message") + "");
			msg.what = -2;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Room data from the last successful createLive; initRooms reads it on the main thread.
	 */
	private Map<String, Object> vmap = new HashMap<String, Object>();

	/**
	 * Opens the live screen for the new room, passing its id as roomId and its broadcasterId as
	 * teacherId.
	 */
	private void initRooms() {
		if (vmap == null || vmap.isEmpty())
			return;
		roomId = "" + vmap.get("id");
		roomId = SystemTools.filterNull(roomId);
		Intent intent = new Intent(this,LiveActivity.class);
		intent.putExtra("roomId", roomId);
		String teacherId = SystemTools.filterNull("" + vmap.get("broadcasterId"));
		intent.putExtra("teacherId",teacherId);
		startActivity(intent);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									@Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads when the request code is 10 or a screen returns result code 10.
		if (requestCode == 10||resultCode == 10) {
			dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Here the list is loaded before the course, so message 11 is queued before 1
					// and detailViews uses the isLive from the previous load.
					detailInfo();
					rectInfo();
				}
			}).start();
		}
	}
}
