/*
 * Loads the about-us details once and shows them. onCreate sets the title, opens a loading dialog
 * and starts a background thread that runs getData. getData stores the response's "result" object
 * in the map field and signals the handler with what 1, or posts what -1 with an error text in
 * obj. The handler closes the dialog, then either fills the four text fields through initView or
 * shows the text as a toast.
 */
package com.mirerix.edu.ui.activities.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.Map;

public class AboutUsActivity extends BaseActivity {
	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.show)
	private LinearLayout show;// 显示数据的视图

	//内容
	@ViewInject(R.id.gs_name)
	private TextView gs_name;
	@ViewInject(R.id.wg_email)
	private TextView wg_email;
	@ViewInject(R.id.phone)
	private TextView phone;
	@ViewInject(R.id.addr)
	private TextView addr;

	private DisplayImageOptions options;

	private AlertDialog dlg = null;

	private Map<String, Object> map = new HashMap<String, Object>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("关于我们");
		// The dialog stays open until the handler receives a 1 or a -1 message.
		dlg = SystemDialog.initDownloadProcessBar(AboutUsActivity.this,"正在加载...");
		new Thread(new Runnable() {
			public void run() {
				getData();
			}
		}).start();
	}

	public void getData() {
		// A null result means no parsed response came back, and it is reported as a network error.
		Map<String, Object> resultMap = clazz.getResultGet("https://api.learning.example/api/services/app/App/GetAboutInfo", accessToken, this);
		if (resultMap == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
		} else {
			String isSuccess = String.valueOf(resultMap.get("success"));
			// success is compared as text, so both a Boolean true and the string "true" pass.
			if ("true".equals(isSuccess)) {		
				try {
					// Written on the worker thread and read by initView only after the handler
					// receives message 1.
					map = (Map<String, Object>) resultMap.get("result");	
					handler.sendEmptyMessage(1);
				} catch (Exception e) {

				}
			} else {
				Map<String, Object> errorMap = (Map<String, Object>) resultMap.get("error");
				Message msg = new Message();
				msg.obj = SystemTools.filterNull(String.valueOf(errorMap.get("message")));
				msg.what = -1;
				handler.sendMessage(msg);
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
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
				SystemTools.Toast(AboutUsActivity.this,msg.obj + "");
				break;
			default:
				break;
			}
		};
	};

	private void initView() {
		// The show container stays hidden when the result is null or empty. A missing key is
		// rendered as the text null, because map.get returns null and that is concatenated with an
		// empty string.
		if(map!=null&&!map.isEmpty()){
			gs_name.setText(map.get("name")+"");
			wg_email.setText(map.get("website")+"");
			phone.setText(map.get("phone")+"");
			addr.setText(map.get("address")+"");
			show.setVisibility(View.VISIBLE);
		}
	

	};

	/**
	 * back_pre is the only id handled; every other click is ignored.
	 */
	public void clickBtn(View view) {
		switch (view.getId()) {
		case R.id.back_pre:
			finish();
			break;
	
		default:
			break;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public int getLayoutId() {
		return R.layout.about_us;
	}

}
