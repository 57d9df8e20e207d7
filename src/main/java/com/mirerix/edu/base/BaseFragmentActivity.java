/*
 * Base screen for FragmentActivity subclasses. onCreate removes the title, loads the cached login
 * record into public fields, passes the cached access token to MyApplication.apiClient, inflates
 * the subclass layout when its id is positive, binds ViewInject fields by reflection and draws
 * under a transparent status bar. manager and interceptor are shared objects from SystemConsts,
 * and clazz is a new HttpClazz for each activity.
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

import androidx.fragment.app.FragmentActivity;

import com.mirerix.edu.API.http.HttpClazz;
import com.mirerix.edu.API.json.JsonTool;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.tools.SystemTools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @describe  自定义基础FragmentActivity
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Null until onCreate assigns them.
	 */
	public ContextManager manager = null;
	public ContextInterceptor interceptor = null;
	public HttpClazz clazz = null;

	/**
	 * Filled from the cached record in initCacheDatas; each one stays "" when there is no cache.
	 */
	public String userId = "";
	public String accessToken = "";
	public String encryptedAccessToken = "";
	public String expireInSeconds = "";
	public String schoolId = "";
	public String schoolName = "";
	public String schoolPosition = "";
	public List<Map<String, Object>> appUserAreaList = new ArrayList<Map<String, Object>>();
	//设置字体样式
	public Typeface typeFace = null;
	
	/**
	 * On API 21 and above the status bar is transparent and the content is laid out behind it, so
	 * layouts must pad for the bar; earlier versions use the translucent flag.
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
		// Must come before super.onCreate and any setContentView, because window features cannot
		// be requested once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		super.onCreate(savedInstanceState);	
		 	    
	    manager = SystemConsts.manager;
	    interceptor = SystemConsts.interceptor;
	    clazz = new HttpClazz();				
	    	    	    	    
	    //初始化缓存信息
	  	initCacheDatas();
	  	
	    // Only positive ids are inflated; 0 or a negative value means the subclass sets its
	    // content itself.
	    if(getLayoutId() > 0)
	    	setContentView(getLayoutId());
	    
	    // Placed after setContentView so findViewById can find the annotated views.
	    autoInjectAllField();
	    
	    initBars();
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
			// Only fields declared on the concrete class are scanned, and the try around the loop
			// means one failure skips all remaining fields.
			Field[] fields = this.getClass().getDeclaredFields();
			for (Field field : fields) {
				if(field.isAnnotationPresent(ViewInject.class)){
					ViewInject viewInject = field.getAnnotation(ViewInject.class);
					int viewId = viewInject.value();				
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
	    	// Reads the "cache_of_users" record and parses it into a map.
	    	String jsonStr = SystemTools.readDataFile(this, "cache_of_users");
  		    
	    	if(SystemTools.checkNull(jsonStr)){
	    		Map<String, Object> oMap = JsonTool.toMap(jsonStr);
	  		    if(oMap != null && !oMap.isEmpty()){
	  		    	// A missing key becomes the text "null" through String.valueOf before
	  		    	// SystemTools.filterNull.
	  		    	userId = SystemTools.filterNull(String.valueOf(oMap.get("userId")));//用户ID
	  				accessToken = SystemTools.filterNull(String.valueOf(oMap.get("accessToken")));//登录令牌
	  				encryptedAccessToken = SystemTools.filterNull(String.valueOf(oMap.get("encryptedAccessToken")));//普通令牌
	  				expireInSeconds = SystemTools.filterNull(String.valueOf(oMap.get("expireInSeconds")));//有效时长
	  				schoolId = SystemTools.filterNull(String.valueOf(oMap.get("schoolId")));//登录人所属的学校id
	  				schoolName = SystemTools.filterNull(String.valueOf(oMap.get("schoolName")));//登录人所属的学校名称
	  				schoolPosition = SystemTools.filterNull(String.valueOf(oMap.get("schoolPosition")));//用户身份
	  				
	  				// Reached only when the cache parsed to a non-empty map; otherwise apiClient
	  				// keeps whatever token it already had.
	  				MyApplication.apiClient.setAccessToken(accessToken);
	  		    }	    		
	    	}	    	
	    }catch(Exception ex){
	    	// Any failure, including one from setAccessToken, is logged and swallowed, and the
	    	// fields assigned so far keep their new values.
	    	Log.e("BaseActivity", "缓存信息读取失败.");
	    }
	}	
	
}
