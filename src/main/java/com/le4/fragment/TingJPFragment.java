/*
 * Shows a paged list of ringtones fetched from the market server and lets each row be previewed
 * with one shared MediaPlayer or saved to external storage. getDataFromServer loads page 1 when
 * the view is created and later pages when the list scrolls to its footer; every result lands in
 * mWallpaperBean, whose list backs TingJPAdapter. Row clicks arrive in onClick, which plays an mp3
 * already on disk or starts getCache, whose worker thread writes the file and posts back to
 * mHandler. positionOver names the row whose play and pause flags the completion callback,
 * lifecycle stops and download messages update, and getTimer feeds playback progress to the
 * adapter's handler.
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
 * 最新铃声列表
 */
public class TingJPFragment extends Fragment implements View.OnClickListener,MediaPlayer.OnCompletionListener {

	/**
	 * module, cate and subcate are read from the host activity's intent in onCreate and sent with
	 * every list request.
	 */
	private String module;
	private String cate;
	private String subcate;
	private View rootView;

	private ListView listHomeApp;

	private View loadingView;
	private TextView textListViewLoading;
	/**
	 * Set true only after a full page of 16 rows or a failed request; the scroll listener clears
	 * it before requesting, so reaching the footer starts at most one request until the response
	 * arrives.
	 */
	private boolean isRefresh = false;
	
	private TextView txtNoNetWork;
	/**
	 * Page 1 replaces this bean and later pages append to its mWallpaperBeans list, which the
	 * adapter shares, so notifyDataSetChanged is enough to show appended rows.
	 */
	private WallpaperBean mWallpaperBean;
	private WallpaperJPHandler mWallpaperJPHandler;

	private TingJPAdapter mTingJPAdapter;

	// 当前页数
	private int currentPage = 1;

	private TextView notNetTryBtn;
	private ProgressDialog pDialog;
	private MediaPlayer player;
	private Runnable mRunnable;
	
	/**
	 * Previews are written to the cache directory and saved ringtones to the ring directory; both
	 * paths end with a slash so a file name can be appended directly.
	 */
	private String Ting_CACHE_PATH = Environment.getExternalStorageDirectory().getPath()+"/le4market/cache/ting/";
	private String Ting_DOWN_PATH = Environment.getExternalStorageDirectory().getPath()+"/le4market/ring/";
	
	/**
	 * Shared with the worker thread: GetTingCache overwrites it with the absolute path it wrote
	 * just before posting DOWNOVERVALUE, so the handler plays exactly that file.
	 */
	private String mFilePath = null;
	private String mFileDownPath = null;
	/**
	 * Index of the row last played or downloaded, starting at 0; onCompletion, onStop, onPause and
	 * DOWNOVER all change flags on this row.
	 */
	private int positionOver;
	private static final int DOWNOVERVALUE = 2;
	private static final int DOWNOVER = 3;
	/**
	 * new Handler() binds to the looper of the thread that builds the fragment, so messages sent
	 * from the download thread are handled there and may touch views and the adapter.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A preview finished downloading into the cache, so it is played at once.
			case DOWNOVERVALUE:
				startPlay(mFilePath);
				mTingJPAdapter.notifyDataSetChanged();
				break;
				
			// A save into the ring directory finished; downstate 1 makes the next download click
			// open TingJPDialog instead.
			case DOWNOVER:
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mWallpaperBean.mWallpaperBeans.get(positionOver).setDownstate(1);
				Toast.makeText(getActivity(), "下载完成", Toast.LENGTH_SHORT).show();
				mTingJPAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		if (rootView == null) {
			view = inflater
					.inflate(R.layout.wallpaper_jp_listview_layout, null);
		} else {
			view = rootView;
		}
		// 初始化控件
		init(view);
		// Data that outlived an earlier view is reused without a request; otherwise page 1 is
		// fetched only when NetworkUtils reports a connection, and with none the request is
		// skipped.
		if (mWallpaperBean != null) {

			setAdapter();

		} else {
			if (NetworkUtils.getNetworkState(getActivity()
					.getApplicationContext()) != NetworkUtils.TYPE_NO) {
				getDataFromServer(currentPage);
			}
		}
		// Each view gets its own player; onDestroyView releases it and sets the field to null.
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		module = getActivity().getIntent().getStringExtra("module");
		cate = getActivity().getIntent().getStringExtra("cate");
		subcate = getActivity().getIntent().getStringExtra("subcate");
	}

	@Override
	public void onDestroy() {
		hidePDialog();
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The footer is attached here, before any adapter exists; removeLoadingView later only changes
	 * its text, so it stays as the list's last row.
	 */
	public void init(View v) {

		notNetTryBtn = (TextView) v.findViewById(R.id.not_net_trybtn);
		notNetTryBtn.setOnClickListener(this);
		listHomeApp = (ListView) v.findViewById(R.id.essence_listview);
		loadingView = getActivity().getLayoutInflater().inflate(
				R.layout.loading, null);
		textListViewLoading = (TextView) loadingView
				.findViewById(R.id.textListViewLoading);
		txtNoNetWork = (TextView) v.findViewById(R.id.essence_txtNoNetWork);

		// 向ListView中添加loading布局
		listHomeApp.addFooterView(loadingView);

		listHomeApp
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						// The last row is visible when first visible plus visible count reaches
						// the total; with pages 1 and 2 loaded, currentPage is 2, so page 3 is
						// requested.
						if ((firstVisibleItem + visibleItemCount == totalItemCount)
								&& isRefresh) {
							isRefresh = false;
							getDataFromServer(mWallpaperBean == null ? 1 : currentPage + 1);
						}
					}
				});

	}

	public void getDataFromServer(final int page) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams requestParams = RequestParamesUtil.getRequestParams(
				getActivity(), R.string.wallpaper_jp_url, module, cate,
				subcate, String.valueOf(page), "new");
		client.get(getString(R.string.icou_server_url), requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();

						// Scroll-triggered pages ask for currentPage + 1 and so show no dialog,
						// only the footer; e.g. currentPage 1 and page 2 skips it.
						if (page == 1 || currentPage == page) {
							openDialog();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();

						hidePDialog();

					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);

						mWallpaperJPHandler = new WallpaperJPHandler();
						Object responseBean = mWallpaperJPHandler
								.parseJSON(response);

						if (responseBean instanceof WallpaperBean) {

							// 数据解析正常，解析成Bean
							WallpaperBean temBean = (WallpaperBean) responseBean;

							// Page 1 (first load or retry) replaces the list; a later page is
							// appended only when a list exists to append to.
							if (page == 1) {

								mWallpaperBean = temBean;

							} else {

								if (page != 1 && mWallpaperBean != null) {

									mWallpaperBean.mWallpaperBeans
											.addAll(temBean.mWallpaperBeans);
									listHomeApp.requestLayout();

									mTingJPAdapter.notifyDataSetChanged();
								}
							}

							// For page 1 a new adapter wraps the new list, and a first page under
							// 16 rows switches the footer to its end-of-list text.
							if (page != 1 && mTingJPAdapter != null) {

								mTingJPAdapter.notifyDataSetChanged();

							} else {

								if (mWallpaperBean != null) {
									setAdapter();
								}

								if (mTingJPAdapter.getCount() < 16) {
									removeLoadingView();
								}
							}

							// currentPage counts the highest page appended; page 1 leaves it at 1,
							// so the first scroll asks for page 2.
							if (page != 1) {
								currentPage++;
							}

							// 16 is taken as the page size: a full page re-arms paging, while 9
							// rows, for example, end paging and set the footer's end text.
							if (temBean.mWallpaperBeans.size() != 16) {
								isRefresh = false;
								removeLoadingView();

							} else {
								isRefresh = true;
							}

						} else if (responseBean instanceof ErrorBean) {

							// 解析json时出现异常,或其他错误
							ErrorBean errorBean = (ErrorBean) responseBean;
							if (isAdded()) {
								Toast.makeText(LeMarketApplication.getAppContext(), errorBean.error_message, Toast.LENGTH_SHORT).show();
							}
							hidePDialog();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On a connection failure any rows already loaded stay shown; otherwise
						// setNoNetWorkMessage shows the retry panel if the device reports no
						// network.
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

							if (LeMarketApplication.getAppContext() != null) {
								if (isAdded()) {
									Toast.makeText(
											LeMarketApplication.getAppContext(),
											content, Toast.LENGTH_SHORT).show();
								}

								hidePDialog();
							}

						}

						// Every failure re-arms paging without advancing currentPage, so scrolling
						// to the footer again asks for the same page.
						isRefresh = true;

					}
				});

	}

	private void removeLoadingView() {

		textListViewLoading.setText("到底了～～～");

	}

	/**
	 * Acts only when NetworkUtils reports no connection: it hides the list, shows the message and
	 * retry button, and re-arms paging.
	 */
	private void setNoNetWorkMessage() {

		if (NetworkUtils.getNetworkState(LeMarketApplication.getAppContext()) == NetworkUtils.TYPE_NO) {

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
		int viewId=v.getId();
		switch (viewId) {
		// Retry requests page 1, whose success path replaces any existing rows, and shows the list
		// again.
		case R.id.not_net_trybtn:
			getDataFromServer(1);
			txtNoNetWork.setVisibility(View.GONE);
			notNetTryBtn.setVisibility(View.GONE);
			listHomeApp.setVisibility(View.VISIBLE);
			break;
		case R.id.ting_jp_layout:
		case R.id.ting_jp_play:
		{
			// The tag holds the adapter position; the row view is found relative to the first
			// visible row, e.g. position 12 with first visible 10 gives child 2, and a row
			// scrolled off screen yields null and the click is ignored.
			int position = (Integer)v.getTag();
			int visiblePosition = listHomeApp.getFirstVisiblePosition();
			View conView = listHomeApp.getChildAt(position-visiblePosition);
			if(conView != null){
				NetworkImageView tingJPPlay = (NetworkImageView)conView.findViewById(R.id.ting_jp_play);
				TextView tingJPBar = (TextView)conView.findViewById(R.id.ting_jp_bar);
				try {
					// playstate 0 means this row is not loaded in the player: the previous
					// positionOver row is reset, then a file in the cache or ring directory is
					// played, or pause -1 marks loading and a cache download starts whose
					// DOWNOVERVALUE message begins playback. Without external storage nothing
					// happens.
					if(mWallpaperBean.mWallpaperBeans.get(position).getPlaystate()== 0){
						if(StorageUtil.externalMemoryAvailable())
						{
							mWallpaperBean.mWallpaperBeans.get(positionOver).setPlaystate(0);
							mWallpaperBean.mWallpaperBeans.get(positionOver).setPause(0);
							mTingJPAdapter.notifyDataSetChanged();
							mFilePath = Ting_CACHE_PATH+mWallpaperBean.mWallpaperBeans.get(position).name+".mp3";
							mFileDownPath = Ting_DOWN_PATH+mWallpaperBean.mWallpaperBeans.get(position).name+".mp3";
							if(isExists(mFilePath)||isExists(mFileDownPath)){
								positionOver = position;
								// The cache copy is preferred when both copies exist.
								if(isExists(mFilePath)){
									startPlay(mFilePath);
								}else{
									startPlay(mFileDownPath);
								}
								tingJPPlay.setImageResource(R.drawable.pp_icon_ring_pause_normal);
								tingJPBar.setBackgroundResource(R.color.dark_gray);
							}else{
								player.reset();
								mWallpaperBean.mWallpaperBeans.get(position).setPause(-1);
								mTingJPAdapter.notifyDataSetChanged();
								getCache(position,0);
							}
						}
					}else{
						// A loaded row toggles between pause and resume; resuming makes the row
						// positionOver and restarts progress updates.
						if(!player.isPlaying()){
							player.start();
							mWallpaperBean.mWallpaperBeans.get(position).setPause(1);
							tingJPPlay.setImageResource(R.drawable.pp_icon_ring_pause_normal);
							positionOver = position;
							getTimer();
						}else{
							player.pause();
							tingJPPlay.setImageResource(R.drawable.pp_icon_ring_play_normal);
							mWallpaperBean.mWallpaperBeans.get(position).setPause(0);
							mTingJPAdapter.getmHandler().removeCallbacks(mRunnable);
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case R.id.ting_jp_download:
			int position_down = (Integer)v.getTag();
			mFilePath = Ting_CACHE_PATH+mWallpaperBean.mWallpaperBeans.get(position_down).name+".mp3";
			mFileDownPath = Ting_DOWN_PATH+mWallpaperBean.mWallpaperBeans.get(position_down).name+".mp3";
			// downstate 0 means not yet saved: a preview in the cache is moved into the ring
			// directory by rename, and a missing preview or a failed rename sets downstate -1 and
			// downloads into the ring directory instead. Any other state opens TingJPDialog with
			// the ring-directory path.
			if(mWallpaperBean.mWallpaperBeans.get(position_down).getDownstate()== 0){
				if(isExists(mFilePath) && isInsideDir(Ting_CACHE_PATH, mFilePath)){
					if(moveFile(mFilePath, Environment.getExternalStorageDirectory().getPath()+"/le4market/ring/")){
						mWallpaperBean.mWallpaperBeans.get(position_down).setDownstate(1);
						mTingJPAdapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "下载完成", Toast.LENGTH_SHORT).show();
					}else{
						mWallpaperBean.mWallpaperBeans.get(position_down).setDownstate(-1);
						mTingJPAdapter.notifyDataSetChanged();
						getCache(position_down, 1);
					}
				}else{
					mWallpaperBean.mWallpaperBeans.get(position_down).setDownstate(-1);
					mTingJPAdapter.notifyDataSetChanged();
					getCache(position_down, 1);
				}
			}else{
				Intent in = new Intent();
				in.putExtra("tingFileUrl", mFileDownPath);
				in.setClass(getActivity(), TingJPDialog.class);
				startActivity(in);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Runs GetTingCache off the UI thread because it does network I/O; positionOver is set after
	 * GetTingCache returns, whether or not the download succeeded.
	 */
	private void getCache(int position,int downtype){
		new Thread(new Runnable() {
			public void run() {
				GetTingCache(mWallpaperBean.mWallpaperBeans.get(position).name,mWallpaperBean.mWallpaperBeans.get(position).mp3wxsrc,downtype);
				positionOver = position;
			}
		}).start();
	}
	/**
	 * reset returns the player to idle, where setDataSource is allowed; prepare blocks until the
	 * file is ready. The flags on positionOver are set even when playback threw.
	 */
	public void startPlay(String file){
		try {
			player.reset();
			player.setDataSource(file);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException | SecurityException
				| IllegalStateException | IOException e) {
			e.printStackTrace();
		}
		mWallpaperBean.mWallpaperBeans.get(positionOver).setPlaystate(1);
		mWallpaperBean.mWallpaperBeans.get(positionOver).setPause(1);
		getTimer();
		mTingJPAdapter.notifyDataSetChanged();
	}

	/**
	 * The adapter gets this fragment as its click listener, which is why onClick handles row view
	 * ids.
	 */
	private void setAdapter() {

		mTingJPAdapter = new TingJPAdapter(
				mWallpaperBean.mWallpaperBeans,this);

		listHomeApp.setAdapter(mTingJPAdapter);
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		mTingJPAdapter.getmHandler().removeCallbacks(mRunnable);
		mWallpaperBean.mWallpaperBeans.get(positionOver).setPause(0);
		mWallpaperBean.mWallpaperBeans.get(positionOver).setPlaystate(0);
		mTingJPAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mTingJPAdapter != null) {
			mTingJPAdapter.getmHandler().removeCallbacks(mRunnable);
		}
		player.stop();
		player.release(); // 释放资源
		player = null;
	}
	@Override
	public void onStop() {
		// A stopped MediaPlayer cannot simply start again, so playstate is reset to 0 and the next
		// click on the row reloads it through startPlay, which calls reset first.
		super.onStop();
		if (mTingJPAdapter != null) {
			mTingJPAdapter.getmHandler().removeCallbacks(mRunnable);
		}
		player.stop();
		if (mWallpaperBean != null && mTingJPAdapter != null) {
			mWallpaperBean.mWallpaperBeans.get(positionOver).setPause(0);
			mWallpaperBean.mWallpaperBeans.get(positionOver).setPlaystate(0);
			mTingJPAdapter.notifyDataSetChanged();
		}
		Log.d("play", "onStop");
	}
	@Override
	public void onPause() {
		// Same stop and flag reset as onStop, so leaving the screen always ends the preview.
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
	 * The runnable reposts itself every 2000 ms while the player is playing and sends current
	 * position and duration in milliseconds as PLAYBARVALUE; once playback stops it no longer
	 * reposts.
	 */
	private void getTimer(){
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				if(player!=null){
					if(player.isPlaying()){						
						mTingJPAdapter.getmHandler().postDelayed(this, 2000);
						Message msg = mTingJPAdapter.getmHandler().obtainMessage();
						Bundle b = new Bundle();
						b.putLong("current", player.getCurrentPosition());
						b.putLong("totale", player.getDuration());
						// 更新播放进度
						msg.what = TingJPAdapter.PLAYBARVALUE;
						msg.setData(b);
						msg.sendToTarget();
					}
				}else{
					mTingJPAdapter.getmHandler().removeCallbacks(this);
				}
			}
		};
		mTingJPAdapter.getmHandler().postDelayed(mRunnable, 2000);
	}
	/**
	 * Runs on a worker thread started by getCache. Downtype 0 saves into the cache directory for
	 * playback, and any other value saves into the ring directory as a download. The handler
	 * message is sent only when the whole file was written, so a failed download leaves the row
	 * in its pending state.
	 */
	private File GetTingCache(String fileName,String fileurl,int downtype) {
		File file = null;
		OutputStream output = null;
		try {
			// The whole response body is copied into the target file in 4 KB chunks.
			URL url = new URL(fileurl);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			InputStream is = urlConn.getInputStream();
			String downPath;
			if(downtype==0){
				downPath = Ting_CACHE_PATH;
			}else{
				downPath = Ting_DOWN_PATH;
			}
			creatSDDir(downPath);
			String targetPath = downPath + fileName + ".mp3";
			// Rejects names whose canonical path leaves the target directory, for example a name
			// containing "../".
			if (!isInsideDir(downPath, targetPath)) {
				throw new IOException("Invalid file name: " + fileName);
			}
			file = creatSDFile(targetPath);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written file is deleted so isExists never later takes a truncated mp3 for a
			// playable cache entry.
			if (file != null) {
				file.delete();
				file = null;
			}
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (file == null) {
			return null;
		}
		mFilePath = file.getAbsolutePath();
		Message msg = mHandler.obtainMessage();
		if(downtype==0){
			msg.what = DOWNOVERVALUE; 
		}else{
			msg.what = DOWNOVER;
		}
		msg.sendToTarget();
		return file;
	}
	/**
	 * Canonical paths resolve ".." segments; the appended separator keeps a sibling such as
	 * ".../ring2/x" from matching base ".../ring", and the directory itself returns false. An
	 * IOException also returns false.
	 */
	private boolean isInsideDir(String dirName, String filePath) {
		try {
			String base = new File(dirName).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	private File creatSDDir(String dirName) {
		File dir = new File(dirName);
		dir.mkdirs();
		return dir;
	}
	private File creatSDFile(String fileName) throws IOException {
		File file = new File(fileName);
		file.createNewFile();
		return file;
	}
	private boolean isExists(String filePath){
		File mFile = new File(filePath);
		if (mFile.exists()){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Keeps the source file name; false when the source is missing, not a regular file, or rename
	 * fails, and the caller then downloads the file again.
	 */
	public boolean moveFile(String srcFileName, String destDirName) {
		 
        File srcFile = new File(srcFileName);
        if (!srcFile.exists() || !srcFile.isFile())
            return false;
        File destDir = new File(destDirName);
        if (!destDir.exists())
            destDir.mkdirs();
        return srcFile.renameTo(new File(destDirName + File.separator + srcFile.getName()));
    }
	private void openDialog() {

		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("\u8bf7\u6414\u7b49...");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
	}
	/**
	 * Nulling the field makes repeated calls from onFinish, the error paths and onDestroy do
	 * nothing after the first.
	 */
	private void hidePDialog() {

		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
}
