/*
 * Parses the app-detail JSON response into an AppDetailBean: the main app's fields, tags and
 * screenshot URLs, plus two lists of AppInfoBean items, hot and related. Each list item gets an
 * app_state worked out from the installed packages, the APK file in the download folder, the
 * database download record and the download queue captured when the handler was built. A status of
 * "1" yields the bean and "2" an ErrorBean with the server's code and message. Any JSONException
 * yields an empty ErrorBean, and any other status yields null.
 */
package com.le4.handler;

import android.content.Context;

import com.le4.bean.AppDetailBean;
import com.le4.bean.AppInfoBean;
import com.le4.database.DBAdapter;
import com.le4.download.DownloadUitls;
import com.le4.util.BusinessUtils;
import com.util.base.BaseJSONObjectHandler;
import com.util.bean.ErrorBean;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App详情：数据获取处理器
 */
public class AppDetailHandler extends BaseJSONObjectHandler {
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 正在下载的任务数
	 */
	private int currentDownloadingSize = 0;
	/**
	 * 正在下载任务队列
	 */
	private LinkedList<String> downloadLinkedList;
	/**
	 * 数据库操作类
	 */
	private DBAdapter mAdapter;

	/**
	 * Takes one snapshot of the download queue size and URL list; parseJSON checks item states
	 * against this snapshot, so downloads started or finished after construction are not seen by
	 * it.
	 */
	public AppDetailHandler(Context context) {
		this.mContext = context;
		currentDownloadingSize = DownloadUitls.getInstance().size();
		downloadLinkedList = DownloadUitls.getDownloadingUrl();
	}

	@Override
	public Object parseJSON(JSONObject buffer) {
		AppDetailBean mAppDetailBean = null;
		// Fetched on every parse, before the status check, and used only for the per-item
		// download-state lookup.
		mAdapter = DBAdapter.getInstance(mContext, 1);
		try {
			String status = buffer.getString("status");
			if (status.equals("1")) {
				mAppDetailBean = new AppDetailBean();
				JSONObject dataJSONObject = buffer.getJSONObject("data");

				// 热门推荐
				if (!dataJSONObject.isNull("hot")) {
					// A null or missing hot key skips this section. An item missing any of the
					// eight keys read below throws, and the whole parse falls to the JSONException
					// branch, which discards everything parsed so far.
					JSONArray hotJSONObject = dataJSONObject
							.getJSONArray("hot");
					int lenght = hotJSONObject.length();
					if (lenght > 0) {
						for (int i = 0; i < lenght; i++) {
							AppInfoBean itemAppInfoBean = new AppInfoBean();
							JSONObject itemJsonObject = hotJSONObject
									.getJSONObject(i);
							itemAppInfoBean.appid = itemJsonObject
									.getString("appid");
							itemAppInfoBean.name = itemJsonObject
									.getString("name");
							itemAppInfoBean.goodName = itemJsonObject
									.getString("goodName");
							itemAppInfoBean.downloads = itemJsonObject
									.getString("downloads");
							itemAppInfoBean.downloadUrl = itemJsonObject
									.getString("downloadUrl");
							itemAppInfoBean.headPictureSrc = itemJsonObject
									.getString("headPictureSrc");
							itemAppInfoBean.pageckageName = itemJsonObject
									.getString("package");
							itemAppInfoBean.app_introduction = itemJsonObject
									.getString("des");

							String fileName = BusinessUtils
									.getFileNameFromUrl(itemAppInfoBean.downloadUrl);
							String fileDir = DownloadUitls
									.getDownloadPath(mContext);
							// The local APK path is the download folder plus the file name taken
							// from the URL, joined with no separator added.
							File file = new File(fileDir + fileName);
							// Read for every item, but only used when the package is not
							// installed.
							int state_from_db = mAdapter
									.chekApkDownloadState(itemAppInfoBean.downloadUrl);

							// Installed packages start at state 3 and move to 1 only if the local
							// APK is complete and newer. For example, an installed versionCode 5
							// with a complete local APK of versionCode 6 gives 1, while an equal,
							// older or incomplete APK leaves 3. The null check comes first, so the
							// second getPackageInfo call is only reached with a non-null result.
							if (BusinessUtils.getInstallAppPackageName()
									.contains(itemAppInfoBean.pageckageName)) {
								itemAppInfoBean.app_state = 3;
								if (BusinessUtils.getPackageInfo(mContext,
										itemAppInfoBean.pageckageName) != null
										&& BusinessUtils
												.isCompleteApk(mContext,
														file.getAbsolutePath())
										&& BusinessUtils
												.getPackageInfo(mContext,
														itemAppInfoBean.pageckageName).versionCode < BusinessUtils
												.getLocalApkVersionCode(
														mContext,
														file.getAbsolutePath()).versionCode) {
									itemAppInfoBean.app_state = 1;
								}
							} else {
								// For packages that are not installed, the database state is used,
								// but a complete APK on disk overrides it with 1.
								itemAppInfoBean.app_state = state_from_db;
								if (BusinessUtils.isCompleteApk(mContext,
										file.getAbsolutePath()))
									itemAppInfoBean.app_state = 1;
							}

							// Runs after the install checks, so a state 4 taken from the database
							// becomes 2 when the file exists; states already set to 1 or 3 are
							// untouched.
							if (itemAppInfoBean.app_state == 4
									&& file.exists()) {
								itemAppInfoBean.app_state = 2;
							}

							// A state of 0 is kept only when the queue snapshot is non-empty and
							// contains this item's download URL; otherwise it becomes 2.
							if ((itemAppInfoBean.app_state == 0
									&& currentDownloadingSize == 0)
									|| (itemAppInfoBean.app_state == 0 && !downloadLinkedList
											.contains(itemAppInfoBean.downloadUrl))) {
								itemAppInfoBean.app_state = 2;
							}

							// Items keep the order of the JSON array.
							mAppDetailBean.hotrecommendAppInfoBeans.appInfoBeans
									.add(itemAppInfoBean);
						}
					}
				}

				// Uses the same field mapping and state rules as the hot list, but adds items to
				// recommendAppInfoBeans instead, so a change to one loop needs the same change in
				// the other.
				if (!dataJSONObject.isNull("related")) {
					JSONArray relatedJSONObject = dataJSONObject
							.getJSONArray("related");
					int lenght = relatedJSONObject.length();
					if (lenght > 0) {
						for (int i = 0; i < lenght; i++) {
							AppInfoBean itemAppInfoBean = new AppInfoBean();
							JSONObject itemJsonObject = relatedJSONObject
									.getJSONObject(i);
							itemAppInfoBean.appid = itemJsonObject
									.getString("appid");
							itemAppInfoBean.name = itemJsonObject
									.getString("name");
							itemAppInfoBean.goodName = itemJsonObject
									.getString("goodName");
							itemAppInfoBean.downloads = itemJsonObject
									.getString("downloads");
							itemAppInfoBean.downloadUrl = itemJsonObject
									.getString("downloadUrl");
							itemAppInfoBean.headPictureSrc = itemJsonObject
									.getString("headPictureSrc");
							itemAppInfoBean.pageckageName = itemJsonObject
									.getString("package");
							itemAppInfoBean.app_introduction = itemJsonObject
									.getString("des");

							String fileName = BusinessUtils
									.getFileNameFromUrl(itemAppInfoBean.downloadUrl);
							String fileDir = DownloadUitls
									.getDownloadPath(mContext);
							File file = new File(fileDir + fileName);
							int state_from_db = mAdapter
									.chekApkDownloadState(itemAppInfoBean.downloadUrl);

							if (BusinessUtils.getInstallAppPackageName()
									.contains(itemAppInfoBean.pageckageName)) {
								itemAppInfoBean.app_state = 3;
								if (BusinessUtils.getPackageInfo(mContext,
										itemAppInfoBean.pageckageName) != null
										&& BusinessUtils
												.isCompleteApk(mContext,
														file.getAbsolutePath())
										&& BusinessUtils
												.getPackageInfo(mContext,
														itemAppInfoBean.pageckageName).versionCode < BusinessUtils
												.getLocalApkVersionCode(
														mContext,
														file.getAbsolutePath()).versionCode) {
									itemAppInfoBean.app_state = 1;
								}
							} else {
								itemAppInfoBean.app_state = state_from_db;
								if (BusinessUtils.isCompleteApk(mContext,
										file.getAbsolutePath()))
									itemAppInfoBean.app_state = 1;
							}

							if (itemAppInfoBean.app_state == 4
									&& file.exists()) {
								itemAppInfoBean.app_state = 2;
							}

							if ((itemAppInfoBean.app_state == 0
									&& currentDownloadingSize == 0)
									|| (itemAppInfoBean.app_state == 0 && !downloadLinkedList
											.contains(itemAppInfoBean.downloadUrl))) {
								itemAppInfoBean.app_state = 2;
							}

							mAppDetailBean.recommendAppInfoBeans.appInfoBeans
									.add(itemAppInfoBean);
						}
					}
				}

				// Tags and screenshots are copied as plain strings in array order; a null or
				// missing key leaves the list as the bean created it.
				if (!dataJSONObject.isNull("tags")) {
					JSONArray tagJA = dataJSONObject.getJSONArray("tags");
					int length = tagJA.length();
					if (length > 0) {
						for (int i = 0; i < length; i++) {
							String tags_text = tagJA.getString(i);
							mAppDetailBean.tag.add(tags_text);
						}
					}
				}
				// These keys are required. getString throws if any is missing, which sends the
				// parse to the empty ErrorBean even though the lists above were already filled.
				mAppDetailBean.appid = dataJSONObject.getString("appid");
				mAppDetailBean.name = dataJSONObject.getString("name");
				mAppDetailBean.goodName = dataJSONObject.getString("goodName");
				mAppDetailBean.platformId = dataJSONObject
						.getString("platformId");
				mAppDetailBean.filesize = dataJSONObject.getString("filesize");
				mAppDetailBean.intro = dataJSONObject.getString("intro");
				mAppDetailBean.modifyTime = dataJSONObject
						.getString("modifyTime");
				mAppDetailBean.downloads = dataJSONObject
						.getString("downloads");
				mAppDetailBean.score = dataJSONObject.getString("score");
				mAppDetailBean.downloadUrl = dataJSONObject
						.getString("downloadUrl");
				mAppDetailBean.headPictureSrc = dataJSONObject
						.getString("headPictureSrc");

				mAppDetailBean.packageName = dataJSONObject
						.getString("package");
				mAppDetailBean.versionCode = dataJSONObject
						.getString("versionCode");
				mAppDetailBean.version = dataJSONObject.getString("version");
				mAppDetailBean.subclassid = dataJSONObject
						.getString("subclassId");
				mAppDetailBean.classid = dataJSONObject.getString("classId");
				mAppDetailBean.versiontype = dataJSONObject
						.getString("versiontype");
				// 判断是否已经收藏
				mAppDetailBean.isCollected = !dataJSONObject.isNull("isCollected")?dataJSONObject.getString("isCollected"):"0";
				
				//判断是否是成就任务
				mAppDetailBean.isAchievementTaskApp = !dataJSONObject.isNull("isAchievementTaskApp")?dataJSONObject.getString("isAchievementTaskApp"):"0";
				
				//分享链接
				mAppDetailBean.shareUrl = !dataJSONObject.isNull("url")?dataJSONObject.getString("url"):"";

				if (!dataJSONObject.isNull("screenShot")) {
					JSONArray mtJSONArray = dataJSONObject
							.getJSONArray("screenShot");
					int length = mtJSONArray.length();
					if (length > 0) {
						for (int i = 0; i < length; i++) {
							String url = mtJSONArray.getString(i);
							mAppDetailBean.imageList.add(url);
						}
					}
				}

				return mAppDetailBean;
			} else if (status.equals("2")) {
				ErrorBean errorBean = new ErrorBean();
				// getInt throws if code is missing or not numeric, which turns the error response
				// into the empty ErrorBean from the catch block.
				errorBean.error_code = buffer.getInt("code");
				errorBean.error_message = buffer.getString("message");
				return errorBean;
			}
		} catch (JSONException e) {
			// This fallback is created with no code or message set.
			ErrorBean errorBeanFail = new ErrorBean();
			return errorBeanFail;
		}
		// Reached only when status is neither "1" nor "2".
		return null;
	}
}
