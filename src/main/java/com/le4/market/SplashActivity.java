/*
 * Runs the startup screen: it opens the installed_app database, sets app-wide name and debug flags
 * and installs the crash handler. A background thread reads the stored version into loginState. On
 * first start it also creates two home-screen shortcuts, clears the stored AppInfo rows, refreshes
 * the local update list and clears the first-start flag. After 2000 ms a posted task opens
 * MainActivity, stores the current version code when it is higher than loginState, and finishes
 * the splash.
 */
package com.le4.market;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.le4.application.KBaseActivity;
import com.le4.bean.AppInfo;
import com.le4.service.InstalledAPPBroadcastReceiver;
import com.umeng.analytics.MobclickAgent;
import com.util.base.BaseApplication;
import com.le4.crash.CrashHandler;
import com.util.utils.LogMessage;

import net.tsz.afinal.FinalDb;

public class SplashActivity extends KBaseActivity {

	FinalDb db;
	public static int loginState;// 上次启动时记录的版本号，0 表示首次启动

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this, "installed_app", true);
		BaseApplication.mAppName = "le4market";
		LogMessage.isDebug = false;
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		new Thread(new Runnable() {

			@Override
			public void run() {
				loginState = mSharedPreferences.getInt("isFirstLogin", 0);
				String shortcutName = getString(R.string.app_name);
				String shortCleancutName = getString(R.string.key_killall_);
				Boolean isFirstStart = mSharedPreferences.getBoolean("boolean", true);
				// First-run work needs both the boolean flag still true and no stored version;
				// afterwards the flag is written as false so the work does not repeat.
				if (isFirstStart && loginState == 0) {
					creatShortCut(SplashActivity.this, shortcutName, R.mipmap.ic_launcher);
					creatCleanShortCut(SplashActivity.this, shortCleancutName);
					db.deleteAll(AppInfo.class);
					InstalledAPPBroadcastReceiver.getLocalCheckUpdateAppList(getApplicationContext());
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putBoolean("boolean", false);
					editor.commit();
				}
				mHanler.sendEmptyMessage(0);
			}
		}).start();
		handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent in = new Intent();
				// Saves the current version when it is newer: with 0 stored and a current version
				// of 5, 5 is written, so the next launch reads 5 and skips the write. Either
				// branch opens MainActivity.
				if (BaseApplication.mVersionCode > loginState) {
					in.setClass(SplashActivity.this, MainActivity.class);
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					try {
						editor.putInt("isFirstLogin", BaseApplication.mVersionCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					editor.commit();
				} else {
					in.setClass(SplashActivity.this, MainActivity.class);
				}
				startActivity(in);
				finish();
			}
		}, 2000);
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.splash_activity);
	}

	@Override
	public void findViewById() {
	}

	@Override
	public void getDataFromServer() {
	}

	private Handler mHanler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	private Handler handler;

	// 创建桌面快捷方式
	public void creatShortCut(Activity activity, String shortcutName, int resourceId) {
		Intent intent = new Intent();
		// The shortcut launches this activity as a launcher entry; duplicate set to false asks the
		// launcher not to add it twice.
		intent.setClass(activity, activity.getClass());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 是否允许重复
		shortcutintent.putExtra("duplicate", false);
		// 设置名字
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
		// 设置图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(activity.getApplicationContext(), resourceId);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 设置意图
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// 发送广播
		activity.sendBroadcast(shortcutintent);

	}

	public void creatCleanShortCut(Activity activity, String shortcutName) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
		shortcut.putExtra("duplicate", false); // 不允许重复创建

		// The clean shortcut targets CleanDialog by class name and passes the shortcut name as
		// tName; FLAG_ACTIVITY_CLEAR_TOP clears activities above an already running instance
		// instead of stacking another.
		Intent shortcutIntent = new Intent("android.intent.action.MAIN");
		shortcutIntent.putExtra("tName", shortcutName);
		shortcutIntent.setClassName("com.le4.market", "com.le4.market.CleanDialog");
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		overridePendingTransition(0, 0);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.mipmap.speed_up); // 快捷方式的图标
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		overridePendingTransition(0, 0);
		sendBroadcast(shortcut);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports pause and resume of this screen to the analytics agent.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
