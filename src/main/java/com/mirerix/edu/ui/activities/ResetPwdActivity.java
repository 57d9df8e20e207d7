/*
 * Lets the user set a new password after a phone-code check. The code and phone arrive as intent
 * extras, the two password fields are compared locally, and the request runs on a background
 * thread. resut posts the outcome to handler, which runs on the main thread. On error it shows a
 * toast; on success it empties the cached users file, restarts the app and opens LoginActivity in
 * a new, cleared task.
 */
package com.mirerix.edu.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import org.json.JSONObject;

import java.util.Map;

/*
 * 重置密码
 */
public class ResetPwdActivity extends BaseActivity{
	@ViewInject(R.id.pwd_edit1)
	private EditText pwd_edit1;
	@ViewInject(R.id.pwd_edit2)
	private EditText pwd_edit2;
	@ViewInject(R.id.mm_btn)
	private TextView mm_btn;

	/**
	 * Both stay "" when the activity is started without extras.
	 */
	private String code = "";
	private String phone = "";

	private AlertDialog dlg = null;
	@SuppressLint({"SetTextI18n", "HandlerLeak"})
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==-1) {
				if(dlg!=null){dlg.dismiss();}
				SystemTools.Toast(ResetPwdActivity.this, ""+msg.obj);
			} else if(msg.what== 1) {
				if(dlg!=null){dlg.dismiss();}
				SystemTools.Toast(ResetPwdActivity.this,"修改成功,请重新登录");
				// Writes an empty JSON object over the cached users file, so no stored user
				// remains.
				SystemTools.writeDataFile(ResetPwdActivity.this,"cache_of_users", "{}",0);
				SystemTools.restartApp(ResetPwdActivity.this);

				Intent intent = new Intent(ResetPwdActivity.this, LoginActivity.class);
				// Clearing the task leaves LoginActivity as the only activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showCursor();
		SystemTools.setTextBold(mm_btn,true);

		Bundle  b = this.getIntent().getExtras();
		if(b!=null) {
			code = b.getString("code");
			phone = b.getString("phone");
		}
	}

	/* 点击事件
	 **/
	public void clickBtn(View view) {
		final String pwd1,pwd2;
		switch (view.getId()) {
			// Only login_btn is handled. The checks run in order: first field empty, second field
			// empty, then a mismatch. An empty field's toast shows that field's hint text.
			case R.id.login_btn:
				pwd1 = SystemTools.filterNull(""+pwd_edit1.getText());
				pwd2 = SystemTools.filterNull(""+pwd_edit2.getText());
				if("".equals(pwd1)) {
					SystemTools.Toast(this, SystemTools.filterNull(""+pwd_edit1.getHint()));
				} else if("".equals(pwd2)) {
					SystemTools.Toast(this, SystemTools.filterNull(""+pwd_edit2.getHint()));
				} else if(!pwd1.equals(pwd2)) {
					SystemTools.Toast(this, "两次输入的密码不一致");
				} else {
					// The dialog is shown before the thread starts, and handler dismisses it on
					// both outcomes.
					dlg = SystemDialog.initDownloadProcessBar(this,"正在重置...");
					// The network call runs off the main thread, and its result returns through
					// handler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							resut(pwd2);
						}
					}).start();
				}
				break;
		}
	}

	/**
	 * Runs on the worker thread, so it never touches views and reports only through handler
	 * messages.
	 */
	public void resut(String pwd2) {
		String url="https://api.edu-service.example/api/services/app/Account/ResetPasswordByPhone";

		// 对各字段进行JSON转义
		String postdata = "{\"newPassword\": "+JSONObject.quote(pwd2)+",  \"phoneCode\": "+JSONObject.quote(code)+", \"phone\": "+JSONObject.quote(phone)+"}";

		// A null map is reported as a network error.
		Map<String, Object> map = clazz.getResultPost(url, postdata, null, this);
		if(map==null) {
			Message msg = new Message();  msg.what=-1; msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
		} else {
			// Comparing the string form accepts both a Boolean true and the text "true".
			if("true".equals(String.valueOf(map.get("success")))) {
				handler.sendEmptyMessage(1);
			} else {
				// On failure, the toast text comes from the message field inside the error object.
				Map<?, ?> m = (Map<?, ?>)map.get("error");
				Message msg = new Message(); msg.what=-1;
				msg.obj = SystemTools.filterNull(""+m.get("message"));
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.reset_pwd;
	}

	/**
	 * 显示光标事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void showCursor() {
		// The cursor becomes visible on the first press. Returning false lets the EditText still
		// handle the touch normally.
		pwd_edit1.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){
					pwd_edit1.setCursorVisible(true);
				}
				return false;
			}
		});
		pwd_edit2.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){
					pwd_edit2.setCursorVisible(true);
				}
				return false;
			}
		});
	}
}
