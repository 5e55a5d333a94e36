/*
 * Reads device and app details from Build, TelephonyManager, PackageManager and Locale and returns
 * them as strings. The brand, model, IMEI, IMSI and app-version readers start from an empty string
 * and keep it when the lookup throws, while the language and system-version readers return their
 * values directly.
 */
package com.utility.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class InfoHelper {
	/**
	 * 得到品牌名称
	 * @return
	 */
	public static String GetBrand()
	{
		String strBrand = "";
		try
		{
			strBrand = android.os.Build.MANUFACTURER;
		}
		catch(Exception ex)
		{			
		}
		return strBrand;
	}
	
	/**
	 * 得到设备型号
	 * @return
	 */
	public static String GetModel()
	{
		String strModel = "";
		try
		{
			strModel = android.os.Build.MODEL;
		}
		catch(Exception ex)
		{			
		}
		return strModel;
	}
	
	
	/**
	 * 得到设备的imei(get device id)
	 * @param context
	 * @return
	 */
	public static String GetIMEI(Context context)
	{
		String strIMEI = "";
		try{
			// Any exception, such as a SecurityException when the phone-state permission is
			// missing, leaves the empty string; otherwise getDeviceId's result is returned as it
			// comes.
			TelephonyManager telephonemanage = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			strIMEI = telephonemanage.getDeviceId();
		} catch (Exception ex){
		}
		return strIMEI;
	}
	
	/**
	 * 得到设备的imsi码
	 * @return
	 */
	public static String GetIMSI(Context context)
	{
		String strIMSI = "";
		try{
			TelephonyManager telephonemanage = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			strIMSI = telephonemanage.getSubscriberId();
		} catch (Exception ex){
		}
		return strIMSI;
	}
	
	/**
	 * 得到当前app的版本号
	 * @param context
	 * @return
	 */
	public static String GetAppVersion(Context context)
	{
		String version = ""; 
		try {  
			PackageManager manager = context.getPackageManager();  
			// Flags 0 asks for the basic package info only; if the app's own package is not found,
			// the trace is printed and the empty string is returned.
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);  
			version = info.versionName; 
		} catch (PackageManager.NameNotFoundException e) {  
			e.printStackTrace();  
		} 
		return version;
	}
	
	/**
	 * 得到语言设置
	 * @return
	 */
	public static String GetLanguage()
	{
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * 得到系统的版本号
	 * @return
	 */
	public static String GetSystemVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}
	
	
}
