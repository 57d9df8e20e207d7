/*
 * Singleton helper through which screens start other activities. Each method builds or takes an
 * Intent, adds an optional Bundle of extras and starts it from curActivity. The finishing variants
 * close curActivity only when SystemTools.checkNet(curActivity) returns true, and the others leave
 * it open. The result variants pass a request code so the answer comes back to
 * curActivity.onActivityResult.
 */
package com.mirerix.edu.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mirerix.edu.tools.SystemTools;

/**
 * 
 * @describe Activity拦截器可以根据某些条件
 * 动态加载Activity 
 * 
 */
public class ContextInterceptor {
	
	private static ContextInterceptor instance;

	private ContextInterceptor() {}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static ContextInterceptor getInstance() {
		if (instance == null)
			instance = new ContextInterceptor();

		return instance;
	}	
	
	/**
	 * The bundle is optional; a null bundle starts the target with no extras.
	 */
	private void startActivity(Activity curActivity, Class<?> activity, Bundle bundle) {
		Intent intent = new Intent(curActivity, activity);
		if (bundle != null)
			intent.putExtras(bundle);
		curActivity.startActivity(intent);
	}
	
	/**
	 * 开启新的Activity,并关闭当前的Activity
	 * @param curActivity
	 * @param toActivity
	 * @param bundle
	 */
	public void startActivityAndFinishCurrent(Activity curActivity, Class<?> toActivity, Bundle bundle) {
		startActivity(curActivity, toActivity, bundle);
		// The new activity is always started, but curActivity stays open when checkNet returns
		// false.
		if (SystemTools.checkNet(curActivity))
			curActivity.finish();
	}
	
	/**
	 * 开启新的Activity(有标识),并关闭当前的Activity
	 * @param curActivity
	 * @param intent
	 */
	public void startActivityAndFinishCurrent(Activity curActivity, Intent intent) {
		curActivity.startActivity(intent);
		// Same rule as above for an intent the caller built, which keeps any flags or extras it
		// carries.
		if(SystemTools.checkNet(curActivity))
		   curActivity.finish();
	}	
	
	/**
	 * 开启新的Activity(无标识),并不关闭当前的Activity
	 * @param curActivity
	 * @param toActivity
	 * @param bundle
	 */
	public void startActivityNotFinishCurrent(Activity curActivity, Class<?> toActivity, Bundle bundle) {
		startActivity(curActivity, toActivity, bundle);
	}
	
	/**
	 * 开启新的Activity(有标识),并不关闭当前的Activity 常量数值
	 * @param requestCode
	 */
	public void startActivityForResult(Activity curActivity, Class<?> toActivity, Bundle bundle, int requestCode) {
		Intent intent = new Intent(curActivity, toActivity);
		if(bundle != null)
			intent.putExtras(bundle);
		// requestCode comes back unchanged in curActivity.onActivityResult so replies can be told
		// apart.
		curActivity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 开启新的Activity(有标识),并不关闭当前的Activity
	 * @param curActivity
	 * @param intent
	 * @param requestCode
	 */
	public void startActivityForResult(Activity curActivity, Intent intent, int requestCode) {
		// The caller built the intent, so its extras and flags are the caller's.
		curActivity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 开启新的Activity(无标识),并不关闭当前Activity
	 * @param curActivity
	 * @param toActivity
	 * @param bundle
	 */
	private void startActivityNotCheckNet(Activity curActivity, Class<?> toActivity, Bundle bundle) {
		// Takes the same steps as the private startActivity helper and performs no check.
		Intent intent = new Intent(curActivity, toActivity);
		if(bundle != null)
			intent.putExtras(bundle);
		curActivity.startActivity(intent);
	}
	
	/**
	 * 开启新的Activity,在不关闭当前Activity的同时,不检测当前网络
	 * @param curActivity
	 * @param toActivity
	 * @param bundle
	 */
	public void startActivityNotFinishCurrentAndNotCheckNetState(Activity curActivity, Class<?> toActivity, Bundle bundle) {
		// Public entry point that delegates to the private helper above.
		startActivityNotCheckNet(curActivity, toActivity, bundle);
	}
	
}
