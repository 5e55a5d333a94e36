/*
 * Shows the About screen: a header with a back button and no right button, the app's version text,
 * and a web page loaded from the server's Public/about path under Common's host.
 */
package com.quavavel.shanpai;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.common.Common;
import com.common.MyActivity;
import com.utility.device.InfoHelper;
import com.view.TopMenuHeader;

/**
 * 关于我们：版本号、介绍页面
 */
public class AboutActivity extends MyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// TopMenuHeader is built from the decor view, so setContentView must run first for the
		// header's views to be found.
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("关于我们");
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());

		((TextView) findViewById(R.id.activity_about_versionName_)).setText("版本号：" + InfoHelper.GetAppVersion(this));
		((WebView) findViewById(R.id.webView)).loadUrl(Common.getHostName() + "Public/about");
	}
}
