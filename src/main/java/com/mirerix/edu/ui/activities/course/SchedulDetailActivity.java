/*
 * Shows one course-schedule record with its attendance grid and lets a teacher edit and save it.
 * onCreate reads the schedule id, class id and course id from the intent extras, then on a worker
 * thread either loads an existing schedule (id above zero) or builds an unsigned roster from the
 * class. Both loads fill studentList, which initView renders as a five-column grid and which the
 * sign toggles, counters and submitRecent all read and change. Time pickers and the save result
 * come back through the handler, keyed by message codes 1000, 1200, 10 and -1. Editing acts only
 * when schoolPosition equals "Teacher".
 */
package com.mirerix.edu.ui.activities.course;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.student.ClassDetailResult;
import com.mirerix.edu.dataserver.result.student.CourseScheduleDetailResult;
import com.mirerix.edu.dataserver.result.student.StudentProfileDto;
import com.mirerix.edu.dataserver.result.student.UserCourseSignDto;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.SchedulShowAdapter;
import com.mirerix.edu.ui.component.MyGridView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * title is used right after super.onCreate, so the annotated views must already be bound by the
 * time it returns.
 */
public class SchedulDetailActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView title; // 标题
	@ViewInject(R.id.qx_img)
	private ImageView qx_img; // 全选
	@ViewInject(R.id.show)
	private LinearLayout show; // 显示面板
	/**
	 * Created in onCreate; each load callback dismisses it and sets it to null, so later dismiss
	 * checks skip it.
	 */
	private AlertDialog dlg = null; // 加载框

	@ViewInject(R.id.zrs)
	private TextView zrs; // 总人数

	/**
	 * Shows how many entries in studentList are signed in; setSignStuCount refreshes it after each
	 * toggle.
	 */
	@ViewInject(R.id.tv_signed_num)
	private TextView tv_signed_num;

	@ViewInject(R.id.stu_show)
	private RelativeLayout stuShow; // 学生列表

	@ViewInject(R.id.stu_linear)
	private LinearLayout stu_linear;

	@ViewInject(R.id.kssj)
	private TextView kssj; // 开始时间
	@ViewInject(R.id.jssj)
	private TextView jssj; // 结束时间

	@ViewInject(R.id.zks)
	private EditText zks; // 总课时

	@ViewInject(R.id.xj_btn)
	private TextView xj_btn;// 修改按钮

	/**
	 * Formatted times from a loaded schedule; they stay null on the class-roster path, so the
	 * pickers then open at the current time.
	 */
	private String startTime;
	private String endTime;

	/**
	 * Zero means no existing schedule: onCreate then loads the class roster instead, and
	 * submitRecent sends 0 as the id.
	 */
	private long courseSchedulId = 0;
	private String classId = "";
	private String courseId = "";

	private CourseScheduleDetailResult courseScheduleDetail;

	/**
	 * Replaced by whichever loader succeeds, just before initView hands it to the adapter; the
	 * click handler, counters and submitRecent read this field, so it must not be swapped once the
	 * grid exists.
	 */
	private List<UserCourseSignDto> studentList = new ArrayList<UserCourseSignDto>();
	private SchedulShowAdapter _adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("记录详情");
		// The id extra arrives as text; a missing id leaves courseSchedulId at 0, and non-numeric
		// text makes parseLong throw.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			String string = bd.getString("id");
			if (string != null) {
				courseSchedulId = Long.parseLong(string);
			}
			classId = bd.getString("classId");
			courseId = bd.getString("courseId");
		}
		// Non-teachers get a read-only view: no submit button and the total-hours field locked.
		if (!"Teacher".equals(schoolPosition)) {
			xj_btn.setVisibility(View.GONE);
			zks.setEnabled(false);
		} else {
			xj_btn.setVisibility(View.VISIBLE);
			zks.setEnabled(true);
		}
		dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
		// Each request is started off the main thread; its callback builds the view and closes the
		// dialog.
		if (courseSchedulId > 0) {
			new Thread(this::scheduleDetail).start();
		} else {
			new Thread(this::classStudentList).start();
		}
	}

	// 课程记录详情
	public void scheduleDetail() {
		// Fetches the schedule by courseSchedulId with the bearer token; on success the joined
		// users become studentList, the grid is built, then times and hours are filled in.
		EasyHttp.get("https://api.school.example/api/services/app/Course/GetCourseScheduleDetail")
				.headers("Authorization", "Bearer " + accessToken)
				.params("courseScheduleId", "" + courseSchedulId)
				.execute(new CallBackProxy<MyApiResult<CourseScheduleDetailResult>, CourseScheduleDetailResult>(new MyCallBack<CourseScheduleDetailResult>() {
					@Override
					public void onError(ApiException e, MyApiResult result) {
						Logger.getGlobal().info(e.getDisplayMessage());
						SystemTools.Toast(SchedulDetailActivity.this, "" + e.getDisplayMessage());
						// A failed load hides the submit button, so no update can be sent for a
						// record that did not load.
						xj_btn.setVisibility(View.GONE);
						if (dlg != null) {
							dlg.dismiss();
							dlg = null;
						}
					}

					@Override
					public void onSuccess(CourseScheduleDetailResult result) {
						courseScheduleDetail = result;
						// These entries already carry each student's sign state, unlike the class
						// path.
						studentList = courseScheduleDetail.userJoinInList; // 参加的学生列表
						initView();
						showScheduleDetail();
						if (dlg != null) {
							dlg.dismiss();
							dlg = null;
						}
					}
				}) {
				});
	}

	// 由班级获取学生列表
	public void classStudentList() {
		EasyHttp.get("https://api.school.example/api/services/app/Class/GetClassDetail")
				.headers("Authorization", "Bearer " + accessToken)
				.params("classId", "" + classId)
				.execute(new CallBackProxy<MyApiResult<ClassDetailResult>, ClassDetailResult>(new MyCallBack<ClassDetailResult>() {
					@Override
					public void onError(ApiException e, MyApiResult result) {
						Logger.getGlobal().info(e.getDisplayMessage());
						SystemTools.Toast(SchedulDetailActivity.this, "" + e.getDisplayMessage());
						if (dlg != null) {
							dlg.dismiss();
							dlg = null;
						}
					}

					@Override
					public void onSuccess(ClassDetailResult result) {
						// Every class member starts as not signed in; each entry wraps the
						// profile's userFk, whose id submitRecent later sends.
						studentList = new ArrayList<>();
						for (StudentProfileDto profileDto : result.studentProfileDtoList) {
							UserCourseSignDto userCourseSignDto = new UserCourseSignDto();
							userCourseSignDto.isSignIn = false;
							userCourseSignDto.user = profileDto.userFk;
							studentList.add(userCourseSignDto);
						}
						initView();
						if (dlg != null) {
							dlg.dismiss();
							dlg = null;
						}
					}
				}) {
				});
	}

	/**
	 * Times are cleaned, reformatted and kept in the fields, where the pickers parse them with the
	 * yyyy-MM-dd HH:mm:ss pattern.
	 */
	private void showScheduleDetail() {
		if (courseScheduleDetail != null) {
			startTime = SystemTools.filterNull(courseScheduleDetail.startTime);
			endTime = SystemTools.filterNull(courseScheduleDetail.endTime);
			startTime = SystemTools.dateEdit(startTime);
			endTime = SystemTools.dateEdit(endTime);
			kssj.setText(startTime);
			jssj.setText(endTime);
			// Concatenating with an empty string turns the value into text before filterNull sees
			// it.
			String count = SystemTools.filterNull("" + courseScheduleDetail.courseTime);
			zks.setText(count);
		}
	}

	/**
	 * Counts entries whose flag equals the argument; with 3 of 5 signed, true gives 3 and false
	 * gives 2.
	 */
	int getSignedNum(boolean isSignIn) {
		int num = 0;
		for (UserCourseSignDto item : studentList) {
			if (item.isSignIn == isSignIn) {
				num++;
			}
		}
		return num;
	}

	/**
	 * 显示学生列表
	 *
	 */
	private void initView() {
		if (studentList != null && !studentList.isEmpty()) {
			// When nobody is unsigned, the select-all icon starts as dh, the same image the toggle
			// in clickBtn shows after signing everyone.
			if (getSignedNum(false) == 0) {
				qx_img.setImageResource(R.drawable.dh);
			}
			//statistic
			tv_signed_num.setText(String.valueOf(getSignedNum(true)));
			zrs.setText(String.valueOf(studentList.size()));

			LayoutInflater inflater = getLayoutInflater();
			// list
			MyGridView gv = new MyGridView(this);
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			_adapter = new SchedulShowAdapter(this, inflater, studentList);
			gv.setAdapter(_adapter);
			// Five per row, so 12 students fill rows of 5, 5 and 2.
			gv.setNumColumns(5);
			gv.setHorizontalSpacing(20);

			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only teachers can flip a student's state; the grid and the signed count are
					// then redrawn.
					if("Teacher".equals(schoolPosition)) {
						UserCourseSignDto item = studentList.get(position);
						item.isSignIn = !item.isSignIn;
						_adapter.notifyDataSetChanged();
						setSignStuCount();
					}
				}
			});

			gv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 禁止表格自身滚动
					if (MotionEvent.ACTION_MOVE == event.getAction()) {
						return true;
					}
					return false;
				}
			});
			stu_linear.addView(gv);
			stuShow.setVisibility(View.VISIBLE);
		} else {
			stuShow.setVisibility(View.GONE);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.schedul_detail;
	}

	/**
	 * Sets every flag; callers must then refresh the adapter and the signed count.
	 */
	void setSignAll(boolean isSignIn) {
		for (UserCourseSignDto item : studentList) {
			item.isSignIn = isSignIn;
		}
	}

	/**
	 * Holds the last picked time text written by the handler; cleared before a picker opens.
	 */
	private String result = "";

	/**
	 * Dispatches taps by view id; the time and select-all cases act only for teachers.
	 */
	public void clickBtn(View v) {
		switch (v.getId()) {
			case R.id.back_pre:
				finish();
				break;
			case R.id.kssj:
				if ("Teacher".equals(schoolPosition)) {
					// The picker starts from the saved start time, or now when none was loaded; if
					// parsing throws, date stays null and the dialog still opens.
					Date date = null;
					result = "";
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						if (startTime == null) {
							date = new Date();
						} else {
							date = sdf.parse(startTime);
						}
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
								cal.get(Calendar.SECOND));
						date = cal.getTime();
					} catch (Exception e) {
					}
					// 1000 is the code the handler uses to write the picked start time into kssj.
					SystemDialog.showWhellViewDialog(SchedulDetailActivity.this, handler, "请选择开始时间", 1000, 5, date);
				}
				break;
			case R.id.jssj:
				if ("Teacher".equals(schoolPosition)) {
					Date date = null;
					result = "";
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						if (endTime == null) {
							date = new Date();
						} else {
							date = sdf.parse(endTime);
						}
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
								cal.get(Calendar.SECOND));
						date = cal.getTime();
					} catch (Exception e) {
					}
					// 1200 routes the picked value to jssj.
					SystemDialog.showWhellViewDialog(SchedulDetailActivity.this, handler, "请选择结束时间", 1200, 5, date);
				}
				break;
			case R.id.qx_btn:
				// The grid and its adapter exist only once a non-empty student list has loaded.
				if ("Teacher".equals(schoolPosition) && _adapter != null) {
					// Works as a toggle. When everyone is signed, all are cleared; otherwise all
					// are signed.
					if (getSignedNum(true) == studentList.size()) {
						setSignAll(false);
						qx_img.setImageResource(R.drawable.ty);
					} else {
						setSignAll(true);
						qx_img.setImageResource(R.drawable.dh);
					}
					_adapter.notifyDataSetChanged();
					setSignStuCount();
				}
				break;
			case R.id.xj_btn: {
				// Values come from the on-screen text, so a time set through the handler is sent
				// even though startTime itself is unchanged.
				final String start = SystemTools.filterNull("" + kssj.getText());
				final String end = SystemTools.filterNull("" + jssj.getText());
				String count = SystemTools.filterNull("" + zks.getText());
				if ("".equals(start)) {
					SystemTools.Toast(this, "请选择开始时间");
					return;
				}
				if ("".equals(end)) {
					SystemTools.Toast(this, "请选择结束时间");
					return;
				}
				if ("".equals(count)) {
					SystemTools.Toast(this, "请输入总课时");
					return;
				}
				// submitRecent waits on the POST result directly, so it runs on its own thread and
				// reports back through the handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						submitRecent(start, end);
					}
				}).start();
			}
			break;
		}
	}

	/**
	 * Splits studentList into present and absent user ids and builds the JSON body by
	 * concatenation; List.toString yields bracketed, unquoted ids, so signed ids 7 and 9 give
	 * "presentUserIdList": [7, 9].
	 */
	public void submitRecent(String startTime, String endTime) {
		List<String> presentUserIdList = new ArrayList<>();
		List<String> absentUserIdList = new ArrayList<>();
		for (UserCourseSignDto item : studentList) {
			if (item.isSignIn) {
				presentUserIdList.add(String.valueOf(item.user.id));
			} else {
				absentUserIdList.add(String.valueOf(item.user.id));
			}
		}
		// courseTime is inserted as the raw text of zks, unquoted; on the roster path the id is 0.
		String json = "{" + "\"id\": " + courseSchedulId + "," + "  \"courseId\": \"" + courseId + "\", " + "\"startTime\": \"" + startTime + "\"," + "\"endTime\": \""
				+ endTime + "\"," + "\"courseTime\": " + zks.getText() + "," + "\"presentUserIdList\": " + presentUserIdList + ", " + "\"absentUserIdList\":"+ absentUserIdList + "}";
		Map<String, Object> result = clazz.getResultPost("https://api.school.example/api/services/app/Course/CreateOrUpdateCourseSchedule", json, accessToken, SchedulDetailActivity.this);
		// A null result returns without messaging the handler.
		if (result == null) {
			return;
		} else {
			String success = String.valueOf(result.get("success"));
			if ("true".equals(success)) {
				handler.sendEmptyMessage(10);
			} else {
				// On failure the server's error message is passed to the handler under code -1.
				Map<String, Object> error = (Map<String, Object>) result.get("error");
				Message msg = new Message();
				msg.obj = SystemTools.filterNull("" + error.get("message"));
				msg.what = -1;
				handler.sendMessage(msg);
			}
		}
	}

	private void setSignStuCount() {
		tv_signed_num.setText(String.valueOf(getSignedNum(true)));
	}

	/**
	 * Built while the activity is constructed, so it runs on the main thread; worker threads send
	 * messages here to touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1: {
					if (dlg != null) {
						dlg.dismiss();
					}
					// The message text "error" opens the token dialog instead of a toast.
					if ("error".equals(SystemTools.filterNull("" + msg.obj))) {
						SystemDialog.showTokenDialog(SchedulDetailActivity.this);
					} else {
						SystemTools.Toast(SchedulDetailActivity.this, "" + msg.obj);
					}
				}
				break;
				case 1000: {
					// Slashes in the picker output become dashes, so a later tap can parse it with
					// the dash-based pattern.
					result = SystemTools.filterNull("" + msg.obj);
					result = result.replace("/", "-");
					kssj.setText(result);
				}
				break;
				case 1200: {
					result = SystemTools.filterNull("" + msg.obj);
					result = result.replace("/", "-");
					jssj.setText(result);
				}
				break;
				case 10: {
					if (dlg != null) {
						dlg.dismiss();
					}
					SystemTools.Toast(SchedulDetailActivity.this, "操作成功");
					Intent bl = new Intent();
					// Result code 10 tells the calling screen that a record was saved.
					setResult(10, bl);
					finish();
				}
				break;
			}
		}

		;
	};

	/**
	 * Dismissing a still-showing dialog here keeps its window from outliving the activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
	}

}
