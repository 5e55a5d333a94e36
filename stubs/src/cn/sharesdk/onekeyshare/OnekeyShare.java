// Stand-in for ShareSDK's one-key share GUI: hands title, text and url to Android's share sheet.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * Keeps only the title, text, url and callback; the notification, title url, image path and silent
 * settings are ignored here, unlike ShareSDK's sharer.
 */
public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSilent(boolean silent) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** Starting the share sheet counts as a completed share. */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text) + url);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
		// The callback fires as soon as the chooser opens, with action 0 and an empty map, whether
		// or not anything is sent.
		callback.onComplete(new Platform(context), 0, new HashMap<String, Object>());
	}
}
