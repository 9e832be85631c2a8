/*
 * Shows a paged list of wallpapers fetched over HTTP with the sort value "new". It asks for the
 * next page when the user scrolls to the footer, and it opens a detail screen when a tagged item
 * view is clicked. onCreate reads the filter extras, onCreateView wires the widgets through init
 * and then either rebinds data already held or requests page currentPage when the network is up.
 * The callbacks in getDataFromServer merge each page into mWallpaperBean, advance currentPage and
 * set isRefresh, which the scroll listener consumes. A progress dialog covers first-page loads and
 * is dismissed on finish, on error or on destroy.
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

public class WallpaperJPFragment extends Fragment implements View.OnClickListener {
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
		// If data is already loaded, the list is rebound with no request. Otherwise a fetch starts
		// only when NetworkUtils reports a connection, and the offline panel is left to onResume.
		if (mWallpaperBean != null) {
			setAdapter();
		} else {
			if (NetworkUtils.getNetworkState(this.getActivity().getApplicationContext()) != NetworkUtils.TYPE_NO) {
				getDataFromServer(currentPage);
			}
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These filter values come from the launching activity's intent and go unchanged into
		// every request; getStringExtra yields null for an absent extra.
		module = this.getActivity().getIntent().getStringExtra("module");
		cate = this.getActivity().getIntent().getStringExtra("cate");
		subcate = this.getActivity().getIntent().getStringExtra("subcate");
	}

	@Override
	public void onDestroy() {
		// Closes any dialog that a request still in flight may be showing.
		hidePDialog();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding the adapter and then restoring position, the first visible row saved when
		// scrolling last stopped, brings the user back to where they were.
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
		// The loading footer counts in totalItemCount, so reaching it is what triggers the next
		// page in onScroll. At the end of the data only its text changes; the footer itself is
		// never removed.
		listHomeApp.addFooterView(loadingView);
		listHomeApp.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is the idle scroll state, and onResume restores the row saved here.
				if (scrollState == 0) {
					position = listHomeApp.getFirstVisiblePosition();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This is true once the last row, the footer, is visible. isRefresh is cleared
				// before the call, so the repeated onScroll events of one fling send a single
				// request. Example: 16 items plus the footer give totalItemCount 17, so
				// firstVisibleItem 12 plus visibleItemCount 5 requests currentPage + 1.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (isRefresh) {
						isRefresh = false;
						getDataFromServer(currentPage + 1);
					}
				}
			}
		});
	}

	public void getDataFromServer(final int page) {
		// A new client is made on each call. The page number and "new" join the filter extras in
		// the parameters, and the GET goes to the server URL resource.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams requestParams = RequestParamesUtil.getRequestParams(
				getActivity(), R.string.wallpaper_jp_url, module, cate,
				subcate, String.valueOf(page), "new");
		client.get(getString(R.string.icou_server_url), requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// The blocking dialog appears only for page 1 or a repeat of the current
						// page; background loads of later pages show just the footer.
						if (page == 1 || currentPage == page) {
							openDialog();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// This runs after either outcome, so the dialog closes whether the request
						// succeeds or fails.
						hidePDialog();
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// The parser returns either a WallpaperBean or an ErrorBean; any other
						// result is ignored.
						mWallpaperJPHandler = new WallpaperJPHandler();
						Object responseBean = mWallpaperJPHandler
								.parseJSON(response);
						if (responseBean instanceof WallpaperBean) {
							WallpaperBean temBean = (WallpaperBean) responseBean;
							// Page 1 replaces the held data, so a retry starts over. A later page
							// is appended to the existing list in place, and the current adapter
							// is then notified.
							if (page == 1) {
								mWallpaperBean = temBean;
							} else if (page != 1 && mWallpaperBean != null) {
								mWallpaperBean.mWallpaperBeans
										.addAll(temBean.mWallpaperBeans);
								listHomeApp.requestLayout();
								mWallpaperJPAdapter.notifyDataSetChanged();
							}
							// For page 1, or when there is no adapter yet, a new adapter is built.
							// Fewer than 8 items means the first page is already short, so the
							// footer shows the end text straight away.
							if (page != 1 && mWallpaperJPAdapter != null) {
								mWallpaperJPAdapter.notifyDataSetChanged();
							} else {
								if (mWallpaperBean != null) {
									setAdapter();
								}
								if (mWallpaperJPAdapter != null && mWallpaperJPAdapter.getCount() < 8) {// 条数不足半页，说明已经到底部
									removeLoadingView();
								}
							}
							// currentPage advances only after a later page has been merged, so a
							// failed request retries the same number.
							if (page != 1 && mWallpaperBean != null) {
								currentPage = currentPage + 1;
							}
							// A full page is taken to hold 16 items, and any other count marks the
							// last page. Example: 16 items leave isRefresh true, while 10 items
							// stop paging and label the footer.
							if (temBean.mWallpaperBeans.size() != 16) {
								isRefresh = false;
								removeLoadingView();
							} else {
								isRefresh = true;
							}
						} else if (responseBean instanceof ErrorBean) {
							ErrorBean errorBean = (ErrorBean) responseBean;
							// isAdded stops a toast from being shown after the fragment has
							// detached.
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
						// A connection failure toasts, then keeps any loaded list or shows the
						// offline panel. HTTP status errors and other failures only toast, the
						// last case using the response content.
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
						// Paging is re-armed, so scrolling to the footer again retries the
						// request.
						isRefresh = true;
					}
				});
	}

	/**
	 * 到底之后在底部显示到底的提示
	 */
	private void removeLoadingView() {
		// The footer stays attached and only its label changes.
		textListViewLoading.setText("到底了～～～");
	}

	/**
	 * 断网、没数据的时候显示要显示的信息
	 */
	private void setNoNetWorkMessage() {
		// This acts only when offline: it swaps the list for the message and retry button and
		// re-arms isRefresh.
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
			// A retry restarts from page 1, which replaces any held data on success.
			getDataFromServer(1);
			txtNoNetWork.setVisibility(View.GONE);
			notNetTryBtn.setVisibility(View.GONE);
			listHomeApp.setVisibility(View.VISIBLE);
			break;
		case R.id.wlp_one:
			// The tag must be an Integer index into mWallpaperBeans. The detail screen receives
			// that item's picture URL and name.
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
			// This is handled the same way as wlp_one, for the other item view id.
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
		// A new adapter is built over the held list each time, and the fragment is passed in
		// alongside it.
		mWallpaperJPAdapter = new WallpaperJPAdapter(
				mWallpaperBean.mWallpaperBeans, this);
		listHomeApp.setAdapter(mWallpaperJPAdapter);
	}

	private void openDialog() {
		// A new dialog is created for each show, and touching outside it does not close it.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("\u8bf7\u6414\u7b49...");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
	}

	private void hidePDialog() {
		// Setting the field to null makes repeated calls harmless, such as onFinish after
		// onSuccess, or onDestroy.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
}
