/*
 * Application object that gathers device and app facts at start-up and exposes them through
 * AWConf. onCreate reads the screen size, device id and version name before calling initWeNeed,
 * because the agent string is built from them. initApp then loads the saved switches and the host
 * from the diggjokepref preferences and passes the host to Common. weNeed joins these values into
 * a URL query string on each call, while most AWConf getters return fixed values.
 */
package com.obmeren;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.obmeren.util.DiskCache;
import com.obmeren.util.SysUtils;

import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.util.VersionInfo;

public class AppwillApp extends Application implements AWConf {
	private String agent;
	private String deviceid;
	public final static String DIGGJOKE_PREF = "diggjokepref";
	/**
	 * Pixel size of the default display, read once in onCreate.
	 */
	public int displayWith = 0, displayHeight = 0;
	public boolean mPreviewRunning, isAutoLoadPic, isAutoLoadIcon,
			isSendDeviceName, isFormatTime, isManager;

	public String version;

	public VersionInfo versionInfo;

	public String fastHost, currStoryID, imageUploadHost;

	public boolean isStartGetVersionInfoService;

	private String app_tag;

	public String app_url = "/r/sweetmoment/";

	public String sr = null;
	
	public boolean isCheckUpdate = false;

	@Override
	public void onCreate() {
		super.onCreate();

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		displayWith = d.getWidth();
		displayHeight = d.getHeight();

		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// init() on the next line replaces this value with SysUtils.getDeviceId.
		deviceid = "a_" + mTelephonyMgr.getDeviceId();

		init();

		GoogleAnalyticsTracker.getInstance().start("UA-XXXXXXXX-X", this);
		
		new DiskCache(this);

		PackageManager manager = getPackageManager();
		try {
			PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Used when the package manager cannot find this package, so version is never left
			// null here.
			version = "base_version_001";
		}

		// Must run after version, deviceid and the display size are set, since all of them go into
		// the agent string.
		initWeNeed();

		initApp();

	}

	public int getInt(int resId) {
		// Throws NumberFormatException when the string resource is not a whole number.
		return Integer.parseInt(getString(resId));
	}

	public boolean getBoolean(int resId) {
		// Boolean.parseBoolean gives true only for "true" in any letter case; every other string
		// gives false.
		return Boolean.parseBoolean(getString(resId));
	}

	public void setAuthorColor(TextView infoTv, String authorType) {
	}

	public void savePref(String key, String value) {
		SharedPreferences settings = this.getSharedPreferences(DIGGJOKE_PREF,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	public void savePref(String key, boolean value) {
		SharedPreferences settings = this.getSharedPreferences(DIGGJOKE_PREF,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void initApp() {
		SharedPreferences settings = this.getSharedPreferences(DIGGJOKE_PREF, MODE_PRIVATE);
		isSendDeviceName = settings.getBoolean("isSendDeviceName", true);
		isAutoLoadPic = settings.getBoolean("isAutoLoadPic", true);
		isAutoLoadIcon = settings.getBoolean("isAutoLoadIcon", true);
		isFormatTime = settings.getBoolean("isFormatTime", true);
		// getClientLang always returns "cn" here, so the first default host applies unless a
		// fastHost value was saved earlier.
		fastHost = settings.getString("fastHost",	"cn".equals(getClientLang())?"http://cn.host.example":"http://intl.host.example");
		com.common.Common.setHost(fastHost);
	}

	void init() {
		deviceid = SysUtils.getDeviceId(this);
	}

	public String appVersion() {
		return SysUtils.getAppVersion(this);
	}

	public String weNeed() {
		String appid = getPackageName();
		// Build.VERSION.SDK is the API level as a string, so os reads as model_level_release.
		String os = Build.MODEL + "_" + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE;
		int ww = this.getWallpaperDesiredMinimumWidth();
		int wh = this.getWallpaperDesiredMinimumHeight();

		StringBuffer sUrl = new StringBuffer();
		// app, appid, v and deviceid go in unencoded; only agent and os pass through URLEncoder.
		sUrl.append("app=").append(app_tag);
		sUrl.append("&appid=").append(appid);
		sUrl.append("&v=").append(version);
		sUrl.append("&lang=").append(Locale.getDefault().getLanguage());
		sUrl.append("&deviceid=").append(deviceid);
		sUrl.append("&ws=").append(ww).append("x").append(wh);
		// URLEncoder.encode(String) uses the platform default charset and turns spaces into "+",
		// so the agent's spaces and semicolons survive in the query.
		sUrl.append("&agent=").append(URLEncoder.encode(agent));
		sUrl.append("&os=").append(URLEncoder.encode(os));
		sUrl.append("&phonetype=android");
		return sUrl.toString();
	}

	public void initWeNeed() {

		PackageManager packageManager = this.getPackageManager();

			// getClientTag returns "scanner", so app_tag becomes "scanner"; any spaces in a tag
			// would be removed.
			String metaDataValue = this.getClientTag();
			if (null != metaDataValue && !metaDataValue.equals("")) {
				app_tag = metaDataValue.replaceAll(" ", "");
			}

		int ww = this.getWallpaperDesiredMinimumWidth();
		int wh = this.getWallpaperDesiredMinimumHeight();

		StringBuffer sb = new StringBuffer();
		// The result has the form tag/version(Android release; model level; deviceid; screenWxH;
		// wallpaperWxH; lang), for example scanner/1.0(Android 4.4; MODEL 19; a_1; 720x1280;
		// 1440x1280; zh).
		sb.append(app_tag).append("/").append(version);
		sb.append("(").append("Android").append(" ");
		sb.append(Build.VERSION.RELEASE).append("; ");
		sb.append(Build.MODEL).append(" ");
		sb.append(Build.VERSION.SDK).append("; ");
		sb.append(deviceid).append("; ");
		sb.append(displayWith).append("x").append(displayHeight).append("; ");
		sb.append(ww).append("x").append(wh).append("; ");
		sb.append(Locale.getDefault().getLanguage()).append(")");

		agent = sb.toString();
	}

	@Override
	public void initSendCheckUpdate(int index) {

	}

	@Override
	public String getClientLang() {
		return "cn";
	}

	@Override
	public int getBodyTextLimit() {
		return 0;
	}

	@Override
	public String getDeviceid() {
		return deviceid;
	}

	@Override
	public boolean isSendDeviceName() {
		// Fixed false. The isSendDeviceName field loaded by initApp is a separate value.
		return false;
	}

	@Override
	public boolean isAutoLoadPic() {
		return true;
	}

	@Override
	public boolean isAutoLoadHeaderIcon() {
		return true;
	}

	@Override
	public boolean isSendCheckUpdate() {
		return false;
	}

	@Override
	public String getClientTag() {
		return "scanner";
	}

}
