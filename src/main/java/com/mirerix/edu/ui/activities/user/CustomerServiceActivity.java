/*
 * Shows the feedback conversation between the user and support, and lets the user send a new
 * message. getData fetches up to 30 messages on a worker thread, using page as the SkipCount, and
 * hands them to initView through the handler. initView draws each message as a bubble, on the
 * right for the user's own messages and on the left otherwise, then scrolls to the bottom. Sending
 * posts the typed text from a worker thread; on success the handler resets page to 0, reloads the
 * whole conversation, and empties and disables the input. The send button is enabled only while
 * the input holds text.
 */
package com.mirerix.edu.ui.activities.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.component.MyScrollView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联系客服
 */
public class CustomerServiceActivity extends BaseActivity {
	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.show)
	private LinearLayout show;// 显示数据的视图

	// 刷新的控件
	@ViewInject(R.id.swipeLayout)
	private SwipeRefreshLayout swipeLayout;

	// 滚动视图
	@ViewInject(R.id.sView)
	private MyScrollView sView;

	@ViewInject(R.id.edit_text)
	private EditText edit_text;// 输入内容

	@ViewInject(R.id.fs_btn)
	private TextView fs_btn;// 发送按钮

	private AlertDialog dlg = null;

	/**
	 * Number of items the server skips, in steps of 30. At 0, initView clears the view before
	 * drawing; otherwise it appends.
	 */
	private int page = 0;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("联系客服");
		showCursor();
		initData();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (dlg != null) {
					dlg.dismiss();
				}
				initView();
				break;

			// Sent by submit after the server accepts a message.
			case 100:
				if (dlg != null) {
					dlg.dismiss();
				}
				// Going back to page 0 makes the reload replace the whole conversation, so the new
				// message appears along with the rest.
				page = 0;
				initData();
				edit_text.setText("");
				// Restores the disabled look that the text watcher uses for an empty input. If a
				// watcher is attached, setText("") also triggers it with length 0, which applies
				// the same look.
				fs_btn.setTextColor(getResources().getColor(R.color.blacks));
				fs_btn.setBackgroundResource(R.drawable.btn_corner_mics);
				fs_btn.setEnabled(false);
				break;
			// Posted by initView after adding rows, so the scroll runs only once initView has
			// returned.
			case 110:
				sView.fullScroll(MyScrollView.FOCUS_DOWN);
				break;
			case -1:
				if (dlg != null) {
					dlg.dismiss();
				}
				SystemTools.Toast(CustomerServiceActivity.this, msg.obj + "");
				break;
			default:
				break;
			}
		};
	};

	private boolean isRefresh = false;

	private void initData() {
		new Thread(new Runnable() {
			public void run() {
				getData();
			}
		}).start();
	}

	private void getData() {
		String params = "?SkipCount=" + page + "&MaxResultCount=30";
		Map<String, Object> map = clazz.getResultGet(
				"https://api.learning.example/api/services/app/Profile/GetAllFeedback" + params, accessToken, this);
		if (map == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
		} else {
			String isSuccess = String.valueOf(map.get("success"));
			if ("true".equals(isSuccess)) {
				try {
					map = (Map<String, Object>) map.get("result");
					// list is replaced, not merged, so initView's page check decides whether the
					// old bubbles stay.
					list = (List<Map<String, Object>>) map.get("items");
					handler.sendEmptyMessage(1);

				} catch (Exception e) {
					// Any exception while reading the result, such as a missing result object, is
					// reported as a data processing error.
					Message msg = new Message();
					msg.what = -1;
					msg.obj = "数据处理异常.";
					handler.sendMessage(msg);
				}
			} else {
				Map<String, Object> errorMap = (Map<String, Object>) map.get("error");
				Message msg = new Message();
				msg.what = -1;
				msg.obj = SystemTools.filterNull(String.valueOf(errorMap.get("message")));
				handler.sendMessage(msg);
			}
		}
	}

	private void initView() {
		if (show != null) {
			if (page == 0) {
				show.removeAllViews();
			}
		}
		if (list != null && !list.isEmpty()) {

			// Refresh is wired only once a non-empty page has arrived. Each pull adds 30 to page,
			// for example 0 to 30, and the returned page is appended below the existing bubbles.
			swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
			swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				public void onRefresh() {
					if (!isRefresh) {
						isRefresh = true;
						page = page + 30;
						initData();
						swipeLayout.setRefreshing(false);
						isRefresh = false;
					}

				}
			});

			LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			for (Map<String, Object> map : list) {
				View view = null;
				String notice = SystemTools.filterNull(map.get("content") + "");// 内容
				// Each item is expected to carry a postMsgUser object, whose id decides which side
				// the bubble goes on.
				Map<String, Object> postMsgUser = (Map<String, Object>) map.get("postMsgUser");

				String postUserId = SystemTools.filterNull(postMsgUser.get("id") + "");// 创建用户的id
				String avatarUrl = SystemTools.filterNull(postMsgUser.get("avatarUrl") + "");// 头像

				// Messages whose sender id equals userId use the right-hand layout.
				if (postUserId.equals(userId)) {// 用户本人的
					view = li.inflate(R.layout.sevice_right_view, null);
				} else {
					view = li.inflate(R.layout.sevice_left_view, null);
				}
				ImageView headImg = (ImageView) view.findViewById(R.id.head_img);
				TextView noticeTv = (TextView) view.findViewById(R.id.notice);

				Utils.showHeadImageRans(CustomerServiceActivity.this, avatarUrl, 100, headImg);
				noticeTv.setText(notice);// 内容
				show.addView(view);// 动态添加视图
			}
			handler.sendEmptyMessage(110);// 滚动最底下
		}
	}

	private String result = "";

	public void clickBtn(View view) {
		switch (view.getId()) {
		case R.id.back_pre:
			finish();
			break;
		case R.id.fs_btn:
			result = SystemTools.filterNull(edit_text.getText() + "");
			// result is set here and read later by submit on the worker thread, so it holds the
			// text as it was at the moment of the click.
			if (result == null || "".equals(result)) {
				// For empty input, the input's hint text is shown as the toast message.
				SystemTools.Toast(CustomerServiceActivity.this, edit_text.getHint() + "");
			} else {
				new Thread(new Runnable() {
					public void run() {
						submit();
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

	private void submit() {
		// JSONObject.quote escapes the text and wraps it in quotes, so the input a"b becomes
		// {"content": "a\"b"}.
		String content = "{\"content\": " + JSONObject.quote(result) + "}";
		Map<String, Object> map = clazz
				.getResultPost("https://api.learning.example/api/services/app/Profile/CreateFeedback", content, accessToken, this);
		if (map == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
		} else {

			String isSuccess = String.valueOf(map.get("success"));
			if ("true".equals(isSuccess)) {

				try {
					// On success no response data is read; message 100 triggers the reset and the
					// reload.
					handler.sendEmptyMessage(100);

				} catch (Exception e) {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = "数据处理异常.";
					handler.sendMessage(msg);
				}
			} else {
				Map<String, Object> errorMap = (Map<String, Object>) map.get("error");
				Message msg = new Message();
				msg.what = -1;
				msg.obj = SystemTools.filterNull(String.valueOf(errorMap.get("message")));
				handler.sendMessage(msg);
			}
		}

	}

	/******************************** 监听输入框编辑看查询是否输入内容 **************************************/
	private void showCursor() {
		edit_text.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-down, the cursor is shown and the watcher that enables the send button
				// is attached.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					edit_text.setCursorVisible(true);
					verCodeWatcher();
				}
				// Returning false leaves the EditText's own handling of the touch, such as
				// focusing and placing the cursor, in place.
				return false;
			}
		});
	}

	private void verCodeWatcher() {
		edit_text.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable editable) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text enables the button in its active style; clearing the text
				// disables it again.
				if (s.length() > 0) {
					fs_btn.setTextColor(getResources().getColor(R.color.white));
					fs_btn.setBackgroundResource(R.drawable.btn_corner_mic);
					fs_btn.setEnabled(true);
				} else {
					fs_btn.setTextColor(getResources().getColor(R.color.blacks));
					fs_btn.setBackgroundResource(R.drawable.btn_corner_mics);
					fs_btn.setEnabled(false);
				}
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.custom_sevice;
	}
}
