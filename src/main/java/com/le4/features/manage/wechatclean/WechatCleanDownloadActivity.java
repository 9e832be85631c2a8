/*
 * Shows the downloaded files found by the WeChat cleaning screen and lets the user delete them one
 * at a time or all at once. It reads WeChatCleanActivity.downloadList by reference, so every
 * removal here also shrinks that shared list. Each delete removes the file from disk, adds its
 * size to deleteSize, refreshes the adapter and sets a result holding the running total under
 * "delete_size". Row delete buttons reach onClick because WechatCleanDownloadAdapter makes this
 * activity their listener and stores the row position in their tag. When no entries remain, the
 * list and the clear-all bar are hidden and an empty message is shown.
 */
package com.le4.features.manage.wechatclean;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.le4.base.BaseActivity;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;

import java.io.File;
import java.util.ArrayList;

public class WechatCleanDownloadActivity extends BaseActivity {

	

	private ImageButton backIB, searchIB, downIB;
	private TextView nameTV, apkNull;

	private ListView ListViewSoft;
	private WechatCleanDownloadAdapter wechatCleanDownloadAdapter;
	private ArrayList<WeChatDataInfo> downloadList;
	/**
	 * Running sum of mSize over every entry deleted while this screen is open; deleting entries of
	 * 100 and 250 bytes gives 350, and that total goes back with each result.
	 */
	public long deleteSize = 0;
	private LinearLayout wechatCleanDownFileLl;
	private TextView wechatCleanDownFileBtn;
	/**
	 * Given to the adapter in initData so getCount has a non-null list before initLogic decides
	 * whether to show real data.
	 */
	private ArrayList<WeChatDataInfo> nullDownloadList = new ArrayList<WeChatDataInfo>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

		case R.id.head_back_ib:// 返回
			finish();
			break;

		case R.id.head_search_ib:// 搜索
			Intent _Intent = new Intent();
			_Intent.setClass(WechatCleanDownloadActivity.this,
					SearchActivity.class);
			startActivity(_Intent);
			break;

		case R.id.head_download_ib:// 下载
			Intent Intent_d = new Intent();
			Intent_d.setClass(WechatCleanDownloadActivity.this,
					DownloadManagerActivity.class);
			startActivity(Intent_d);

			break;
		// The tag is the row position the adapter stored on this delete view when it bound the
		// row.
		case R.id.wechat_download_delete:// 删除单个文件
			int position = (Integer) v.getTag();
			// Path and size must be read before remove(position), because removal shifts every
			// later entry down by one index.
			File path = new File(downloadList.get(position).mPath);
			
			deleteSize = deleteSize + downloadList.get(position).mSize;			
			deleteFile(path);	
			downloadList.remove(position);
			dataChanged();
			Intent intent = new Intent();
			intent.putExtra("delete_size", deleteSize);
			// The extra holds the cumulative total, so whichever delete comes last, the caller
			// sees the sum of all of them.
			setResult(212, intent);
			break;
		case R.id.clean_all_apk://清空
			// Files are deleted while the list still holds their paths; only then is the list
			// cleared and dataChanged switches to the empty view.
			deleteall();
			downloadList.clear();
			dataChanged();
			Intent intent_all = new Intent();
			intent_all.putExtra("delete_size", deleteSize);
			setResult(212, intent_all);
			
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.clean_apk_layout);
	}

	@Override
	public void initView() {
		backIB = (ImageButton) findViewById(R.id.head_back_ib);
		searchIB = (ImageButton) findViewById(R.id.head_search_ib);
		downIB = (ImageButton) findViewById(R.id.head_download_ib);
		
		nameTV = (TextView) findViewById(R.id.head_title_tv);
		apkNull = (TextView) findViewById(R.id.clean_apk_null);
		ListViewSoft = (ListView)findViewById(R.id.manage_listViewSoft);
		wechatCleanDownFileBtn = (TextView)findViewById(R.id.clean_all_apk);		
		wechatCleanDownFileLl = (LinearLayout)findViewById(R.id.clean_all_apk_view);
	}

	@Override
	public void initListener() {
		backIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		downIB.setOnClickListener(this);
		wechatCleanDownFileBtn.setOnClickListener(this);
		
	}

	@Override
	public void initData() {
		nameTV.setText("下载的文件");
		// The clear-all bar stays hidden until initLogic finds at least one entry.
		wechatCleanDownFileLl.setVisibility(View.GONE);
		// Same list object as the static field, not a copy.
		downloadList = WeChatCleanActivity.downloadList;
		wechatCleanDownloadAdapter = new WechatCleanDownloadAdapter(
				WechatCleanDownloadActivity.this);
		// Keeps getCount working on an empty list until initLogic swaps in the real one.
		wechatCleanDownloadAdapter.setWechatDownloadAdapter(nullDownloadList);
		ListViewSoft.setAdapter(wechatCleanDownloadAdapter);
	}

	@Override
	public void initLogic() {
		// Relies on initData having set the adapter and downloadList; a null or empty list goes
		// straight to the empty view.
		if(downloadList != null&&downloadList.size()>0){
			wechatCleanDownloadAdapter.setWechatDownloadAdapter(downloadList);
			wechatCleanDownloadAdapter.notifyDataSetChanged();
			wechatCleanDownFileLl.setVisibility(View.VISIBLE);
		}else{
			ListViewSoft.setVisibility(View.GONE);
			wechatCleanDownFileLl.setVisibility(View.GONE);
			apkNull.setVisibility(View.VISIBLE);
			apkNull.setText("没有文件，很干净哦！");
		}
		
	}
	/**
	 * Deletes every entry's file and adds its size to deleteSize without removing entries; the
	 * caller clears the list afterwards.
	 */
	private void deleteall(){
		
		
		int num_list = downloadList.size();
		for(int i = 0;i<num_list;i++){
			File path = new File(downloadList.get(i).mPath);
			deleteSize = deleteSize + downloadList.get(i).mSize;	
			deleteFile(path);
			ListViewSoft.invalidate();
			dataChanged();
		}
		
	}
	/**
	 * Redraws rows from downloadList and, once it holds no entries, replaces the list and
	 * clear-all bar with the empty message.
	 */
	private void dataChanged() {		
		wechatCleanDownloadAdapter.notifyDataSetChanged();	
		if(downloadList.size() <=0){
			ListViewSoft.setVisibility(View.GONE);
			wechatCleanDownFileLl.setVisibility(View.GONE);
			apkNull.setVisibility(View.VISIBLE);
			apkNull.setText("没有文件，很干净哦！");
		}	
	}
	/**
	 * 按任意键都关闭当前页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		WechatCleanDownloadActivity.this.finish();
	
		return false;
	}
	/**
	 * Only an existing file is deleted; a missing path is skipped without error.
	 */
	private void deleteFile(File file) {
		if (file.exists()) { // 判断文件是否存在
			file.delete(); // 删除文件
			return;
		}

	}
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
}
