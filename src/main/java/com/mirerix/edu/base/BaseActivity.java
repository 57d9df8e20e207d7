/*
 * Base screen for AppCompat activities. onCreate removes the title, loads the cached login record
 * into the public string fields, inflates the layout the subclass names, binds annotated view
 * fields by reflection and makes the status bar transparent. Subclasses supply getLayoutId, then
 * read the cached user fields or call showTip and IsTeacher. RxJava subscriptions added to
 * getCompositeDisposable() are all disposed together in onDestroy.
 */
package com.mirerix.edu.base;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mirerix.edu.API.http.HttpClazz;
import com.mirerix.edu.API.json.JsonTool;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.tools.SystemTools;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @describe  自定义基础Activity
 * 
 */
public abstract class BaseActivity extends AppCompatActivity {	
	/**
	 * Shared objects taken from SystemConsts in onCreate, so they stay null until onCreate has
	 * run; clazz is a new HttpClazz for each activity.
	 */
	public ContextManager manager = null;
	public ContextInterceptor interceptor = null;
	public HttpClazz clazz = null;

	/**
	 * Filled by initCacheDatas from the cached user record; each one stays "" when no cache exists
	 * or reading it fails.
	 */
	public String userId = "";
	public String accessToken = "";
	public String encryptedAccessToken = "";
	public String expireInSeconds = "";
	public String schoolId = "";
	public String schoolName = "";
	public String schoolPosition = "";
	public String adverUrls = "";
	public String targetUrls = "";		
	public List<Map<String, Object>> appUserAreaList = new ArrayList<Map<String, Object>>();
	//设置字体样式
	public Typeface typeFace = null;
	
	/**
	 * On API 21 and above, LAYOUT_FULLSCREEN with LAYOUT_STABLE lays the content out behind a
	 * transparent status bar, so layouts must leave room for the bar themselves; older versions
	 * fall back to the translucent status flag.
	 */
	private void initBars(){
		Window window = this.getWindow();
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int flag = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			window.getDecorView().setSystemUiVisibility(flag);
			window.setStatusBarColor(Color.TRANSPARENT);
	    }else{
	    	window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    }
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		super.onCreate(savedInstanceState);					
				
	    manager = SystemConsts.manager;
	    interceptor = SystemConsts.interceptor;
	    clazz = new HttpClazz();				
	    	    	    	    
	    //初始化缓存信息
	  	initCacheDatas();
	  	
	    // A layout id of 0 means the subclass builds its own content and sets it later.
	    if(getLayoutId() != 0)
	    	setContentView(getLayoutId());
	    
	    // Must follow setContentView, otherwise findViewById returns null for every annotated
	    // field.
	    autoInjectAllField();
	    
	    initBars();
    }	
		
	/**
	 * Once this is disposed in onDestroy, RxJava disposes anything added to it later at once.
	 */
	private CompositeDisposable compositeDisposable = new CompositeDisposable();
	public CompositeDisposable getCompositeDisposable() {
		return compositeDisposable;
	}	
	
	@Override
	protected void onDestroy() {
		compositeDisposable.dispose();
		super.onDestroy();
	}

	/**
	 * 获取Layout 资源ID
	 */
	protected abstract int getLayoutId();

	/**
	 * 控件自动注入
	 */
	public void autoInjectAllField(){
		try {
			// getDeclaredFields sees only the fields declared on the concrete subclass, not
			// inherited ones. Because the try wraps the whole loop, the first reflection failure
			// stops injection of the remaining fields.
			Field[] fields = this.getClass().getDeclaredFields();
			for (Field field : fields) {
				if(field.isAnnotationPresent(ViewInject.class)){
					ViewInject viewInject = field.getAnnotation(ViewInject.class);
					int viewId = viewInject.value();				
					// A field whose id is not in the current layout receives null from
					// findViewById.
					if(viewId > 0){
						field.setAccessible(true);
						field.set(this, this.findViewById(viewId));
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * 初始化缓存
	 */
	@SuppressWarnings("unchecked")
	public void initCacheDatas(){
	    try {    	
	    	// Reads the record stored under "cache_of_users" and parses it as a JSON object map.
	    	String jsonStr = SystemTools.readDataFile(this, "cache_of_users");
  		    
	    	if(SystemTools.checkNull(jsonStr)){
	    		Map<String, Object> oMap = JsonTool.toMap(jsonStr);
	  		    if(oMap != null && !oMap.isEmpty()){
	  		    	// String.valueOf turns a missing key into the text "null" before it reaches
	  		    	// SystemTools.filterNull. Fields are set in order, so an exception part-way
	  		    	// leaves the earlier ones updated and the rest unchanged.
	  		    	userId = SystemTools.filterNull(String.valueOf(oMap.get("userId")));//用户ID
	  				accessToken = SystemTools.filterNull(String.valueOf(oMap.get("accessToken")));//登录令牌
	  				encryptedAccessToken = SystemTools.filterNull(String.valueOf(oMap.get("encryptedAccessToken")));//普通令牌
	  				expireInSeconds = SystemTools.filterNull(String.valueOf(oMap.get("expireInSeconds")));//有效时长
	  				schoolId = SystemTools.filterNull(String.valueOf(oMap.get("schoolId")));//登录人所属的学校id
	  				schoolName = SystemTools.filterNull(String.valueOf(oMap.get("schoolName")));//登录人所属的学校名称
	  				schoolPosition = SystemTools.filterNull(String.valueOf(oMap.get("schoolPosition")));//用户身份
	  				// The cache keys are singular ("adverUrl", "targetUrl") while the fields are
	  				// plural.
	  				adverUrls = SystemTools.filterNull(String.valueOf(oMap.get("adverUrl")));
	  				targetUrls = SystemTools.filterNull(String.valueOf(oMap.get("targetUrl")));
	  		    }	    		
	    	}	    	
	    }catch(Exception ex){
	    	Log.e("BaseActivity", "缓存信息读取失败.");
	    }
	}	
	
	/**
	 * 判断是否为教职工
	 */
	protected boolean IsTeacher(){
		// An exact, case-sensitive match, so the default empty schoolPosition gives false.
		return  "Teacher".equals(this.schoolPosition) ? true : false;
	}
	
	public void showTip(final String tip){
		Toast toast = Toast.makeText(this, tip, Toast.LENGTH_LONG);
		toast.show();
	}
	
}
