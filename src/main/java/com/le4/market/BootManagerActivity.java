/*
 * Shows the apps returned by BootAppEnumUtils.listBootApps in a ListView through CleanBootAdapter.
 * setContentLayout supplies the layout and findViewById supplies the list view. onCreate relies on
 * mList having been found before it sets the adapter. getDataFromServer does nothing.
 */
package com.le4.market;

import android.os.Bundle;
import android.widget.ListView;

import com.le4.adapter.CleanBootAdapter;
import com.le4.application.KBaseActivity;
import com.le4.util.BootAppEnumUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * ClassName :BootManagerActivity
 * Description 开机管理
 *
 */
public class BootManagerActivity extends KBaseActivity{
	private ListView mList;
	private CleanBootAdapter mAdapter;
	private List<HashMap<String, Object>> bootAppNames;
	private BootAppEnumUtils mBootAppEnumUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bootAppNames = new ArrayList<HashMap<String,Object>>();
		mBootAppEnumUtils = new BootAppEnumUtils(this);
		// The empty list built just above is replaced by this result, so the adapter receives
		// whatever listBootApps returns.
		bootAppNames = mBootAppEnumUtils.listBootApps();
		
		mAdapter = new CleanBootAdapter(this, bootAppNames);
		mList.setAdapter(mAdapter);
	}

	@Override
	public void getDataFromServer() {

	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.clean_boot_layout);
	}

	@Override
	public void findViewById() {
		mList = (ListView) findViewById(R.id.cleancache_listview);
	}
	
}
