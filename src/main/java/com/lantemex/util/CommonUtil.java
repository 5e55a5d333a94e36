package com.lantemex.util;

import android.os.Environment;

public class CommonUtil {

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/* 根目录, ending in "/": the SD card's, else the data directory's */
	public static String getRootFilePath() {
		if (hasSDCard())
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}
}
