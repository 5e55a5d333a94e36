// Stand-in for the Getui (Gexin) push SDK: gives the app its client id by the SDK's broadcast.
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public class MessageManager {
	private static MessageManager instance = new MessageManager();

	public static MessageManager getInstance() {
		return instance;
	}

	/** Sends action 10002 with a client id kept in the app's prefs to "com.igexin.sdk.action.<PUSH_APPID>". */
	public void initialize(Context context) {
		String appid;
		try {
			appid = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("PUSH_APPID");
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		SharedPreferences sp = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
		String cid = sp.getString("clientid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", cid).commit();
		}
		Intent intent = new Intent("com.igexin.sdk.action." + appid);
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", cid);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
