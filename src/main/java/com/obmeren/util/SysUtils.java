/*
 * Reads device and app identity: the Settings.Secure ANDROID_ID string and the installed package's
 * versionName, or an empty string when the package lookup fails.
 */
package com.obmeren.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class SysUtils {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
