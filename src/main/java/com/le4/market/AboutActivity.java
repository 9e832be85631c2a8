/*
 * Shows the about screen: a shared header whose back button closes the activity, the app's version
 * name, and two text links that each open WebviewActivity on a fixed page. View lookups and click
 * wiring happen in findViewById(), and the version line in onCreate depends on that having run
 * first.
 */
package com.le4.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.le4.application.KBaseActivity;
import com.le4.customview.WebviewActivity;
import com.le4.util.BusinessUtils;

//关于界面
public class AboutActivity extends KBaseActivity implements View.OnClickListener {
	private TextView version;
	private TextView aboutWebsite;//官网链接
	private TextView aboutProtocol;//用户协议

	private ImageButton backIB,searchIB,downIB;
	private TextView nameTV;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// version is only assigned in findViewById(), so that must already have run here or
		// setText throws a NullPointerException; the label is the store name followed by
		// versionName from the package info.
		version.setText("星河商店 "+BusinessUtils.getPackageInfo(this).versionName);
	}

	@Override
	public void setContentLayout() {
		this.setContentView(R.layout.activity_about);

	}

	@Override
	public void findViewById() {

		backIB = (ImageButton)findViewById(R.id.head_back_ib);
		searchIB = (ImageButton)findViewById(R.id.head_search_ib);
		downIB = (ImageButton)findViewById(R.id.head_download_ib);
		
		nameTV = (TextView)findViewById(R.id.head_title_tv);
		nameTV.setText("关于星河商店");
	
		
		backIB.setOnClickListener(this);
		// The search and download header buttons are hidden on this screen, so only back gets a
		// click listener.
		searchIB.setVisibility(View.GONE);
		downIB.setVisibility(View.GONE);
		
		aboutWebsite = (TextView) findViewById(R.id.about_website);
		aboutWebsite.setOnClickListener(this);
		 aboutProtocol=(TextView)findViewById(R.id.about_protocol);
		 aboutProtocol.setOnClickListener(this);
		 version =(TextView)findViewById(R.id.about_version);
	}

	@Override
	public void getDataFromServer() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_website:
			Intent ins = new Intent();
			// The page address travels in the extra keyed app_id, together with a title for the
			// web view and an empty appname.
			ins.putExtra("app_id","http://www.appstore.example");
			ins.putExtra("title", "云帆游");
			ins.putExtra("appname", "");
			ins.setClass(this, WebviewActivity.class);
			startActivity(ins);
			break;
		case R.id.about_protocol:
			Intent in_p = new Intent();
			in_p.putExtra("app_id","http://www.appstore.example/agreement.html");
			in_p.putExtra("title", "用户许可协议");
			in_p.putExtra("appname", "");
			in_p.setClass(this, WebviewActivity.class);
			startActivity(in_p);
			break;
		case R.id.head_back_ib:
			finish();
			break;

		default:
			break;
		}
	}

}
