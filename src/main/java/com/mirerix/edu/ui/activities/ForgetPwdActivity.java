/*
 * Collects a phone number and SMS code for password recovery, then hands both to ResetPwdActivity
 * in a Bundle. Tapping the code button runs verCode on a new thread, and the result returns
 * through the handler: 10 starts a one-second countdown and begins watching the code field, while
 * -1 shows the error and re-enables the button. The Timer thread only posts message 0, so every
 * view update happens in the handler. recLen and timer hold the countdown state; both are reset
 * when it reaches zero, and onDestroy cancels the timer.
 */
package com.mirerix.edu.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;

import org.json.JSONObject;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Des:找回密码
 */
public class ForgetPwdActivity extends BaseActivity {

	@ViewInject(R.id.tel_edit)
	private EditText tel_edit;

	@ViewInject(R.id.vcode_edit)
	private EditText vcode_edit;

	@ViewInject(R.id.vcode_btn)
	private TextView vcode_text;

	@ViewInject(R.id.mm_btn)
	private TextView mm_btn;

	@ViewInject(R.id.login_btn)
	private LinearLayout login_btn;

	@ViewInject(R.id.login_text)
	private TextView login_text;

	private AlertDialog dlg = null;

	// 验证码计时
	private Timer timer = null;
	/**
	 * Seconds left on the resend countdown; it rests at 60 between countdowns.
	 */
	private int recLen = 60;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 报错
				case -1:
					if (dlg != null) {
						dlg.dismiss();
					}
					SystemTools.Toast(ForgetPwdActivity.this, msg.obj + "");
					vcode_text.setText("重新获取");
					vcode_text.setEnabled(true);
					vcode_text.setTextColor(getResources().getColor(R.color.color_mic));
					break;

				// 验证码倒计时
				case 0:
					// With the first tick at delay 0, recLen goes 60 to 59 at once and then down
					// one per second; the tick that finds 0 cancels the timer and puts recLen back
					// to 60.
					if (recLen == 0) {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						vcode_text.setText("重新获取");
						vcode_text.setEnabled(true);
						vcode_text.setTextColor(getResources().getColor(R.color.color_mic));

						recLen = 60;
					} else {
						recLen--;
						vcode_text.setText("重新发送（" + recLen + "s）");
					}
					break;

				// 获取验证码
				case 10:
					// This case is reached only after the send request succeeds. A failure goes to
					// -1, which enables the button again.
					vcode_text.setEnabled(false);
					vcode_text.setTextColor(getResources().getColor(R.color.textunpublicity));
					vcode_text.setText("重新发送（" + recLen + "s）");

					// Ticks every 1000 ms, with the first one immediately.
					timer = new Timer();
					timer.schedule(new RequestTimerTask(), 0, 1000);

					// The login button, disabled in onCreate, stays off until this watcher sees
					// enough characters.
					verCodeWatcher();
					break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.forget_pwd;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showCursor();

		SystemTools.setTextBold(mm_btn, true);
		login_btn.setEnabled(false);
	}

	/**
	 * 点击按钮
	 */
	public void clickBtn(View v) {
		switch (v.getId()) {
			// 返回
			case R.id.back_pre:
				finish();
				break;

			// 获取验证码
			case R.id.vcode_btn:
				// An empty phone field shows its hint text as a toast and sends no request.
				final String tel = SystemTools.filterNull(tel_edit.getText() + "");
				if ("".equals(tel)) {
					SystemTools.Toast(ForgetPwdActivity.this, SystemTools.filterNull(tel_edit.getHint() + ""));
					return;
				}

				// Disabled before the thread starts so repeated taps cannot send again while the
				// request is in flight.
				vcode_text.setEnabled(false);
				vcode_text.setTextColor(getResources().getColor(R.color.textunpublicity));
				vcode_text.setText("正在发送...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						verCode(tel);
					}
				}).start();
				break;

			// 重置
			case R.id.login_btn:
				final String phone = SystemTools.filterNull(tel_edit.getText() + "");
				final String code = SystemTools.filterNull(vcode_edit.getText() + "");

				if ("".equals(phone)) {
					SystemTools.Toast(ForgetPwdActivity.this, SystemTools.filterNull(tel_edit.getHint() + ""));
					return;
				}
				if ("".equals(code)) {
					SystemTools.Toast(ForgetPwdActivity.this, SystemTools.filterNull(vcode_edit.getHint() + ""));
					return;
				}

				// Here the code is only checked for being non-empty; phone and code go to the
				// reset screen together.
				Bundle b = new Bundle();
				b.putString("phone", phone);
				b.putString("code", code);
				interceptor.startActivityNotFinishCurrentAndNotCheckNetState(this, ResetPwdActivity.class, b);
				break;
		}
	}

	/**
	 * Runs on a worker thread and posts the phone with event "Login" and no access token; success
	 * posts 10, a null map posts the network message, and any other reply posts the server's
	 * error.message as -1.
	 */
	public void verCode(String phone) {
		// 手机号转义后再拼接进 JSON
		String json = "{" +
				"\"phone\": " + JSONObject.quote(phone) + "," +
				"\"event\": \"Login\"" +
				"}";

		String url = "https://api.edu-platform.example/api/services/app/Sms/Send";

		Map<String, Object> map = clazz.getResultPost(url, json, null, this);
		if (map == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
		} else {
			String success = String.valueOf(map.get("success"));
			if ("true".equals(success)) {
				handler.sendEmptyMessage(10);
			} else {
				// 获取错误信息
				Map<String, String> error = (Map<String, String>) map.get("error");
				// 显示错误信息
				Message msg = new Message();
				msg.what = -1;
				msg.obj = SystemTools.filterNull(error.get("message") + "");
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 监听验证码
	 */
	private void verCodeWatcher() {
		vcode_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// More than three characters enables the button, so "1234" turns it on and "123"
				// keeps it off.
				if (s.length() > 3) {
					login_btn.setBackground(getBaseContext().getResources().getDrawable(R.drawable.btn_corner_login));
					login_btn.setEnabled(true);

					login_text.setTextColor(getResources().getColor(R.color.white));
				} else {
					login_btn.setBackground(getBaseContext().getResources().getDrawable(R.drawable.btn_login_view));
					login_btn.setEnabled(false);

					login_text.setTextColor(getResources().getColor(R.color.textunpublicity));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 获取验证码计时
	 */
	class RequestTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts 0 and leaves the view changes to the
			// handler.
			handler.sendEmptyMessage(0);
		}
	}

	private void showCursor() {
		// The cursor is shown on the first touch; returning false lets the EditText handle the
		// touch as usual.
		tel_edit.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						tel_edit.setCursorVisible(true);
						break;
				}
				return false;
			}
		});

		vcode_edit.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						vcode_edit.setCursorVisible(true);
						break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the timer so no more ticks are posted once the activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
