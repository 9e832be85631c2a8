/*
 * Keeps one lazily created instance per process holding a stack of activities. BaseActivity pushes
 * each activity in onCreate and removes it in onDestroy; remove(Object) takes it out wherever it
 * sits, not only from the top.
 */
package com.util.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the stack of open activities for the whole process.
 */
public class DavikActivityManager {

	private static DavikActivityManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private DavikActivityManager() {
	}

	public static synchronized DavikActivityManager getScreenManager() {
		if (instance == null) {
			instance = new DavikActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}
}
