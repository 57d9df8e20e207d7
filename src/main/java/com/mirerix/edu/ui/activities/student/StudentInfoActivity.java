/*
 * Shows one student's profile and lets a teacher move the student to another class or add course
 * time. onCreate reads the student id, class name and source class id from the intent extras. A
 * worker thread then calls getData and myclass: getData posts message 1 so initView fills the
 * views on the main thread, and myclass fills classList for the class-change dialog. The handler
 * passed to the dialogs handles 120 (a chosen class id) and 110 (a course-time value); each sets
 * state and runs submit on a new thread, which answers with message 100 or -1. Each network call
 * runs off the main thread and reaches the views only through handler.
 */
package com.mirerix.edu.ui.activities.student;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentInfoActivity extends BaseActivity{
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.btn_show)
	private LinearLayout btn_show;
	@ViewInject(R.id.head_img)
	private ImageView head_img;
	@ViewInject(R.id.stu_show)
	private LinearLayout stu_show;
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.sex)
	private ImageView sex;
	@ViewInject(R.id.pf1)
	private TextView pf1;
	@ViewInject(R.id.pf2)
	private TextView pf2;
	@ViewInject(R.id.pf3)
	private TextView pf3;
	@ViewInject(R.id.tel)
	private TextView tel;
	@ViewInject(R.id.nclass)
	private TextView nclass;
	@ViewInject(R.id.times)
	private TextView times;
	@ViewInject(R.id.stime)
	private TextView stime;
	
	/**
	 * Holds the progress dialog of the request in flight; messages 1 and -1 dismiss it, and each
	 * new request replaces it.
	 */
	private AlertDialog dlg=null;
	/**
	 * Profile result from GetStudentProfile, read by initView; it starts empty, so initView draws
	 * nothing before data arrives.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Result of MyClasses; it stays empty if that request fails, and clickBtn then shows a
	 * load-failure toast instead of the class dialog.
	 */
	private List<Map<String, Object>> classList=new ArrayList<Map<String, Object>>();
	private String stuId="";
	private String cname="";
	/**
	 * Class the student is moved out of, sent by submit as fromClassId.
	 */
	private String formClassId="";
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 120: // 选择班级
				// The chosen class id; ""+msg.obj turns a null obj into the text "null" before
				// filterNull sees it.
				String classId=SystemTools.filterNull(""+msg.obj);
				// state must be set before the thread starts, because submit reads it to pick the
				// endpoint; 2 means class change.
				state=2;
				dlg=SystemDialog.initDownloadProcessBar(StudentInfoActivity.this, "正在提交...");
				new Thread(new Runnable(){
					public void run(){
						submit(classId);
					}
				}).start();
				break;
			case 110:	
				String snum=SystemTools.filterNull(""+msg.obj);
				// State 1 selects the course-time endpoint in submit and makes message 100 reload
				// the profile instead of closing.
				state=1;
				dlg=SystemDialog.initDownloadProcessBar(StudentInfoActivity.this, "正在提交...");
				new Thread(new Runnable(){
					public void run(){
						submit(snum);
					}
				}).start();
				break;
			case 1:	
				if(dlg!=null){
					dlg.dismiss();
				}
				// Runs on the main thread once getData has stored the profile in map.
				initView();
				break;
			case 100:
				SystemTools.Toast(StudentInfoActivity.this, "操作成功.");
				// After a course-time change the screen stays open and reloads profile and
				// classes; the submit's progress dialog stays up until the reload's message 1
				// dismisses it.
				if(state==1){
					new Thread(new Runnable(){
						public void run(){
							getData();
							myclass();
						}
					}).start();
				}else{
					// After a class change the activity closes with result code 10 for the opener
					// to check.
					Intent intent = new Intent();
					setResult(10, intent);
					finish();
				}
				break;
			case -1:
				if(dlg!=null){
					dlg.dismiss();
				}
				String err=SystemTools.filterNull(""+msg.obj);
				// The text "error" opens the token dialog; any other text is shown as a toast.
				if("error".equals(err)){
					SystemDialog.showTokenDialog(StudentInfoActivity.this);
				}else{
					SystemTools.Toast(StudentInfoActivity.this, ""+msg.obj);
				}			
				break;
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.student_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("学生信息");
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			stuId=bd.getString("id");
			cname=bd.getString("cname");
			formClassId=bd.getString("classId");
		}
		// Only the Teacher position sees btn_show; 8 and 0 are View.GONE and View.VISIBLE.
		if(!"Teacher".equals(schoolPosition)){
			btn_show.setVisibility(8);
		}else{
			btn_show.setVisibility(0);
		}
		dlg=SystemDialog.initDownloadProcessBar(StudentInfoActivity.this, "正在加载...");
		// getData and myclass run one after the other on the same thread, so the class request
		// starts only after the profile request returns.
		new Thread(new Runnable(){
			public void run(){
				getData();
				myclass();
			}
		}).start();
	}
	
	
	//加载数据
    public void getData(){
    	String url="https://api.school-app.example/api/services/app/Student/GetStudentProfile";
    	String param="?Id="+stuId;
    	// stuId is appended unencoded, e.g. id 42 gives ...GetStudentProfile?Id=42.
    	Map<String, Object> ret=clazz.getResultGet(url+param, accessToken, this);
    	if(ret==null){
    		Message message = new Message();  
    		message.what=-1;  
    		message.obj="网络异常,请重新连接.";
    		handler.sendMessage(message);
    		return;
    	}
    	// success is compared as text, so both a Boolean true and the string "true" pass.
    	if("true".equals(String.valueOf(ret.get("success")))){
    		try{
    			map=(Map<String, Object>) ret.get("result");
    			handler.sendEmptyMessage(1);//返回数据
    		}catch(Exception e){}
    	}else{
    		// On failure the server's error.message becomes the toast text through message -1.
    		Map<String, Object> errMap=(Map<String, Object>) ret.get("error");
    		Message message = new Message();  
	   		message.obj=SystemTools.filterNull(""+errMap.get("message"));
	   		message.what=-1;  
      	 	handler.sendMessage(message);
    		return;
    	}
    }
    
    //班级列表
    public void myclass(){
		String url="https://api.school-app.example/api/services/app/Class/MyClasses";
    	Map<String, Object> ret=clazz.getResultPost(url, "", accessToken, this);
        // A failed class request sends no message; classList keeps its previous value.
        if(ret==null){
           return;
        }	    
		if("true".equals(String.valueOf(ret.get("success")))){
			try{
 			classList=(List<Map<String, Object>>) ret.get("result");
			}catch(Exception e){}	
		}
    }

	public void initView() {
		if(map!=null){
			if(!map.isEmpty()){
				Map<String, Object> userFk=(Map<String, Object>) map.get("userFk");
			    // A missing or empty userFk returns before stu_show is made visible, so the
			    // profile block stays hidden.
			    if(userFk==null){
			    	return;
				}
				if(userFk.isEmpty()){
					return;
				}
    			Utils.showHeadImageRans(this, ""+userFk.get("avatarUrl"),15, head_img);//头像
    			name.setText(""+userFk.get("surname"));
				// Any sex value other than 男, including null, shows the women icon.
				if("男".equals(""+userFk.get("sex"))){
					sex.setImageResource(R.drawable.man);
				}else{
					sex.setImageResource(R.drawable.women);
				}
    			pf1.setText(""+map.get("totalScore"));
    			pf2.setText(""+map.get("totalFlower"));
    			pf3.setText(""+map.get("totalLike"));
				tel.setText(""+userFk.get("userName"));
    			// The class name comes from the intent extra, not from the profile.
    			nclass.setText(cname);
    			times.setText(""+map.get("totalCourseTime"));
    			stime.setText(""+map.get("consumeCourseTime"));
    			stu_show.setVisibility(View.VISIBLE);
			}
		}
	}

	public void clickBtn(View v){
		switch(v.getId()){
		case R.id.back_pre://返回
			this.finish();
			break;
		case R.id.hb_btn: //换班
			// classList can be null if the server's result field was null.
			if(classList!=null){
				if(!classList.isEmpty()){
				   SystemDialog.showEditClassDialog(StudentInfoActivity.this, handler, classList);
				}else{
					SystemTools.Toast(this, "班级信息加载失败");
				}
			}else{
				SystemTools.Toast(this, "班级信息加载失败");
			}
			break;
		case R.id.xgks_btn://修改课时
			// An empty initial value is passed; the handler's case 110 then takes the entered
			// course time.
			SystemDialog.showReviseDialog(StudentInfoActivity.this, handler,"");
			break;
	    }
		
	}
	
	/**
	 * Runs on a worker thread and builds the JSON body by string concatenation. Ids go in unquoted
	 * as numbers: with stuId 42, formClassId 3 and val 7, a class change posts {"userId": 42,
	 * "fromClassId": 3, "toClassId": 7, "position": "Teacher"}. The course-time branch quotes val
	 * and sends an empty expirationDate.
	 */
	private void submit(String val){
		String url="";
		String param="";
		if(state==2){//换班
			url="https://api.school-app.example/api/services/app/SchoolAffair/MoveToUserClass";
			param="{\"userId\": "+stuId+",  \"fromClassId\": "+formClassId+", \"toClassId\": "+val+", \"position\": \""+schoolPosition+"\"}";//参数
		}else{//学时 ,延期
			url="https://api.school-app.example/api/services/app/SchoolAffair/SetStudentResource";
			param="{\"userId\": "+stuId+",  \"addedTotalCourseTime\": \""+val+"\", \"expirationDate\": \"\"}";//参数
		}
    	Map<String, Object> ret=clazz.getResultPost(url, param, accessToken, this);
        if(ret==null){
     	    Message message = new Message();  
     	    message.what=-1;  
     	    message.obj="网络异常,请重新连接.";
     	    handler.sendMessage(message);
     	    return;
        }	    
		if("true".equals(String.valueOf(ret.get("success")))){
			try{
				// Message 100 then reloads or finishes, depending on state.
				handler.sendEmptyMessage(100);//正确
			}catch(Exception e){}
		}else{
		   Map<String, Object> errMap=(Map<String, Object>) ret.get("error");
		   Message message = new Message();  
		   message.what=-1;  
		   message.obj=SystemTools.filterNull(""+errMap.get("message"));
		   handler.sendMessage(message);
		}
	}
	/**
	 * Starts at 1; only the handler writes it, on the main thread, before each submit thread
	 * starts.
	 */
	private int state = 1;
}
