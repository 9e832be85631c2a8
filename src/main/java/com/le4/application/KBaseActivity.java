package com.le4.application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.util.utils.DavikActivityManager;

/**
 * Base of the older screens: onCreate sets the layout (setContentLayout) and binds the views
 * (findViewById); the subclass asks for its data itself (getDataFromServer). The screen is kept
 * on the DavikActivityManager stack unless setPushStack/setPopStack(false) is called before
 * super.onCreate. mSharedPreferences are the app's settings; mIntent is the
 * intent a screen fills to open the next one.
 */
public abstract class KBaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate, so it is null until super.onCreate has run.
	 */
	protected SharedPreferences mSharedPreferences;
	protected Intent mIntent = new Intent();
	private boolean pushStack = true;
	private boolean popStack = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// pushStack is read only here, so setPushStack takes effect only when called before
		// super.onCreate.
		if (pushStack) {
			DavikActivityManager.getScreenManager().pushActivity(this);
		}
		// Layout first: findViewById looks up the views that setContentLayout has just set.
		setContentLayout();
		findViewById();
	}

	@Override
	protected void onDestroy() {
		// With popStack false, a pushed screen stays on the DavikActivityManager stack after it is
		// destroyed.
		if (popStack) {
			DavikActivityManager.getScreenManager().popActivity(this);
		}
		super.onDestroy();
	}

	public void setPushStack(boolean pushStack) {
		this.pushStack = pushStack;
	}

	public void setPopStack(boolean popStack) {
		this.popStack = popStack;
	}

	@Override
	public void onClick(View v) {
	}

	public abstract void setContentLayout();

	public abstract void findViewById();

	/**
	 * Never called by this base class; each subclass decides when to fetch.
	 */
	public abstract void getDataFromServer();
}
