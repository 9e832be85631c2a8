/*
 * Measures the free and total space of the data partition and of the primary external storage with
 * StatFs, as block count times block size. The external methods first check that the storage is
 * mounted. FormetFileSize turns any of these byte counts into short text.
 */
package com.le4.util;

import android.os.Environment;
import android.os.StatFs;

import java.text.DecimalFormat;

/**
 * Sizes of the phone's internal storage and of the external storage (SD card), in bytes; 0 for an
 * external storage that is not mounted.
 */
public class StorageUtil {

	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// The long getters keep the product from overflowing int: 1,000,000 blocks of 4096 bytes
		// is 4,096,000,000.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static long getTotalInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long getAvailableExternalMemorySize() {
		if (!externalMemoryAvailable()) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static long getTotalExternalMemorySize() {
		if (!externalMemoryAvailable()) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	/**
	 * A byte count as text: "512B", "1.50KB", "20.00MB", "1.25GB".
	 */
	public static String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Thresholds are powers of 1024: 1536 is at least 1024 and below 1048576, so it prints
		// 1.50KB.
		if (fileS < 1024) {
			return fileS + "B";
		} else if (fileS < 1048576) {
			return df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "MB";
		} else {
			return df.format((double) fileS / 1073741824) + "GB";
		}
	}
}
