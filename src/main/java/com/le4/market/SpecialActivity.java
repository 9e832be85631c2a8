/*
 * Shows a list of topics fetched from the server and opens the app list of a tapped topic.
 * onCreate sends a request only when a network is present. The response handler fills
 * mClassTopicBean and sets a new SpecialAdapter on the list, and the item click listener reads
 * that same bean by position to build the Intent for ClassAppListActivity. A network check in
 * onResume, or a connection failure, switches the screen to a no-network message with a retry
 * button; the retry click hides that message and sends the request again.
 */
package com.le4.market;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.le4.adapter.SpecialAdapter;
import com.le4.application.KBaseActivity;
import com.le4.application.LeMarketApplication;
import com.le4.bean.ClassTopicBean;
import com.le4.handler.ClassTopicHander;
import com.le4.util.RequestParamesUtil;
import com.util.bean.ErrorBean;
import com.util.net.AsyncHttpClient;
import com.util.net.JsonHttpResponseHandler;
import com.util.net.RequestParams;
import com.le4.crash.NetworkUtils;

import java.net.ConnectException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

public class SpecialActivity extends KBaseActivity implements View.OnClickListener {

	private final String LOG = "SpecialFragment";

	private TextView head_title_tv;
	private ImageButton backIB, searchIB, downIB;
	private TextView txtNoNetWork, notNetTryBtn;
	private SpecialAdapter mSpecialAdapter;
	private ListView mListview;
	private TextView nameTV;
	/**
	 * Created in onCreate before init, so the item click listener always has a handler to post to.
	 */
	private Handler mHandler;

	private ClassTopicHander mClassTopicHander;
	/**
	 * Set only when a response parses to ClassTopicBean; the list gets its adapter at the same
	 * moment, so rows exist only once this is filled.
	 */
	private ClassTopicBean mClassTopicBean;

	private ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		init();
		// With no network no request is sent here; onResume then shows the no-network views
		// through setNoNetWorkMessage.
		if (NetworkUtils.getNetworkState(getApplicationContext()) != NetworkUtils.TYPE_NO) {
			getDataFromServer();
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses the dialog before the window is torn down, since a dialog still showing at
		// destruction leaks its window.
		hidePDialog();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		setNoNetWorkMessage();
	}

	public void init() {
		notNetTryBtn = (TextView) findViewById(R.id.not_net_trybtn);
		notNetTryBtn.setOnClickListener(this);
		txtNoNetWork = (TextView) findViewById(R.id.txtNoNetWork);
		mListview = (ListView) findViewById(R.id.list_special);
		head_title_tv = (TextView) findViewById(R.id.head_title_tv);
		head_title_tv.setText("专题");
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Reads the same list the adapter was built from, indexed by the tapped
						// row.
						String classid = mClassTopicBean.mClassTopicBeans.get(position).topicId;
						String classname = mClassTopicBean.mClassTopicBeans.get(position).topicName;
						Intent mIntent = new Intent();
						mIntent.putExtra("classid", classid);
						mIntent.putExtra("classtype", "42");
						mIntent.putExtra("classname", classname);
						mIntent.putExtra("module", "special_app_list");
						mIntent.setClass(SpecialActivity.this, ClassAppListActivity.class);
						startActivity(mIntent);
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The no-network views are hidden right after the request is sent. If it fails with
		// ConnectException, onFailure calls setNoNetWorkMessage, which shows them again while the
		// device is offline.
		case R.id.not_net_trybtn:
			getDataFromServer();
			txtNoNetWork.setVisibility(View.GONE);
			notNetTryBtn.setVisibility(View.GONE);
			mListview.setVisibility(View.VISIBLE);
			break;
		case R.id.head_back_ib:
			finish();
			break;
		case R.id.head_download_ib: {
			Intent Intent_d = new Intent();
			Intent_d.setClass(this, DownloadManagerActivity.class);
			startActivity(Intent_d);
			break;
		}
		case R.id.head_search_ib: {
			Intent mIntent = new Intent();
			mIntent.setClass(this, SearchActivity.class);
			startActivity(mIntent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void getDataFromServer() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams requestParams = RequestParamesUtil.getRequestParams(this, R.string.class_topic_list_activity,
				"special", "1", "15");
		// onStart opens the progress dialog and onFinish closes it; hidePDialog clears the field,
		// so a later call from setNoNetWorkMessage or onDestroy does nothing.
		client.get(getString(R.string.icou_server_url), requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						openDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hidePDialog();
					}

					@Override
					public void onSuccess(JSONObject response) {/* 处理服务器返回数据 */
						super.onSuccess(response);
						mClassTopicHander = new ClassTopicHander();
						Object responseBean = mClassTopicHander.parseJSON(response);
						// A ClassTopicBean replaces the adapter with a new one built from it, an
						// ErrorBean only shows its message, and any other result leaves the list
						// unchanged.
						if (responseBean instanceof ClassTopicBean) {
							mClassTopicBean = (ClassTopicBean) responseBean;
							mSpecialAdapter = new SpecialAdapter(mClassTopicBean, SpecialActivity.this);
							mListview.setAdapter(mSpecialAdapter);
						} else if (responseBean instanceof ErrorBean) {
							ErrorBean errorBean = (ErrorBean) responseBean;
							Toast.makeText(getApplicationContext(), errorBean.error_message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {/* 处理错误异常 */
						super.onFailure(error, content);
						// Only a connection failure switches to the no-network views; an HTTP
						// status error shows the server error message, and any other error shows
						// the content string as given.
						if (error instanceof ConnectException) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.tost_message_network_error), Toast.LENGTH_SHORT).show();
							setNoNetWorkMessage();
						} else if (error instanceof HttpResponseException) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.toast_message_server_mothod_error), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void setNoNetWorkMessage() {
		// Only ever shows the offline views; hiding them again is left to the retry click.
		if (NetworkUtils.getNetworkState(LeMarketApplication.getAppContext()) == NetworkUtils.TYPE_NO) {
			txtNoNetWork.setVisibility(View.VISIBLE);
			txtNoNetWork.setText("网络无法连接，建议您检查手机网络情况");
			hidePDialog();
			notNetTryBtn.setVisibility(View.VISIBLE);
			mListview.setVisibility(View.GONE);
		}
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.special_layout);
	}

	@Override
	public void findViewById() {
		// Wires the header buttons to onClick; the title text is set here and again in init.
		backIB = (ImageButton) findViewById(R.id.head_back_ib);
		searchIB = (ImageButton) findViewById(R.id.head_search_ib);
		downIB = (ImageButton) findViewById(R.id.head_download_ib);
		nameTV = (TextView) findViewById(R.id.head_title_tv);
		nameTV.setText("专题");
		backIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		downIB.setOnClickListener(this);
	}

	private void openDialog() {
		// Builds a new dialog on each call; touching outside it does not close it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("\u8bf7\u6414\u7b49...");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
	}

	private void hidePDialog() {
		// The null check lets this be called from onFinish, setNoNetWorkMessage and onDestroy in
		// any order.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
}
