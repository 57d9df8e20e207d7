/*
 * Publishes a notice to one or more of the user's classes. init shows a loading dialog and fetches
 * the class list on a worker thread, and each worker result reaches the main thread through the
 * handler. The handler dismisses the dialog, then builds the class grid (what 1), shows an error
 * (what -1), or returns result code 10 and finishes (what 10). Tapping a grid cell toggles its
 * highlight and adds or removes that class id in idList. The save button checks the title, the
 * content and that at least one class is chosen, then posts the notice from a worker thread.
 */
package com.mirerix.edu.ui.activities.notice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.ClassShowAdapter;
import com.mirerix.edu.ui.component.MyGridView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReleaseNoticeActivity extends BaseArcBarActivity {

	@ViewInject(R.id.title_edit)
	private EditText title_edit;
	@ViewInject(R.id.conent)
	private EditText conent;
	@ViewInject(R.id.class_linear)
	private LinearLayout class_linear;
	@ViewInject(R.id.show)
	private LinearLayout show;
	
	//Dialog
	private AlertDialog dlg = null;
	
	List<Map<String , Object>> list = new ArrayList<Map<String,Object>>();
	
	private String classId = "";
	
	private List<String> idList = new ArrayList<String>();
	
	private ClassShowAdapter _adapter = null;
	
	private List<Map<String , Object>> classList = new ArrayList<Map<String,Object>>();
	
	/**
	 * Receives results from the worker threads on the main thread; for what -1, obj carries the
	 * text to show.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1://网络,数据异常
					if (dlg != null) {
						dlg.dismiss();
					}

					String errmsg = SystemTools.filterNull(msg.obj + "");
					// The literal text "error" opens the token dialog instead of showing a toast.
					if ("error".equals(errmsg)) {
						SystemDialog.showTokenDialog(ReleaseNoticeActivity.this);
					}else {
						SystemTools.Toast(ReleaseNoticeActivity.this, msg.obj + "");
					}

					break;
				case 1://执行界面数据初始化
					if (dlg != null) {
						dlg.dismiss();
					}
					
					initView();
					
					break;
				case 10://提交成功
					if (dlg != null) {
						dlg.dismiss();
					}

					// Hands the launching intent back with result code 10, so the caller can tell
					// that a notice was created.
					Intent intent = getIntent();
					setResult(10,intent);
					finish();
					
					break;
			}
		}
	};
	/**
	 * Sent as the "type" field of the Create request and never changed here.
	 */
	private int type = 2;

	@Override
	protected View onCreateView() {
		actionBarView.setTitleViewText("发布公告");

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setPadding(SystemTools.dp(15) , SystemTools.dp(15) , SystemTools.dp(15) , 0);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		CardView cardView = new CardView(this);
		cardView.setCardElevation(SystemTools.dp(3));//控制阴影
		cardView.setUseCompatPadding(true);//设置内边距
		//设置圆角大小
		cardView.setRadius(SystemTools.dp(15));
		cardView.setContentPadding(SystemTools.dp(10) , SystemTools.dp(10) , SystemTools.dp(10) , SystemTools.dp(10));
		cardView.setCardBackgroundColor(Color.WHITE);
		linearLayout.addView(cardView , LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT ,
				LayoutHelper.MATCH_PARENT , 0 , 0 , 0 , 20));

		View contentView = LayoutInflater.from(this).inflate(R.layout.release_notice , null);
		cardView.addView(contentView , LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT ,
				LayoutHelper.WRAP_CONTENT));

		return linearLayout;
	}

	@Override
	public int getLayoutId() {
		return 0;
	}
	
	@Override
	protected void init() {
		super.init();

		// The dialog is created before the thread starts, so each handler case has a dialog to
		// dismiss.
		dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				myclass();
			}
		}).start();
	}
	
	public void myclass(){
		//班级列表
		String url = "https://api.edu-app.example/api/services/app/Class/MyClasses";
		// Runs on the worker thread; a null map means no usable response, and every branch reports
		// through the handler rather than touching views.
		Map<String, Object> map = clazz.getResultPost(url,"",accessToken, this);
		if(map == null){
			handler.obtainMessage(-1, "网络异常,请重新连接.").sendToTarget();
			return;
		}
		if("true".equals(String.valueOf(map.get("success")))){

			try {
				// If the cast throws, the exception is swallowed and no message is sent.
				classList = (List<Map<String , Object>>) map.get("result");
				handler.sendEmptyMessage(1);
				
			} catch (Exception e) {}
		}else{
			// On a server-side failure, the text under error.message becomes the toast.
			Map<String, Object> error = (Map<String, Object>) map.get("error");
			handler.obtainMessage(-1, SystemTools.filterNull(error.get("message") + "")).sendToTarget();
		}
	}
	
	public void initView(){
		//课程班级
		LayoutInflater inflater=getLayoutInflater();
		GridView gview = new MyGridView(this);
		// A transparent selector leaves the selection shown only by the cell backgrounds set in
		// the click listener.
		gview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		_adapter = new ClassShowAdapter(ReleaseNoticeActivity.this , inflater , classList);
		gview.setAdapter(_adapter);
		
		gview.setNumColumns(4);
		gview.setHorizontalSpacing(20);
		gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each cell's "input" view holds "-10" as a selected marker, and a tap flips it.
				// For example, the first tap sets "-10" with btn_corner_mic and white text, and a
				// second tap clears it and restores btn_corner_mics.
				TextView TextView1 = view.findViewById(R.id.input);
				TextView cname = view.findViewById(R.id.name);
				LinearLayout gc = view.findViewById(R.id.bg);
				String input = SystemTools.filterNull(TextView1.getText()+"");
				
				if("-10".equals(input)){
					gc.setBackgroundResource(R.drawable.btn_corner_mics);
					cname.setTextColor(getResources().getColor(R.color.textunpublicity));
					TextView1.setText("");
				}
				else{
					gc.setBackgroundResource(R.drawable.btn_corner_mic);
					cname.setTextColor(getResources().getColor(R.color.white));
					TextView1.setText("-10");
				}
				Map<String, Object> map =(Map<String, Object>) parent.getItemAtPosition(position);
				String clazzId = String.valueOf(map.get("id"));

				// Toggles the id in idList on every tap, so the list stays in step with the cell
				// markers.
				setClassData(clazzId);
			}
		});

		class_linear.addView(gview);
	}
	
	/**
	 * 此方法用于设置获取选中班级数据
	 * @param cid
	 */
	private void setClassData(String cid){
		// An empty list takes the id. Otherwise an absent id is added and a present one removed:
		// with [5], tapping 7 gives [5, 7], then tapping 5 gives [7].
		if(idList == null || idList.isEmpty()){
			idList.add(cid);
		}else{
			if(isClass(cid)){
				idList.add(cid);
			}else{
				remove(cid);
			}
		}
	}
	
	/**
	 * Builds a new list without every copy of cid and replaces idList with it.
	 */
	private void remove(String cid){
		List<String> temp = new ArrayList<String>();
		for (String id : idList) {
			if(id.equals(cid)){
				continue;
			}else{
				temp.add(id);
			}
		}
		idList = temp;
	}
	
	/**
	 * Returns true when cid is not yet in idList, meaning it may be added.
	 */
	private boolean isClass(String cid){
		boolean bl = true;
		if(idList.size() > 0){
			for (String id : idList) {
				if(id.equals(cid)){
					bl = false;
					break;
				}
			}
			return bl;
		}else{
			return bl;
		}
	}
	
	public void clickBtn(View view){
		switch (view.getId()) {
			case R.id.back_pre:
				finish();
				break;
			case R.id.save_btn:
				// The checks run in order (title, content, classes), and the first failure shows a
				// toast and stops before any request.
				final String name = SystemTools.filterNull(title_edit.getText() + "");

				if(name == null || "".equals(name)){
					SystemTools.Toast(ReleaseNoticeActivity.this, "请输入公告标题");
					return;
				}

				final String conents = SystemTools.filterNull(conent.getText() + "");

				if(conents == null || "".equals(conents)){
					SystemTools.Toast(ReleaseNoticeActivity.this, "请输入公告内容");
					return;
				}

				if(idList == null || idList.isEmpty()){
					SystemTools.Toast(ReleaseNoticeActivity.this, "请选择班级");
					return;
				}

				dlg = SystemDialog.initDownloadProcessBar(this, "正在提交...");

				new Thread(new Runnable() {
					@Override
					public void run() {
						submit(name , conents);
					}
				}).start();

				break;
		}
	}

	private void submit(String name , String conents){

		// Title and content are escaped with JSONObject.quote, and idList is written with
		// List.toString, unquoted. For example, ids "5" and "7" give "classIdList":[5, 7], so each
		// id goes out as a bare JSON value.
		String body = "{\"type\": " + type + ",  \"title\": " + JSONObject.quote(name) + ", \"content\": " + JSONObject.quote(conents) + ", \"classIdList\":"
				+ idList + "}";

		String url = "https://api.edu-app.example/api/services/app/Notice/Create";
		Map<String, Object> resultMap = clazz.getResultPost( url , body, accessToken, this );
		if(resultMap == null){
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";

			handler.sendMessage(msg);
			return;
		}

		if("true".equals(String.valueOf(resultMap.get("success")))){
			try {

				// Message 10 makes the handler set the result and close the screen.
				handler.sendEmptyMessage(10);

			} catch (Exception e) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "数据处理异常.";

				handler.sendMessage(msg);
			}
		}else{
			Map<String, Object> error = (Map<String, Object>) resultMap.get("error");

			Message msg = new Message();
			msg.what = -1;
			msg.obj = SystemTools.filterNull(error.get("message") + "");

			handler.sendMessage(msg);
		}
	}
	
}
