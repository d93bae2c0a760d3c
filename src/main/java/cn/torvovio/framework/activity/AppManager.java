/*
 * Keeps a process-wide registry of live BaseActivity instances. BaseActivity adds itself in
 * onCreate and removes itself in onDestroy, and finishAll closes every entry still held.
 */
package cn.torvovio.framework.activity;

import android.app.Activity;

import java.util.HashMap;

/**
 * 控制程序退出
 */
public class AppManager {

	private static AppManager instance = null;

	/**
	 * Keyed by simple class name plus instance identity, so several instances of the same class are kept.
	 */
	private HashMap<String,Activity> activities = new HashMap<>();

	public AppManager() {
		activities.clear();
	}

	/**
	 * 获取实例
	 */
	public static AppManager getInstance() {
		// Created lazily on the first call, and later calls share the same registry.
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity
	 */
	public void addActivity(BaseActivity activity) {
		try {
			if (activity != null) {
				activities.put(activity.className + "@" + System.identityHashCode(activity),activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束Activity
	 */
	public void finishAll() {
		try {
			// finish() does not touch the map here; entries leave only when each activity's
			// onDestroy calls removeActivity.
			for (Object key : activities.keySet()) {
				Activity context = activities.get(key);
				if (context != null) {
					context.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeActivity(BaseActivity activity) {
		try {
			if (activity != null) {
				// Removes the entry whose value is this instance and leaves other instances of the
				// same class registered.
				activities.values().remove(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isEmpty() {
		if(activities==null||activities.size()<=0)
			return true;
		return false;
	}
}
