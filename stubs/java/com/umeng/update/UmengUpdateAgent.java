// Stand-in for Umeng's update agent (com.umeng.update, not served): there is no update service
// here, so a check always finds the running version current and shows nothing.
package com.umeng.update;

import android.content.Context;

/**
 * Self-update check of the app. With no update service every check ends with "no update".
 */
public class UmengUpdateAgent {

	private static boolean updateCheckConfig = true;

	/**
	 * Whether the check also verifies the app's configuration first.
	 */
	public static void setUpdateCheckConfig(boolean check) {
		updateCheckConfig = check;
	}

	/**
	 * Checks for a newer version of the app; none is ever offered.
	 */
	public static void update(Context context) {
	}
}
