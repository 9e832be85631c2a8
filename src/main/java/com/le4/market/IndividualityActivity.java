/*
 * Fetches a category list from the server and shows it in a ListView. Each row offers three
 * subcategory shortcuts. A successful JSON reply is parsed by IndividualityHandler into either an
 * IndividualityBean, which fills the adapter, or an ErrorBean, whose message is toasted. Network
 * and HTTP failures show fixed toasts. Item taps open TingActivity or WallPaperActivity for the
 * chosen subcategory, so they depend on mBean having been loaded.
 */
package com.le4.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.le4.adapter.IndividualityAdapter;
import com.le4.application.KBaseActivity;
import com.le4.bean.IndividualityBean;
import com.le4.handler.IndividualityHandler;
import com.le4.util.RequestParamesUtil;
import com.util.bean.ErrorBean;
import com.util.net.AsyncHttpClient;
import com.util.net.JsonHttpResponseHandler;
import com.util.net.RequestParams;

import java.net.ConnectException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

public class IndividualityActivity extends KBaseActivity implements
		View.OnClickListener {

	private ListView mListView;
	private IndividualityHandler mHandler;
	private IndividualityBean mBean;
	private IndividualityAdapter mAdapter;
	private ImageButton backIB, downIB, searchIB;
	private TextView nameTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the request as soon as the activity is created. The list stays empty until
		// onSuccess sets the adapter.
		getDataFromServer();
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.individuality_listview);
	}

	@Override
	public void findViewById() {
		mListView = (ListView) findViewById(R.id.individuality_listview);
		backIB = (ImageButton) findViewById(R.id.head_back_ib);
		searchIB = (ImageButton) findViewById(R.id.head_search_ib);
		downIB = (ImageButton) findViewById(R.id.head_download_ib);
		nameTV = (TextView) findViewById(R.id.head_title_tv);
		nameTV.setText("娱乐");

		backIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		downIB.setOnClickListener(this);
	}

	@Override
	public void getDataFromServer() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Builds the query for the individuality_url resource under the key "maincate".
		RequestParams requestParams = RequestParamesUtil.getRequestParams(this,
				R.string.individuality_url, "maincate");

		client.get(getString(R.string.icou_server_url), requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						mHandler = new IndividualityHandler();
						Object responseBean = mHandler.parseJSON(response);
						// instanceof is false for null, so a null parse result leaves the list
						// unchanged.
						if (responseBean instanceof IndividualityBean) {
							IndividualityBean temBean = (IndividualityBean) responseBean;
							if (temBean != null) {
								mBean = temBean;
								setAdapter();
							}
						} else if (responseBean instanceof ErrorBean) {
							ErrorBean errorBean = (ErrorBean) responseBean;
							Toast.makeText(IndividualityActivity.this,
									errorBean.error_message, Toast.LENGTH_SHORT)
									.show();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// ConnectException gets the network-error toast and HttpResponseException
						// gets the server-error toast. Any other error shows the raw response
						// content.
						if (error instanceof ConnectException) {
							Toast.makeText(
									IndividualityActivity.this,
									getString(R.string.tost_message_network_error),
									Toast.LENGTH_SHORT).show();
						} else if (error instanceof HttpResponseException) {
							Toast.makeText(
									IndividualityActivity.this,
									getString(R.string.toast_message_server_mothod_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(IndividualityActivity.this, content,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	private void setAdapter() {
		// Rebuilds the adapter from mBean each time it is called.
		mAdapter = new IndividualityAdapter(this, mBean);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent mIntent;
		mIntent = new Intent();
		switch (v.getId()) {
		case R.id.head_back_ib:
			finish();
			break;
		case R.id.head_search_ib:
			mIntent.setClass(this, SearchActivity.class);
			startActivity(mIntent);
			break;
		case R.id.head_download_ib:
			Intent Intent_d = new Intent();
			Intent_d.setClass(this, DownloadManagerActivity.class);
			startActivity(Intent_d);
			break;
		case R.id.individuality_item_one:
			Intent Intent_one = new Intent();
			// The row index comes from the view's tag stored under the same id. The cast needs an
			// Integer there.
			int position = (Integer) v.getTag(R.id.individuality_item_one);
			// A category named exactly 铃声 (ringtone) opens TingActivity, and any other category
			// opens WallPaperActivity.
			if("铃声".equals(mBean.mBeans.get(position).catename)) {
				Intent_one.setClass(this, TingActivity.class);
			}else {
				Intent_one.setClass(this, WallPaperActivity.class);
			}
			Intent_one.putExtra("module", "otherlist");
			Intent_one.putExtra("cate", mBean.mBeans.get(position).catepath);
			// The first button maps to subcategory 0, the second to 1 and the third to 2. Each
			// category therefore needs at least as many subcategories as the button index plus
			// one.
			Intent_one.putExtra("subcate", mBean.mBeans.get(position).mTingTypeBean.mBeans.get(0).path);
			Intent_one.putExtra("name", mBean.mBeans.get(position).mTingTypeBean.mBeans.get(0).name);
			startActivity(Intent_one);
			break;
		case R.id.individuality_item_two:
			Intent Intent_two = new Intent();
			int position_two = (Integer) v.getTag(R.id.individuality_item_two);
			if("铃声".equals(mBean.mBeans.get(position_two).catename)) {
				Intent_two.setClass(this, TingActivity.class);
			}else {
				Intent_two.setClass(this, WallPaperActivity.class);
			}
			Intent_two.putExtra("module", "otherlist");
			Intent_two.putExtra("cate", mBean.mBeans.get(position_two).catepath);
			// Same as the first button but with subcategory index 1.
			Intent_two.putExtra("subcate", mBean.mBeans.get(position_two).mTingTypeBean.mBeans.get(1).path);
			Intent_two.putExtra("name", mBean.mBeans.get(position_two).mTingTypeBean.mBeans.get(1).name);
			startActivity(Intent_two);
			break;
		case R.id.individuality_item_three:
			Intent Intent_three = new Intent();
			int position_three = (Integer) v.getTag(R.id.individuality_item_three);
			if("铃声".equals(mBean.mBeans.get(position_three).catename)) {
				Intent_three.setClass(this, TingActivity.class);
			}else {
				Intent_three.setClass(this, WallPaperActivity.class);
			}
			Intent_three.putExtra("module", "otherlist");
			Intent_three.putExtra("cate", mBean.mBeans.get(position_three).catepath);
			// Same again with subcategory index 2.
			Intent_three.putExtra("subcate", mBean.mBeans.get(position_three).mTingTypeBean.mBeans.get(2).path);
			Intent_three.putExtra("name", mBean.mBeans.get(position_three).mTingTypeBean.mBeans.get(2).name);
			startActivity(Intent_three);
			break;
		}
	}

}
