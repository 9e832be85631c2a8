package com.util.base;

import android.app.Activity;
import android.os.Bundle;

import com.util.utils.DavikActivityManager;

/**
 * Screen template: onCreate sets the layout (setContentLayout) and binds the views
 * (findViewById); the subclass asks for its data itself (getDataFromServer). Open screens are
 * kept on the DavikActivityManager stack.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DavikActivityManager.getScreenManager().pushActivity(this);
		// The layout must be set before findViewById looks up its views. getDataFromServer is
		// never called here.
		setContentLayout();
		findViewById();
	}

	@Override
	protected void onDestroy() {
		// Each screen pushed in onCreate is removed here, so the stack holds only screens not yet
		// destroyed.
		DavikActivityManager.getScreenManager().popActivity(this);
		super.onDestroy();
	}

	public abstract void setContentLayout();

	public abstract void findViewById();

	public abstract void getDataFromServer();
}
