// Stand-in for Umeng's update agent (com.umeng.update, not served), written from the app's calls:
// it asks the update service of the stand-in server (stubs/server, http://update.umeng.example/check)
// with the app's package and version code, and offers a newer version in a dialog.
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Self-update check of the app: off the main thread, the update service is asked whether it holds
 * a newer version of this package than the running version code; if so a dialog on the main thread
 * shows the new version and its notes, and its confirm hands the APK's address to the system
 * (ACTION_VIEW). No answer or no newer version shows nothing.
 */
public class UmengUpdateAgent {

	static final String CHECK_URL = "http://update.umeng.example/check";

	private static boolean updateCheckConfig = true;

	/**
	 * Whether the check also verifies the app's configuration first.
	 */
	public static void setUpdateCheckConfig(boolean check) {
		// The flag is stored but never read here, so the check runs the same either way.
		updateCheckConfig = check;
	}

	/**
	 * Checks for a newer version of the app and offers it.
	 */
	public static void update(final Context context) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject answer = check(context);
				if (answer != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							show(context, answer);
						}
					});
				}
			}
		}, "umeng-update").start();
	}

	/** The service's answer when it offers an update, else null. */
	private static JSONObject check(Context context) {
		HttpURLConnection c = null;
		try {
			int code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			byte[] form = ("package=" + URLEncoder.encode(context.getPackageName(), "UTF-8") + "&versioncode=" + code)
					.getBytes("UTF-8");
			c = (HttpURLConnection) new URL(CHECK_URL).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form);
			out.close();
			if (c.getResponseCode() != 200) {
				return null;
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
			in.close();
			JSONObject o = new JSONObject(body.toString("UTF-8"));
			return "Yes".equals(o.optString("update")) && o.optString("path").length() > 0 ? o : null;
		} catch (Exception e) {
			Log.w("UmengUpdateAgent", "update check failed: " + e);
			return null;
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	private static void show(final Context context, final JSONObject answer) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + answer.optString("version_name"))
				.setMessage(answer.optString("update_log"))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This stub hands the APK address to the system. Umeng's agent downloads
						// and installs the APK itself.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(answer.optString("path"))));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
