/*
 * Shows one app's detail page from a server response and drives that app's download, install, open
 * and update actions from a single shared state code. onCreate reads the app id and starting state
 * from the Intent, then getDataFromServer fetches the details. Its success callback stores the
 * parsed AppDetailBean and calls setPageData, which fills the views and starts a repeating timer.
 * That timer keeps polling the DownloadUitls task list through refreshAdaper. Package add/remove
 * and download-delete broadcasts update the same bean state, and button clicks are routed by that
 * state through progressDownloadState. The activity field app_detail_state and the bean's
 * app_state both carry the state code, and different methods read each one.
 */
package com.le4.market;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.le4.adapter.AppDetailGalleryAdapter;
import com.le4.adapter.AppDetailRecommendAdapter;
import com.le4.application.KBaseActivity;
import com.le4.application.LeMarketApplication;
import com.le4.bean.AppDetailBean;
import com.le4.bean.AppInfoBean;
import com.le4.bean.DownloadInfo;
import com.le4.database.DBAdapter;
import com.le4.download.DownloadManager;
import com.le4.download.DownloadUitls;
import com.le4.handler.AppDetailHandler;
import com.le4.util.BusinessUtils;
import com.le4.util.HorizontialListView;
import com.le4.util.InitImageLoader;
import com.le4.util.RequestParamesUtil;
import com.util.bean.ErrorBean;
import com.util.image.SmartImageConfig;
import com.util.net.AsyncHttpClient;
import com.util.net.JsonHttpResponseHandler;
import com.util.net.RequestParams;
import com.le4.crash.NetworkUtils;

import java.io.File;
import java.net.ConnectException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

/**
 * The base class is expected to call setContentLayout and findViewById before onCreate reaches its
 * own code, because onCreate already uses nameTV and productMyGallery.
 */
public class AppDetailActivity extends KBaseActivity implements
		View.OnClickListener {
	
	private RelativeLayout detailView;
	private TextView txtNoNetWork;
	private TextView notNetTryBtn;
	
	/**
	 * A new handler is created on every successful response, so only the most recent parse is held
	 * here.
	 */
	private AppDetailHandler mAppDetailHandler;
	/**
	 * The single repeating refresh timer; startRefreshAdapter cancels the previous one before
	 * replacing it, and onDestroy cancels it.
	 */
	private CountDownTimer mCountDownTimer;
	private TextView detail_downtext;
	
	private HorizontialListView productMyGallery = null;
	private AppDetailGalleryAdapter mAppDetailGalleryAdapter;
	private ImageButton backIB,searchIB,downIB;
	LinearLayout detail_bottom_view;
	private TextView BottomDownLoadBtn;
	private NetworkImageView imgAppIcon;
	private TextView txtAppName, txtFileSize, txtDownloads, textVersion,
			txtAppDetail;
	private ImageView officialTag;
	private TextView txtAppDetailLookMore;
	private ScrollView mScrollView;
	private TextView detail_DownloadBtn;
	
	private GridView RecommendGridView,HotRecommendGridView;
	private String app_id;
	private TextView nameTV;
	private String appname;
	private AppDetailBean mAppDetailBean;
	/**
	 * Holds whichever recommend adapter was assigned last. setHotRecommendData runs after
	 * setRecommendData, so when both lists are non-empty this refers to the hot grid's adapter.
	 */
	private AppDetailRecommendAdapter mAppDetailRecommendAdapter;
	
	/**
	 * Static, so it is shared by every instance of this activity. It is reassigned in each
	 * onCreate.
	 */
	private static DBAdapter mDbAdapter; 
	/**
	 * Non-null only while a dialog opened by openDialog is showing; hidePDialog resets it to null.
	 */
	private ProgressDialog pDialog;
	
	// -1 waiting, 0 downloading, 1 downloaded, 2 paused, 3 installed, 4 not downloaded, 5 failed
	private int app_detail_state =4;
	/**
	 * These three progress values come from the Intent and are shown only by setDownloadState for
	 * state 0 while a task is still in memory.
	 */
	private int app_download_percent=0;
	private long downlaoded_app_size=0l;
	private String download_app_total_size="0MB";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The "package" data scheme is required for the system package-added and package-removed
		// broadcasts to match this filter.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);  
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);  
        intentFilter.addDataScheme("package");
        registerReceiver(mBroadcastReceiver, intentFilter); 
		// A second filter with no data scheme, registered to the same receiver, so the custom
		// delete action can arrive without package data.
		IntentFilter download_delete = new IntentFilter();
		download_delete.addAction("android.intent.action.DownloadDelete");
		registerReceiver(mBroadcastReceiver,download_delete);
		appname = getIntent().getStringExtra("appname");
		app_id = getIntent().getStringExtra("app_id");
		// When the caller passes no state, the default is 4, which is rendered as not downloaded.
		app_detail_state =getIntent().getIntExtra("detail_downlaod_state", 4);//download state
		app_download_percent = getIntent().getIntExtra("detail_download_percent", 0);
	    downlaoded_app_size = getIntent().getLongExtra("detail_downloaded_app_size", 0);
	    // getStringExtra returns null when the extra is absent. A null total size only appears in
	    // the state-0 progress label.
	    download_app_total_size = getIntent().getStringExtra("detail_downlaod_app_total_size");
		mDbAdapter = DBAdapter.getInstance(this,0);
		
			// When offline, nothing is fetched here. onResume then shows the no-network view, and
			// its retry button starts the request instead.
			if (NetworkUtils.getNetworkState(getApplicationContext()) != NetworkUtils.TYPE_NO) {
			getDataFromServer();
			setDownloadState();
			}
		
		nameTV.setText(appname);
		productMyGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Opens the full-size viewer at the tapped index. This requires the detail
				// response to have arrived, because it reads mAppDetailBean.imageList.
				Intent mIntent = new Intent();
				mIntent.putStringArrayListExtra("detail_image_list",
						mAppDetailBean.imageList);
				mIntent.putExtra("detail_image_position", arg2);
				mIntent.setClass(AppDetailActivity.this,
						DetailBigPicActivity.class);
				startActivity(mIntent);
			}
		});

	}
	/**
	 * Keeps recommendation items and the detail buttons in sync with package changes made outside
	 * this page, and with download deletions sent by other screens.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            if (mAppDetailBean == null) {
                return;
            }
            if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {  
                // getDataString is "package:" followed by the package name, and the 8-character
                // prefix is cut off; for example "package:com.example.app" gives
                // "com.example.app".
                String packageName = intent.getDataString().substring(8);  
                // Package broadcasts can arrive before the detail response has set mAppDetailBean;
                // those are ignored by the check above.
                isCompleteInstall(packageName,true,mAppDetailBean.recommendAppInfoBeans);
                isCompleteInstall(packageName,true,mAppDetailBean.hotrecommendAppInfoBeans);
            }  
            if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {  
                String packageName = intent.getDataString().substring(8);  
                isCompleteInstall(packageName,false,mAppDetailBean.recommendAppInfoBeans);
                isCompleteInstall(packageName,false,mAppDetailBean.hotrecommendAppInfoBeans);
            }   
            // The delete broadcast carries the package name as an extra instead of in the data
            // URI.
            if(intent.getAction().equals("android.intent.action.DownloadDelete")){
            	String packageName = intent.getStringExtra("package");
                deleteDownloadTask(packageName,mAppDetailBean.recommendAppInfoBeans);
                deleteDownloadTask(packageName,mAppDetailBean.hotrecommendAppInfoBeans);
            }
        } 
	};  
	@Override
	public void setContentLayout() {
		setContentView(R.layout.detail_layout);
	}

	/**
	 * Binds every view and attaches listeners; the base class calls this rather than the
	 * framework.
	 */
	@Override
	public void findViewById() {

		// my scrollView
		mScrollView = (ScrollView) findViewById(R.id.appdetail_scrollview);
		detailView =(RelativeLayout)findViewById(R.id.detail_view);
		notNetTryBtn=(TextView)findViewById(R.id.not_net_trybtn);
		notNetTryBtn.setOnClickListener(this);
		txtNoNetWork=(TextView)findViewById(R.id.txtNoNetWork);
		
		backIB =(ImageButton)findViewById(R.id.head_back_ib);
		searchIB = (ImageButton)findViewById(R.id.head_search_ib);
		downIB= (ImageButton)findViewById(R.id.head_download_ib);
		nameTV =(TextView)findViewById(R.id.head_title_tv);
		backIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		downIB.setOnClickListener(this);
		detail_bottom_view = (LinearLayout)findViewById(R.id.detail_bottom_view);
		detail_bottom_view.setOnClickListener(this);
		BottomDownLoadBtn =(TextView)findViewById(R.id.bottom_Downloaddbtn);
		// app icon
		imgAppIcon = (NetworkImageView) findViewById(R.id.detail_imgAppIcon);
		// app name
		txtAppName = (TextView) findViewById(R.id.detail_txtAppName);
		// official tag
		officialTag = (ImageView) findViewById(R.id.detail_tagtype);
		// app file size
		txtFileSize = (TextView) findViewById(R.id.detail_txtFileSize);
		
		// app downloads
		txtDownloads = (TextView) findViewById(R.id.detail_txtDownloads);
		// app version
		textVersion = (TextView) findViewById(R.id.detail_textVersion);
		// app detail
		txtAppDetail = (TextView) findViewById(R.id.txtAppDetail);
		detail_DownloadBtn =(TextView)findViewById(R.id.detail_Downloadbtn);
		detail_downtext=(TextView)findViewById(R.id.detail_downtext);
		// gallery

		productMyGallery = (HorizontialListView) findViewById(R.id.productMyGallery);

		// recommended apps
		RecommendGridView = (GridView) findViewById(R.id.recommend_gridview);
		// A fully transparent selector hides the grid's default press highlight.
		RecommendGridView.setSelector(new ColorDrawable(0x00000000));
		
		RecommendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			 
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// Reads from the bean that is still current, because the new request below only
				// starts here and its response replaces mAppDetailBean later.
				app_id = mAppDetailBean.recommendAppInfoBeans.appInfoBeans.get(position).appid;
				getDataFromServer();
				// The clicked item's cached state is used to render the buttons at once, before
				// the new details arrive.
				app_detail_state = mAppDetailBean.recommendAppInfoBeans.appInfoBeans.get(position).app_state;
				setDownloadState();
				// Refreshes whichever adapter mAppDetailRecommendAdapter holds, which is the last
				// one assigned in setPageData.
				mAppDetailRecommendAdapter.notifyDataSetChanged();
				// Each call creates and starts a new self-restarting timer; the earlier one is
				// cancelled first.
				startRefreshAdapter();
				nameTV.setText(mAppDetailBean.recommendAppInfoBeans.appInfoBeans.get(position).name);
			}
			});
		// hot recommended apps
		HotRecommendGridView = (GridView) findViewById(R.id.hotrecommend_gridview);
		HotRecommendGridView.setSelector(new ColorDrawable(0x00000000));
		HotRecommendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			 
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				app_id = mAppDetailBean.hotrecommendAppInfoBeans.appInfoBeans.get(position).appid;
				getDataFromServer();
				app_detail_state = mAppDetailBean.hotrecommendAppInfoBeans.appInfoBeans.get(position).app_state;
				setDownloadState();
				mAppDetailRecommendAdapter.notifyDataSetChanged();
				startRefreshAdapter();
				nameTV.setText(mAppDetailBean.hotrecommendAppInfoBeans.appInfoBeans.get(position).name);
			}
			});
		// more
		txtAppDetailLookMore = (TextView) findViewById(R.id.txtAppDetailLookMore);
		txtAppDetailLookMore.setOnClickListener(this);
		
		detail_DownloadBtn.setOnClickListener(this);
	}

	/**
	 * Renders the state held in app_detail_state onto both buttons. Each branch matches a code in
	 * the field comment above, and codes outside -1..5 leave the buttons unchanged.
	 */
	private void setDownloadState(){
		if (app_detail_state == -1) {//download waiting

			BottomDownLoadBtn.setText("\u7b49\u5f85");
			detail_DownloadBtn.setText("\u7b49\u5f85");
			detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
			
	} else  if (app_detail_state == 0) {//正在下载
		
		// An empty task list means no download is running in memory. A state of 0 passed in the
		// Intent is then shown and stored as paused (2), and only the field changes, not the bean.
		if (DownloadUitls.getInstance().size() == 0) {//之前在下载 现在退出整个应用 状态为0
			app_detail_state = 2;
			BottomDownLoadBtn.setText("\u7ee7\u7eed");
			detail_DownloadBtn.setText("\u7ee7\u7eed");
			detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
		} else {
			// For example, percent 40 and total "8MB" produce "40%(" +
			// BusinessUtils.size(downloaded) + "/8MB)".
			BottomDownLoadBtn.setText(app_download_percent+"%"+"("+BusinessUtils.size(downlaoded_app_size)+"/"+download_app_total_size+")");
			detail_downtext.setText(app_download_percent+"%");
			detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
			detail_DownloadBtn.setText("\u6682\u505c");
		
		}
	} else if (app_detail_state == 1) {//安装
		BottomDownLoadBtn.setText("\u5b89\u88c5");
		detail_DownloadBtn.setText("\u5b89\u88c5");
		detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
	} else if (app_detail_state == 2) {//继续
		BottomDownLoadBtn.setText("\u7ee7\u7eed");
		detail_DownloadBtn.setText("\u7ee7\u7eed");
		detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
	} else if (app_detail_state == 3) {//打开
		BottomDownLoadBtn.setText("\u6253\u5f00");
		detail_DownloadBtn.setText("\u6253\u5f00");
		detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
	} else if(app_detail_state == 4){//下载
		detail_DownloadBtn.setText("\u4e0b\u8f7d");
		BottomDownLoadBtn.setText("\u4e0b\u8f7d");
		detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
		// For state 4, setUpdateMesage can replace the label with the update or open text after
		// comparing versions. Until the response has set mAppDetailBean, it does nothing.
		setUpdateMesage();
	}else if (app_detail_state == 5) {//下载错误
			BottomDownLoadBtn.setText("\u91cd\u8bd5");
			detail_DownloadBtn.setText("\u91cd\u8bd5");
			detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
		}
	
	}
	/**
	 * Set by the most recent startDownloadOneTask call, and replaced on each call.
	 */
	DownloadInfo downloadInfo;
	DownloadManager downloadManager;
	/**
	 * Builds a DownloadInfo from the current bean and hands a new DownloadManager to
	 * DownloadUitls. A result of 0 means running and -1 means queued, and each is written to the
	 * bean and through refreshDownlaodState; any other result leaves the state as it was.
	 */
	private void startDownloadOneTask() {
		downloadInfo = new DownloadInfo();
		downloadInfo.appName = mAppDetailBean.name;
		downloadInfo.app_id = mAppDetailBean.appid;
		downloadInfo.appDownloadUrl = mAppDetailBean.downloadUrl;
		downloadInfo.app_icon_url =mAppDetailBean.headPictureSrc;
		downloadInfo.fileName =BusinessUtils.getFileNameFromUrl(mAppDetailBean.downloadUrl);
		downloadInfo.fileDir = DownloadUitls.getDownloadPath(this);
		downloadInfo.totalSizeName =mAppDetailBean.filesize;
		downloadInfo.packageName = mAppDetailBean.packageName;
		downloadManager = new DownloadManager(this, downloadInfo);
		// Done before addDownloadTask, which passes this activity to DownloadUitls through a
		// static field.
		DownloadUitls.mContext=this;
		int result =DownloadUitls.addDownloadTask(downloadManager);
	if(result ==0){
			mAppDetailBean.app_state = 0;
			DownloadUitls.refreshDownlaodState(app_id,0);
		}else if(result ==-1){
			mAppDetailBean.app_state = -1;
			DownloadUitls.refreshDownlaodState(app_id,-1);
			BottomDownLoadBtn.setText("\u7b49\u5f85");
			detail_DownloadBtn.setText("\u7b49\u5f85");
			detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
		}
		// Restarts polling so that progress from the new task reaches the buttons.
		startRefreshAdapter();
		
	}

	@Override
	public void getDataFromServer() {
		AsyncHttpClient client = new AsyncHttpClient();

		// The "0" and "app_info" arguments are passed to RequestParamesUtil unchanged.
		RequestParams requestParams = RequestParamesUtil.getRequestParams(this,
				R.string.app_detail_method_server_url, "app_info",
				app_id, "0");

		client.get(getString(R.string.icou_server_url), requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						// Hides the content and shows a progress dialog while the request is
						// running.
						super.onStart();
						detailView.setVisibility(View.GONE);
						openDialog();
					}

					// Shows the content again and closes the dialog for every outcome that reaches
					// onFinish.
					@Override
					public void onFinish() {
						super.onFinish();
						detailView.setVisibility(View.VISIBLE);
						hidePDialog();

					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						detailView.setVisibility(View.VISIBLE);
						mAppDetailHandler = new AppDetailHandler(
								AppDetailActivity.this);
						// The handler returns an AppDetailBean or an ErrorBean. Any other result
						// is ignored, which leaves the previous bean in place.
						Object responseBean = mAppDetailHandler
								.parseJSON(response);
						if (responseBean instanceof AppDetailBean) {
							mAppDetailBean = (AppDetailBean) responseBean;
							// Copies the state from the Intent or the last grid click into the new
							// bean, so that checkVersionCode and the click handlers start from it.
							mAppDetailBean.app_state =app_detail_state;
							setPageData(mAppDetailBean);
						} else if (responseBean instanceof ErrorBean) {
							ErrorBean errorBean = (ErrorBean) responseBean;
							Toast.makeText(getApplicationContext(),
									errorBean.error_message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);

						// A connection failure shows a toast and then the no-network view. That
						// view appears only if the device also reports no network.
						if (error instanceof ConnectException) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.tost_message_network_error),
									Toast.LENGTH_SHORT).show();
							setNoNetWorkMessage();
						} else if (error instanceof HttpResponseException) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.toast_message_server_mothod_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), content,
									Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	/**
	 * 适配推荐数据
	 * @param mAppInfoBean
	 */
	private void setRecommendData(AppInfoBean mAppInfoBean) {
		// Each call replaces mAppDetailRecommendAdapter, which is also the adapter that the grid
		// click handlers refresh.
		mAppDetailRecommendAdapter = new AppDetailRecommendAdapter(
				mAppInfoBean, this);
		RecommendGridView.setAdapter(mAppDetailRecommendAdapter);

	}

	/**
	 * 适配热门推荐数据
	 * @param mAppInfoBean
	 */
	private void setHotRecommendData(AppInfoBean mAppInfoBean) {
		mAppDetailRecommendAdapter = new AppDetailRecommendAdapter(
				mAppInfoBean, this);
		HotRecommendGridView.setAdapter(mAppDetailRecommendAdapter);

	}
	
	/**
	 * Used only for state 4. When the installed versionCode is lower than the server's, it shows
	 * the update label and keeps state 4; when they are equal, it shows the open label and sets
	 * state 3. A higher installed version or an app that is not installed leaves the labels alone.
	 */
	private void setUpdateMesage(){
		try {
			if(mAppDetailBean!= null){
				if(mAppDetailBean.versionCode !=null){
                // For example, server "12" with installed version 10 shows the update label, and
                // server "10" with installed 10 switches the bean to state 3.
                long version =  Long.parseLong(mAppDetailBean.versionCode);
				if (BusinessUtils.getPackageInfo(this, mAppDetailBean.packageName) != null) {
					if (BusinessUtils.getPackageInfo(this, mAppDetailBean.packageName).versionCode < version) {//可以更新
						BottomDownLoadBtn.setText("\u66f4\u65b0");//更新	
						detail_DownloadBtn.setText("\u66f4\u65b0");
						detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
						mAppDetailBean.app_state =4;
					} else if (BusinessUtils.getPackageInfo(this, mAppDetailBean.packageName).versionCode == version) {
						BottomDownLoadBtn.setText("\u6253\u5f00");//打开	
						detail_DownloadBtn.setText("\u6253\u5f00");
						detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
						mAppDetailBean.app_state =3;
					}
				}
			}
            }
		} catch (NumberFormatException e) {
			// A versionCode that is not numeric ends the check here and leaves the labels as
			// setDownloadState set them.
			e.printStackTrace();
		}
	}
	
	/**
	 * The parameter hides the field of the same name, so everything here works on the bean that
	 * was passed in. The caller has already stored that same object in the field.
	 */
	private void setPageData(AppDetailBean mAppDetailBean) {
		if (mAppDetailBean != null) {
			checkVersionCode(mAppDetailBean);
			ImageLoader imageLoader = InitImageLoader.getInstance();
			SmartImageConfig mConfig = new SmartImageConfig(); 
			mConfig.isAutoRotate= false;
			mConfig.isDownloadImage = true;
			mConfig.isRound = true;
			// When the "no_download_image" preference is true, the static logo is shown and no
			// icon is fetched.
			if (!BusinessUtils.getSharedPreference(this).getBoolean("no_download_image", false)) {
			imgAppIcon.setDefaultImageResId(R.drawable.logo);
			imgAppIcon.setErrorImageResId(R.drawable.logo);
				imgAppIcon.setImageUrl(mAppDetailBean.headPictureSrc, imageLoader);//加载缓存图片
			}else{
				mConfig.isAutoRotate= false;
				mConfig.isDownloadImage = false;
				mConfig.isRound = true;
				imgAppIcon.setImageDrawable(getResources().getDrawable(R.drawable.logo));
			}
			txtAppName.setText(mAppDetailBean.name);

			txtFileSize.setText(" " + mAppDetailBean.filesize);
			txtDownloads.setText(mAppDetailBean.downloads);

			if ("1".equals(mAppDetailBean.versiontype)) {
				officialTag.setVisibility(View.VISIBLE);
			} else {
				officialTag.setVisibility(View.GONE);
			}

			textVersion.setText("版本:" + mAppDetailBean.version);

			// For an intro longer than 100 characters, the first 99 are shown together with the
			// "look more" link; for example, a 150-character intro shows 99 characters. An intro
			// of exactly 100 characters is shown in full.
			if (mAppDetailBean.intro.length() > 100) {
				String message = mAppDetailBean.intro.substring(0, 99);
				txtAppDetail.setText(message);
				txtAppDetailLookMore.setVisibility(View.VISIBLE);
			} else {
				txtAppDetail.setText( mAppDetailBean.intro);
				txtAppDetailLookMore.setVisibility(View.GONE);
			}

			// The gallery keeps its previous adapter when the new response has no images.
			if (mAppDetailBean.imageList.size() > 0) {
				mAppDetailGalleryAdapter = new AppDetailGalleryAdapter(
						mAppDetailBean.imageList, this);
				
				productMyGallery.setAdapter(mAppDetailGalleryAdapter);
			}

			/**
			 *加载推荐游戏数据
			 */
			if (mAppDetailBean.recommendAppInfoBeans.appInfoBeans.size() > 0) {
				setRecommendData(mAppDetailBean.recommendAppInfoBeans);
			}
			
			/**
			 *加载热门推荐数据
			 */
			if (mAppDetailBean.hotrecommendAppInfoBeans.appInfoBeans.size() > 0) {
				setHotRecommendData(mAppDetailBean.hotrecommendAppInfoBeans);
			}

			// Starts polling right after the views are filled, so an ongoing download for this app
			// updates the buttons within about 200 ms.
			startRefreshAdapter();
			mScrollView.smoothScrollTo(0, 0);
		}
	}

	

	/**
	 * Upgrades the state to 1 (install) only when the app is installed, a complete APK exists in
	 * the download folder, and that APK's versionCode is higher than the installed one. It then
	 * always renders the state through setDownloadState.
	 */
	private void checkVersionCode(AppDetailBean mAppDetailBean){
		String fileName =BusinessUtils.getFileNameFromUrl(mAppDetailBean.downloadUrl);
		String fileDir = DownloadUitls.getDownloadPath(this);
		// Plain concatenation, so the path is correct only if getDownloadPath ends with a
		// separator.
		File file = new File(fileDir+fileName);
		//判断是否存在安装包。
		if (BusinessUtils.getInstallAppPackageName().contains(mAppDetailBean.packageName)) {
				if (BusinessUtils.getPackageInfo(this, mAppDetailBean.packageName) != null) {
					if (BusinessUtils.isCompleteApk(this, file.getAbsolutePath())) {
						// For example, installed version 5 and a downloaded APK at version 6 give
						// state 1; a downloaded APK at version 5 leaves the state unchanged.
						if (BusinessUtils.getPackageInfo(this,mAppDetailBean.packageName).versionCode < BusinessUtils.getLocalApkVersionCode(this,file.getAbsolutePath()).versionCode) {
							mAppDetailBean.app_state = 1;
						   app_detail_state = mAppDetailBean.app_state;
					    }
				   }
			    }		
		} 
		setDownloadState();

	}
	
	@Override
	public void onClick(View v) {
		// Click actions for the header, the retry button, the description expander and both
		// download controls.
		switch (v.getId()) {
		case R.id.not_net_trybtn:// no network message
			getDataFromServer();
			txtNoNetWork.setVisibility(View.GONE);
			notNetTryBtn.setVisibility(View.GONE);
			break;
		case R.id.detail_Downloadbtn:
		// The detail button and the whole bottom bar share one action, which is taken from the
		// bean's current state.
		case R.id.detail_bottom_view://detail_bottom_view
			if (mAppDetailBean != null) {
				// Records the app id and package in the database before acting. This happens even
				// when the state leads to no action, such as -1.
				DBAdapter.getInstance(this).saveInstallTask(mAppDetailBean.appid, mAppDetailBean.packageName);
				progressDownloadState();
				}
			break;
		case R.id.txtAppDetailLookMore:
			// Expands to the full intro only while the link is visible, which setPageData allows
			// only for intros longer than 100 characters.
			if (v.getVisibility() == View.VISIBLE) {
				txtAppDetail.setText(mAppDetailBean.intro);
				txtAppDetailLookMore.setVisibility(View.GONE);
						}
			break;
		case R.id.head_back_ib:
			this.finish();
			break;
		case	R.id.head_download_ib:
			Intent Intent_d = new Intent();
			Intent_d.setClass(this, DownloadManagerActivity.class);
			this.startActivity(Intent_d);
			break;
		case R.id.head_search_ib:
			Intent mIntent = new Intent();
			mIntent.setClass(this, SearchActivity.class);
			this.startActivity(mIntent);
			break;
		}
		
	}
	/**
	 * Acts on the bean's app_state. 1 installs the downloaded APK, 0 pauses, 2 and 4 start or
	 * continue, 3 launches the app and 5 retries. State -1 changes nothing apart from restarting
	 * the refresh timer.
	 */
	private void progressDownloadState(){
		String app_id =mAppDetailBean.appid; 
		int app_state = mAppDetailBean.app_state;
		if(app_state==1){//install
			String fileName =BusinessUtils.getFileNameFromUrl(mAppDetailBean.downloadUrl);
			String fileDir = DownloadUitls.getDownloadPath(this);
			BusinessUtils.installApk(this, fileDir+fileName);
		}else if(app_state == 0){//pause
			detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
			mAppDetailBean.app_state = 2;
			mDbAdapter.updateDownloadState(app_id, 2);
			DownloadUitls.pauseDownloding(this, app_id);
			DownloadUitls.refreshDownlaodState(app_id, 2);
			DownloadUitls.deleTaskByDownloadUrl(this, app_id, 2);
			BottomDownLoadBtn.setText("\u7ee7\u7eed");
			detail_DownloadBtn.setText("\u7ee7\u7eed");
			detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
		}else if((app_state == 2)||(app_state == 4)){
			startDownloadOneTask();//continue download
			// Sets state 0 even when startDownloadOneTask queued the task as -1. The refresh timer
			// later shows -1 if the task reports it.
			mAppDetailBean.app_state = 0;
			DownloadUitls.refreshDownlaodState(app_id, 0);
			mDbAdapter.updateDownloadState(app_id, 0);
			BottomDownLoadBtn.setText("\u4e0b\u8f7d\u4e2d");
			detail_DownloadBtn.setText("\u6682\u505c");
			detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
		}else if(mAppDetailBean.app_state ==3){//open
			if(mAppDetailBean.packageName!=null){
				PackageManager packageManager = getPackageManager();
				Intent intent = new Intent();
				// getLaunchIntentForPackage returns null for a package with no launcher activity.
				// The catch below then shows the error toast instead of crashing.
				intent = packageManager.getLaunchIntentForPackage(mAppDetailBean.packageName);
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.download_open_app_error), 
							Toast.LENGTH_SHORT).show();
				}
			}
		}else if(app_state == 5){//重试
			// Retrying after a failure takes the same path as continuing a download.
			startDownloadOneTask();
			mAppDetailBean.app_state = 0;
			DownloadUitls.refreshDownlaodState(app_id, 0);
			mDbAdapter.updateDownloadState(app_id, 0);
			BottomDownLoadBtn.setText("\u4e0b\u8f7d\u4e2d");
			detail_DownloadBtn.setText("\u6682\u505c");
			detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
			
		}

		// Restarts polling so that the buttons follow the task's new state.
		startRefreshAdapter();
	}

	/**
	 * A true flag means installed: matching recommendation items go to state 3, and the detail
	 * page goes to 3 with the open label. A false flag means removed: items go to 4, and the
	 * detail page goes to 4, then to 1 if a complete APK is still in the download folder.
	 */
	private void isCompleteInstall(String packageName,boolean isInstallorUnInstall,AppInfoBean mAppInfoBean) {
		int count = 0;
		if(mAppInfoBean!=null){
			count = mAppInfoBean.appInfoBeans.size();	
		}
		
		if (count > 0) {//是否在推荐游戏中下载过该游戏。	
			for (int i = 0; i < count; i++) {
				String listPositionPackageName = mAppInfoBean.appInfoBeans.get(i).pageckageName;
				// Every matching item is updated, not only the first, so a package that appears
				// twice in a list changes in both places.
				if (packageName.equals(listPositionPackageName)){
					if(isInstallorUnInstall){
						mAppInfoBean.appInfoBeans.get(i).app_state = 3;
					}else{
						mAppInfoBean.appInfoBeans.get(i).app_state = 4;
					}
				}
			}

		} 
		if(isInstallorUnInstall){//安装马上装完
			if (packageName.equals(mAppDetailBean.packageName)) {//如果详情页是该游戏
				mAppDetailBean.app_state = 3;
				BottomDownLoadBtn.setText("\u6253\u5f00");//打开
				detail_DownloadBtn.setText("\u6253\u5f00");
				detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
			} 
		}else{//卸载
			if (packageName.equals(mAppDetailBean.packageName)) {//如果详情页是该游戏
				mAppDetailBean.app_state = 4;
				BottomDownLoadBtn.setText("\u4e0b\u8f7d" + mAppDetailBean.filesize);
				detail_DownloadBtn.setText("\u4e0b\u8f7d");
				detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
				String fileName =BusinessUtils.getFileNameFromUrl(mAppDetailBean.downloadUrl);
				String fileDir = DownloadUitls.getDownloadPath(this);
				File file = new File(fileDir+fileName);
				// After an uninstall, a complete APK still in the download folder means the page
				// offers to install rather than download.
				if(BusinessUtils.isCompleteApk(this, file.getAbsolutePath())){
					mAppDetailBean.app_state = 1;
					BottomDownLoadBtn.setText("\u5b89\u88c5");//安装
					detail_DownloadBtn.setText("\u5b89\u88c5");
					detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
				}
			}
		}
	  }
	
	/**
	 * Resets matching recommendation items and, when the deleted package is this page's app, the
	 * detail buttons, all to state 4.
	 */
	public void deleteDownloadTask(String packageName ,AppInfoBean mAppInfoBean) {
		int count = 0;
		if(mAppInfoBean!=null){
			count = mAppInfoBean.appInfoBeans.size();	
		}
		if (count > 0) {//是否在推荐游戏中下载过该游戏。	
			for (int i = 0; i < count; i++) {
				String listPositionPackageName = mAppInfoBean.appInfoBeans.get(i).pageckageName;
				if (packageName.equals(listPositionPackageName)) {
					mAppInfoBean.appInfoBeans.get(i).app_state = 4;
				}
			}
		}
		// When the package is this page's app, the bottom label includes the file size after the
		// download text.
		if (packageName.equals(mAppDetailBean.packageName)) {//如果详情页是该游戏
			mAppDetailBean.app_state = 4;
			BottomDownLoadBtn.setText("\u4e0b\u8f7d" + mAppDetailBean.filesize);
			detail_DownloadBtn.setText("\u4e0b\u8f7d");
			detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
			}

	}
		/**
		 * Removes a task from DownloadUitls after a 2-second delay; ticks do nothing. Each call
		 * creates its own timer, which is not stored and cannot be cancelled.
		 */
		private void deleteTask(final String itemUrl,final int state){
		CountDownTimer mCountDownTimer = new CountDownTimer(2000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				DownloadUitls.deleTaskByDownloadUrl(AppDetailActivity.this, 
						itemUrl, state);
			}
		};
		mCountDownTimer.start();
	}
	
	private void startRefreshAdapter(){
		// A 200 ms timer with 150 ms ticks that restarts itself in onFinish, so refreshAdaper runs
		// about every 150–200 ms until it is cancelled here or in onDestroy.
		if (mCountDownTimer != null) {
			// Without this cancel, every call would leave one more self-restarting timer polling
			// in parallel.
			mCountDownTimer.cancel();
		}
		mCountDownTimer = new CountDownTimer(200, 150) {

			@Override
			public void onTick(long millisUntilFinished) {
				refreshAdaper();
			}

			@Override
			public void onFinish() {
				start();
			}
		};
		mCountDownTimer.start();
	}
	
	/**
	 * Polls the shared DownloadUitls list for the entry whose app id matches app_id and renders
	 * its state. Completion takes priority: download_state 1 or 100 percent is treated as finished
	 * before any other state is checked.
	 */
	private void refreshAdaper(){
		
		int legnth = DownloadUitls.getInstance().size();
		// Clearing an empty list changes nothing, and the loop below then runs zero times.
		if (legnth == 0) {
			DownloadUitls.getInstance().clear();
		}
		String detailDownloadAppId = app_id;
		for (int j = 0; j < legnth; j++) {
			 String item_app_id =DownloadUitls.getInstance().get(j).getAppId();
			 // Throws a NullPointerException if app_id is null, because app_id is the receiver of
			 // equals here.
			 if(detailDownloadAppId.equals(item_app_id)){
				 long percent = DownloadUitls.getInstance().get(j).getDownloadPercent();
				 long percentSize = DownloadUitls.getInstance().get(j).getDownloadSize();
				 long totalSize =DownloadUitls.getInstance().get(j).getTotalSize();
				 // Re-registers this activity with the matching task on every tick.
				 DownloadUitls.getInstance().get(j).setManagerDownlaodActivity(this);
				 // When the download has finished, the task is paused, marked 1 and scheduled for
				 // removal in 2 s. Until it is removed, each tick repeats these steps and
				 // schedules another removal.
				 if ((DownloadUitls.getInstance().get(j).mDownloadInfo.download_state == 1)||(DownloadUitls.getInstance().get(j).getDownloadPercent() == 100)) {
						mAppDetailBean.app_state = 1;
						DownloadUitls.pauseDownloding(this, app_id);
						DownloadUitls.refreshDownlaodState(item_app_id, 1);
						deleteTask(app_id, 1);
						BottomDownLoadBtn.setText("\u5b89\u88c5");
						detail_DownloadBtn.setText("\u5b89\u88c5");
						detail_downtext.setText("");
						detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
					} else if (DownloadUitls.getInstance().get(j).mDownloadInfo.download_state == -1) {
						BottomDownLoadBtn.setText("\u7b49\u5f85");
						detail_DownloadBtn.setText("\u7b49\u5f85");
						detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
						mAppDetailBean.app_state = -1;
						DownloadUitls.refreshDownlaodState(item_app_id, -1);
					} else if (DownloadUitls.getInstance().get(j).mDownloadInfo.download_state == 2 && DownloadUitls.getInstance().get(j).getDownloadPercent() != 100) {
						BottomDownLoadBtn.setText("\u7ee7\u7eed");//继续
						detail_DownloadBtn.setText("\u7ee7\u7eed");
						detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
					} else if (DownloadUitls.getInstance().get(j).mDownloadInfo.download_state == 3) {
						mAppDetailBean.app_state = 3;
						DownloadUitls.refreshDownlaodState(item_app_id, 3);
						BottomDownLoadBtn.setText("\u6253\u5f00");
						detail_DownloadBtn.setText("\u6253\u5f00");
						detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
					} else if (DownloadUitls.getInstance().get(j).mDownloadInfo.download_state == 5) {
						BottomDownLoadBtn.setText("\u91cd\u8bd5");
						detail_DownloadBtn.setText("\u91cd\u8bd5");
						detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
					} else if (DownloadUitls.getInstance().get(j).mDownloadInfo.download_state == 4) {
						mAppDetailBean.app_state = 4;
						deleteTask(app_id,4);
						DownloadUitls.refreshDownlaodState(item_app_id, 4);
						BottomDownLoadBtn.setText("\u4e0b\u8f7d");
						detail_DownloadBtn.setText("\u4e0b\u8f7d");
						detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
					}else if (DownloadUitls.getInstance().get(j).mDownloadInfo.download_state == 0) {
						detail_DownloadBtn.setBackgroundResource(R.drawable.pipadowload_green);
						detail_DownloadBtn.setText("\u6682\u505c");
						// Both sizes must be positive before progress is shown. For example,
						// percent 104 appears as 100 in the bottom label but as "104%" in
						// detail_downtext.
						if ((percentSize > 0) && (totalSize > 0)) {
							BottomDownLoadBtn.setText(((int) percent >= 100 ? 100
									: (int) percent) + "%" + "("
											+ BusinessUtils.size(percentSize) + "/"
											+ BusinessUtils.size(totalSize) + ")");
							detail_downtext.setText(percent + "%");
						}
					}
			 }
			 
		}
	}

	@Override
	protected void onDestroy() {
		// A single call removes both filters registered in onCreate, because they use the same
		// receiver object.
		unregisterReceiver(mBroadcastReceiver);
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		hidePDialog();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Checks connectivity every time the page returns to the front, and switches to the
		// no-network view when there is no connection.
		setNoNetWorkMessage();

	}
	/**
	 * Acts only when NetworkUtils reports no connection: it shows the message and the retry
	 * button, hides the content and opens a dialog.
	 */
	private void setNoNetWorkMessage() {
		if (NetworkUtils.getNetworkState(LeMarketApplication.getAppContext()) == NetworkUtils.TYPE_NO) {
			txtNoNetWork.setVisibility(View.VISIBLE);
			txtNoNetWork.setText("网络无法连接，建议您检查手机网络情况");
			openDialog();
			notNetTryBtn.setVisibility(View.VISIBLE);
			detailView.setVisibility(View.GONE);
		}
	}
	private void openDialog() {
		// Each call creates a new dialog and stores it in pDialog; hidePDialog dismisses whichever
		// dialog pDialog holds at that moment.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("\u8bf7\u6414\u7b49...");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();

	}
	private void hidePDialog() {
		// Safe to call repeatedly, since pDialog is set to null after the dialog is dismissed.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}

	}
}
