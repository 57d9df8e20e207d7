/*
 * Singleton registry of activities: add and remove maintain a list, and close finishes every
 * listed activity that is not already finishing.
 */
package com.mirerix.edu.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @describe activity管理和调度
 *
 */
public class ContextManager {
	
	private static ContextManager activityManager;

	/**
	 * activity容器
	 */
	private List<Activity> actList = new ArrayList<>();

	private ContextManager() {}

	public static ContextManager getInstance() {
		if (activityManager == null)
			activityManager = new ContextManager();
		return activityManager;
	}

	/**
	 * 添加activity
	 * @param act
	 */
	public void add(Activity act) {
		// There is no duplicate check, so adding the same activity twice stores two entries, and
		// remove drops only the first match.
		actList.add(act);
	}
	
	/**
	 * 剔除activity 
	 * @param act
	 */
	public void remove(Activity act) {
		actList.remove(act);
	}

	/**
	 * 关闭所有正在运行的activity
	 */
	public void close() {		
		// close does not empty the list; entries stay until remove is called.
		if (actList.size() != 0) {
			for (Activity activity : actList) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}

}
