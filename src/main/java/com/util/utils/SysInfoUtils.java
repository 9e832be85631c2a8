package com.util.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the phone's identity for the statistics requests. Without the phone-state permission the
 * values are empty.
 */
public class SysInfoUtils {

	/**
	 * The device id (IMEI).
	 */
	public static String readTelephoneSerialNum(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Null, as on a phone with no id, becomes "".
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * The phone number of line 1.
	 */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			// Null becomes "" so callers never see null.
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}
}
