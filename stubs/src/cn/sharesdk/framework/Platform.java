// Stand-in for ShareSDK's share platform: carries the context the share started from.
package cn.sharesdk.framework;

import android.content.Context;

public class Platform {
	private Context context;

	public Platform(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
