/*
 * Binds one feed item that shows an app row (icon, name, download count, size) above up to three
 * advertisement images, with one download button driven by download-manager state. setUpView
 * stores the item and fills the views. It then asks AppInfoUtils.checkAppStatus for the install
 * status and passes everything to InitData, which caches the ids and labels the button from any
 * existing task. A button press runs UpdateStatus, which downloads, pauses, resumes, installs or
 * opens. EventBus download events matched on the cached gameId update the labels through
 * configWithData.
 */
package com.le4.features.find;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.application.LeMarketApplication;
import com.le4.constant.AppConstant;
import com.le4.customview.AppearanceText;
import com.le4.decorate.BaseHolder;
import com.le4.decorate.MultiTypeAdapter;
import com.le4.download.newdownload.TKAppInfo;
import com.le4.download.newdownload.TKDownloadManager;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskProgress;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskQueueChanged;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskStateChanged;
import com.le4.download.newdownload.TKDownloadTask;
import com.le4.download.newdownload.TKDownloadTaskState;
import com.le4.features.detail.DetailActivity;
import com.le4.features.detail.DetailWebView;
import com.le4.market.R;
import com.le4.net.SetNetIcon;
import com.le4.util.AppInfoUtils;
import com.le4.util.DownloadNetHint;
import com.le4.util.PreferencesUtils;
import com.le4.util.TKPM;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TypeMultiImageViewHolder extends BaseHolder<TypeMultiImageBean> implements View.OnClickListener {


	LinearLayout rootView;

	ImageView multi_one_image;
	ImageView multi_two_image;
	ImageView multi_three_image;

	TextView videoName;

	ImageView appIcon;
	TextView appTitle;
	TextView appDownNum;
	TextView appSize;
	RelativeLayout appView;

	AppearanceText downLoadBtn;
	Context mContext;
	/**
	 * Set by setUpView before InitData runs. InitData, configWithData, the event handlers and
	 * onClick all read sizes, package names and ids from it, so none of them may run before the
	 * first bind.
	 */
	private FineAppListBean.DataBean.ResultBean itemAppInfo;

	public TypeMultiImageViewHolder(View itemView) {
		super(itemView);
		mContext = itemView.getContext();
		rootView = (LinearLayout)itemView.findViewById(R.id.multi_root_view);

		multi_one_image = (ImageView)itemView.findViewById(R.id.multi_one_image);
		multi_two_image = (ImageView)itemView.findViewById(R.id.multi_two_image);
		multi_three_image = (ImageView)itemView.findViewById(R.id.multi_three_image);

		appView = (RelativeLayout)itemView.findViewById(R.id.multi_app_view);
		videoName = (TextView)itemView.findViewById(R.id.video_name);
		appIcon = (ImageView)itemView.findViewById(R.id.imgAppIcon);

		appTitle = (TextView)itemView.findViewById(R.id.app_name);
		appDownNum = (TextView)itemView.findViewById(R.id.app_down_num);
		appSize = (TextView)itemView.findViewById(R.id.app_size);
		downLoadBtn = (AppearanceText)itemView.findViewById(R.id.multi_down_btn);


		rootView.setOnClickListener(this);
		appView.setOnClickListener(this);
		// The button, the root view and the app area all share this holder as listener; onClick
		// tells them apart by view id.
		downLoadBtn.setFocusable(true);
		downLoadBtn.setOnClickListener(this);
	}
	/**
	 * Copies cached by InitData so UpdateStatus and AddNewTask can build a TKAppInfo. gameId is
	 * also the key every download event is matched against, and configWithData overwrites it with
	 * the task id.
	 */
	private String gameId;
	private String gameName;
	private String iconPath;
	private String gameUrl;
	private String apkName;
	private String downloadStatisticsState;
	/**
	 * Holds the checkAppStatus result: a positive value labels the button Update, -2 labels it
	 * Download, and any other value labels it Open.
	 */
	private int gameVersion;
	public void InitData(final String gameid, final String gamename,final String iconpath,final String gameurl,final String apkname,
						 final int gameversion,final String downloadStatisticsState){
		gameId = gameid;
		gameName = gamename;
		iconPath = iconpath;
		gameUrl = gameurl;
		gameVersion = gameversion;
		apkName = apkname;
		this.downloadStatisticsState = downloadStatisticsState;
		// When the manager already has a task for this id, its state sets the labels; otherwise
		// the install status alone chooses between update, download and open.
		TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameid);
		if(task==null){
			if(gameversion>0){
				downLoadBtn.setText(R.string.update);
			}else if(gameversion == -2){
				downLoadBtn.setText(R.string.download);
			}else{
				downLoadBtn.setText(R.string.open);
			}
			appSize.setText(itemAppInfo.getFilesize());
		}else if(task.getState()== TKDownloadTaskState.Paused){
			// A paused task whose total size is 0 keeps the button's earlier text. The size line
			// still shows completed bytes formatted by Formatter, then " / ", then the server's
			// size text.
			if(task.getTotalSize()!=0){
				downLoadBtn.setText(R.string._continue);
			}
			appSize.setText(Formatter.formatFileSize(mContext,task.getCompletedSize()) + " / " + itemAppInfo.getFilesize());
		}else if(task.getState()==TKDownloadTaskState.Complete){
			downLoadBtn.setText(R.string.install);
			appSize.setText(itemAppInfo.getFilesize());
		}else if(task.getState()==TKDownloadTaskState.Installed){
			downLoadBtn.setText(R.string.open);
			appSize.setText(itemAppInfo.getFilesize());
		}else if(task.getState()==TKDownloadTaskState.Failed){
			downLoadBtn.setText(R.string.retry);
			appSize.setText(itemAppInfo.getFilesize());
		}else if(task.getState()==TKDownloadTaskState.Waiting){
			downLoadBtn.setText(R.string.wait);
			appSize.setText(itemAppInfo.getFilesize());
		}

	}
	/**
	 * With no task, positive and -2 statuses create a download and other statuses open the
	 * installed package. With a task, a pausable one is paused, a paused or failed one is
	 * restarted, a complete one is installed and an installed one is opened. A Waiting task that
	 * cannot pause is left alone.
	 */
	public void UpdateStatus(){
		TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameId);
		if(task==null){//处理未下载的任务
			switch (gameVersion) {
				default:
					if(gameVersion>0){
						// The download starts at once on Wi-Fi, or off Wi-Fi when the
						// SET_NETWORK_WIFI_KEY preference is false, which is its default. Only
						// when that preference is true does DownloadNetHint show a dialog for the
						// app instead.
						if(DownloadNetHint.getInstance(mContext).isWifi(mContext)){//判断是否是wifi网络
							AddNewTask();
						}else{//判断是否弹出提示
							if(!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)){
								AddNewTask();
							}else{
								TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
								DownloadNetHint.getInstance(mContext).initDialog(mContext,app);
							}
						}
					}else if(gameVersion != -2){
						// A status that is neither positive nor -2 launches the installed package
						// by its name instead of downloading.
						TKPM.TryStartApplication(apkName,mContext);
					}else{//应用未安装
						if(DownloadNetHint.getInstance(mContext).isWifi(mContext)){//判断是否是wifi网络
							AddNewTask();
						}else{
							if(!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)){
								AddNewTask();
							}else{
								TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
								DownloadNetHint.getInstance(mContext).initDialog(mContext,app);
							}
						}
					}
					break;
			}
		}else{//处理已经下载的任务
			TKDownloadTaskState state= task.getState();
			// getCanPause is checked before the state, so any pausable task is paused whatever
			// state it reports.
			if(task.getCanPause()){//可以暂停
				TKDownloadManager.Instance().PauseTask(task);
			}else if(state==TKDownloadTaskState.Paused||state==TKDownloadTaskState.Failed){//暂停或失败状态
				if(DownloadNetHint.getInstance(mContext).isWifi(mContext)){//判断是否是wifi网络
					TKDownloadManager.Instance().StartTask(task);
				}else{
					// Same network rule as for a new task, but the dialog comes from
					// reInstallDialog because a task already exists.
					if(!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)){//判断是否弹出提示
						TKDownloadManager.Instance().StartTask(task);
					}else{
						TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
						DownloadNetHint.getInstance(mContext).reInstallDialog(mContext,app);
					}
				}
			}else if(state== TKDownloadTaskState.Complete){//安装状态
				TKPM.TryInstallApplication(task,mContext);
			}else if(state== TKDownloadTaskState.Installed){//打开状态
				TKPM.TryStartApplication(apkName,mContext);
			}
		}
	}
	/*
		添加新的下载任务
	 */
	private void AddNewTask(){
		TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
		// The path joins AppInfoUtils.path, the name and the id with no separator, e.g. name Foo
		// and id 12 give path followed by Foo12.apk. The new task also carries the
		// downloadStatisticsState cached by InitData.
		String savePath = AppInfoUtils.path+gameName+gameId+".apk";
		TKDownloadTask newTask = new TKDownloadTask(app.Id, app.ApkUrl, savePath, app, downloadStatisticsState);
		TKDownloadManager.Instance().AddTask(newTask);
	}
	/**
	 * 根据任务加载数据
	 * @param task
	 */
	public void configWithData(TKDownloadTask task) {
		// Adopts the task's id so later events match it. Labels follow InitData, except that
		// Downloading shows Pause with progress. A Downloading or Paused task whose total size is
		// 0 changes nothing.
		gameId = task.Id;
		switch (task.getState()) {
			case Downloading:
				if(task.getTotalSize()!=0){
					downLoadBtn.setText(R.string.pause);
					appSize.setText(Formatter.formatFileSize(mContext,task.getCompletedSize()) + " / " + itemAppInfo.getFilesize());
				}
				break;
			case Waiting:
				downLoadBtn.setText(R.string.wait);
				appSize.setText(itemAppInfo.getFilesize());
				break;
			case Paused:
				if(task.getTotalSize()!=0){
					downLoadBtn.setText(R.string._continue);
					appSize.setText(Formatter.formatFileSize(mContext,task.getCompletedSize()) + " / " + itemAppInfo.getFilesize());
				}
				break;
			case Complete:
				downLoadBtn.setText(R.string.install);
				appSize.setText(itemAppInfo.getFilesize());
				// When the SET_NOTIFICATION_INSTALL preference is on, installing from the local
				// APK starts as soon as a Complete state is bound. This happens on every such
				// call, not only the first.
				if(PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NOTIFICATION_INSTALL(), false)){
					AppInfoUtils.installApp(mContext,task.GetLocalApkFilePath());
				}
				break;
			case Installed:
				downLoadBtn.setText(R.string.open);
				appSize.setText(itemAppInfo.getFilesize());
				break;
			case Failed:
				downLoadBtn.setText(R.string.retry);
				appSize.setText(itemAppInfo.getFilesize());
				break;
			default:
				break;
		}
	}

	/**
	 * These handlers run on the main thread so they can touch views. They receive events only
	 * while this holder is registered with EventBus.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnQueueChangedEvent(TKDownloadMessageTaskQueueChanged msg) {
		// Ids are compared by their text.
		if (TextUtils.equals(msg.Id, gameId)){//更新任务数据
			// Rechecks the installed package. Status 0 shows Open and also stores 0, so the next
			// press opens the app. Any other status shows Download and leaves gameVersion
			// unchanged.
			int getState=AppInfoUtils.checkAppStatus(itemAppInfo.getPackageX(),itemAppInfo.getVersionCode());
			if (getState==0){
				gameVersion = 0;//正常打开
				downLoadBtn.setText(R.string.open);
			}else{
				downLoadBtn.setText(R.string.download);
			}
			appSize.setText(itemAppInfo.getFilesize());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnStateChangedEvent(TKDownloadMessageTaskStateChanged msg) {
		// A state change for this id is rebound through configWithData; other ids are ignored.
		if (TextUtils.equals(msg.Id, gameId))
			configWithData(msg.task);
	}

	/**
	 * Progress messages carry a map of tasks keyed by id; only the entry for this gameId is bound.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnStateChangedEvent(TKDownloadMessageTaskProgress msg) {
		if (msg.tasks.containsKey(gameId))
			configWithData(msg.tasks.get(gameId));
	}
	@Override
	public void onClick(View v) {
		Intent mIntent;
		int id = v.getId();
		switch (id) {
			case R.id.multi_down_btn:
				UpdateStatus();
				break;
			// The app area always opens DetailActivity, passing the app id under the detail key.
			case R.id.multi_app_view:
				mIntent = new Intent();
				mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(),itemAppInfo.getAppid());
				mIntent.setClass(mContext, DetailActivity.class);
				mContext.startActivity(mIntent);
				break;
		case R.id.multi_root_view:
			String arcUrl = itemAppInfo.getArc_url();
			// Only an exactly empty string opens DetailActivity. Any other value, null included,
			// opens DetailWebView with the link and the app fields it needs to show and download
			// the app.
			if ("".equals(arcUrl)) {
				mIntent = new Intent();
				mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(),itemAppInfo.getAppid());
				mIntent.setClass(mContext, DetailActivity.class);
				mContext.startActivity(mIntent);
			} else {
				Intent intent = new Intent(mContext, DetailWebView.class);
				intent.putExtra("link", itemAppInfo.getArc_url());//url地址
				intent.putExtra("picDownLoadurl",itemAppInfo.getHeadPictureSrc());//头像链接
				intent.putExtra("appName", itemAppInfo.getName());//应用名字
				intent.putExtra("appSize", itemAppInfo.getFilesize());//应用大小
				intent.putExtra("packageX", itemAppInfo.getPackageX());//应用包名
				intent.putExtra("appId", itemAppInfo.getAppid());
				intent.putExtra("versionCode",itemAppInfo.getVersionCode());//应用版本号
				intent.putExtra("downloadUrl", itemAppInfo.getDownloadUrl());//应用下载地址
				intent.putExtra("downloadStatisticsState",itemAppInfo.getIs_down());

				mContext.startActivity(intent);

			}
			break;
		}
	}


	@Override
	public void setUpView(TypeMultiImageBean model, int position, MultiTypeAdapter adapter) {

		// Must come first, because InitData and every later handler read itemAppInfo.
		itemAppInfo = model.getResultBean();
		String adName = itemAppInfo.getGoodName();
		String pic_downLoadurl = itemAppInfo.getHeadPictureSrc();
		String appName = itemAppInfo.getName();
		String app_down_num = itemAppInfo.getDownloads();
		String app_size = itemAppInfo.getFilesize();
		String oneImage = null;
		String twoImage = null;
		String threeImage = null;

		ArrayList<FineAppListBean.DataBean.ResultBean> bigList = itemAppInfo.getAdlist();
		// isHave only checks that the list is non-empty; indexes 1 and 2 are read only when present.
		boolean isHave = (bigList != null) && (bigList.size() > 0);

		if (isHave) {
			// A missing second or third ad leaves its image URL null, and that null is still
			// passed to SetNetIcon.
			oneImage = bigList.get(0).getAdpics();
			twoImage = bigList.size() > 1 ? bigList.get(1).getAdpics() : null;
			threeImage = bigList.size() > 2 ? bigList.get(2).getAdpics() : null;
		}
		SetNetIcon.setNetIcon(mContext,pic_downLoadurl,appIcon);
		SetNetIcon.setNetIcon(mContext,oneImage,multi_one_image);
		SetNetIcon.setNetIcon(mContext,twoImage,multi_two_image);
		SetNetIcon.setNetIcon(mContext,threeImage,multi_three_image);

		videoName.setText(adName);

		appTitle.setText(appName);
		appDownNum.setText(app_down_num);
		appSize.setText(app_size);
		// Recomputed from package and version code on each bind, so a recycled holder never keeps
		// the previous item's status.
		gameVersion = AppInfoUtils.checkAppStatus(itemAppInfo.getPackageX(), itemAppInfo.getVersionCode());
		InitData(itemAppInfo.getAppid(), itemAppInfo.getName(), itemAppInfo.getHeadPictureSrc(),
				itemAppInfo.getDownloadUrl(), itemAppInfo.getPackageX(),gameVersion,itemAppInfo.getIs_down());
	}

}
