/*
 * Settings screen that shows the app's total cache size and lets the user clear it. It stores two
 * on/off switches in the private "share" preferences file and asks for confirmation before logging
 * out. The logout dialog is given handler, and handler calls SystemTools.cancelUser when message
 * 120 arrives.
 */
package com.mirerix.edu.ui.activities.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.DataCleanManager;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseArcBarActivity {

	@ViewInject(R.id.s_v1)
	private Switch s_v1;

	@ViewInject(R.id.s_v2)
	private Switch s_v2;

	@ViewInject(R.id.hc_num)
	private TextView hc_num;

	private AlertDialog dlg = null;

	private Map<String, Object> map = new HashMap<String, Object>();

	private DisplayImageOptions options;

	@Override
	protected View onCreateView() {
		actionBarView.setTitleViewText("设置");
		return LayoutInflater.from(this).inflate(R.layout.setting, null);
	}

	@Override
	protected void init() {
		super.init();
		switchBtn();
		intDateCache();
	}

	/**
	 * 获取缓存
	 */
	private void intDateCache() {
		String str = "";
		try {
			// If reading the cache size throws, the label is set to an empty string.
			str = DataCleanManager.getTotalCacheSize(this);

		} catch (Exception e) {

		}
		hc_num.setText(str);
	}

	public void clickBtn(View v) {
		switch (v.getId()) {
			case R.id.back_pre:
				finish();
				break;
			case R.id.clear_btn:// 清理缓存
				DataCleanManager.clearAllCache(this);
				// The size is read again after clearing, so the label shows what is left.
				intDateCache();
				break;
			case R.id.tcdl: // 退出登录
				SystemDialog.showConfirmDialog(SettingActivity.this, handler, "确认要退出登录吗？", "");
				break;
			default:
				break;
		}
	}

	/**
	 * 切换按钮
	 */
	private void switchBtn() {
		// Each switch starts from its stored value, false when unset. Each toggle is written at
		// once with commit, which saves before returning.
		final SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
		s_v1.setChecked(sp.getBoolean("messageNotice", false));
		s_v2.setChecked(sp.getBoolean("sound", false));
		s_v1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp.edit().putBoolean("messageNotice", isChecked).commit();
			}
		});
		s_v2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp.edit().putBoolean("sound", isChecked).commit();
			}
		});
	}

	/** 返回操作 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					if (dlg != null) {
						dlg.dismiss();
					}
					SystemTools.Toast(SettingActivity.this, "" + msg.obj);

					break;
				// Code 120 closes any open dlg, then signs the user out through cancelUser.
				case 120:
					if (dlg != null) {
						dlg.dismiss();
					}
					SystemTools.cancelUser(SettingActivity.this);
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int getLayoutId() {
		return 0;
	}
}
