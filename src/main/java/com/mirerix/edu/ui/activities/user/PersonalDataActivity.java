/*
 * Shows and edits the signed-in user's profile. init starts a background thread that fetches the
 * profile with a GET request, stores its "result" in map, and sends handler message 1 so that
 * initView fills the views on the thread that owns handler. Saving reads the views, checks that
 * each field is filled, then DrinkThread uploads a newly picked avatar if there is one and passes
 * its URL, or the loaded path, to submit for the PUT request. Background results reach the screen
 * only through handler codes -1, 1 and 100, and each of these closes the progress dialog dlg; code
 * 1000 carries the date picked for the birthday.
 */
package com.mirerix.edu.ui.activities.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.API.http.HttpClazz;
import com.mirerix.edu.API.json.JsonTool;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.component.CircleImageView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人资料
 *
 */
public class PersonalDataActivity extends BaseArcBarActivity {

	@ViewInject(R.id.head_img)
	private CircleImageView head_img;

	@ViewInject(R.id.zs_name)
	private EditText zs_name;

	@ViewInject(R.id.yw_name)
	private EditText yw_name;

	@ViewInject(R.id.boy_img)
	private ImageView boy_img;

	@ViewInject(R.id.gril_img)
	private ImageView gril_img;

	@ViewInject(R.id.brith)
	private TextView brith;

	@ViewInject(R.id.user)
	private EditText user;

	@ViewInject(R.id.yxks)
	private TextView yxks;

	@ViewInject(R.id.zks)
	private TextView zks;

	@ViewInject(R.id.ks_show)
	private LinearLayout ks_show;

	private AlertDialog dlg = null;

	private Map<String, Object> map = new HashMap<String, Object>();

	private String path = "";
	private String surname = "";
	private String englishName = "";
	private String birthday = "";
	private String userName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View onCreateView() {
		actionBarView.setTitleViewText("个人资料");
		return LayoutInflater.from(this).inflate(R.layout.person_data, null);
	}

	@Override
	protected void init() {
		super.init();
		// schoolPosition comes from the base class, and only non-teachers see the course-hours
		// section that initView fills.
		if(!"Teacher".equals(schoolPosition)){
			ks_show.setVisibility(View.VISIBLE);
		}else{
			ks_show.setVisibility(View.GONE);
		}
		showCursor();
		// dlg is assigned before the thread starts so that whichever handler message arrives can
		// close it.
		dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				getData();
			}
		}).start();

	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		// With a null or empty map the views keep their layout defaults.
		if (map != null && !map.isEmpty()) {
			// Joining with "" turns a missing key into the text "null" before filterNull sees it.
			path = SystemTools.filterNull("" + map.get("avatarUrl"));
			surname = SystemTools.filterNull("" + map.get("surname"));
			englishName = SystemTools.filterNull("" + map.get("englishName"));
			// sex is shared with clickBtn and submit, so the loaded value is the one saved unless
			// the user taps a gender button.
			sex = SystemTools.filterNull("" + map.get("sex"));
			birthday = SystemTools.filterNull("" + map.get("birthday"));
			userName = SystemTools.filterNull("" + map.get("userName"));


			// 圆角图片
			Utils.showHeadImageRans(this, path, 100, head_img);
			zs_name.setText(surname);
			yw_name.setText(englishName);

			// Any value other than "Male" marks the second option: the dh drawable goes on the
			// chosen button and dhs on the other.
			if ("Male".equals(sex)) {
				boy_img.setImageResource(R.drawable.dh);
				gril_img.setImageResource(R.drawable.dhs);
			} else {
				boy_img.setImageResource(R.drawable.dhs);
				gril_img.setImageResource(R.drawable.dh);
			}

			if(birthday!=null && !"".equals(birthday)){
				// Keeps only the date part; for example "1990-05-12T00:00:00" becomes
				// "1990-05-12".
				birthday = birthday.substring(0, 10);
			}

			brith.setText(birthday);
			user.setText(userName);

			if(!"Teacher".equals(schoolPosition)){
				// If there is no studentProfile, zks and yxks keep their layout text.
				Map<String, Object> maps = (Map<String, Object>) map.get("studentProfile");
				if(maps!=null && !maps.isEmpty()){
					String allTime = SystemTools.filterNull(""+maps.get("totalCourseTime"));
					zks.setText(TextUtils.isEmpty(allTime) ? "0" : allTime);

					String total = SystemTools.filterNull(""+maps.get("consumeCourseTime"));
					if(TextUtils.isEmpty(total)){
						total ="0";
					}
					yxks.setText(total);
				}

			}

		}

	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	public void getData() {
		String url = "https://api.mirerix.com/api/services/app/Profile/GetMyUserInfo";
		// This local map hides the field; only its "result" entry is copied into this.map.
		Map<String, Object> map = clazz.getResultGet(url, accessToken, this);
		// A null reply is reported as a network error and stops here.
		if (map == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
			return;
		}
		// success is compared as text, so both a Boolean true and the string "true" count as
		// success.
		boolean isSucess = "true".equals("" + map.get("success"));
		if (!isSucess) {
			Map<String, Object> error = (Map<String, Object>) map.get("error");
			Message msg = new Message();
			msg.obj = SystemTools.filterNull("" + error.get("message"));
			msg.what = -1;
			handler.sendMessage(msg);

		} else {
			try {
				// The field is set before message 1 is sent, so initView reads the new data.
				this.map = (Map<String, Object>) map.get("result");
				handler.sendEmptyMessage(1);
			} catch (Exception e) {

			}
		}
	}

	public void clickBtn(View v) {
		switch (v.getId()) {
		case R.id.back_pre:
			finish();
			break;
		case R.id.boy_btn:
			// submit sends these exact strings, "Male" and "Femail", as sex.
			sex = "Male";
			boy_img.setImageResource(R.drawable.dh);
			gril_img.setImageResource(R.drawable.dhs);
			break;
		case R.id.gril_btn:
			sex = "Femail";
			boy_img.setImageResource(R.drawable.dhs);
			gril_img.setImageResource(R.drawable.dh);
			break;
		// Opens the picker for one image with a square crop and compression; the pick comes back
		// in onActivityResult under REQUEST_CAMERA_CODE_IMG.
		case R.id.sel_img:
			PictureSelector.create(PersonalDataActivity.this).openGallery(PictureMimeType.ofImage()).minSelectNum(1)// 最小选择数量
					.previewImage(true)// 是否可预览图片
					.selectionMode(1)// 单选
					.isCamera(true)// 是否显示拍照按钮
					.enableCrop(true)// 是否裁剪
					.compress(true)// 是否压缩
					.glideOverride(120, 120)// glide加载宽高
					.withAspectRatio(1, 1)// 裁剪比例
					.rotateEnabled(true)// 裁剪是否可旋转图片
					.forResult(REQUEST_CAMERA_CODE_IMG);
			break;
		case R.id.sel_brith:
			result = "";
			// The wheel dialog is given handler and code 1000; the 1000 case trims the date and
			// shows it in brith.
			SystemDialog.showWhellViewDialog(PersonalDataActivity.this, handler, "请选择出生日期", 1000, 3);

			break;

		case R.id.save_btn:
			// The values are read again from the views here, so edits replace the ones loaded in
			// initView.
			surname = SystemTools.filterNull(""+zs_name.getText());
			englishName = SystemTools.filterNull(""+yw_name.getText());
			birthday = SystemTools.filterNull(""+brith.getText());
			userName = SystemTools.filterNull(""+user.getText());
			if (surname == null || "".equals(surname)) {
				SystemTools.Toast(this, "请输入真实姓名");
				return;
			}
			if (englishName == null || "".equals(englishName)) {
				SystemTools.Toast(this, "请输入英文名称");
				return;
			}
			if (birthday == null || "".equals(birthday)) {
				SystemTools.Toast(this, "请选择生日");
				return;
			}
			if (userName == null || "".equals(userName)) {
				SystemTools.Toast(this, "请输入账号");
				return;
			}
			dlg = SystemDialog.initDownloadProcessBar(this, "正在提交...");
			new DrinkThread().start();

			break;

		default:
			break;
		}
	}

	/**
	 * Does the optional upload and then submit on a background thread, because both make network
	 * calls.
	 */
	private class DrinkThread extends Thread {
		@Override
		public void run() {

			String str = "";
			// A picked avatar is uploaded first, and an empty URL stops the save with an error.
			// Without a pick, the avatar URL loaded in initView is sent again.
			if((imagePhat !=null && !"".equals(imagePhat))){
				str = toFileUpload(imagePhat);	// 上传图片
				if (TextUtils.isEmpty(str)) {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = "图片上传失败.";
					handler.sendMessage(msg);
					return;
				}
			}else{
				str = path;
			}
			submit(str);
		}

	}

	/**
	 * 提交个人资料
	 */
	private void submit(String str) {
		String url = "https://api.mirerix.com/api/services/app/Profile/UpdateUserInfo";
		// Each value goes through escapeJson, so quotes or backslashes in names don't break the
		// JSON body.
		String arg = "{" +
                "\"avatarUrl\": \""+escapeJson(str)+"\"," +
                "  \"surname\": \""+escapeJson(surname)+"\"," +
                " \"sex\": \""+escapeJson(sex)+"\", " +
                "\"englishName\":\""+escapeJson(englishName)+"\"," +
                "\"userName\":\""+escapeJson(userName)+"\"," +
                "\"birthday\":\""+escapeJson(birthday)+"\"" +
                "}";

		Map<String, Object> map = clazz.getResultPut(url, arg, accessToken,this);

		if (map == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
			return;
		}
		boolean isSucess = "true".equals("" + map.get("success"));
		if (!isSucess) {
			Map<String, Object> error = (Map<String, Object>) map.get("error");
			Message msg = new Message();
			msg.obj = SystemTools.filterNull("" + error.get("message"));
			msg.what = -1;
			handler.sendMessage(msg);

		} else {
			try {
				// Code 100 shows success, sets result code 10 and closes the screen.
				handler.sendEmptyMessage(100);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "数据处理异常.";
				handler.sendMessage(msg);
			}
		}
	}

	/** 转义后放入JSON字符串值中 */
	private static String escapeJson(String value) {
		// quote wraps the text in quotes and escapes it, and the substring removes the outer pair;
		// for example a"b becomes a\"b. A null value is sent as the text null.
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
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
					SystemTools.Toast(PersonalDataActivity.this, "" + msg.obj);

					break;
				case 1:
					if (dlg != null) {
						dlg.dismiss();
					}
					initView();
					break;
				case 100:
					if (dlg != null) {
						dlg.dismiss();
					}

					SystemTools.Toast(PersonalDataActivity.this, "操作成功");
					Intent intent = new Intent();
					setResult(10, intent);
					finish();

					break;

				case 1000:
					// The picked date arrives with slashes and is cut to 10 characters; for
					// example "1990/05/12" becomes "1990-05-12".
					result = SystemTools.filterNull("" + msg.obj);
					result = result.replace("/", "-");
					result = result.substring(0, 10);
					brith.setText(result);
					break;


			}

		}

	};

	/**
	 * 上传图片
	 */
	private String toFileUpload(String imagePath) {
		String url = "https://api.mirerix.com/api/services/app/File/Upload";
		String result = "";
		try {
			// uploads returns the reply text, which JsonTool turns into a map; any exception
			// leaves result empty, and DrinkThread treats that as a failed upload.
			Map<String, Object> map = JsonTool.toMap(HttpClazz.uploads(imagePath, url, accessToken));
			if (map != null && !map.isEmpty()) {
				Map<String, Object> mapStr = (Map<String, Object>) map.get("result");
				result = SystemTools.filterNull("" + mapStr.get("url"));	// 上传成功后的URL
			}

		} catch (Exception e) {

		}

		return result;
	}

	private void showCursor() {
		// Touching the name field shows its cursor again; returning false lets the EditText still
		// handle the touch.
		zs_name.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					zs_name.setCursorVisible(true);// 再次点击显示光标
				}
				return false;
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the first selected item is used. Its compressed path is kept in imagePhat and
		// uploaded only when the user saves.
		if (requestCode == REQUEST_CAMERA_CODE_IMG && resultCode == RESULT_OK) {
			List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

			LocalMedia media = selectList.get(0);
			imagePhat = media.getCompressPath();
			SystemTools.mediaImg(this, media, head_img);

		}
	}

	private int REQUEST_CAMERA_CODE_IMG = 10;

	private String sex = "Male";

	/** 选择的头像图片的本地压缩路径 */
	private String imagePhat = "";

	private String result = "";



}
