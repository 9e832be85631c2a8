/*
 * Holds page identifiers and helpers that report usage to analysis servers. The two URL helpers
 * build a request string, open a URLConnection to it with fixed timeouts and print any exception
 * instead of throwing it. getDataFromServer instead sends an asynchronous GET whose parameters
 * include the device serial, phone number and an app id, and leaves the response unused. The
 * channel lookup reads the manifest meta-data of the com.le4.market package.
 */
package com.le4.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.le4.market.R;
import com.util.net.AsyncHttpClient;
import com.util.net.JsonHttpResponseHandler;
import com.util.net.RequestParams;
import com.util.utils.SysInfoUtils;

import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * 数据分析
 */
public class AnalysisUtils {
	// 推荐
	public final static int PAGER_HOME_REOMMOND = 1;
	// 最新
	public final static int PAGER_HOME_NEW = 2;
	// 最热
	public final static int PAGER_HOME_HOT = 3;
	// 最喜爱
	public final static int PAGER_HOME_LIKE = 4;
	// 软件排行
	public final static int PAGER_HOME_SOFT_RANK = 5;
	// 游戏排行
	public final static int PAGER_HOME_GAME_RANK = 6;
	// 软件分类
	public final static int PAGER_HOME_CLASS_SOFT = 7;
	// 游戏分类
	public final static int PAGER_HOME_CLASS_GAME = 8;
	// 分类专题
	public final static int PAGER_HOME_CLASS_TOPIC = 9;
	// 分类主题
	public final static int PAGER_HOME_CLASS_THREM = 10;
	// 分类主题详情
	public final static int PAGER_HOME_CLASS_THREM_DETAIL = 11;
	// 我的收藏
	public final static int PAGER_HOME_CENTER_FAV = 12;
	// 我的评论
	public final static int PAGER_HOME_CENTER_COMMONT = 13;
	// 购物车
	public final static int PAGER_HOME_CENTER_SHOP = 14;
	// 应用详情界面
	public final static int PAGER_HOME_APP_DETAIL = 15;
	// 相似推荐
	public final static int PAGER_HOME_APP_DETAIL_RECOMMOND = 16;
	// 发行商推荐
	public final static int PAGER_HOME_APP_DETAIL_PUBLISH_RECOMMOND = 17;
	// 应用评论
	public final static int PAGER_HOME_APP_DETAIL_COMMOND_APP = 18;
	// 管理中心-下载
	public final static int PAGER_HOME_MANAGER_DOWNLOAD = 19;
	// 管理中心-软件
	public final static int PAGER_HOME_MANAGER_SOFT = 20;
	// 搜索栏描述
	public final static int PAGER_HOME_SEARCH = 21;
	// 登录界面页
	public final static int PAGER_HOME_LOGIN = 21;
	// 注册界面
	public final static int PAGER_HOME_REGISTER = 22;
	// 设置界面
	public final static int PAGER_HOME_SET = 23;
	// 关于界面
	public final static int PAGER_HOME_ABOUT = 24;
	// 意见反馈界面
	public final static int PAGER_HOME_SUGGESTION = 25;
	/**
	 * Both timeouts are in milliseconds, as URLConnection expects, and are applied to each
	 * connection opened by the two URL helpers.
	 */
	private static final int CONNECT_TIMEOUT = 5000;// 5秒
	private static final int READ_TIMEOUT = 10000;// 10秒
	/**
	 * getChanlNumber declares a local variable of the same name that shadows this field, so the
	 * lookup never changes it.
	 */
	public static String chanel = "10000";

	/**
	 * 获取访问分析地址字符串
	 */
	public static String getRequestParams(Context mContext, int reqesut_url,
			String list_id, String download_id) {

		// 获取渠道号
		getChanlNumber(mContext);
		StringBuffer stringBuffer = null;
		return stringBuffer.toString();
	}

	/**
	 * 获取访问分析地址字符串
	 */
	public static String getRequestParams(Context mContext, int reqesut_url,
			String list_id, String download_id, String version) {
		StringBuffer stringBuffer = new StringBuffer(
				"http://lib.wap.zol.com.cn/pvhitcnmo.gif?");
		// 获取渠道号
		getChanlNumber(mContext);
		return stringBuffer.toString();
	}

	/**
	 * 调用分析数据接口(访问量)
	 */
	public static void openAppAnalysis(Context mContext, int reqesut_url,
			String list_id, String download_id) {
		try {
			// Any failure, from building the URL to opening the connection, lands in the catch and
			// is only printed, so callers see no error.
			URL url = new URL(getRequestParams(mContext, reqesut_url, list_id,
					download_id));
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用分析数据接口(下载量)
	 */
	public static void pvAppAnalysis(Context mContext, int reqesut_url,
			String list_id, String download_id, String version) {
		try {
			// Handled the same way as openAppAnalysis, but with the five-argument builder that
			// also receives the version.
			URL url = new URL(getRequestParams(mContext, reqesut_url, list_id,
					download_id, version));
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取渠道号
	private static String getChanlNumber(Context mContext) {
		// Stays "10000" when the package is not found.
		String chanel = "10000";
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo("com.le4.market",
							PackageManager.GET_META_DATA);
			// Reads the UMENG_CHANNEL entry from the application meta-data; the value must be a
			// string for this cast to succeed.
			chanel = (String) appInfo.metaData.get("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return chanel;
	}

	public static void getDataFromServer(Context mContext, String appid) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The parameters come from RequestParamesUtil, built from the download_finish_pv string
		// resource id, the telephone serial, the phone number and the app id.
		RequestParams requestParams = RequestParamesUtil.getRequestParams(
				mContext, R.string.download_finish_pv,
				SysInfoUtils.readTelephoneSerialNum(mContext),
				SysInfoUtils.getPhoneNumber(mContext), appid);
		// The target URL is the analysis_two string resource; each callback only defers to the
		// base handler, so the reply is not read.
		client.get(mContext.getString(R.string.analysis_two), requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();

					}

					@Override
					public void onSuccess(final JSONObject jsonObject) {
						super.onSuccess(jsonObject);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

				});
	}
}
