/*
 * Keeps a local FinalDb database named "installed_app" in step with the apps on the device. On a
 * package-added broadcast it looks up the new package, turns its icon into a PNG under the
 * external le4market/install_img folder, saves an AppInfo row and then broadcasts a custom
 * appinstall action. On package-removed it deletes the matching rows. The static scan does the
 * same saving for installed packages, skipping never-updated system packages with the listed
 * vendor prefixes. The static db field is shared by both paths.
 */
package com.le4.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.le4.bean.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class InstalledAPPBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Shared by the receiver and the static scan; onReceive recreates it on each broadcast, while
	 * the other paths create it only when it is still null, as when the scan runs before any
	 * broadcast.
	 */
	static FinalDb db;
	/**
	 * Resolved once at class load from the external storage root; each saved icon lands here as
	 * its app label plus ".png".
	 */
	private static final String INSTALLED_IMG_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/le4market/install_img/";

	@Override
	public void onReceive(Context context, Intent intent) {
		db = FinalDb.create(context, "installed_app", true);
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			// Package broadcasts carry a package: URI, and the 8 characters of "package:" are
			// dropped, so "package:com.example.app" yields "com.example.app".
			String addPackage = intent.getDataString().substring(8);
			try {
				getInstalledAppBean(context, addPackage);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Sent even when the lookup threw, so listeners of the custom appinstall action hear
			// about every add.
			Intent i = new Intent();
			i.setAction("android.intent.action.appinstall");
			context.sendBroadcast(i);
		}
		// 删除安装列表中的数据
		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
			String deletePackage = intent.getDataString().substring(8);
			// Removes each AppInfo row whose myId column equals the removed package name; the icon
			// file saved earlier stays on disk.
			db.deleteByWhere(AppInfo.class, "myId='" + deletePackage + "'");
		}

	}

	private void getInstalledAppBean(Context mContext, String packageName)
			throws PackageManager.NameNotFoundException {
		// 获取包的信息
		PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
				packageName, 0);
		boolean isSystemApp;
		// The value later passed to setUserApp is true when filterApp returns false, that is for a
		// system app that was never updated, and false otherwise.
		if (!filterApp(packageInfo.applicationInfo)) {
			isSystemApp = true;
			if (!(packageInfo.packageName.startsWith("com.android.")
					|| packageInfo.packageName.startsWith("com.sec.")
					|| packageInfo.packageName.startsWith("com.samsung.")
					|| packageInfo.packageName.startsWith("com.qualcomm.")
					|| packageInfo.packageName.startsWith("com.stri.")
					|| packageInfo.packageName.startsWith("org.codeaurora")
					|| packageInfo.packageName.startsWith("com.cyanogenmod") || packageInfo.packageName
						.startsWith("net.cactii.flash2"))) {
				if ("Android 系统".equals(packageInfo.applicationInfo.loadLabel(
						mContext.getPackageManager()).toString())) {
				}
			}
		} else {
			isSystemApp = false;
		}

		AppInfo app_bean = new AppInfo();
		app_bean.setAppName(packageInfo.applicationInfo.loadLabel(
				mContext.getPackageManager()).toString());
		// 获取应用程序的包名。这个名字是唯一的
		app_bean.setPackageName(packageInfo.packageName);
		// 获取版本名
		app_bean.setVersionName(packageInfo.versionName);
		// 获取版本号
		app_bean.setVersionCode(packageInfo.versionCode);
		// 获取每个应用的唯一标识
		app_bean.setAppid(packageInfo.applicationInfo.sourceDir);
		// 获取图片
		Drawable img = packageInfo.applicationInfo.loadIcon(mContext
				.getPackageManager());
		Bitmap bm = drawableToBitmap(img);
		// The icon file is named after the app label, so two apps with the same label write to one
		// file and the later save overwrites the earlier.
		String icon_path = SaveBitmap(bm, packageInfo.applicationInfo
				.loadLabel(mContext.getPackageManager()).toString());
		// The download URL field holds the local icon path, which is stored even if writing the
		// PNG failed.
		app_bean.setDownloadUrl(icon_path);
		// 是否是第三方用户应用
		app_bean.setUserApp(isSystemApp);
		if (db == null) {
			db = FinalDb.create(mContext, "installed_app", true);
		}
		db.save(app_bean);
	}

	/**
	 * 获取已安装的为检测更新软件列表
	 * 
	 * @param mContext
	 */
	public static void getLocalCheckUpdateAppList(Context mContext) {
		// 读取APK
		List<AppInfo> apps = new ArrayList<AppInfo>();
		List<PackageInfo> installs = mContext.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < installs.size(); i++) {
			PackageInfo packageInfo = installs.get(i);
			boolean isSystemApp;
			// Never-updated system packages are skipped when the name starts with a listed vendor
			// prefix or the label is "Android 系统"; every other package is saved.
			if (!filterApp(packageInfo.applicationInfo)) {
				isSystemApp = true;
				if (packageInfo.packageName.startsWith("com.android.")
						|| packageInfo.packageName.startsWith("com.sec.")
						|| packageInfo.packageName.startsWith("com.samsung.")
						|| packageInfo.packageName.startsWith("com.qualcomm.")
						|| packageInfo.packageName.startsWith("com.stri.")
						|| packageInfo.packageName.startsWith("org.codeaurora")
						|| packageInfo.packageName.startsWith("com.cyanogenmod")
						|| packageInfo.packageName.startsWith("net.cactii.flash2")
						|| "Android 系统".equals(packageInfo.applicationInfo.loadLabel(
								mContext.getPackageManager()).toString())) {
					continue;
				}
			} else {
				isSystemApp = false;
			}
			AppInfo app_bean = new AppInfo();

			// 当前应用名称
			app_bean.setAppName(packageInfo.applicationInfo.loadLabel(
					mContext.getPackageManager()).toString());
			// 获取应用程序的包名。这个名字是唯一的
			app_bean.setPackageName(packageInfo.packageName);
			// 获取版本名
			app_bean.setVersionName(packageInfo.versionName);
			// 获取版本号
			app_bean.setVersionCode(packageInfo.versionCode);
			// 获取每个应用的唯一标识
			app_bean.setAppid(packageInfo.applicationInfo.sourceDir);
			// 获取图片
			Drawable img = packageInfo.applicationInfo.loadIcon(mContext
					.getPackageManager());
			Bitmap bm = drawableToBitmap(img);
			String icon_path = SaveBitmap(bm, packageInfo.applicationInfo
					.loadLabel(mContext.getPackageManager()).toString());
			app_bean.setDownloadUrl(icon_path);
			// 是否是第三方用户应用
			app_bean.setUserApp(isSystemApp);
			if (db == null) {
				db = FinalDb.create(mContext, "installed_app", true);
			}
			db.save(app_bean);
		}

	}

	/**
	 * 过滤应用
	 */
	public static boolean filterApp(ApplicationInfo info) {
		// Gives true for updated system apps and for any app without FLAG_SYSTEM; only flags with
		// FLAG_SYSTEM set and FLAG_UPDATED_SYSTEM_APP clear give false.
		if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			return true;
		} else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
			return true;
		}
		return false;

	}

	private static Bitmap drawableToBitmap(Drawable img) {
		if (img instanceof BitmapDrawable) {
			return ((BitmapDrawable) img).getBitmap();
		}
		// Other drawables are drawn onto a new ARGB_8888 bitmap at their intrinsic size; Math.max
		// turns the -1 reported by drawables without a size into 1, giving a 1x1 bitmap.
		Bitmap bm = Bitmap.createBitmap(Math.max(1, img.getIntrinsicWidth()),
				Math.max(1, img.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		img.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		img.draw(canvas);
		return bm;
	}

	public static String SaveBitmap(Bitmap bmp, String fileName) {
		File file = new File(INSTALLED_IMG_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		File myCaptureFile = new File(INSTALLED_IMG_PATH + fileName + ".png");
		try {
			String basePath = file.getCanonicalPath() + File.separator;
			// Canonical paths are compared, so a label such as "../x" that resolves outside the
			// icon folder is refused with an IOException, which the catch only logs.
			if (!myCaptureFile.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("Invalid icon file name: " + fileName);
			}
			FileOutputStream fileOutputStream = new FileOutputStream(
					myCaptureFile);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			fileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The absolute path comes back whether or not the write succeeded.
		return myCaptureFile.getAbsolutePath();
	}
}
