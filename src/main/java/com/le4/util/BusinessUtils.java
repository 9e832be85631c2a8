package com.le4.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.le4.bean.AppInfo;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers the older screens share: the settings, installed packages, APK files, sizes, the
 * request token and the update badge of the main tab bar.
 */
public class BusinessUtils {

	/**
	 * Filled under its own lock. getInstallAppPackageName hands out this same list, so later
	 * refreshes change what callers hold.
	 */
	private static final ArrayList<String> installAppPackageNames = new ArrayList<String>();
	/**
	 * Badge updates are dropped until the tab bar registers its badge here.
	 */
	private static TextView tabCount;
	private static AppInfo updaAppInfo;

	/**
	 * The app's settings ("no_download_image", "notification_install", "can_upgrade_count"...).
	 */
	public static SharedPreferences getSharedPreference(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * MD5 of the UTF-8 text as 32 lower-case hex digits.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The last path segment of a download URL, e.g. "http://h/apk/a.apk?x=1" gives "a.apk".
	 */
	public static String getFileNameFromUrl(String url) {
		if (url == null) {
			return "";
		}
		String path = url;
		// The query is removed before looking for the last '/', so a slash inside the query can't
		// cut the name. A URL without a slash is returned whole, and one ending in '/' gives "".
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Reads the package names of the installed apps; getInstallAppPackageName returns them.
	 */
	public static void getInstallApp(Context context) {
		// The slow package manager call runs outside the lock, so readers are blocked only while
		// the list is swapped.
		List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
		synchronized (installAppPackageNames) {
			installAppPackageNames.clear();
			for (PackageInfo info : installed) {
				installAppPackageNames.add(info.packageName);
			}
		}
	}

	public static ArrayList<String> getInstallAppPackageName() {
		return installAppPackageNames;
	}

	/**
	 * The installed package's info, or null when it isn't installed.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
			return null;
		}
	}

	/**
	 * This app's own package info.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		return getPackageInfo(context, context.getPackageName());
	}

	/**
	 * The package info read from an APK file, or null when the file is no APK.
	 */
	public static PackageInfo getLocalApkVersionCode(Context context, String apkPath) {
		return context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
	}

	/**
	 * True when the file is a whole APK that the package manager can read.
	 */
	public static boolean isCompleteApk(Context context, String apkPath) {
		// Missing files are rejected before parsing. A parser that throws on a broken archive also
		// counts as incomplete.
		if (apkPath == null || !new File(apkPath).isFile()) {
			return false;
		}
		try {
			return context.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Opens the system installer for the APK file.
	 */
	public static void installApk(Context context, String apkPath) {
		AppInfoUtils.installApp(context, apkPath);
	}

	/**
	 * Opens the system's details page of an installed app.
	 */
	public static void showInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", packageName, null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Sets a file's permission bits, e.g. chmod("644", path).
	 */
	public static void chmod(String permission, String path) {
		try {
			// The argument array runs chmod without a shell. The call does not wait for the
			// command to finish, and only start failures are printed.
			Runtime.getRuntime().exec(new String[] { "chmod", permission, path });
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A byte count as text, e.g. 9437184 gives "9.00MB".
	 */
	public static String size(long size) {
		return StorageUtil.FormetFileSize(size);
	}

	/**
	 * The badge on the main tab bar that shows how many apps can be updated.
	 */
	public static void setTabCount(TextView textView) {
		tabCount = textView;
	}

	/**
	 * Shows the count on the badge, or hides the badge for 0.
	 */
	public static void refreshTabDownloadCount(Context context, int count) {
		if (tabCount == null) {
			return;
		}
		// Zero and negative counts both hide the badge.
		if (count > 0) {
			tabCount.setText(String.valueOf(count));
			tabCount.setVisibility(View.VISIBLE);
		} else {
			tabCount.setVisibility(View.GONE);
		}
	}

	/**
	 * The server's latest answer to the update check.
	 */
	public static void setUpdaAppInfo(AppInfo appInfo) {
		updaAppInfo = appInfo;
	}
}
