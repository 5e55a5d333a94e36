/*
 * Opens the share dialog with a fixed title, link and notification, and registers
 * OneKeyShareCallback for the result.
 */
package com.share;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quavavel.shanpai.R;

final public class ShareTool {
	public static void share(Context context,String module){
		// The SDK is initialised on every call, before the dialog is built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
		// title标题
		oks.setTitle(context.getString(R.string.share));
		oks.setUrl("http://share.example/m/index.html");
		
		oks.setSilent(false);
		oks.setCallback(new OneKeyShareCallback());
		// Each module name picks its own text; an unmatched or null name sets no text, because
		// equals is called on the literal.
		if("Fist".equals(module)){
			oks.setText(context.getString(R.string.share_pk_guessing)+" ");
		}
		if("Puzzle".equals(module)){
			oks.setText(context.getString(R.string.share_pk_invitepuzzle)+" ");
		}
		if("GuessPic".equals(module)){
			oks.setText(context.getString(R.string.share_pk_inviteguess)+" ");
		}
		// 启动分享GUI
		oks.show(context);
	}
	
}
