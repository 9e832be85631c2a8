/*
 * Lists the non-system apps that hold the boot-completed permission, each as a map with its label
 * under "appname" and its icon Drawable under "appicon".
 */
package com.le4.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类说明:获取开机自启动列表
 */
public class BootAppEnumUtils {
	private Context mContext;// 上下文对象
	// 通过使用此权限，应用程序可以在系统完成启动后立即启动。
	private static final String permName = "android.permission.RECEIVE_BOOT_COMPLETED";// 此处即是自启动权限

	/**
	 * 构造方法,获取上下文对象
	 * 
	 * @param context
	 */
	public BootAppEnumUtils(Context context) {
		this.mContext = context;
	}

	/**
	 * 
	 * @return 列表数据
	 */
	public List<HashMap<String, Object>> listBootApps() {
		List<HashMap<String, Object>> bootAppNames = new ArrayList<HashMap<String, Object>>();
		PackageManager pm = mContext.getPackageManager();
		List<ApplicationInfo> appInfos = pm
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (final ApplicationInfo appInfo : appInfos) {
			int iBoot = pm.checkPermission(permName, appInfo.packageName);
			// Zero is PackageManager.PERMISSION_GRANTED, so only apps granted the permission go
			// further.
			if (iBoot == 0) {
				boolean isSysApk = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;// false：自己安装程序
				// Any FLAG_SYSTEM app is skipped, including updated system apps that filterApp
				// would accept.
				if (isSysApk) {// 是否是系统程序
					continue;
				}
				HashMap<String, Object> mMap = new HashMap<String, Object>();

				String appName = pm.getApplicationLabel(appInfo).toString();// 应用名称
				Drawable appIcon = appInfo.loadIcon(pm);// 应用图片
				mMap.put("appname", appName);// 保存应用名称
				mMap.put("appicon", appIcon);// 保存应用图片
				bootAppNames.add(mMap);
			}
		}
		return bootAppNames;
	}
}
