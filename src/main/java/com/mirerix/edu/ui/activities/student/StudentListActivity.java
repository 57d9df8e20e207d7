/*
 * Lists the members of one class and lets a teacher remove or add students. onCreate reads classId
 * from the extras and loads GetClassDetail on a worker thread; getData stores the result in map
 * and posts message 1, and initView rebuilds a one-column grid of students inside class_linear.
 * The manage button toggles showInt: in mode 0 tapping a row opens StudentInfoActivity, in mode 1
 * the tap only records that student in stuId for deletion. Deletion goes through a confirm dialog
 * to delStu, whose success message 100 leaves manage mode and reloads the list. Returning from the
 * add screen with result 10 also reloads.
 */
package com.mirerix.edu.ui.activities.student;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.StudentShowAdapter;
import com.mirerix.edu.ui.component.MyGridView;
import com.mirerix.edu.ui.component.MyScrollView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentListActivity extends BaseActivity {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.sView)
	private MyScrollView sView;
	@ViewInject(R.id.class_name)
	private TextView class_name;
	@ViewInject(R.id.class_linear)
	private LinearLayout class_linear;
	@ViewInject(R.id.other_btn)
	private LinearLayout other_btn;
	@ViewInject(R.id.delete_btn)
	private LinearLayout delete_btn;
	@ViewInject(R.id.add_btn)
	private LinearLayout add_btn;
	@ViewInject(R.id.txts)
	private TextView txts;
	@ViewInject(R.id.img_view)
	private ImageView img_view;

	// 下拉刷新
	@ViewInject(R.id.swipeLayout)
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Progress dialog of the request in flight; message 1 or -1 dismisses it.
	 */
	private AlertDialog dlg = null;
	/**
	 * Guards onRefresh against re-entry, but it is cleared right after the thread starts, so it
	 * covers only the listener call itself.
	 */
	private boolean isRefresh = false;
	/**
	 * Class detail result; initView reads its title and studentProfileDtoList.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * Set by initView; null until the first successful load, which makes the manage button do
	 * nothing.
	 */
	private StudentShowAdapter _adapter = null;
	private String classId = "";
	/**
	 * User id of the last tapped student; empty means no selection, which blocks delete.
	 */
	private String stuId = "";
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After a delete the selection is cleared and the buttons return to normal mode, as in
			// the leaving branch of other_btn, before the list reloads; the delete progress dialog
			// stays up until message 1.
			case 100:// 删除成功
				SystemTools.Toast(StudentListActivity.this, "删除成功");
				stuId="";
				delete_btn.setVisibility(View.GONE);
				add_btn.setVisibility(View.VISIBLE);
				txts.setText("管理");
				showInt = 0;
				new Thread(new Runnable() {
					public void run() {
						getData();
					}
				}).start();
				break;
			case 1:
				if (dlg != null) {
					dlg.dismiss();
				}
				initView();
				break;
			case -1:
				if (dlg != null) {
					dlg.dismiss();
				}
				// The text "error" opens the token dialog; any other text becomes a toast.
				String err = SystemTools.filterNull(msg.obj + "");
				if ("error".equals(err)) {
					SystemDialog.showTokenDialog(StudentListActivity.this);
				} else {
					SystemTools.Toast(StudentListActivity.this, msg.obj + "");
				}
				break;
			// Same delete path as the confirm button: progress dialog, then delStu on a worker
			// thread.
			case 120: // 删除学生
				dlg = SystemDialog.initDownloadProcessBar(StudentListActivity.this, "正在删除...");
				new Thread(new Runnable() {
					public void run() {
						delStu();
					}
				}).start();
				break;
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.student_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("班级成员");
		// Non-teachers get other_btn INVISIBLE, which still takes space, and no add button;
		// teachers see the 管理 label in place of img_view.
		if (!"Teacher".equals(schoolPosition)) {
			other_btn.setVisibility(View.INVISIBLE);
			add_btn.setVisibility(View.GONE);
		} else {
			add_btn.setVisibility(View.VISIBLE);
			other_btn.setVisibility(View.VISIBLE);
			txts.setVisibility(View.VISIBLE);
			txts.setText("管理");
			img_view.setVisibility(View.GONE);
		}
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			classId = bd.getString("classId");
		}

		// dlg starts as null, so the first load shows a progress dialog.
		if (dlg == null) {
			dlg = SystemDialog.initDownloadProcessBar(StudentListActivity.this, "正在加载...");
		}
		new Thread(new Runnable() {
			public void run() {
				getData();
			}
		}).start();
	}

	// 加载数据
	public void getData() {
		String url = "https://api.school-app.example/api/services/app/Class/GetClassDetail";
		// classId is appended unencoded, e.g. class 3 gives ...GetClassDetail?classId=3.
		String param = "?classId=" + classId;
		Map<String, Object> ret = clazz.getResultGet(url + param, accessToken, this);
		if (ret == null) {
			Message message = new Message();
			message.what = -1;
			message.obj = "网络异常,请重新连接.";
			handler.sendMessage(message);
			return;
		}
		// success is compared as text, so both a Boolean true and the string "true" pass.
		if ("true".equals(String.valueOf(ret.get("success")))) {
			try {
				map = (Map<String, Object>) ret.get("result");
				handler.sendEmptyMessage(1);// 返回数据
			} catch (Exception e) {
			}
		} else {
			// The server's error.message is forwarded as message -1.
			Map<String, Object> errMap = (Map<String, Object>) ret.get("error");
			Message message = new Message();
			message.obj = SystemTools.filterNull("" + errMap.get("message"));
			message.what = -1;
			handler.sendMessage(message);
			return;
		}
	}

	/**
	 * Runs on the main thread after each successful load; it registers the refresh listener again
	 * and replaces the grid each time.
	 */
	public void initView() {
		// 下拉刷新设置颜色
		swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
		// 刷新监听
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			// 下拉刷新时执行
			public void onRefresh() {
				if (!isRefresh) {
					isRefresh = true;
					new Thread(new Runnable() {
						public void run() {
							getData();
						}
					}).start();
					// The spinner stops as soon as the thread starts, not when data arrives; the
					// new list appears later through message 1.
					swipeLayout.setRefreshing(false);
					isRefresh = false;
				}
			}
		});

		// Clearing class_linear first keeps a single grid after repeated reloads.
		if (class_linear != null) {
			class_linear.removeAllViews();
		}
		if (map != null) {
			if (!map.isEmpty()) {
				String cname = SystemTools.filterNull("" + map.get("title"));
				class_name.setText(cname);
				List<Map<String, Object>> stuList = (List<Map<String, Object>>) map.get("studentProfileDtoList");
				LayoutInflater inflater_finish = getLayoutInflater();
				GridView lView = new MyGridView(StudentListActivity.this);
				// Color 0 is fully transparent, so pressed rows show no highlight.
				lView.setSelector(new ColorDrawable(0));
				_adapter = new StudentShowAdapter(this, inflater_finish, stuList, "");
				lView.setAdapter(_adapter);
				lView.setNumColumns(1);
				lView.setHorizontalSpacing(1);
				lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						@SuppressWarnings("unchecked")
						Map<String, Object> obj = (Map<String, Object>) parent.getItemAtPosition(position);
						@SuppressWarnings("unchecked")
						Map<String, Object> userFk = (Map<String, Object>) obj.get("userFk");
						String uid = String.valueOf(userFk.get("id"));
						// stuId is set on every tap in either mode, so delete removes the last
						// tapped row.
						stuId = uid;
						// In manage mode the row position goes to StudentShowAdapter.setBask
						// instead of opening the profile.
						if (showInt == 1) {
							StudentShowAdapter.setBask(position);
						} else {
							// The keys id, cname and classId match the extras StudentInfoActivity
							// reads in onCreate.
							Bundle bd = new Bundle();
							bd.putString("id", uid);
							bd.putString("cname", cname);
							bd.putString("classId", classId);
							interceptor.startActivityNotFinishCurrent(StudentListActivity.this,
									StudentInfoActivity.class, bd);
						}
					}
				});

				class_linear.addView(lView);
			}
		}
	}

	public void clickBtn(View v) {
		switch (v.getId()) {
		case R.id.delete_btn: // 删除
			// Delete needs a tapped student first.
			if ("".equals(stuId)) {
				SystemTools.Toast(StudentListActivity.this, "请选择要删除的学生");
			} else {
				showIntoSetDialog();
			}
			break;
		case R.id.back_pre:// 返回
			this.finish();
			break;
		case R.id.add_btn:// 添加学生
			Bundle bd = new Bundle();
			bd.putString("code", "1");
			bd.putString("classId", classId);
			// Request code 10 is the one onActivityResult checks before reloading.
			interceptor.startActivityForResult(this, AddStudentActivity.class, bd, 10);
			break;
		case R.id.other_btn: // 管理

			// No adapter exists before the first load, so the toggle is ignored.
			if (_adapter == null) {
				break;
			}
			_adapter.start();
			// setVst gets showInt before it flips: 0 when entering manage mode, 1 when leaving.
			if (showInt == 0) {
				StudentShowAdapter.setVst(showInt);
				delete_btn.setVisibility(View.VISIBLE);
				add_btn.setVisibility(View.GONE);
				txts.setText("取消");
				showInt = 1;
			} else {
				StudentShowAdapter.setVst(showInt);
				delete_btn.setVisibility(View.GONE);
				add_btn.setVisibility(View.VISIBLE);
				txts.setText("管理");
				showInt = 0;
			}

			break;
		}
	}

	private int showInt = 0;
	/**
	 * Reused by each delete; delStu clears it first so only the current selection is sent.
	 */
	private List<String> userIds = new ArrayList<String>();

	/**
	 * Runs on a worker thread. List.toString yields a bracketed list that serves as the JSON
	 * array, so classId 3 and stuId 42 post {"classId": 3,"userIds": [42]}.
	 */
	private void delStu() {
		// 只提交当前选中的学生
		userIds.clear();
		userIds.add(stuId);
		String url = "https://api.school-app.example/api/services/app/SchoolAffair/MoveOutUserClass";
		String param = "{\"classId\": " + classId + "," + "\"userIds\": " + userIds + "}";// 参数
		Map<String, Object> ret = clazz.getResultPost(url, param, accessToken, this);
		if (ret == null) {
			Message message = new Message();
			message.what = -1;
			message.obj = "网络异常,请重新连接.";
			handler.sendMessage(message);
			return;
		}
		// Success posts message 100, which resets manage mode and reloads.
		if ("true".equals(String.valueOf(ret.get("success")))) {
			try {
				handler.sendEmptyMessage(100);// 删除成功
			} catch (Exception e) {
				Message message = new Message();
				message.what = -1;
				message.obj = "数据处理异常.";
				handler.sendMessage(message);
			}
		} else {
			Map<String, Object> errMap = (Map<String, Object>) ret.get("error");
			Message message = new Message();
			message.what = -1;
			message.obj = SystemTools.filterNull("" + errMap.get("message"));
			handler.sendMessage(message);
		}
	}

	/**
	 * Confirm dialog for deleting stuId: the close icon and cancel only dismiss it, while OK
	 * dismisses it and starts delStu.
	 */
	private void showIntoSetDialog() {
		LayoutInflater inflater_set = LayoutInflater.from(this);
		ViewGroup modalContent = (ViewGroup) inflater_set.inflate(R.layout.dialog_is_two_show, null);
		modalContent.setLayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView dialog_is_two_show_ok = (TextView) modalContent.findViewById(R.id.dialog_is_two_show_ok);
		TextView dialog_is_two_show_cancel = (TextView) modalContent.findViewById(R.id.dialog_is_two_show_cancel);

		ImageView dialog_is_two_show_iv = (ImageView) modalContent.findViewById(R.id.dialog_is_two_show_iv);
		final Dialog InputSeatDialog = new Dialog(this);
		InputSeatDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		InputSeatDialog.setContentView(modalContent);
		InputSeatDialog.show();
		dialog_is_two_show_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputSeatDialog.cancel();
			}
		});
		dialog_is_two_show_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputSeatDialog.cancel();
			}
		});
		// 确定
		dialog_is_two_show_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 按确定删除学生
				InputSeatDialog.cancel();
				dlg = SystemDialog.initDownloadProcessBar(StudentListActivity.this, "正在删除...");
				new Thread(new Runnable() {
					public void run() {
						delStu();
					}
				}).start();
			}
		});
		// Pins the dialog to the top with a transparent window background, inset 100 px left and
		// right and 200 px from the top, at full width.
		Window dialogWindow = InputSeatDialog.getWindow();
		dialogWindow.setGravity(Gravity.TOP);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dialogWindow.getDecorView().setPadding(100, 200, 100, 0);
		WindowManager.LayoutParams lp = InputSeatDialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only for request 10 with result 10; any other result leaves the list unchanged.
		if (requestCode == 10) {
			if (resultCode == 10) {
				dlg = SystemDialog.initDownloadProcessBar(StudentListActivity.this, "正在加载...");
				new Thread(new Runnable() {
					public void run() {
						getData();
					}
				}).start();
			}
		}
	}
}
