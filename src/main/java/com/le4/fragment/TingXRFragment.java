/*
 * Loads a paged list of audio items from a server into a ListView, plays rows through one shared
 * MediaPlayer, and saves audio files under external storage. getDataFromServer fetches page 1 when
 * the view is created, and fetches later pages when the list is scrolled to its footer while
 * isRefresh is true; results are merged into mWallpaperBean, whose item list backs TingJPAdapter.
 * Taps reach onClick: a file already on disk plays at once, otherwise getCache downloads it on a
 * worker thread and GetTingCache messages mHandler to start playback or mark the download done.
 * positionOver names the active row, which completion and lifecycle callbacks reset, and getTimer
 * posts playback progress to the adapter's handler every two seconds.
 */
package com.le4.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.le4.adapter.TingJPAdapter;
import com.le4.application.LeMarketApplication;
import com.le4.bean.WallpaperBean;
import com.le4.handler.WallpaperJPHandler;
import com.le4.market.R;
import com.le4.market.TingJPDialog;
import com.le4.util.RequestParamesUtil;
import com.le4.util.StorageUtil;
import com.util.bean.ErrorBean;
import com.util.net.AsyncHttpClient;
import com.util.net.JsonHttpResponseHandler;
import com.util.net.RequestParams;
import com.le4.crash.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

/**
 * onClick expects each clicked row, play or download view to carry its list position as an Integer
 * tag.
 */
public class TingXRFragment extends Fragment implements View.OnClickListener,
		MediaPlayer.OnCompletionListener {
	private ListView listHomeApp;
	private View rootView;
	private WallpaperBean mWallpaperBean;
	private TingJPAdapter mTingJPAdapter;
	private TextView textListViewLoading, txtNoNetWork, notNetTryBtn;
	private View loadingView;
	// 是否还有数据可以刷新
	private boolean isRefresh = false;
	/**
	 * Last page merged into the list; loading page 1 leaves it at 1, and only a successful later
	 * page increments it.
	 */
	private int currentPage = 1;
	private WallpaperJPHandler mWallpaperJPHandler;
	/**
	 * Read from the hosting Activity's Intent in onCreate and sent with every page request;
	 * getStringExtra yields null for an absent extra.
	 */
	private String module, cate, subcate;
	private MediaPlayer player;
	/**
	 * Message codes for mHandler: DOWNOVERVALUE after caching a file for playback, DOWNOVER after
	 * saving into the ring directory.
	 */
	private static final int DOWNOVERVALUE = 2;
	private static final int DOWNOVER = 3;
	/**
	 * Index of the row last played or fetched; startPlay, onCompletion, onPause and onStop all
	 * update that row's flags, and it defaults to 0.
	 */
	private int positionOver;
	/**
	 * Both directories end with a slash because ringFilePath appends the file name directly.
	 */
	private String Ting_CACHE_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/le4market/cache/ting/";
	private String Ting_DOWN_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/le4market/ring/";
	/**
	 * Shared by onClick, the worker thread in GetTingCache and mHandler; the DOWNOVERVALUE case
	 * plays whatever this holds when the message arrives.
	 */
	private String mFilePath = null;
	private String mFileDownPath = null;
	private ProgressDialog pDialog;
	/**
	 * The progress runnable most recently created by getTimer; passing it to removeCallbacks stops
	 * the updates.
	 */
	private Runnable mRunnable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// If a bean is already loaded, the adapter is rebuilt from it instead of refetching; with
		// no network no request is sent. A fresh MediaPlayer is made on each call and released in
		// onDestroyView.
		if (rootView == null)
			view = inflater.inflate(R.layout.wallpaper_jp_listview_layout,
					null);
		else
			view = rootView;
		init(view);
		if (mWallpaperBean != null) {
			setAdapter();
		} else {
			if (NetworkUtils.getNetworkState(getActivity()
					.getApplicationContext()) != NetworkUtils.TYPE_NO)
				getDataFromServer(currentPage);
		}
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		module = getActivity().getIntent().getStringExtra(
				"module");
		cate = getActivity()
				.getIntent().getStringExtra("cate");
		subcate = getActivity()
				.getIntent().getStringExtra("subcate");

	}

	@Override
	public void onDestroy() {
		// Dismisses a dialog left open by a request still in flight.
		hidePDialog();
		super.onDestroy();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化相关
	 * 
	 * @param v
	 */
	public void init(View v) {
		// Adds the loading footer and the scroll listener that drives paging; the footer counts
		// toward totalItemCount.
		notNetTryBtn = (TextView) v.findViewById(R.id.not_net_trybtn);
		notNetTryBtn.setOnClickListener(this);
		listHomeApp = (ListView) v.findViewById(R.id.essence_listview);
		loadingView = getActivity().getLayoutInflater().inflate(
				R.layout.loading, null);
		// 找到加载更多页面的TextView，后期刷新里面的内容
		textListViewLoading = (TextView) loadingView
				.findViewById(R.id.textListViewLoading);
		txtNoNetWork = (TextView) v.findViewById(R.id.essence_txtNoNetWork);
		listHomeApp.addFooterView(loadingView);
		listHomeApp.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Fires when the last visible index reaches the end, footer included; with 16
				// items plus the footer (17 total), first 8 + visible 9 triggers it. Clearing
				// isRefresh first stops repeated onScroll calls from sending duplicate requests;
				// it becomes true again only after a full 16-item page or after a failed request.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& isRefresh) {
					isRefresh = false;
					// Before anything has loaded this retries page 1; otherwise it asks for the
					// page after currentPage.
					getDataFromServer(mWallpaperBean == null ? 1 : currentPage + 1);
				}
			}
		});


	}

	/**
	 * Builds the query with the page number and the "hot" sort and GETs the server URL; page 1
	 * replaces the list and any later page is appended to it.
	 */
	public void getDataFromServer(final int page) {
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams requestParams = RequestParamesUtil.getRequestParams(
				getActivity(), R.string.wallpaper_jp_url, module,
				cate,subcate, String.valueOf(page), "hot");
		// 封装的获取参数
		client.get(getString(R.string.icou_server_url), requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						//设置对话框显示信息
						if (page == 1 || currentPage == page) {
							// Scroll loads request currentPage + 1, so they run without the
							// dialog; only first-page loads show it.
							openDialog();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure, so the dialog is closed either way.
						hidePDialog();
					}

					@Override
					public void onSuccess(JSONObject responseString) {
						super.onSuccess(responseString);
						mWallpaperJPHandler = new WallpaperJPHandler();
						// parseJSON yields either a WallpaperBean or an ErrorBean; any other
						// result is ignored.
						Object responseBean = mWallpaperJPHandler
								.parseJSON(responseString);
						if (responseBean instanceof WallpaperBean) {
							// Page 1 replaces the bean wholesale; a later page appends its items
							// to the existing list and refreshes the view.
							WallpaperBean temBean = (WallpaperBean) responseBean;
							// 得到数据中的mWallpaperBeans，更改当前页面mWallpaperBean的内容
							if (page == 1)
								mWallpaperBean = temBean;
							else {
								if (page != 1 && mWallpaperBean != null) {
									mWallpaperBean.mWallpaperBeans
											.addAll(temBean.mWallpaperBeans);
									listHomeApp.requestLayout();
									mTingJPAdapter.notifyDataSetChanged();
								}
							}
							// For page 1 a new adapter is built, and a first page under 16 items
							// switches the footer to its end text at once.
							if (page != 1 && mTingJPAdapter != null) {
								mTingJPAdapter.notifyDataSetChanged();
							} else {
								if (mWallpaperBean != null) {
									setAdapter();
								}
								if (mTingJPAdapter.getCount() < 16)
									removeLoadingView();
							}
							// 页数+1
							if (page != 1) {
								// Only pages after the first advance the counter, so after page 1
								// the next scroll asks for page 2.
								currentPage++;
							}
							// 判断数据是不是少于16条
							if (temBean.mWallpaperBeans.size() != 16) {
								// Exactly 16 items counts as a full page: 16 sets isRefresh and
								// allows another request; 9 clears it and changes the footer text.
								isRefresh = false;
								removeLoadingView();
							} else {
								isRefresh = true;
							}
						} else if (responseBean instanceof ErrorBean) {
							ErrorBean errorBean = (ErrorBean) responseBean;
							// isAdded guards the toast so it is not shown after the fragment has
							// left its Activity.
							if (TingXRFragment.this.isAdded()) {
								Toast.makeText(LeMarketApplication.getAppContext(),
										errorBean.error_message,
										Toast.LENGTH_SHORT).show();
							}
							hidePDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// ConnectException shows the network toast, then rebuilds from the loaded
						// bean or shows the no-network view; HttpResponseException shows the
						// server error toast; anything else shows content as the message.
						// isRefresh is set afterwards so the next scroll retries.
						super.onFailure(error, content);
						if (error instanceof ConnectException) {
							if (LeMarketApplication.getAppContext() != null) {
								if (TingXRFragment.this.isAdded()) {
									Toast.makeText(LeMarketApplication
													.getAppContext(),
											getResources()
													.getString(
															R.string.tost_message_network_error),
											Toast.LENGTH_SHORT).show();
									// download failed: show the cached list if any, else show text and button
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
								if (TingXRFragment.this.isAdded()) {
									Toast.makeText(
											LeMarketApplication.getAppContext(),
											LeMarketApplication
													.getAppContext()
													.getResources()
													.getString(
															R.string.toast_message_server_mothod_error),
											Toast.LENGTH_SHORT).show();
								}
								hidePDialog();
							}

						} else {
							// content为error消息
							if (LeMarketApplication.getAppContext() != null) {
								if (TingXRFragment.this.isAdded()) {
									Toast.makeText(
											LeMarketApplication.getAppContext(),
											content, Toast.LENGTH_SHORT).show();
								}
								hidePDialog();
							}

						}
						// 在加载的时候，允许刷新
						isRefresh = true;
					}
				});
	}

	/**
	 * 删除提示
	 */
	private void removeLoadingView() {
		// Keeps the footer in the list and only replaces its text.
		textListViewLoading.setText("\u5230\u5e95\u4e86\uff5e\uff5e\uff5e");
	}

	/**
	 * set message of no network and show button
	 */
	private void setNoNetWorkMessage() {
		// 显示无网络
		if (NetworkUtils.getNetworkState(LeMarketApplication.getAppContext()) == NetworkUtils.TYPE_NO) {
			// Acts only when the device reports no network; it hides the list and shows the
			// message and the retry button.
			txtNoNetWork.setVisibility(View.VISIBLE);
			txtNoNetWork.setText("\u7f51\u7edc\u65e0\u6cd5\u8fde\u63a5\uff0c\u5efa\u8bae\u60a8\u68c0\u67e5\u624b\u673a\u7f51\u7edc\u60c5\u51b5");
			hidePDialog();
			notNetTryBtn.setVisibility(View.VISIBLE);
			listHomeApp.setVisibility(View.GONE);
			isRefresh = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// Retry reloads page 1 and restores the list at once, before any response arrives.
			case R.id.not_net_trybtn:
			// 重新调用网络
			getDataFromServer(1);
			txtNoNetWork.setVisibility(View.GONE);
			notNetTryBtn.setVisibility(View.GONE);
			listHomeApp.setVisibility(View.VISIBLE);
			break;
		case R.id.ting_jp_layout:
		case R.id.ting_jp_play:
			int position = (Integer) v.getTag();
			int visiblePosition = listHomeApp.getFirstVisiblePosition();

			// Children are indexed from the first visible row, so position 12 with first visible 9
			// gives child 3; a row scrolled out of view gives null and the tap is ignored.
			View conView = listHomeApp.getChildAt(position - visiblePosition);
			if (conView != null) {
				final NetworkImageView play = (NetworkImageView) conView
						.findViewById(R.id.ting_jp_play);
				TextView bar = (TextView) conView.findViewById(R.id.ting_jp_bar);
				try {
					// Playstate 0 means this row is not the active one; the previous active row is
					// reset before the new one starts. Without external storage the tap does
					// nothing.
					if (mWallpaperBean.mWallpaperBeans.get(position)
							.getPlaystate() == 0) {
						if (StorageUtil.externalMemoryAvailable()) {
							mWallpaperBean.mWallpaperBeans.get(positionOver)
									.setPlaystate(0);
							mWallpaperBean.mWallpaperBeans.get(positionOver)
									.setPause(0);
							mTingJPAdapter.notifyDataSetChanged();

							mFilePath = ringFilePath(Ting_CACHE_PATH,
									mWallpaperBean.mWallpaperBeans
											.get(position).name);
							mFileDownPath = ringFilePath(Ting_DOWN_PATH,
									mWallpaperBean.mWallpaperBeans
											.get(position).name);

							// A cached copy is preferred over the downloaded one. positionOver
							// must be set before startPlay because startPlay marks that index.
							if (isExists(mFilePath) || isExists(mFileDownPath)) {
								positionOver = position;
								if (isExists(mFilePath)) {
									startPlay(mFilePath);
								} else {
									startPlay(mFileDownPath);
								}

								play.setImageResource(R.drawable.pp_icon_ring_pause_normal);
								bar.setBackgroundResource(R.color.dark_gray);
							} else {
								// Not on disk yet: reset stops the current audio, pause is set to
								// -1 for the row, and getCache downloads into the cache directory;
								// mHandler then starts playback.
								player.reset();
								mWallpaperBean.mWallpaperBeans.get(position)
										.setPause(-1);
								mTingJPAdapter.notifyDataSetChanged();
								getCache(position, 0);
							}
						}
					} else {
						// An active row toggles: resuming restarts the progress timer, and pausing
						// removes it.
						if (!player.isPlaying()) {
							player.start();
							mWallpaperBean.mWallpaperBeans.get(position)
									.setPause(1);
							play.setImageResource(R.drawable.pp_icon_ring_pause_normal);
							positionOver = position;
							getTimer();

						} else {
							player.pause();
							play.setImageResource(R.drawable.pp_icon_ring_play_normal);
							mWallpaperBean.mWallpaperBeans.get(position)
									.setPause(0);
							mTingJPAdapter.getmHandler().removeCallbacks(mRunnable);

						}
					}
				} catch (IllegalArgumentException e) {
					// MediaPlayer errors are only logged; the click otherwise has no effect.
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}

			break;
		case R.id.ting_jp_download:
			int position_down = (Integer) v.getTag();
			mFilePath = ringFilePath(Ting_CACHE_PATH,
					mWallpaperBean.mWallpaperBeans.get(position_down).name);
			mFileDownPath = ringFilePath(Ting_DOWN_PATH,
					mWallpaperBean.mWallpaperBeans.get(position_down).name);
			// Downstate 0 means not saved yet. A cached copy is moved into the ring directory
			// instead of downloaded again; if the move fails, or there is no cached copy,
			// downstate becomes -1 and getCache downloads with type 1, and DOWNOVER later sets it
			// to 1.
			if (mWallpaperBean.mWallpaperBeans.get(position_down)
					.getDownstate() == 0) {
				if (isExists(mFilePath)) {
					if (moveFile(
							mFilePath,
							Environment.getExternalStorageDirectory()
									.getPath() + "/le4market/ring/")) {
						mWallpaperBean.mWallpaperBeans.get(position_down)
								.setDownstate(1);
						mTingJPAdapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "\u4e0b\u8f7d\u5b8c\u6210",
								Toast.LENGTH_SHORT).show();
					} else {
						mWallpaperBean.mWallpaperBeans.get(position_down)
								.setDownstate(-1);
						mTingJPAdapter.notifyDataSetChanged();
						getCache(position_down, 1);
					}
				} else {
					mWallpaperBean.mWallpaperBeans.get(position_down)
							.setDownstate(-1);
					mTingJPAdapter.notifyDataSetChanged();
					getCache(position_down, 1);
				}
			} else {
				// Already saved: opens TingJPDialog with the saved file path in the "tingFileUrl"
				// extra.
				Intent intent = new Intent();
				intent.putExtra("tingFileUrl", mFileDownPath);
				intent.setClass(getActivity(),TingJPDialog.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Runs the blocking HTTP download off the main thread; positionOver is assigned only after
	 * GetTingCache returns, which is after its message is sent.
	 */
	private void getCache(final int position, final int downtype) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetTingCache(
						mWallpaperBean.mWallpaperBeans.get(position).name,
						mWallpaperBean.mWallpaperBeans.get(position).mp3wxsrc,
						downtype);
				positionOver = position;
			}
		}).start();
	}

	/**
	 * 播放音频
	 */
	public void startPlay(String file) {
		// prepare is synchronous. Errors are logged, but the flags and timer below are still
		// applied to positionOver.
		try {
			player.reset();
			player.setDataSource(file);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mWallpaperBean.mWallpaperBeans.get(positionOver).setPlaystate(1);
		mWallpaperBean.mWallpaperBeans.get(positionOver).setPause(1);
		getTimer();
		mTingJPAdapter.notifyDataSetChanged();
	}

	/**
	 * 给listview设置适配器
	 */
	private void setAdapter() {

		// Builds a new adapter over the current item list each call, replacing the previous one on
		// the ListView.
		mTingJPAdapter = new TingJPAdapter(mWallpaperBean.mWallpaperBeans,
				this);

		listHomeApp.setAdapter(mTingJPAdapter);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stops progress updates and returns the active row to its idle state when playback ends.
		mTingJPAdapter.getmHandler().removeCallbacks(mRunnable);
		mWallpaperBean.mWallpaperBeans.get(positionOver).setPause(0);
		mWallpaperBean.mWallpaperBeans.get(positionOver).setPlaystate(0);
		mTingJPAdapter.notifyDataSetChanged();

	}

	@Override
	public void onDestroyView() {
		// Nulling player after release makes a pending progress runnable remove itself instead of
		// touching the player.
		super.onDestroyView();
		if (mTingJPAdapter != null)
			mTingJPAdapter.getmHandler().removeCallbacks(mRunnable);
		player.stop();
		player.release();
		player = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops playback and resets the active row's flags; onPause does the same first, so both
		// run when the fragment leaves the screen.
		player.stop();
		if (mWallpaperBean != null && mTingJPAdapter != null) {
			mTingJPAdapter.getmHandler().removeCallbacks(mRunnable);
			mWallpaperBean.mWallpaperBeans.get(positionOver).setPause(0);
			mWallpaperBean.mWallpaperBeans.get(positionOver).setPlaystate(0);
			mTingJPAdapter.notifyDataSetChanged();
		}
		Log.d("play", "onStop");
	}
	
	@Override
	public void onPause() {
		player.stop();
		if (mWallpaperBean != null && mTingJPAdapter != null) {
			mWallpaperBean.mWallpaperBeans.get(positionOver).setPause(0);
			mWallpaperBean.mWallpaperBeans.get(positionOver).setPlaystate(0);
			mTingJPAdapter.notifyDataSetChanged();
		}
		super.onPause();
		Log.d("play", "onPause");
	}

	/**
	 * Each call replaces mRunnable. While playing, the runnable reposts itself every 2000 ms and
	 * sends PLAYBARVALUE with millisecond position and duration under "current" and "totale"; once
	 * playback stops it does not repost.
	 */
	private void getTimer() {
		mRunnable = new Runnable() {
			public void run() {
				if (player != null) {
					if (player.isPlaying()) {
						mTingJPAdapter.getmHandler().postDelayed(this,
								2000);
						Message msg = mTingJPAdapter.getmHandler()
								.obtainMessage();
						Bundle b = new Bundle();
						b.putLong("current", player.getCurrentPosition());
						b.putLong("totale", player.getDuration());
						msg.what = TingJPAdapter.PLAYBARVALUE;
						msg.setData(b);
						msg.sendToTarget();
					}
				} else
					mTingJPAdapter.getmHandler().removeCallbacks(this);
			};
		};
		mTingJPAdapter.getmHandler().postDelayed(mRunnable, 2000);
	}

	/**
	 * Created with the fragment, so it handles messages on the main thread; the worker thread's
	 * completion messages reach the UI through it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TingXRFragment.DOWNOVERVALUE:
				startPlay(mFilePath);
				mTingJPAdapter.notifyDataSetChanged();
				break;
			case TingXRFragment.DOWNOVER:
				try {
					// Blocks the main thread for 500 ms before marking the row as saved.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mWallpaperBean.mWallpaperBeans.get(positionOver).setDownstate(
						1);
				Toast.makeText(getActivity(), "\u4e0b\u8f7d\u5b8c\u6210", Toast.LENGTH_SHORT)
						.show();
				mTingJPAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Streams the URL into the cache directory for type 0 or the ring directory otherwise. On any
	 * exception it deletes the partial file and returns null without sending a message.
	 */
	private File GetTingCache(String fileName, String fileurl, int downtype) {
		File file = null;
		OutputStream output = null;
		boolean complete = false;
		URL url;
		try {
			url = new URL(fileurl);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			InputStream input = urlConn.getInputStream();
			String mCacheDir = "";
			if (downtype == 0) {
				mCacheDir = Ting_CACHE_PATH;
			} else {
				mCacheDir = Ting_DOWN_PATH;

			}
			creatSDDir(mCacheDir);
			file = creatSDFile(ringFilePath(mCacheDir, fileName));
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int temp = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((temp = input.read(buffer)) > 0) {
				output.write(buffer, 0, temp);
			}
			output.flush();
			complete = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If the failure came before the stream opened, output is null and the resulting
				// exception is caught here.
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!complete) {
			if (file != null)
				file.delete();
			return null;
		}
		// Overwrites mFilePath so the DOWNOVERVALUE case plays the file just written.
		mFilePath = file.getAbsolutePath();
		Message msg = mHandler.obtainMessage();
		if (downtype == 0) {
			msg.what = DOWNOVERVALUE;
		} else {
			msg.what = TingXRFragment.DOWNOVER;
		}
		msg.sendToTarget();
		return file;
	}

	/**
	 * 创建目录
	 * 
	 * @param dirName
	 *            目录名
	 */
	private File creatSDDir(String dirName) {

		// mkdirs also creates missing parents; its result is ignored, so an existing directory is
		// fine.
		File dir = new File(dirName);

		dir.mkdirs();
		return dir;
	}

	/**
	 * 创建文件
	 * 
	 * @param fileName
	 *            文件名
	 * @return 创建的文件
	 */
	private File creatSDFile(String fileName) throws IOException {

		// createNewFile returns false when the file already exists; FileOutputStream then
		// truncates and rewrites it.
		File file = new File(fileName);

		file.createNewFile();

		return file;

	}

	/**
	 * 生成铃声文件路径，只取名称的最后一段
	 */
	private String ringFilePath(String dirName, String name) {
		// getName keeps only the last path segment, so dir plus name "a/b/song" gives dir +
		// "song.mp3"; a null name becomes "null.mp3" through String.valueOf.
		return dirName + new File(String.valueOf(name)).getName() + ".mp3";
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param filePath
	 *            文件路径
	 */
	private boolean isExists(String filePath) {
		// Used to pick the cached or saved copy before deciding to download.
		File mFile = new File(filePath);
		return mFile.exists();
	}

	/**
	 * 移动文件
	 * 
	 * @param srcFileName
	 *            源文件完整路径
	 * @param destDirName
	 *            目的目录完整路径
	 * @return 文件移动成功返回true，否则返回false
	 */
	public boolean moveFile(String srcFileName, String destDirName) {

		// Returns false when the source is missing or not a regular file; otherwise the result is
		// that of renameTo, and the destination keeps the source file name.
		File srcFile = new File(srcFileName);
		if (!srcFile.exists() || !srcFile.isFile())
			return false;

		File destDir = new File(destDirName);
		if (!destDir.exists())
			destDir.mkdirs();

		return srcFile.renameTo(new File(destDirName + File.separator
				+ srcFile.getName()));
	}

	/**
	 * 正在对话框
	 */
	private void openDialog() {
		// Builds a new dialog on each call; touching outside it does not dismiss it.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("\u8bf7\u6414\u7b49...");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
	}

	/**
	 * 隐藏对话框
	 */
	private void hidePDialog() {
		// Nulling the reference makes repeated calls harmless.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
}
