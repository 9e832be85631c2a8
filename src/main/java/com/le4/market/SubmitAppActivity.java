/*
 * Shows the submit-app layout with a back control that closes the screen and a search button that
 * opens SearchActivity; it loads no data.
 */
package com.le4.market;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.le4.application.KBaseActivity;

/**
 * 提交应用
 */
public class SubmitAppActivity extends KBaseActivity {

	private LinearLayout back;
	private Button search;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.submit_app_layout);
	}

	@Override
	public void findViewById() {
		back = (LinearLayout) findViewById(R.id.appupdate_imgBack);
		search = (Button) findViewById(R.id.appupdate_imgSearch);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
	}

	@Override
	public void getDataFromServer() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appupdate_imgBack:
			finish();
			break;
		case R.id.appupdate_imgSearch: {
			Intent mIntent = new Intent();
			mIntent.setClass(this, SearchActivity.class);
			startActivity(mIntent);
			break;
		}
		default:
			break;
		}
		// The base class onClick runs after this screen's own cases have been handled.
		super.onClick(v);
	}

}
