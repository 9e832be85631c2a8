/*
 * Shows a paged list of wallpapers requested with the sort value "hot", using the same layout,
 * adapter and parser as the "new" list. The filter extras come from the host intent in onCreate.
 * onCreateView binds the widgets through init, then rebinds held data or starts a request when
 * online. Scrolling to the loading footer fetches the next page, guarded by isRefresh. The
 * response callbacks merge pages into mWallpaperBean, advance currentPage and decide whether more
 * pages remain. Clicks on tagged item views open the detail screen for the item at that index.
 */
package com.le4.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.le4.adapter.WallpaperJPAdapter;
import com.le4.application.LeMarketApplication;
import com.le4.bean.WallpaperBean;
import com.le4.handler.WallpaperJPHandler;
import com.le4.market.R;
import com.le4.market.WallpaperDetail;
import com.le4.util.RequestParamesUtil;
import com.util.bean.ErrorBean;
import com.util.net.AsyncHttpClient;
import com.util.net.JsonHttpResponseHandler;
import com.util.net.RequestParams;
import com.le4.crash.NetworkUtils;

import java.net.ConnectException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

public class WallpaperXRFragment extends Fragment implements View.OnClickListener {

	private TextView notNetTryBtn;
	private ListView listHomeApp;
	private WallpaperJPAdapter mWallpaperJPAdapter;
	private WallpaperBean mWallpaperBean;
	private WallpaperJPHandler mWallpaperJPHandler;

	private View loadingView;
	private TextView textListViewLoading;
	private TextView txtNoNetWork;
	private boolean isRefresh = false;
	private int currentPage = 1;
	private ProgressDialog pDialog;
	private View rootView;
	private int position;
	private String module;
	private String cate;
	private String subcate;
	Intent mIntent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// A fresh layout is inflated unless a root view is held, and init then rewires every
		// widget on whichever view is returned.
		if (rootView == null) {
			view = inflater.inflate(R.layout.wallpaper_jp_listview_layout, null);
		} else {
			view = rootView;
		}
		init(view);
		// Data already loaded is rebound at once. Otherwise a request starts only when
		// NetworkUtils reports a connection.
		if (mWallpaperBean != null) {
			setAdapter();
		} else {
			if (NetworkUtils.getNetworkState(this.getActivity()
					.getApplicationContext()) != NetworkUtils.TYPE_NO) {
				getDataFromServer(currentPage);
			}
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These extras may be null when absent from the intent; they are passed straight into
		// every request.
		module = this.getActivity().getIntent().getStringExtra("module");
		cate = this.getActivity().getIntent().getStringExtra("cate");
		subcate = this.getActivity().getIntent().getStringExtra("subcate");
	}

	@Override
	public void onDestroy() {
		// Closes a dialog that a pending request may still show.
		hidePDialog();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding the adapter resets the list, so the saved first-visible row is restored right
		// after it.
		if (mWallpaperBean != null) {
			setAdapter();
			listHomeApp.setSelection(position);
		} else {
			setNoNetWorkMessage();
		}
	}

	public void init(View view) {
		notNetTryBtn = (TextView) view.findViewById(R.id.not_net_trybtn);
		notNetTryBtn.setOnClickListener(this);
		listHomeApp = (ListView) view.findViewById(R.id.essence_listview);
		loadingView = getActivity().getLayoutInflater().inflate(
				R.layout.loading, null);
		textListViewLoading = (TextView) loadingView
				.findViewById(R.id.textListViewLoading);
		txtNoNetWork = (TextView) view.findViewById(R.id.essence_txtNoNetWork);
		// The footer is counted as the last row, and seeing it is what drives paging in onScroll.
		listHomeApp.addFooterView(loadingView);
		listHomeApp.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// In the idle scroll state (0), the first visible row is saved for onResume.
				if (scrollState == 0) {
					position = listHomeApp.getFirstVisiblePosition();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer is visible, so the list is at its bottom. isRefresh is cleared first
				// so that a stream of onScroll events sends a single request.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (isRefresh) {
						isRefresh = false;
						// With no data held yet, for example after a failure re-armed isRefresh,
						// the request is for page 1 instead of the next page. Example: currentPage
						// 2 with data asks for page 3.
						getDataFromServer(mWallpaperBean == null ? 1 : currentPage + 1);
					}
				}
			}
		});
	}

	public void getDataFromServer(final int page) {
		// The request parameters carry the page as a string plus "hot", built for the wallpaper
		// URL resource, and the GET targets the server URL resource.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams requestParams = RequestParamesUtil.getRequestParams(
				getActivity(), R.string.wallpaper_jp_url, module, cate,
				subcate, String.valueOf(page), "hot");
		client.get(getString(R.string.icou_server_url), requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// The dialog opens only for page 1 or a request for the current page
						// number.
						if (page == 1 || currentPage == page) {
							openDialog();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// This runs after either outcome, so the dialog is always closed here.
						hidePDialog();
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// The parser yields a WallpaperBean on success or an ErrorBean carrying a
						// message.
						mWallpaperJPHandler = new WallpaperJPHandler();
						Object responseBean = mWallpaperJPHandler
								.parseJSON(response);
						if (responseBean instanceof WallpaperBean) {
							WallpaperBean temBean = (WallpaperBean) responseBean;
							// Page 1 replaces the held bean. Later pages extend its list in place
							// before the adapter is notified.
							if (page == 1) {
								mWallpaperBean = temBean;
							} else if (page != 1 && mWallpaperBean != null) {
								mWallpaperBean.mWallpaperBeans
										.addAll(temBean.mWallpaperBeans);
								listHomeApp.requestLayout();
								mWallpaperJPAdapter.notifyDataSetChanged();
							}
							if (page != 1 && mWallpaperJPAdapter != null) {
								mWallpaperJPAdapter.notifyDataSetChanged();
							} else {
								if (mWallpaperBean != null) {
									setAdapter();
								}
								// Fewer than 8 items on a first load means there is nothing more,
								// so the footer is labelled at once.
								if (mWallpaperJPAdapter.getCount() < 8) {// 条数不足半页，说明已经到底部
									removeLoadingView();
								}
							}
							// currentPage advances for each later page that parses successfully.
							if (page != 1) {
								currentPage = currentPage + 1;
							}
							// Anything but 16 items marks the final page: paging stops and the
							// footer shows the end text. Example: 16 items keep paging on.
							if (temBean.mWallpaperBeans.size() != 16) {
								isRefresh = false;
								removeLoadingView();
							} else {
								isRefresh = true;
							}
						} else if (responseBean instanceof ErrorBean) {
							ErrorBean errorBean = (ErrorBean) responseBean;
							// The toast is shown only while the fragment is attached.
							if (isAdded()) {
								Toast.makeText(
										LeMarketApplication.getAppContext(),
										errorBean.error_message,
										Toast.LENGTH_SHORT).show();
							}
							hidePDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A connection failure keeps any loaded list or shows the offline panel.
						// Status and other errors only toast.
						if (error instanceof ConnectException) {
							if (LeMarketApplication.getAppContext() != null) {
								if (isAdded()) {
									Toast.makeText(
											LeMarketApplication.getAppContext(),
											getResources()
													.getString(
															R.string.tost_message_network_error),
											Toast.LENGTH_SHORT).show();
									if (mWallpaperBean != null) {
										setAdapter();
									} else {
										setNoNetWorkMessage();
									}
								}
								hidePDialog();
							}
						} else if (error instanceof HttpResponseException) {
							if (LeMarketApplication.getAppContext() != null) {
								if (isAdded()) {
									Toast.makeText(
											LeMarketApplication.getAppContext(),
											LeMarketApplication.getAppContext()
													.getResources()
													.getString(
															R.string.toast_message_server_mothod_error),
											Toast.LENGTH_SHORT).show();
								}
								hidePDialog();
							}
						} else if (LeMarketApplication.getAppContext() != null) {
							if (isAdded()) {
								Toast.makeText(
										LeMarketApplication.getAppContext(),
										content, Toast.LENGTH_SHORT).show();
							}
							hidePDialog();
						}
						// Paging is re-armed, so a later scroll to the footer retries.
						isRefresh = true;
					}
				});
	}

	/**
	 * 到底之后在底部显示到底的提示
	 */
	private void removeLoadingView() {
		// The footer stays in the list and only its text changes.
		textListViewLoading.setText("到底了～～～");
	}

	/**
	 * 断网、没数据的时候显示要显示的信息
	 */
	private void setNoNetWorkMessage() {
		// When offline, the list is hidden in favour of the message and the retry button.
		if (NetworkUtils.getNetworkState(LeMarketApplication.getAppContext()) == NetworkUtils.TYPE_NO) {// 没有网络
			txtNoNetWork.setVisibility(View.VISIBLE);
			txtNoNetWork.setText("网络无法连接，建议您检查手机网络情况");
			hidePDialog();
			notNetTryBtn.setVisibility(View.VISIBLE);
			listHomeApp.setVisibility(View.GONE);
			isRefresh = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.not_net_trybtn:
			// A retry reloads from page 1 and shows the list again.
			getDataFromServer(1);
			txtNoNetWork.setVisibility(View.GONE);
			notNetTryBtn.setVisibility(View.GONE);
			listHomeApp.setVisibility(View.VISIBLE);
			break;
		case R.id.wlp_one:
			// The Integer tag indexes mWallpaperBeans, and that item's picture URL and name go to
			// the detail screen.
			int position = (Integer) v.getTag();
			Intent in_one = new Intent();
			in_one.setClass(getActivity(), WallpaperDetail.class);
			in_one.putExtra("img_url",
					mWallpaperBean.mWallpaperBeans.get(position).wallpaperpic);
			in_one.putExtra("img_name",
					mWallpaperBean.mWallpaperBeans.get(position).name);
			startActivity(in_one);
			break;
		case R.id.wlp_two:
			// This gets the same handling as wlp_one, for the other item view id.
			int position_two = (Integer) v.getTag();
			Intent in_two = new Intent();
			in_two.setClass(getActivity(), WallpaperDetail.class);
			in_two.putExtra("img_url", mWallpaperBean.mWallpaperBeans
					.get(position_two).wallpaperpic);
			in_two.putExtra("img_name",
					mWallpaperBean.mWallpaperBeans.get(position_two).name);
			startActivity(in_two);
			break;
		default:
			break;
		}
	}

	/**
	 * 得到数据后显示到ListView中
	 */
	private void setAdapter() {
		// A new adapter is built over the held list on each call.
		mWallpaperJPAdapter = new WallpaperJPAdapter(
				mWallpaperBean.mWallpaperBeans, this);
		listHomeApp.setAdapter(mWallpaperJPAdapter);
	}

	private void openDialog() {
		// A new dialog is made for each show, and an outside touch does not close it.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("\u8bf7\u6414\u7b49...");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
	}

	private void hidePDialog() {
		// Setting the field to null lets hidePDialog be called repeatedly without error.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
}
